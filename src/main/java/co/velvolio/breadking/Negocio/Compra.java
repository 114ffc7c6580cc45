/*
 * Models a purchase from a supplier with its total, states, permission flags and DetalleCompra
 * lines, and builds it from server JSON. cargarListaJSON yields summary rows with no lines and no
 * supplier id. cargarDetalleJSON fills one purchase, including its lines. Both parsers fall back
 * to the same defaults the fields start with, so an absent key and a field that was never parsed
 * look alike.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Compra {

    private int Id;
    private String Fecha;

    private String Proveedor;
    /**
     * -1 marks no supplier id; rows from cargarListaJSON always keep it, since that parser does
     * not read Id_Proveedor.
     */
    private int Id_Proveedor = -1;

    private double Total;
    private int Estado;
    /**
     * Starts at 2, the same fallback both parsers use when Estado_Recepcion is absent or not a
     * number.
     */
    private int Estado_Recepcion = 2;
    /**
     * These three flags stay false unless cargarDetalleJSON reads true for them.
     */
    private boolean PuedeEditar;
    private boolean PuedeAnular;
    private boolean PuedeEntregar;
    /**
     * getDetalles hands out this very list, so anything a caller adds to it changes the purchase
     * itself.
     */
    private LinkedList<DetalleCompra> Detalles=new LinkedList<>();

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getProveedor() {
        return Proveedor;
    }

    public void setProveedor(String proveedor) {
        Proveedor = proveedor;
    }

    public int getId_Proveedor() { return Id_Proveedor; }
    public void setId_Proveedor(int idProveedor) { Id_Proveedor = idProveedor; }

    public double getTotal() {
        return Total;
    }

    public void setTotal(double total) {
        Total = total;
    }

    public int getEstado() {
        return Estado;
    }

    public void setEstado(int estado) {
        Estado = estado;
    }

    public int getEstado_Recepcion() { return Estado_Recepcion; }
    public void setEstado_Recepcion(int estadoRecepcion) { Estado_Recepcion = estadoRecepcion; }
    public boolean isPuedeEditar() { return PuedeEditar; }
    public void setPuedeEditar(boolean puedeEditar) { PuedeEditar = puedeEditar; }
    public boolean isPuedeAnular() { return PuedeAnular; }
    public void setPuedeAnular(boolean puedeAnular) { PuedeAnular = puedeAnular; }
    public boolean isPuedeEntregar() { return PuedeEntregar; }
    public void setPuedeEntregar(boolean puedeEntregar) { PuedeEntregar = puedeEntregar; }

    public LinkedList<DetalleCompra> getDetalles() {
        return Detalles;
    }

    // JSON: [{Id, Fecha, Proveedor, Total, Estado, [Estado_Recepcion]}, ...]
    public static LinkedList<Compra> cargarListaJSON(String respuesta) {
        LinkedList<Compra> lista = new LinkedList<>();
        try {
            // A single bad item discards the whole list and returns null, while "[]" gives an
            // empty list, so callers must tell the two apart.
            JSONArray arreglo = new JSONArray(respuesta);
            for (int i = 0; i < arreglo.length(); i++) {
                JSONObject o = arreglo.getJSONObject(i);
                Compra c = new Compra();
                c.setId(o.getInt("Id"));
                c.setFecha(o.getString("Fecha"));
                // A JSON null or an absent supplier becomes an empty string instead of failing.
                c.setProveedor(o.isNull("Proveedor") ? "" : o.getString("Proveedor"));
                c.setTotal(o.getDouble("Total"));
                c.setEstado(o.getInt("Estado"));
                c.setEstado_Recepcion(o.optInt("Estado_Recepcion", 2));
                lista.add(c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null; // la lista no se pudo leer entera
        }
        return lista;
    }

    // JSON: {Id, Fecha, Id_Proveedor, Proveedor, Total, Estado, ..., detalles:[{Id_Insumo, Insumo, Cantidad, Costo, Fecha_Vencimiento, [Disponible]}]}
    public static Compra cargarDetalleJSON(String respuesta) {
        Compra c = new Compra();
        JSONArray detalles;
        try {
            JSONObject o = new JSONObject(respuesta);
            c.setId(o.getInt("Id"));
            c.setFecha(o.getString("Fecha"));
            c.setId_Proveedor(o.optInt("Id_Proveedor", -1));
            c.setProveedor(o.isNull("Proveedor") ? "" : o.getString("Proveedor"));
            c.setTotal(o.getDouble("Total"));
            c.setEstado(o.getInt("Estado"));
            c.setEstado_Recepcion(o.optInt("Estado_Recepcion", 2));
            c.setPuedeEditar(o.optBoolean("PuedeEditar", false));
            c.setPuedeAnular(o.optBoolean("PuedeAnular", false));
            c.setPuedeEntregar(o.optBoolean("PuedeEntregar", false));
            // detalles is required; without it the whole result is null, not a purchase with no
            // lines.
            detalles = o.getJSONArray("detalles");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        for (int i = 0; i < detalles.length(); i++) {
            // Un detalle con error se omite y se sigue con el resto
            try {
                JSONObject d = detalles.getJSONObject(i);
                int idInsumo = d.getInt("Id_Insumo");
                String insumo = d.isNull("Insumo") ? "" : d.getString("Insumo");
                int idUnidadMedida = d.optInt("Id_Unidad_Medida", 0);
                String unidadMedida = d.isNull("UnidadMedida") ? "" : d.getString("UnidadMedida");
                String vencimiento = d.isNull("Fecha_Vencimiento") ? "" : d.getString("Fecha_Vencimiento");
                // isNull is also true for an absent key, so a line without presentation data falls
                // back to Cantidad. Cost tries Costo_Presentacion, then Costo, then 0.
                boolean sinPresentacion = d.isNull("Cantidad_Presentacion");
                double cantidad = sinPresentacion ? d.getDouble("Cantidad") : d.getDouble("Cantidad_Presentacion");
                double costo = d.isNull("Costo_Presentacion") ? (d.isNull("Costo") ? 0 : d.getDouble("Costo")) : d.getDouble("Costo_Presentacion");
                DetalleCompra det = new DetalleCompra(idInsumo, insumo, idUnidadMedida, unidadMedida, vencimiento, cantidad, costo);
                // Sin Disponible se toma la Cantidad redondeada
                int disponible = d.isNull("Disponible")
                        ? (int) Math.round(d.getDouble("Cantidad")) : d.getInt("Disponible");
                // Disponible comes from Cantidad, not from the presentation amount: with Cantidad
                // 2.5 and Cantidad_Presentacion 1, cantidad is 1 while Disponible is 3, since
                // Math.round rounds half up.
                det.Disponible = disponible;
                // The line is added only after every read succeeds, so a failing line leaves no
                // partial entry behind.
                c.Detalles.add(det);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return c;
    }
}
