package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one transported item with an id, a product, an available count and a price.
 * Cargar_Detalle fills these by building a new object for each JSON object and writing its private
 * fields directly. Only Disponible can be changed afterwards from outside.
 */
public class Detalle_Transporte {

    private int Id;
    private int Disponible;
    /**
     * These defaults keep getPrecio and getProducto non-null on an object that was never loaded.
     */
    private Double Precio = 0.0;
    private Producto producto = new Producto();

    public int getId() {
        return Id;
    }

    public int getDisponible() {
        return Disponible;
    }

    public void setDisponible(int disponible) {
        Disponible = disponible;
    }

    public Double getPrecio() {
        return Precio;
    }

    public Producto getProducto() {
        return producto;
    }

    // Última línea de la respuesta: {"Id":..,"Producto":..,"Disponible":..,"Precio":..}{...}
    public LinkedList<Detalle_Transporte> Cargar_Detalle(String respuesta) {
        LinkedList<Detalle_Transporte> lista_detalle = new LinkedList<Detalle_Transporte>();
        String[] lines = respuesta.trim().split("\\r?\\n");
        try {
            for (String Linea : lines[lines.length - 1].replace("}", "}-,").split("-,")) {
                JSONObject jsonObject = new JSONObject(Linea);
                Detalle_Transporte detalle = new Detalle_Transporte();
                detalle.Id = jsonObject.getInt("Id");
                // Only the product's name comes from the response; the Producto object has no
                // other data set.
                detalle.producto.setNombre(jsonObject.getString("Producto"));
                detalle.Disponible = jsonObject.getInt("Disponible");
                detalle.Precio = jsonObject.getDouble("Precio");
                lista_detalle.add(detalle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lista_detalle;
    }
}
