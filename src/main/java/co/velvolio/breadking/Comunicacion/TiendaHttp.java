/*
 * Fetches store lists and records store visits over HTTP, reporting results back to the attached
 * TiendaActivity. Both requests are asynchronous: the methods return immediately and the handlers
 * call the activity later, so setActivity must come first. Store lists are parsed by Tienda into
 * what Monstrar_Tienda displays. Visit results are forwarded as the raw response text.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.Constantes;
import co.velvolio.breadking.Negocio.Tienda;
import co.velvolio.breadking.TiendaActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import org.json.JSONException;

public class TiendaHttp {
    private TiendaActivity activity;

    public void Obtener_Tiendas(int Accion) throws JSONException {
        // Any Accion other than COBROS_DEUDAS keeps this full store list endpoint.
        String url="Obtener_Lista_Tiendas_App.php";
        // Cobrar deudas: listar solo tiendas con deudas
        if(Accion==Constantes.COBROS_DEUDAS){
            url="Obtener_Lista_Tiendas_Con_Deudas_App.php";
        }
        // No query parameters are sent, so the chosen endpoint alone decides which stores come
        // back.
        httpClient.get(url,null,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpStatus.SC_OK) {
                    String resultado = new String(responseBody);
                    // A body beginning with "null" counts as no stores; in that case the activity
                    // is not called and only a toast appears.
                    if (resultado.indexOf("null") == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Problema al mostrar las tiendas", Toast.LENGTH_SHORT).show();
                    } else {
                        // Tienda needs the application context, and its Cargar_TiendaJSON turns
                        // the raw text into the value Monstrar_Tienda receives.
                        Tienda tienda=new Tienda(getActivity().getApplicationContext());
                        getActivity().Monstrar_Tienda(tienda.Cargar_TiendaJSON(resultado));
                    }
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), "HttpStatus NO OK", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity().getApplicationContext(), "Problema al conectarse al sevidor",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the phone's position, the store's position and the distance between them as POST form
     * fields. The distance is computed by the caller and only forwarded here.
     */
    public void Registrar_Visita(int Id_Usuario, int Id_Tienda, double LatitudVisita, double LongitudVisita,
                                 double LatitudTienda, double LongitudTienda, float DistanciaM) throws JSONException {
        String url="Registrar_Visita_App.php";
        RequestParams params = new RequestParams();
        params.put("Id_Usuario",Id_Usuario);
        params.put("Id_Tienda",Id_Tienda);
        params.put("LatitudVisita",LatitudVisita);
        params.put("LongitudVisita",LongitudVisita);
        params.put("LatitudTienda",LatitudTienda);
        params.put("LongitudTienda",LongitudTienda);
        params.put("DistanciaM",DistanciaM);
        httpClient.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == HttpStatus.SC_OK) {
                    String resultado = new String(responseBody);
                    // Unlike the non-200 and failure paths, a "null" body only shows a toast and
                    // never calls Respuesta_Registrar_Visita, so the activity gets no answer in
                    // this case.
                    if (resultado.indexOf("null") == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Problema al registrar la Visita", Toast.LENGTH_SHORT).show();
                    } else {
                        getActivity().Respuesta_Registrar_Visita(resultado);
                    }
                }else{
                    // A non-200 reply sends the activity a fixed message instead of the server
                    // text, so both cases go through the same Respuesta_Registrar_Visita method.
                    getActivity().Respuesta_Registrar_Visita("No se pudo registrar la Visita");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a connection failure the user sees the toast and the activity also gets the
                // same fallback message that a non-200 reply produces.
                Toast.makeText(getActivity().getApplicationContext(), "Problema al conectarse al sevidor",Toast.LENGTH_SHORT).show();
                getActivity().Respuesta_Registrar_Visita("No se pudo registrar la Visita");
            }
        });
    }

    /**
     * Must be set before any request is made, because every handler calls methods on getActivity()
     * directly.
     */
    public void setActivity(TiendaActivity activity){
        this.activity = activity;
    }
    public TiendaActivity getActivity(){
        return this.activity;
    }
}
