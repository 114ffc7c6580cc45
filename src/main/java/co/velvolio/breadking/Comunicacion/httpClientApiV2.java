package co.velvolio.breadking.Comunicacion;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Cliente de la API v2 (REST). Cada petición lleva el token como "Authorization: Bearer <token>".
 */
public class httpClientApiV2 {

    // Dirección de la API v2: por defecto el servidor de reemplazo de stubs/ en esta máquina
    public static String BASE_URL = "http://127.0.0.1:8088/api/v2/";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(null, BASE_URL + url, cabeceras(token), params, responseHandler);
    }

    public static void post(String url, String token, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(null, BASE_URL + url, cabeceras(token), params, null, responseHandler);
    }

    private static Header[] cabeceras(String token) {
        return new Header[]{new BasicHeader("Authorization", "Bearer " + token),
                new BasicHeader("Accept", "application/json")};
    }
}
