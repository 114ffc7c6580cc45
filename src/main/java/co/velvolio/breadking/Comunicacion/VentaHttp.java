/*
 * Requests a store's pending sales from the server and passes them to the debts screen, or shows a
 * toast when the request fails. The screen must be set through setDeudas_activity before a
 * response arrives. If it is not set, a successful body is still parsed, but the result is then
 * discarded.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.DeudasActivity;
import co.velvolio.breadking.Negocio.Venta;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

public class VentaHttp {

    /**
     * Receives the parsed list and serves as the toast context; while null, both callbacks do
     * nothing visible.
     */
    private DeudasActivity deudas_activity;

    public void setDeudas_activity(DeudasActivity activity) {
        deudas_activity = activity;
    }

    public void Listar_Pendientes(String token, int idTienda) {
        RequestParams params = new RequestParams();
        params.put("id_tienda", idTienda);

        httpClientApiV2.get("ventas/pendientes", token, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only 200 is parsed; any other success code, such as 204, shows the error toast
                // instead.
                if (statusCode == 200) {
                    String resultado = new String(responseBody);
                    Venta venta = new Venta();
                    // The new Venta instance serves only as the JSON parser for the body.
                    LinkedList<Venta> ventas = venta.Cargar_VentaPendienteJSON(resultado);
                    if (deudas_activity != null) {
                        deudas_activity.Mostrar_Ventas_Pendientes(ventas);
                    }
                } else {
                    if (deudas_activity != null) {
                        Toast.makeText(deudas_activity, "No se pudo obtener las ventas pendientes", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (deudas_activity == null) {
                    return;
                }
                String mensaje;
                // A 401 means the session expired; every other failure gets the generic connection
                // message.
                if (statusCode == 401) {
                    mensaje = "Tu sesión expiró, vuelve a iniciar sesión en la app";
                } else {
                    mensaje = "Problema al conectarse al servidor";
                }
                Toast.makeText(deudas_activity, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }
}
