/*
 * Serves both endpoint families from one JDK HttpServer bound to loopback. Every request goes
 * through the synchronized atender, so requests are handled one at a time. atender merges the
 * query and form-body parameters, with the body winning on a duplicate key, then sends /api/v2/
 * paths to apiV2 and all other paths to primerServidor. apiV2 accepts only bearer tokens that its
 * own login placed in the tokens map. All handlers read and change the single in-memory datos
 * object loaded from the datos.json resource, and new records get an Id one past the largest in
 * their list. A thrown exception becomes status 500 with the exception text in a message field.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the bakery's two servers, which can't be had here: the first server (the *.php paths that
 * Comunicacion.httpClient calls) and API v2 (REST with a bearer token, Comunicacion.httpClientApiV2), both on
 * one JDK HTTP server listening on loopback. It does the real work on its own data, seeded from datos.json:
 * logins check the password and give the token that API v2 checks; sales, replacements, exchanges, payments,
 * expenses and purchases change that data, and the lists are worked out from it.
 * Start it on its own with: mvn -B -q test-compile exec:java -Dexec.mainClass=servidor.ServidorBreadKing -Dexec.classpathScope=test
 */
public class ServidorBreadKing {

    private static final DateTimeFormatter FECHA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String LEYENDA = "Ley N 453: Tienes derecho a recibir informacion sobre las caracteristicas y contenidos de los servicios que utilices.";

    /** Los datos del servidor; las pruebas los leen para ver lo que la app guardó. */
    public final JSONObject datos;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final HttpServer server;

