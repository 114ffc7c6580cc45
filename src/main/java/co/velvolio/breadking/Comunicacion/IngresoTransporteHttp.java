/*
 * Drives the screen of pending ingresos-transporte: it fetches the list and posts acceptance of
 * one entry, reporting back to a single registered screen. Both requests run asynchronously
 * through httpClientApiV2 with the JWT. Success hands parsed data or a confirmation to the screen,
 * and failure goes through obtenerMensajeError so that a server-supplied message can be shown. No
 * callback acts while the screen is null.
 */
package co.velvolio.breadking.Comunicacion;

import co.velvolio.breadking.IngresosPendientesActivity;
import co.velvolio.breadking.Negocio.IngresoTransporte;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class IngresoTransporteHttp
{

    /**
     * The only receiver for both requests.
     */
    private IngresosPendientesActivity listar_activity;


    public void setListar_activity(IngresosPendientesActivity activity)
    {
        this.listar_activity = activity;
    }

    public void Listar_Pendientes(String token_jwt)
    {
        httpClientApiV2.get("ingresos-transporte", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Any 2xx body is parsed; there is no 200-only check here.
                if (listar_activity != null) {
                    String json = new String(responseBody);
                    listar_activity.Mostrar_Ingresos(IngresoTransporte.cargarListaJSON(json));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (listar_activity == null) {
                    return;
                }
                // Errors are passed to the screen's Mostrar_Error instead of being shown as a
                // toast here, so the screen decides how to present them.
                listar_activity.Mostrar_Error(obtenerMensajeError(statusCode, responseBody, "No se pudo obtener el listado de ingresos"));
            }
        });
    }

    public void Aceptar(String token_jwt, int id_ingreso)
    {
        // Sends a POST with no body; for example, id_ingreso 7 gives
        // ingresos-transporte/7/aceptar.
        httpClientApiV2.post("ingresos-transporte/" + id_ingreso + "/aceptar", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (listar_activity != null) {
                    listar_activity.Respuesta_Aceptar(true, "Ingreso aceptado correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (listar_activity == null) {
                    return;
                }
                listar_activity.Respuesta_Aceptar(false, obtenerMensajeError(statusCode, responseBody, "No se pudo aceptar el ingreso"));
            }
        });
    }

    /**
     * Same rules as in the other request classes: 401 first, then a JSON message key, then the
     * default. Invalid, array or null bodies are caught and fall back to the default.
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
