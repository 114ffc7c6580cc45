/*
 * Requests the sell, restock and exchange report for one user over HTTP and hands the parsed
 * result to the attached report activity. The request runs asynchronously and the method returns
 * at once. Every callback reaches the screen through getActivity(), so setActivity must be called
 * before a response can arrive.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.Negocio.Accion_Vender_Reponer_Cambiar;
import co.velvolio.breadking.ReporteVentaReponerCambiarActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import org.json.JSONException;

public class ReporteTransporteHttp {
    private ReporteVentaReponerCambiarActivity activity;

    public void Obtener_Reporte_Vender_Reponer_Cambiar(int Id_Usuario) throws JSONException {
        RequestParams params = new RequestParams();
        params.put("Id_Usuario", Id_Usuario);
        // The handler runs after the method has returned. A 200 response whose body starts with
        // "null" counts as no data and only shows a toast. Any other body is parsed by
        // Accion_Vender_Reponer_Cambiar and passed to the activity.
        httpClient.get("Obtener_Reporte_Vender_Reponer_Cambiar_App_v1.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpStatus.SC_OK) {
                    // Decoded with the platform default charset. For example, the body "null"
                    // gives indexOf 0 and takes the toast branch, while "[]" gives -1 and is
                    // parsed.
                    String resultado = new String(responseBody);
                    if (resultado.indexOf("null") == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Problema al mostrar las tiendas", Toast.LENGTH_SHORT).show();
                    } else {
                        Accion_Vender_Reponer_Cambiar accion_vender_reponer_cambiar=new Accion_Vender_Reponer_Cambiar();
                        getActivity().Monstrar_Accion_Vender_Reponer_Cambiar(accion_vender_reponer_cambiar.Cargar_AccionJSON(resultado));
                    }
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
                }
            }
            // On a connection problem the user only sees a toast and the activity receives nothing
            // to display.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity().getApplicationContext(), "Problema al conectarse al sevidor",Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setActivity(ReporteVentaReponerCambiarActivity activity){
        this.activity = activity;
    }
    public ReporteVentaReponerCambiarActivity getActivity(){
        return this.activity;
    }
}