    public ServidorBreadKing(int puerto) throws IOException, JSONException {
        try (InputStream in = ServidorBreadKing.class.getResourceAsStream("datos.json")) {
            datos = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ServidorBreadKing servidor = new ServidorBreadKing(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Servidor de reemplazo en " + servidor.url() + " (API v2 en " + servidor.url() + "api/v2/)");
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void detener() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Respuesta {
        final int estado;
        final String cuerpo;

        Respuesta(int estado, String cuerpo) {
            this.estado = estado;
            this.cuerpo = cuerpo;
        }
    }

    private static Respuesta ok(Object cuerpo) {
        return new Respuesta(200, cuerpo.toString());
    }

    private static Respuesta error(int estado, String mensaje) throws JSONException {
        return new Respuesta(estado, new JSONObject().put("message", mensaje).toString());
    }

    private synchronized void atender(HttpExchange intercambio) throws IOException {
        Respuesta respuesta;
        String ruta = intercambio.getRequestURI().getPath();
        try {
            Map<String, String> p = parametros(intercambio.getRequestURI().getRawQuery());
            p.putAll(parametros(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (ruta.startsWith("/api/v2/")) {
                respuesta = apiV2(intercambio.getRequestMethod(), ruta.substring(8), p,
                        intercambio.getRequestHeaders().getFirst("Authorization"));
            } else {
                respuesta = primerServidor(ruta.substring(1), p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            respuesta = new Respuesta(500, "{\"message\":\"" + e + "\"}");
        }
        byte[] cuerpo = respuesta.cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type",
                ruta.endsWith(".php") ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8");
        // Un cuerpo vacío va en "chunked" para que el cliente reciba un cuerpo vacío y no null
        intercambio.sendResponseHeaders(respuesta.estado, cuerpo.length == 0 ? 0 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) return p;
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            p.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---------------------------------------------------------------- datos

    private List<JSONObject> lista(String nombre) throws JSONException {
        JSONArray arreglo = datos.getJSONArray(nombre);
        List<JSONObject> resultado = new ArrayList<>();
        for (int i = 0; i < arreglo.length(); i++) resultado.add(arreglo.getJSONObject(i));
        return resultado;
    }

    private JSONObject buscar(String nombre, String campo, Object valor) throws JSONException {
        for (JSONObject o : lista(nombre)) {
            if (String.valueOf(valor).equals(o.optString(campo))) return o;
        }
        return null;
    }

    private JSONObject agregar(String nombre, JSONObject registro) throws JSONException {
        int id = 0;
        for (JSONObject o : lista(nombre)) id = Math.max(id, o.getInt("Id"));
        registro.put("Id", id + 1);
        datos.getJSONArray(nombre).put(registro);
        return registro;
    }

    private static String ahora() {
        return LocalDateTime.now().format(FECHA_HORA);
    }

    private static int entero(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double decimal(String texto) {
        try {
            return Double.parseDouble(texto.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private JSONObject transporteAbierto(int idUsuario) throws JSONException {
        for (JSONObject t : lista("transportes")) {
            if (t.getInt("Id_Usuario") == idUsuario && t.getBoolean("Abierto")) return t;
        }
        return null;
    }

    private int idTransporte(int idUsuario) throws JSONException {
        JSONObject t = transporteAbierto(idUsuario);
        return t == null ? 0 : t.getInt("Id");
    }

    private JSONObject cargado(JSONObject transporte, String producto) throws JSONException {
        JSONObject p = buscar("productos", "Nombre", producto);
        JSONArray cargados = transporte.getJSONArray("productos");
        for (int i = 0; p != null && i < cargados.length(); i++) {
            if (cargados.getJSONObject(i).getInt("Id_Producto") == p.getInt("Id")) return cargados.getJSONObject(i);
        }
        return null;
    }

    // Devuelve al transporte (signo 1) o saca de él (signo -1) las cantidades de las líneas
    private void moverTransporte(JSONObject transporte, JSONArray lineas, String campo, int signo) throws JSONException {
        for (int i = 0; transporte != null && i < lineas.length(); i++) {
            JSONObject linea = lineas.getJSONObject(i);
            JSONObject item = cargado(transporte, linea.getString(campo));
            item.put("Disponible", item.getInt("Disponible") + signo * linea.getInt("Cantidad"));
        }
    }

    private boolean pagada(int idVenta) throws JSONException {
        for (JSONObject pago : lista("pagos")) {
            if (pago.getInt("Id_Venta") == idVenta && pago.getInt("Estado") == 1) return true;
        }
        return false;
    }

    private boolean pendiente(JSONObject venta) throws JSONException {
        return venta.getInt("Estado") == 0 && !pagada(venta.getInt("Id"));
    }

    private static String concatenar(List<JSONObject> objetos) {
        StringBuilder texto = new StringBuilder();
        for (JSONObject o : objetos) texto.append(o);
        return texto.toString();
    }

    // ---------------------------------------------------------------- primer servidor (*.php)

    private Respuesta primerServidor(String ruta, Map<String, String> p) throws Exception {
        switch (ruta) {
            case "LoginAPP_v1.php": {
                JSONObject u = buscar("usuarios", "Login", p.getOrDefault("Login", ""));
                if (u == null || !u.getString("Clave").equals(p.get("Clave"))) {
                    return ok("{\"Id\":0,\"Nombre\":\"\",\"Login\":\"\"}");
                }
                return ok(new JSONObject().put("Id", u.getInt("Id")).put("Nombre", u.getString("Nombre")).put("Login", u.getString("Login")));
            }
            case "Cambiar_Clave_App.php": {
                JSONObject u = buscar("usuarios", "Id", p.get("Id_Usuario"));
                if (u == null || !u.getString("Clave").equals(p.get("Clave")) || p.getOrDefault("Clave_Nueva", "").isEmpty()) {
                    return ok("CLAVE INCORRECTA");
                }
                u.put("Clave", p.get("Clave_Nueva"));
                return ok("CLAVE CAMBIADA");
            }
            case "Obtener_Lista_Tiendas_App.php":
            case "Obtener_Lista_Tiendas_Con_Deudas_App.php": {
                List<JSONObject> tiendas = new ArrayList<>();
                for (JSONObject t : lista("tiendas")) {
                    boolean conDeuda = false;
                    for (JSONObject v : lista("ventas")) {
                        conDeuda |= v.getInt("Id_Tienda") == t.getInt("Id") && pendiente(v);
                    }
                    if (conDeuda || ruta.equals("Obtener_Lista_Tiendas_App.php")) tiendas.add(t);
                }
                return ok(concatenar(tiendas));
            }
            case "Registrar_Visita_App.php": {
                JSONObject tienda = buscar("tiendas", "Id", p.get("Id_Tienda"));
                if (tienda == null) return ok("null");
                JSONObject visita = new JSONObject().put("Id_Usuario", entero(p.get("Id_Usuario"))).put("Id_Tienda", tienda.getInt("Id"))
                        .put("LatitudVisita", decimal(p.get("LatitudVisita"))).put("LongitudVisita", decimal(p.get("LongitudVisita")))
                        .put("DistanciaM", decimal(p.get("DistanciaM"))).put("Fecha", ahora());
                agregar("visitas", visita);
                return ok("Visita registrada a la tienda \"" + tienda.getString("Nombre") + "\" a " + Math.round(visita.getDouble("DistanciaM")) + " m.");
            }
            case "Obtener_Lista_Productos_A_Transportar.php": {
                JSONObject transporte = transporteAbierto(entero(p.get("Id_Usuario")));
                if (transporte == null) return ok("null");
                List<JSONObject> lineas = new ArrayList<>();
                JSONArray cargados = transporte.getJSONArray("productos");
                for (int i = 0; i < cargados.length(); i++) {
                    JSONObject producto = buscar("productos", "Id", cargados.getJSONObject(i).getInt("Id_Producto"));
                    lineas.add(new JSONObject().put("Id", producto.getInt("Id")).put("Producto", producto.getString("Nombre"))
                            .put("Disponible", cargados.getJSONObject(i).getInt("Disponible")).put("Precio", producto.getDouble("Precio")));
                }
                // Lo que la tienda puede devolver en un cambio: Id 0
                for (JSONObject producto : lista("productos")) {
                    lineas.add(new JSONObject().put("Id", 0).put("Producto", producto.getString("Nombre"))
                            .put("Disponible", 0).put("Precio", producto.getDouble("Precio")));
                }
                return ok(concatenar(lineas));
            }
            case "Agregar_Venta_Reponer_Cambiar_JSON_v3.php":
                return ok(agregarVentaReponerCambiar(new JSONObject(p.get("JSON_venta")), new JSONObject(p.get("JSON_reponer")),
                        new JSONObject(p.get("JSON_cambiar"))));
            case "Obtener_Reporte_Vender_Reponer_Cambiar_App_v1.php": {
                List<JSONObject> reporte = new ArrayList<>();
                for (JSONObject a : lista("acciones")) {
                    if (a.getInt("Id_Usuario") == entero(p.get("Id_Usuario"))) reporte.add(accionReporte(a));
                }
                return ok(concatenar(reporte));
            }
            case "Obtener_Detalle_Venta.php":
                return ok(detalles("ventas", p.get("Id_Venta")));
            case "Obtener_Detalle_Reponer_v1.php":
                return ok(detalles("reposiciones", p.get("Id_Reponer")));
            case "Obtener_Detalle_Cambiar_v1.php":
                return ok(detalles("cambios", p.get("Id_Cambiar")));
            case "Anular_Venta_Reponer_Cambiar_JSON_v1.php":
                return ok(new JSONObject().put("Respuesta", anular(p)));
            case "Agregar_Pago.php": {
                JSONObject venta = buscar("ventas", "Id", p.get("Id_Venta"));
                if (venta == null || !pendiente(venta)) return ok("ERROR: la venta no tiene deuda pendiente");
                int idUsuario = entero(p.get("Id_Usuario"));
                JSONObject tienda = buscar("tiendas", "Id", venta.getInt("Id_Tienda"));
                agregar("pagos", new JSONObject().put("Id_Venta", venta.getInt("Id")).put("Id_Tienda", tienda.getInt("Id"))
                        .put("Id_Transportar", idTransporte(idUsuario)).put("Id_Usuario", idUsuario).put("Fecha_Hora", ahora())
                        .put("Tienda", tienda.getString("Nombre")).put("NIT", tienda.getString("NIT"))
                        .put("Razon_Social", tienda.getString("Nombre")).put("Total", venta.getDouble("Total")).put("Estado", 1));
                return ok("GUARDADO OK");
            }
            default:
                return new Respuesta(404, "null");
        }
    }

    private String detalles(String nombre, String id) throws JSONException {
        JSONObject registro = buscar(nombre, "Id", id);
        if (registro == null) return "null";
        List<JSONObject> lineas = new ArrayList<>();
        JSONArray arreglo = registro.getJSONArray("detalles");
        for (int i = 0; i < arreglo.length(); i++) lineas.add(arreglo.getJSONObject(i));
        return concatenar(lineas);
    }

    private JSONObject agregarVentaReponerCambiar(JSONObject venta, JSONObject reponer, JSONObject cambiar) throws Exception {
        int idUsuario = venta.getInt("Id_Usuario");
        JSONObject tienda = buscar("tiendas", "Id", venta.getInt("Id_Tienda"));
        JSONObject transporte = transporteAbierto(idUsuario);
        if (tienda == null || transporte == null) {
            return new JSONObject().put("Respuesta", "No tienes un transporte abierto para esta tienda");
        }
        JSONArray lineasVenta = venta.optJSONArray("lista_detalle_venta");
        JSONArray lineasReponer = reponer.optJSONArray("lista_detalle_reponer");
        JSONArray lineasCambiar = cambiar.optJSONArray("lista_detalle_cambiar");
        lineasVenta = lineasVenta == null ? new JSONArray() : lineasVenta;
        lineasReponer = lineasReponer == null ? new JSONArray() : lineasReponer;
        lineasCambiar = lineasCambiar == null ? new JSONArray() : lineasCambiar;

        // Lo que sale del transporte, por producto
        Map<String, Integer> salida = new LinkedHashMap<>();
        for (int i = 0; i < lineasVenta.length(); i++) salida.merge(lineasVenta.getJSONObject(i).getString("Producto"), lineasVenta.getJSONObject(i).getInt("Cantidad"), Integer::sum);
        for (int i = 0; i < lineasReponer.length(); i++) salida.merge(lineasReponer.getJSONObject(i).getString("Producto"), lineasReponer.getJSONObject(i).getInt("Cantidad"), Integer::sum);
        for (int i = 0; i < lineasCambiar.length(); i++) salida.merge(lineasCambiar.getJSONObject(i).getString("Producto_Colocar"), lineasCambiar.getJSONObject(i).getInt("Cantidad"), Integer::sum);
        for (Map.Entry<String, Integer> e : salida.entrySet()) {
            JSONObject item = cargado(transporte, e.getKey());
            if (item == null || item.getInt("Disponible") < e.getValue()) {
                return new JSONObject().put("Respuesta", "No hay disponible " + e.getValue() + " de " + e.getKey());
            }
        }
        moverTransporte(transporte, lineasVenta, "Producto", -1);
        moverTransporte(transporte, lineasReponer, "Producto", -1);
        moverTransporte(transporte, lineasCambiar, "Producto_Colocar", -1);

        String fecha = ahora();
        JSONObject accion = agregar("acciones", new JSONObject().put("Id_Usuario", idUsuario).put("Id_Tienda", tienda.getInt("Id"))
                .put("Id_Transporte", transporte.getInt("Id")).put("Fecha", fecha).put("Id_Venta", 0).put("Id_Reponer", 0).put("Id_Cambiar", 0));
        JSONObject respuesta = new JSONObject().put("Respuesta", "GUARDADO OK").put("Id_Accion_Vender_Reponer_Cambiar", accion.getInt("Id"))
                .put("Id_Venta", 0).put("Fecha", fecha).put("Id_Factura", 0).put("Numero_Factura", "0").put("NIT", tienda.getString("NIT"))
                .put("Razon_Social", tienda.getString("Nombre")).put("Autorizacion", "").put("Fecha_Limite_Emision", "")
                .put("Codigo_Control", "").put("Qr", "").put("Leyenda", "").put("Tipo_Emision", "");
        if (lineasVenta.length() > 0) {
            JSONArray detalles = new JSONArray();
            for (int i = 0; i < lineasVenta.length(); i++) {
                JSONObject l = lineasVenta.getJSONObject(i);
                detalles.put(new JSONObject().put("Id", buscar("productos", "Nombre", l.getString("Producto")).getInt("Id"))
                        .put("Producto", l.getString("Producto")).put("Precio", l.getDouble("Precio")).put("Cantidad", l.getInt("Cantidad"))
                        .put("Descuento", l.optDouble("Descuento", 0)).put("Total", l.getDouble("Total")));
            }
            JSONObject v = agregar("ventas", new JSONObject().put("Id_Usuario", idUsuario).put("Id_Tienda", tienda.getInt("Id"))
                    .put("Id_Transporte", transporte.getInt("Id")).put("Fecha", fecha).put("SubTotal", venta.getDouble("SubTotal"))
                    .put("Descuento", venta.getDouble("Descuento")).put("Total", venta.getDouble("Total")).put("Estado", venta.getInt("Estado"))
                    .put("Bonificado", venta.optBoolean("Bonificado") ? 1 : 0).put("Numero_Factura", 0).put("CUF", "").put("QR", "")
                    .put("Leyenda", "").put("Tipo_Emision", "").put("detalles", detalles));
            accion.put("Id_Venta", v.getInt("Id"));
            respuesta.put("Id_Venta", v.getInt("Id"));
            if (venta.optBoolean("Facturado")) {
                int numero = datos.getInt("ultima_factura") + 1;
                datos.put("ultima_factura", numero);
                String cuf = cuf(tienda.getString("NIT") + fecha + numero);
                String qr = "https://siat.impuestos.gob.bo/consulta/QR?nit=" + datos.getString("nit_emisor") + "&cuf=" + cuf + "&numero=" + numero + "&t=2";
                v.put("Numero_Factura", numero).put("CUF", cuf).put("QR", qr).put("Leyenda", LEYENDA).put("Tipo_Emision", "En linea");
                respuesta.put("Id_Factura", numero).put("Numero_Factura", "" + numero).put("Autorizacion", cuf.substring(0, 16))
                        .put("Fecha_Limite_Emision", fecha.substring(0, 4) + "-12-31 23:59:59").put("Codigo_Control", cuf)
                        .put("Qr", qr).put("Leyenda", LEYENDA).put("Tipo_Emision", "En linea");
            }
        }
        if (lineasReponer.length() > 0) {
            accion.put("Id_Reponer", agregar("reposiciones", new JSONObject().put("Id_Transporte", transporte.getInt("Id"))
                    .put("Estado", 1).put("detalles", lineasReponer)).getInt("Id"));
        }
        if (lineasCambiar.length() > 0) {
            accion.put("Id_Cambiar", agregar("cambios", new JSONObject().put("Id_Transporte", transporte.getInt("Id"))
                    .put("Estado", 1).put("detalles", lineasCambiar)).getInt("Id"));
        }
        return respuesta;
    }

    // Código único de la factura: hexadecimal sacado de sus datos
    private static String cuf(String semilla) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(semilla.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.substring(0, 40);
    }

    private JSONObject accionReporte(JSONObject a) throws JSONException {
        JSONObject v = buscar("ventas", "Id", a.getInt("Id_Venta"));
        JSONObject r = buscar("reposiciones", "Id", a.getInt("Id_Reponer"));
        JSONObject c = buscar("cambios", "Id", a.getInt("Id_Cambiar"));
        JSONObject tienda = buscar("tiendas", "Id", a.getInt("Id_Tienda"));
        return new JSONObject().put("Id_Accion_Vender_Reponer_Cambiar", a.getInt("Id")).put("Fecha", a.getString("Fecha"))
                .put("Tienda", tienda.getString("Nombre")).put("Id_Usuario", a.getInt("Id_Usuario")).put("Id_Venta", a.getInt("Id_Venta"))
                .put("Id_Reponer", a.getInt("Id_Reponer")).put("Id_Cambiar", a.getInt("Id_Cambiar"))
                .put("Estado_Reponer", r == null ? 1 : r.getInt("Estado")).put("Estado_Cambiar", c == null ? 1 : c.getInt("Estado"))
                .put("SubTotal", v == null ? 0 : v.getDouble("SubTotal")).put("Descuento", v == null ? 0 : v.getDouble("Descuento"))
                .put("Total", v == null ? 0 : v.getDouble("Total")).put("Estado", v == null ? 0 : v.getInt("Estado"))
                .put("Bonificado", v == null ? 0 : v.getInt("Bonificado")).put("Numero_Factura", v == null ? 0 : v.getInt("Numero_Factura"))
                .put("CUF", v == null ? "" : v.getString("CUF")).put("QR", v == null ? "" : v.getString("QR"))
                .put("Leyenda", v == null ? "" : v.getString("Leyenda")).put("Tipo_Emision", v == null ? "" : v.getString("Tipo_Emision"))
                .put("NIT", tienda.getString("NIT")).put("Razon_Social", tienda.getString("Nombre"));
    }

    // Anula la venta (con su factura), la reposición o el cambio enviado; lo que salió vuelve al transporte
    private String anular(Map<String, String> p) throws JSONException {
        String[][] partes = {{"JSON_venta", "ventas", "Producto", "Venta y Factura Anulada"},
                {"JSON_reponer", "reposiciones", "Producto", "Reponosición Anulada"},
                {"JSON_cambiar", "cambios", "Producto_Colocar", "Cambio Anulado"}};
        for (String[] parte : partes) {
            String json = p.getOrDefault(parte[0], "");
            if (json.isEmpty()) continue;
            JSONObject registro = buscar(parte[1], "Id", new JSONObject(json).optInt("Id"));
            if (registro == null || registro.getInt("Estado") == 2) return "Nada que anular: no existe o ya fue anulado";
            registro.put("Estado", 2);
            moverTransporte(buscar("transportes", "Id", registro.getInt("Id_Transporte")), registro.getJSONArray("detalles"), parte[2], 1);
            return parte[3];
        }
        return "Nada que anular";
    }

    // ---------------------------------------------------------------- API v2

    private Respuesta apiV2(String metodo, String ruta, Map<String, String> p, String autorizacion) throws Exception {
        if (ruta.equals("login") && metodo.equals("POST")) {
            JSONObject u = buscar("usuarios", "Login", p.getOrDefault("Login", ""));
            if (u == null || !u.getString("Clave").equals(p.get("Clave"))) return error(401, "Usuario o clave incorrectos");
            String token = UUID.randomUUID().toString();
            tokens.put(token, u.getInt("Id"));
            return ok(new JSONObject().put("token", token));
        }
        Integer idUsuario = autorizacion == null ? null : tokens.get(autorizacion.replaceFirst("^Bearer ", ""));
        if (idUsuario == null) return error(401, "Token inválido");
        String[] partes = ruta.split("/");
        int id = partes.length > 1 ? entero(partes[1]) : -1;
        String accion = partes.length > 2 ? partes[2] : "";
        boolean post = metodo.equals("POST");

        switch (partes[0]) {
            case "ventas":
                if (ruta.equals("ventas/pendientes")) return ok(ventasPendientes(entero(p.getOrDefault("id_tienda", ""))));
                break;
            case "pagos":
                if (partes.length == 1) return ok(filtrar("pagos", idUsuario));
                if (post && accion.equals("anular")) {
                    JSONObject pago = buscar("pagos", "Id", id);
                    if (pago == null || pago.getInt("Id_Usuario") != idUsuario) return error(404, "El pago no existe");
                    if (pago.getInt("Estado") == 0) return error(422, "El pago ya está anulado");
                    pago.put("Estado", 0);
                    return ok(new JSONObject().put("message", "Pago anulado"));
                }
                break;
            case "transportar":
                if (ruta.equals("transportar/arqueo")) return arqueo(idUsuario);
                break;
            case "ingresos-transporte":
                if (partes.length == 1) {
                    JSONArray pendientes = new JSONArray();
                    for (JSONObject ingreso : lista("ingresos")) {
                        if (ingreso.getInt("Id_Usuario") == idUsuario && !ingreso.getBoolean("Aceptado")) pendientes.put(ingreso);
                    }
                    return ok(pendientes);
                }
                if (post && accion.equals("aceptar")) {
                    JSONObject ingreso = buscar("ingresos", "Id", id);
                    if (ingreso == null || ingreso.getInt("Id_Usuario") != idUsuario) return error(404, "El ingreso no existe");
                    if (ingreso.getBoolean("Aceptado")) return error(422, "El ingreso ya fue aceptado");
                    ingreso.put("Aceptado", true).put("Id_Transporte", idTransporte(idUsuario));
                    return ok(new JSONObject().put("message", "Ingreso aceptado"));
                }
                break;
            case "gastos":
                if (ruta.equals("gastos/tipos")) return ok(datos.getJSONArray("tipos_gasto"));
                if (partes.length == 1 && post) return registrarGasto(idUsuario, p);
                if (partes.length == 1) {
                    JSONArray gastos = new JSONArray();
                    for (JSONObject g : filtrar("gastos", idUsuario)) {
                        gastos.put(new JSONObject().put("Id", g.getInt("Id")).put("TipoGasto", buscar("tipos_gasto", "Id", g.getInt("Id_Tipo_Gasto")).getString("Nombre"))
                                .put("Total", g.getDouble("Total")).put("Fecha", g.getString("Fecha")).put("Descripcion", g.getString("Descripcion")));
                    }
                    return ok(gastos);
                }
                break;
            case "proveedores":
                return ok(datos.getJSONArray("proveedores"));
            case "insumos":
                return ok(datos.getJSONArray("insumos"));
            case "compras":
                return compras(idUsuario, post, id, accion, partes.length, p);
            default:
                break;
        }
        return error(404, "Ruta no encontrada: " + ruta);
    }

    private List<JSONObject> filtrar(String nombre, int idUsuario) throws JSONException {
        List<JSONObject> resultado = new ArrayList<>();
        for (JSONObject o : lista(nombre)) {
            if (o.getInt("Id_Usuario") == idUsuario) resultado.add(o);
        }
        return resultado;
    }

    private JSONArray ventasPendientes(int idTienda) throws JSONException {
        JSONArray ventas = new JSONArray();
        for (JSONObject v : lista("ventas")) {
            if (v.getInt("Id_Tienda") != idTienda || !pendiente(v)) continue;
            JSONObject tienda = buscar("tiendas", "Id", idTienda);
            ventas.put(new JSONObject().put("Id", v.getInt("Id")).put("Id_Usuario", v.getInt("Id_Usuario"))
                    .put("Vendedor", buscar("usuarios", "Id", v.getInt("Id_Usuario")).getString("Nombre"))
                    .put("Tienda", tienda.getString("Nombre")).put("Fecha", v.getString("Fecha")).put("Total", v.getDouble("Total"))
                    .put("Numero_Factura", v.getInt("Numero_Factura") == 0 ? "" : "" + v.getInt("Numero_Factura"))
                    .put("NIT", tienda.getString("NIT")));
        }
        return ventas;
    }

    private Respuesta arqueo(int idUsuario) throws JSONException {
        JSONObject transporte = transporteAbierto(idUsuario);
        if (transporte == null) return error(404, "No tienes un transporte abierto.");
        int idT = transporte.getInt("Id");
        double ventas = 0, cobros = 0, ingresos = 0, gastos = 0, compras = 0;
        for (JSONObject v : lista("ventas")) {
            if (v.getInt("Id_Transporte") == idT && v.getInt("Estado") == 1) ventas += v.getDouble("Total");
        }
        for (JSONObject pago : lista("pagos")) {
            if (pago.getInt("Id_Transportar") == idT && pago.getInt("Estado") == 1) cobros += pago.getDouble("Total");
        }
        for (JSONObject ingreso : lista("ingresos")) {
            if (ingreso.getBoolean("Aceptado") && ingreso.optInt("Id_Transporte") == idT) ingresos += ingreso.getDouble("Monto");
        }
        for (JSONObject g : lista("gastos")) {
            if (g.getInt("Id_Transporte") == idT) gastos += g.getDouble("Total");
        }
        for (JSONObject c : lista("compras")) {
            if (c.getInt("Id_Transporte") == idT && c.getInt("Estado") == 0) compras += totalCompra(c);
        }
        double totalIngresos = ventas + cobros + ingresos;
        double totalEgresos = gastos + compras;
        return ok(new JSONObject().put("Fecha", transporte.getString("Fecha")).put("Total_Cobros", cobros).put("Total_Ventas", ventas)
                .put("Total_Ingresos_Extra", ingresos).put("Total_Ingresos", totalIngresos).put("Total_Gastos", gastos)
                .put("Total_Compras", compras).put("Total_Egresos", totalEgresos).put("Saldo", totalIngresos - totalEgresos));
    }

    private Respuesta registrarGasto(int idUsuario, Map<String, String> p) throws JSONException {
        JSONObject tipo = buscar("tipos_gasto", "Id", p.get("Id_Tipo_Gasto"));
        double total = decimal(p.getOrDefault("Total", ""));
        if (tipo == null) return error(422, "El tipo de gasto no existe");
        if (!(total > 0)) return error(422, "El total debe ser un número mayor a 0");
        agregar("gastos", new JSONObject().put("Id_Usuario", idUsuario).put("Id_Transporte", idTransporte(idUsuario))
                .put("Id_Tipo_Gasto", tipo.getInt("Id")).put("Fecha", p.getOrDefault("Fecha", ahora()))
                .put("Total", total).put("Descripcion", p.getOrDefault("Descripcion", "")));
        return new Respuesta(201, new JSONObject().put("message", "Gasto registrado").toString());
    }

    // ---------------------------------------------------------------- compras

    private double totalCompra(JSONObject compra) throws JSONException {
        double total = 0;
        JSONArray detalles = compra.getJSONArray("detalles");
        for (int i = 0; i < detalles.length(); i++) {
            total += detalles.getJSONObject(i).getDouble("Cantidad_Presentacion") * detalles.getJSONObject(i).getDouble("Costo_Presentacion");
        }
        return Math.round(total * 100) / 100.0;
    }

    private static boolean editable(JSONObject compra) throws JSONException {
        return compra.getInt("Estado") != 2 && compra.getInt("Estado_Recepcion") == 0;
    }

    private JSONObject factor(JSONObject insumo, int idUnidad) throws JSONException {
        JSONArray presentaciones = insumo.getJSONArray("Presentaciones");
        for (int i = 0; i < presentaciones.length(); i++) {
            if (presentaciones.getJSONObject(i).getInt("Id_Unidad_Medida") == idUnidad) return presentaciones.getJSONObject(i);
        }
        return null;
    }

    private Respuesta compras(int idUsuario, boolean post, int id, String accion, int partes, Map<String, String> p) throws JSONException {
        if (partes == 1 && !post) {
            JSONArray compras = new JSONArray();
            for (JSONObject c : filtrar("compras", idUsuario)) {
                compras.put(new JSONObject().put("Id", c.getInt("Id")).put("Fecha", c.getString("Fecha"))
                        .put("Proveedor", buscar("proveedores", "Id", c.getInt("Id_Proveedor")).getString("Nombre"))
                        .put("Total", totalCompra(c)).put("Estado", c.getInt("Estado")).put("Estado_Recepcion", c.getInt("Estado_Recepcion")));
            }
            return ok(compras);
        }
        if (partes == 1) {
            JSONObject compra = new JSONObject().put("Id_Usuario", idUsuario).put("Id_Transporte", idTransporte(idUsuario)).put("Estado_Recepcion", 0);
            String falla = llenarCompra(compra, p);
            if (falla != null) return error(422, falla);
            agregar("compras", compra);
            return new Respuesta(201, new JSONObject().put("message", "Compra registrada").put("Id", compra.getInt("Id")).toString());
        }
        JSONObject compra = buscar("compras", "Id", id);
        if (compra == null || compra.getInt("Id_Usuario") != idUsuario) return error(404, "La compra no existe");
        if (!post) return ok(detalleCompra(compra));
        switch (accion) {
            case "actualizar": {
                if (!editable(compra)) return error(422, "La compra ya no se puede modificar");
                JSONObject cambios = new JSONObject(compra.toString());
                String falla = llenarCompra(cambios, p);
                if (falla != null) return error(422, falla);
                for (String campo : new String[]{"Id_Proveedor", "Fecha", "Estado", "detalles"}) compra.put(campo, cambios.get(campo));
                return ok(new JSONObject().put("message", "Compra modificada"));
            }
            case "entregar":
                if (!editable(compra)) return error(422, "La compra ya fue entregada o está anulada");
                compra.put("Estado_Recepcion", 1);
                return ok(new JSONObject().put("message", "Compra entregada"));
            case "anular":
                if (!editable(compra)) return error(422, "Solo se puede anular una compra sin entregar");
                compra.put("Estado", 2);
                return ok(new JSONObject().put("message", "Compra anulada"));
            default:
                return error(404, "Ruta no encontrada");
        }
    }

    // Lee los parámetros que arma CompraHttp.construirParametrosDetalle; devuelve el motivo si no son válidos
    private String llenarCompra(JSONObject compra, Map<String, String> p) throws JSONException {
        if (buscar("proveedores", "Id", p.get("Id_Proveedor")) == null) return "El proveedor no existe";
        int estado = entero(p.getOrDefault("Estado", ""));
        if (estado != 0 && estado != 1) return "Estado de compra inválido";
        JSONArray detalles = new JSONArray();
        for (int i = 0; p.containsKey("detalles[" + i + "][Id_Insumo]"); i++) {
            String base = "detalles[" + i + "]";
            JSONObject insumo = buscar("insumos", "Id", p.get(base + "[Id_Insumo]"));
            int unidad = entero(p.getOrDefault(base + "[Id_Unidad_Medida]", ""));
            double cantidad = decimal(p.getOrDefault(base + "[Cantidad_Presentacion]", ""));
            double costo = decimal(p.getOrDefault(base + "[Costo_Presentacion]", ""));
            String vence = p.getOrDefault(base + "[Fecha_Vencimiento]", "");
            if (insumo == null || factor(insumo, unidad) == null) return "Insumo o unidad inválidos en la línea " + (i + 1);
            if (!(cantidad > 0) || !(costo >= 0)) return "Cantidad o costo inválidos en la línea " + (i + 1);
            if (vence.isEmpty()) return "Falta la fecha de vencimiento en la línea " + (i + 1);
            detalles.put(new JSONObject().put("Id_Insumo", insumo.getInt("Id")).put("Id_Unidad_Medida", unidad)
                    .put("Fecha_Vencimiento", vence).put("Cantidad_Presentacion", cantidad).put("Costo_Presentacion", costo));
        }
        if (detalles.length() == 0) return "La compra debe tener al menos un insumo";
        compra.put("Id_Proveedor", entero(p.get("Id_Proveedor"))).put("Fecha", p.getOrDefault("Fecha", ahora()))
                .put("Estado", estado).put("detalles", detalles);
        return null;
    }

    private JSONObject detalleCompra(JSONObject compra) throws JSONException {
        JSONArray detalles = new JSONArray();
        JSONArray lineas = compra.getJSONArray("detalles");
        for (int i = 0; i < lineas.length(); i++) {
            JSONObject l = lineas.getJSONObject(i);
            JSONObject insumo = buscar("insumos", "Id", l.getInt("Id_Insumo"));
            JSONObject unidad = factor(insumo, l.getInt("Id_Unidad_Medida"));
            double cantidad = l.getDouble("Cantidad_Presentacion") * unidad.getDouble("Factor");
            detalles.put(new JSONObject(l.toString()).put("Insumo", insumo.getString("Nombre")).put("UnidadMedida", unidad.getString("Nombre"))
                    .put("Cantidad", cantidad).put("Disponible", Math.round(cantidad)));
        }
        boolean editable = editable(compra);
        return new JSONObject().put("Id", compra.getInt("Id")).put("Fecha", compra.getString("Fecha")).put("Id_Proveedor", compra.getInt("Id_Proveedor"))
                .put("Proveedor", buscar("proveedores", "Id", compra.getInt("Id_Proveedor")).getString("Nombre")).put("Total", totalCompra(compra))
                .put("Estado", compra.getInt("Estado")).put("Estado_Recepcion", compra.getInt("Estado_Recepcion"))
                .put("PuedeEditar", editable).put("PuedeAnular", editable).put("PuedeEntregar", editable).put("detalles", detalles);
    }
}
