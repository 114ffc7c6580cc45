/*
 * Wraps the gastos endpoints for two screens: listing gastos, loading the tipos de gasto for the
 * registration form, and posting a new gasto. Each method fires an asynchronous request through
 * httpClientApiV2 with the JWT and returns immediately. The handler later hands a parsed list, or
 * a success flag with a message, to the screen set through the matching setter, and does nothing
 * while that screen is null. No failure path reads the response body; the message depends only on
 * whether the status is 401.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.GastosListarActivity;
import co.velvolio.breadking.GastosRegistrarActivity;
import co.velvolio.breadking.Negocio.Gasto;
import co.velvolio.breadking.Negocio.TipoGasto;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

public class GastoHttp
{

    /**
     * Receives the gastos list or its error toast; null drops those responses.
     */
    private GastosListarActivity listar_activity;
    /**
     * Receives the tipos de gasto and the result of Registrar_Gasto.
     */
    private GastosRegistrarActivity registrar_activity;


    public void setListar_activity(GastosListarActivity activity)
    {
        this.listar_activity = activity;
    }

    public void setRegistrar_activity(GastosRegistrarActivity activity)
    {
        this.registrar_activity = activity;
    }

    public void Listar_Gastos(String token_jwt)
    {
        // Sends a GET to gastos with no parameters. Callbacks may run after the screen is
        // detached, which is why each one checks the field again.
        httpClientApiV2.get("gastos", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // onSuccess fires for any 2xx status, but only 200 is parsed; another 2xx status
                // shows the short failure toast.
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    LinkedList<Gasto> lista = Gasto.cargarListaJSON(json);
                    if (listar_activity != null) {
                        listar_activity.Mostrar_Gastos(lista);
                    }
                } else {
                    if (listar_activity != null) {
                        Toast.makeText(listar_activity, "No se pudo obtener el listado de gastos", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Network failures arrive here with status 0 and get the generic connection text,
                // as does every other status except 401.
                if (listar_activity == null) {
                    return;
                }
                String mensaje;
                if (statusCode == 401) {
                    mensaje = "Tu sesión expiró, vuelve a iniciar sesión en la app";
                } else {
                    mensaje = "Problema al conectarse al servidor";
                }
                Toast.makeText(listar_activity, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void Obtener_Tipos_Gasto(String token_jwt)
    {
        // Uses the gastos/tipos path and the same 401 rule as listing, but reports to
        // registrar_activity.
        httpClientApiV2.get("gastos/tipos", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    LinkedList<TipoGasto> lista = TipoGasto.cargarListaJSON(json);
                    if (registrar_activity != null) {
                        registrar_activity.Mostrar_Tipos_Gasto(lista);
                    }
                } else {
                    if (registrar_activity != null) {
                        Toast.makeText(registrar_activity, "No se pudo obtener los tipos de gasto", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (registrar_activity == null) {
                    return;
                }
                String mensaje;
                if (statusCode == 401) {
                    mensaje = "Tu sesión expiró, vuelve a iniciar sesión en la app";
                } else {
                    mensaje = "Problema al conectarse al servidor";
                }
                Toast.makeText(registrar_activity, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Total is sent as a String, so the amount reaches the server exactly as it was typed, with no
     * numeric parsing here.
     */
    public void Registrar_Gasto(String token_jwt, int id_tipo_gasto, String fecha, String total, String descripcion)
    {
        RequestParams params = new RequestParams();
        params.put("Id_Tipo_Gasto", id_tipo_gasto);
        params.put("Fecha", fecha);
        params.put("Total", total);
        params.put("Descripcion", descripcion);

        // Any 2xx status counts as success and the body is ignored.
        httpClientApiV2.post("gastos", token_jwt, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (registrar_activity != null) {
                    registrar_activity.Respuesta_Registrar_Gasto(true, "Gasto registrado correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (registrar_activity == null) {
                    return;
                }
                // The failure text is fixed: any message the server returns is not read, and a
                // network failure with status 0 also gets the default registration text.
                String mensaje;
                if (statusCode == 401) {
                    mensaje = "Tu sesión expiró, vuelve a iniciar sesión en la app";
                } else {
                    mensaje = "No se pudo registrar el gasto";
                }
                registrar_activity.Respuesta_Registrar_Gasto(false, mensaje);
            }
        });
    }
}
