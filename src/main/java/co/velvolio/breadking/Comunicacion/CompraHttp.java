/*
 * Wraps the compras endpoints: listing compras, loading proveedores and insumos for the creation
 * form, fetching one compra, voiding or delivering it, and creating or updating one. Each public
 * method starts an asynchronous request through httpClientApiV2 with the caller's JWT and returns
 * at once. The result arrives later in an AsyncHttpResponseHandler that passes parsed data or a
 * message to whichever screen was registered through the setters. The three screen fields are the
 * only shared state, so the matching setter must run before a request, and any callback whose
 * screen is null does nothing. The write calls share construirParametrosDetalle for their form
 * body and obtenerMensajeError for their failure text.
 */
package co.velvolio.breadking.Comunicacion;

import android.widget.Toast;

import co.velvolio.breadking.ComprasCrearActivity;
import co.velvolio.breadking.ComprasDetalleActivity;
import co.velvolio.breadking.ComprasListarActivity;
import co.velvolio.breadking.Negocio.Compra;
import co.velvolio.breadking.Negocio.DetalleCompra;
import co.velvolio.breadking.Negocio.Insumo;
import co.velvolio.breadking.Negocio.Proveedor;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CompraHttp
{

    /**
     * Receives the result of Listar_Compras, either the parsed list or a toast; while it is null,
     * those responses are dropped.
     */
    private ComprasListarActivity listar_activity;
    /**
     * Receives proveedores, insumos and the register and update results. It also receives
     * Ver_Detalle_Compra results, but only when detalle_activity is null.
     */
    private ComprasCrearActivity crear_activity;
    /**
     * Takes priority in Ver_Detalle_Compra and is the only receiver of the anular and entregar
     * results.
     */
    private ComprasDetalleActivity detalle_activity;


    /**
     * A setter may be given null to detach a screen; every callback checks its field first, so
     * responses still pending are then ignored.
     */
    public void setListar_activity(ComprasListarActivity activity)
    {
        this.listar_activity = activity;
    }

    public void setCrear_activity(ComprasCrearActivity activity)
    {
        this.crear_activity = activity;
    }

    public void setDetalle_activity(ComprasDetalleActivity activity)
    {
        this.detalle_activity = activity;
    }

    /**
     * Sends a GET to compras with no parameters and hands the list from Compra.cargarListaJSON to
     * the list screen.
     */
    public void Listar_Compras(String token_jwt)
    {
        httpClientApiV2.get("compras", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // loopj calls onSuccess for any 2xx status, so a 201 or 204 lands in the else
                // branch and shows the short error toast instead of being parsed.
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    LinkedList<Compra> lista = Compra.cargarListaJSON(json);
                    if (listar_activity != null) {
                        listar_activity.Mostrar_Compras(lista);
                    }
                } else {
                    if (listar_activity != null) {
                        Toast.makeText(listar_activity, "No se pudo obtener el listado de compras", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // onFailure also covers network errors, which loopj reports with status 0. Only
                // 401 gets the session text; every other failure shows the generic connection
                // message, and the response body is never read.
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

    /**
     * Fills the supplier choice on the creation screen. Every failure, including 401, shows the
     * same connection message, unlike Listar_Compras.
     */
    public void Obtener_Proveedores(String token_jwt)
    {
        httpClientApiV2.get("proveedores", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    LinkedList<Proveedor> lista = Proveedor.cargarListaJSON(json);
                    if (crear_activity != null) {
                        crear_activity.Mostrar_Proveedores(lista);
                    }
                } else {
                    if (crear_activity != null) {
                        Toast.makeText(crear_activity, "No se pudo obtener los proveedores", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (crear_activity != null) {
                    Toast.makeText(crear_activity, "Problema al conectarse al servidor", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same pattern as Obtener_Proveedores, but for the insumos list shown on the creation screen.
     */
    public void Obtener_Insumos(String token_jwt)
    {
        httpClientApiV2.get("insumos", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    LinkedList<Insumo> lista = Insumo.cargarListaJSON(json);
                    if (crear_activity != null) {
                        crear_activity.Mostrar_Insumos(lista);
                    }
                } else {
                    if (crear_activity != null) {
                        Toast.makeText(crear_activity, "No se pudo obtener los insumos", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (crear_activity != null) {
                    Toast.makeText(crear_activity, "Problema al conectarse al servidor", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Serves two screens. When both are set, the detail screen always wins, so the edit form only
     * receives the compra once detalle_activity is null. For example, id_compra 15 requests
     * compras/15.
     */
    public void Ver_Detalle_Compra(String token_jwt, int id_compra)
    {
        httpClientApiV2.get("compras/" + id_compra, token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    // Parses a single compra with its lines, not a list, using cargarDetalleJSON.
                    Compra compra = Compra.cargarDetalleJSON(json);
                    if (detalle_activity != null) {
                        detalle_activity.Mostrar_Detalle(compra);
                    } else if (crear_activity != null) {
                        crear_activity.Mostrar_Compra_Para_Editar(compra);
                    }
                } else {
                    if (detalle_activity != null) {
                        Toast.makeText(detalle_activity, "No se pudo obtener el detalle de la compra", Toast.LENGTH_SHORT).show();
                    } else if (crear_activity != null) {
                        Toast.makeText(crear_activity, "No se pudo obtener el detalle de la compra", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Error toasts follow the same priority as success, so exactly one screen shows
                // them, or none if both are null.
                if (detalle_activity != null) {
                    Toast.makeText(detalle_activity, "Problema al conectarse al servidor", Toast.LENGTH_SHORT).show();
                } else if (crear_activity != null) {
                    Toast.makeText(crear_activity, "Problema al conectarse al servidor", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a POST with no body to compras/{id}/anular. Any 2xx status counts as success and the
     * response body is ignored.
     */
    public void Anular_Compra(String token_jwt, int id_compra)
    {
        httpClientApiV2.post("compras/" + id_compra + "/anular", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (detalle_activity != null) {
                    detalle_activity.Respuesta_Anular(true, "Compra anulada correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (detalle_activity == null) {
                    return;
                }
                // Unlike the list requests, a server-supplied message can reach the screen here
                // through obtenerMensajeError.
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo anular la compra");
                detalle_activity.Respuesta_Anular(false, mensaje);
            }
        });
    }

    /**
     * Same flow as Anular_Compra, posting to compras/{id}/entregar and reporting through
     * Respuesta_Entregar.
     */
    public void Entregar_Compra(String token_jwt, int id_compra)
    {
        httpClientApiV2.post("compras/" + id_compra + "/entregar", token_jwt, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (detalle_activity != null) {
                    detalle_activity.Respuesta_Entregar(true, "Compra entregada correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (detalle_activity == null) {
                    return;
                }
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo entregar la compra");
                detalle_activity.Respuesta_Entregar(false, mensaje);
            }
        });
    }

    /**
     * Posts the header fields and all lines as one form to compras. Success or failure comes back
     * through Respuesta_Registrar_Compra.
     */
    public void Registrar_Compra(String token_jwt, int id_proveedor, String fecha, int estado, List<DetalleCompra> detalles)
    {
        RequestParams params = construirParametrosDetalle(id_proveedor, fecha, estado, detalles);
        httpClientApiV2.post("compras", token_jwt, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (crear_activity != null) {
                    crear_activity.Respuesta_Registrar_Compra(true, "Compra registrada correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (crear_activity == null) {
                    return;
                }
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo registrar la compra");
                crear_activity.Respuesta_Registrar_Compra(false, mensaje);
            }
        });
    }

    /**
     * Sends the same body as Registrar_Compra to compras/{id}/actualizar and uses the same
     * callback, differing only in the success and default texts.
     */
    public void Actualizar_Compra(String token_jwt, int id_compra, int id_proveedor, String fecha, int estado, List<DetalleCompra> detalles)
    {
        RequestParams params = construirParametrosDetalle(id_proveedor, fecha, estado, detalles);
        httpClientApiV2.post("compras/" + id_compra + "/actualizar", token_jwt, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                if (crear_activity != null) {
                    crear_activity.Respuesta_Registrar_Compra(true, "Compra modificada correctamente");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                if (crear_activity == null) {
                    return;
                }
                String mensaje = obtenerMensajeError(statusCode, responseBody, "No se pudo modificar la compra");
                crear_activity.Respuesta_Registrar_Compra(false, mensaje);
            }
        });
    }

    /**
     * Flattens the compra into indexed bracket keys. For example, two lines produce
     * detalles[0][Id_Insumo] through detalles[1][Costo_Presentacion], which keeps each line's
     * fields grouped under its own index.
     */
    private RequestParams construirParametrosDetalle(int id_proveedor, String fecha, int estado, List<DetalleCompra> detalles)
    {
        RequestParams params = new RequestParams();
        params.put("Id_Proveedor", id_proveedor);
        params.put("Fecha", fecha);
        params.put("Estado", estado);
        // An empty list sends only the three header fields. A null list throws a
        // NullPointerException here, before any request is made.
        for (int i = 0; i < detalles.size(); i++) {
            DetalleCompra linea = detalles.get(i);
            params.put("detalles[" + i + "][Id_Insumo]", linea.Id_Insumo);
            params.put("detalles[" + i + "][Id_Unidad_Medida]", linea.Id_Unidad_Medida);
            params.put("detalles[" + i + "][Fecha_Vencimiento]", linea.Fecha_Vencimiento);
            // Cantidad and Costo go out under the _Presentacion key names, which differ from the
            // DetalleCompra field names.
            params.put("detalles[" + i + "][Cantidad_Presentacion]", linea.Cantidad);
            params.put("detalles[" + i + "][Costo_Presentacion]", linea.Costo);
        }
        return params;
    }

    /**
     * A 401 always maps to the session text. Otherwise a JSON object body with a message key wins,
     * so {"message":"Stock insuficiente"} returns that text, and anything else falls back to
     * mensaje_por_defecto.
     */
    private String obtenerMensajeError(int statusCode, byte[] responseBody, String mensaje_por_defecto)
    {
        if (statusCode == 401) {
            return "Tu sesión expiró, vuelve a iniciar sesión en la app";
        }
        // Non-JSON bodies such as HTML pages, a JSON array, or a null body after a network error
        // all throw inside this try. The exception is swallowed, so the default message is
        // returned.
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
