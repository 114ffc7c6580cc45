/*
 * Fetches the arqueo for the open transport over HTTP and reports the result to a registered
 * ArqueoCajaActivity. Callers register the activity with setArqueo_activity, then call
 * Obtener_Arqueo with the token. The response handler parses a successful body into an ArqueoCaja
 * and shows it, or turns other outcomes into Spanish error messages. If no activity is registered,
 * the reply is dropped.
 */
package co.velvolio.breadking.Comunicacion;

import co.velvolio.breadking.ArqueoCajaActivity;
import co.velvolio.breadking.Negocio.ArqueoCaja;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

public class TransportarHttp {

    private ArqueoCajaActivity arqueo_activity;

    public void setArqueo_activity(ArqueoCajaActivity activity) {
        this.arqueo_activity = activity;
    }

    public void Obtener_Arqueo(String token) {
        httpClientApiV2.get("transportar/arqueo", token, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply arrives asynchronously, so these checks keep the callbacks from acting
                // when no activity is set.
                if (arqueo_activity == null) return;
                if (statusCode == HttpStatus.SC_OK) {
                    // The body is decoded with the platform default charset before parsing.
                    ArqueoCaja arqueo = ArqueoCaja.cargarJSON(new String(responseBody));
                    arqueo_activity.Mostrar_Arqueo(arqueo);
                } else {
                    arqueo_activity.Mostrar_Error("No se pudo obtener el arqueo de caja");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (arqueo_activity == null) return;
                // 404 = sin transporte activo
                if (statusCode == 404) {
                    arqueo_activity.Mostrar_Error("No tienes un transporte abierto.");
                } else if (statusCode == 401) {
                    arqueo_activity.Mostrar_Error("Tu sesión expiró, vuelve a iniciar sesión en la app");
                } else {
                    arqueo_activity.Mostrar_Error("Problema al conectarse al servidor");
                }
            }
        });
    }
}
