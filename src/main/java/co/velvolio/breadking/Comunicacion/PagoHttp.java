/*
 * Handles pagos for two screens: the list of paid debts, and the detail of one payment, from which
 * it can be voided. Requests run asynchronously through httpClientApiV2 with the JWT. Callbacks
 * deliver the parsed list or the void result to the screen registered for them and skip all work
 * while that screen is null. Both failure paths use obtenerMensajeError, so a 401 or a server
 * message replaces the default text.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.DeudasPagadasActivity;
import co.velvolio.breadking.DuedaPagadaActivity;
import co.velvolio.breadking.Negocio.Pago;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PagoHttp
{

    /**
     * Receives the list from Listar_Pagos; its failures appear as a toast over it.
     */
    private DeudasPagadasActivity listar_activity;
    /**
     * Receives only the result of Anular_Pago.
     */
    private DuedaPagadaActivity detalle_activity;


    public void setListar_activity(DeudasPagadasActivity activity)
    {
        this.listar_activity = activity;
    }

    public void setDetalle_activity(DuedaPagadaActivity activity)
    {
        this.detalle_activity = activity;
    }

    public void Listar_Pagos(String token_jwt)
    {
        httpClientApiV2.get("pagos", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Any 2xx body is parsed by Pago.cargarListaJSON, without checking for 200
                // specifically.
                if (listar_activity != null) {
                    String json = new String(responseBody);
                    listar_activity.Mostrar_Pagos(Pago.cargarListaJSON(json));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (listar_activity == null) {
                    return;
                }
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo obtener el listado de pagos");
                // A long toast is used because the text may be a server message rather than a
                // short fixed string.
                Toast.makeText(listar_activity, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void Anular_Pago(String token_jwt, int id_pago)
    {
        // Sends a POST with no body; for example, id_pago 42 gives pagos/42/anular.
        httpClientApiV2.post("pagos/" + id_pago + "/anular", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (detalle_activity != null) {
                    detalle_activity.Respuesta_Anular_Pago(true, "Pago anulado correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (detalle_activity == null) {
                    return;
                }
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo anular el pago");
                detalle_activity.Respuesta_Anular_Pago(false, mensaje);
            }
        });
    }

    /**
     * A 401 returns the session text. A JSON object with a message key returns that value. Invalid
     * JSON, an array or a null body throws, and the exception is swallowed to return
     * mensaje_por_defecto.
     */
    private String obtenerMensajeError(int statusCode, byte[] responseBody, String mensaje_por_defecto)
    {
        if (statusCode == 401) {
            return "Tu sesión expiró, vuelve a iniciar sesión en la app";
        }
        try {
            JSONObject json = new JSONObject(new String(responseBody));
            if (json.has("message")) {
                return json.getString("message");
            }
        } catch (Exception e) {
        }
        return mensaje_por_defecto;
    }
}
