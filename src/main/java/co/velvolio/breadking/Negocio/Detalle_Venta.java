package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one sale line with a product, unit price, quantity, per-unit discount and total,
 * loaded from the last line of a server response. Total is taken as the server sends it, not
 * computed from price, quantity and discount, while getPrecio_Final derives the discounted unit
 * price.
 */
public class Detalle_Venta {

    private int Id;
    private String Producto;
    /**
     * Price and total start at 0.0, so their getters return non-null values before loading.
     */
    private Double Precio = 0.0;
    private int Cantidad;
    private double Descuento;
    private Double Total = 0.0;

    public int getId() {
        return Id;
    }

    public String getProducto() {
        return Producto;
    }

    public void setProducto(String producto) {
        Producto = producto;
    }

    public Double getPrecio() {
        return Precio;
    }

    public void setPrecio(Double precio) {
        Precio = precio;
    }

    public int getCantidad() {
        return Cantidad;
    }

    public void setCantidad(int cantidad) {
        Cantidad = cantidad;
    }

    public double getDescuento() {
        return Descuento;
    }

    public void setDescuento(double descuento) {
        Descuento = descuento;
    }

    public Double getTotal() {
        return Total;
    }

    public void setTotal(Double total) {
        Total = total;
    }

    // Precio unitario menos el descuento por unidad
    public Double getPrecio_Final() {
        // For example, a price of 2.5 with a discount of 0.5 gives 2.0.
        return Precio - Descuento;
    }

    // Última línea de la respuesta: {"Id":..,"Producto":..,"Precio":..,"Cantidad":..,"Descuento":..,"Total":..}{...}
    public LinkedList<Detalle_Venta> Cargar_Detalle(String respuesta) {
        LinkedList<Detalle_Venta> lista_detalle = new LinkedList<Detalle_Venta>();
        String[] lines = respuesta.trim().split("\\r?\\n");
        try {
            // Each closing brace gets a marker that the split then uses, turning {..}{..} into
            // separate objects; an empty response fails at the first object and returns an empty
            // list.
            for (String Linea : lines[lines.length - 1].replace("}", "}-,").split("-,")) {
                JSONObject jsonObject = new JSONObject(Linea);
                Detalle_Venta detalle = new Detalle_Venta();
                detalle.Id = jsonObject.getInt("Id");
                detalle.setProducto(jsonObject.getString("Producto"));
                detalle.setPrecio(jsonObject.getDouble("Precio"));
                detalle.setCantidad(jsonObject.getInt("Cantidad"));
                detalle.setDescuento(jsonObject.getDouble("Descuento"));
                // Every field is required: a missing key throws, and the list keeps only the
                // earlier lines.
                detalle.setTotal(jsonObject.getDouble("Total"));
                lista_detalle.add(detalle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lista_detalle;
    }
}
