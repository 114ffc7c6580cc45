package co.velvolio.breadking.Comunicacion;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Cliente del primer servidor (*.php). Las URL de las clases Http son relativas a BASE_URL.
 */
public class httpClient {

    // Dirección del servidor: por defecto el servidor de reemplazo de stubs/ en esta máquina
    public static String BASE_URL = "http://127.0.0.1:8088/";

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(BASE_URL + url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(BASE_URL + url, params, responseHandler);
    }
}
