package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a product name with a quantity to restock and parses a server response into a list of
 * them, splitting on closing braces and handling errors the same way as the other detail classes.
 */
public class Detalle_Reponer {

    private String Producto;
    private int Cantidad;

    public Detalle_Reponer() {
    }

    public Detalle_Reponer(String producto, int cantidad) {
        Producto = producto;
        Cantidad = cantidad;
    }

    public String getProducto() {
        return Producto;
    }

    public void setProducto(String producto) {
        Producto = producto;
    }

    public int getCantidad() {
        return Cantidad;
    }

    public void setCantidad(int cantidad) {
        Cantidad = cantidad;
    }

    // Última línea de la respuesta: {"Producto":..,"Cantidad":..}{...}
    public LinkedList<Detalle_Reponer> Cargar_Detalle(String respuesta) {
        LinkedList<Detalle_Reponer> lista_detalle = new LinkedList<Detalle_Reponer>();
        String[] lines = respuesta.trim().split("\\r?\\n");
        try {
            // Only the last line is taken, so any output before it is ignored; each {...} object
            // becomes one entry, in order.
            for (String Linea : lines[lines.length - 1].replace("}", "}-,").split("-,")) {
                JSONObject jsonObject = new JSONObject(Linea);
                // A missing Producto or Cantidad throws and ends the list at the entries read so
                // far.
                lista_detalle.add(new Detalle_Reponer(jsonObject.getString("Producto"), jsonObject.getInt("Cantidad")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lista_detalle;
    }
}
