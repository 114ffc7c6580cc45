/*
 * Logs into API v2 in the background with a user and password and stores the returned token
 * through SesionApiV2, giving no feedback on success or failure. The request is asynchronous, so
 * the token is stored only when the response arrives, not when the method returns.
 */
package co.velvolio.breadking.Comunicacion;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SesionApiV2Http {

    // Inicia sesión en la API v2 y guarda el token; no muestra nada al usuario
    public static void loginSilencioso(final Context context, String usuario, String clave) {
        RequestParams params = new RequestParams();
        params.put("Login", usuario);
        params.put("Clave", clave);
        // The token argument is null because no token exists before login.
        httpClientApiV2.post("login", null, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    SesionApiV2.guardarToken(context, new JSONObject(new String(responseBody)).getString("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
