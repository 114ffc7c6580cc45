package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one swap of a product to place for a product to remove, with a quantity, and parses a
 * server response into a list of such swaps. Cargar_Detalle only builds new objects, so any
 * instance, including one made with the empty constructor, can call it.
 */
public class Detalle_Cambiar {

    private String Producto_Colocar;
    private String Producto_Retirar;
    private int Cantidad;

    public Detalle_Cambiar() {
    }

    public Detalle_Cambiar(String producto_colocar, String producto_retirar, int cantidad) {
        Producto_Colocar = producto_colocar;
        Producto_Retirar = producto_retirar;
        Cantidad = cantidad;
    }

    public String getProducto_Colocar() {
        return Producto_Colocar;
    }

    public String getProducto_Retirar() {
        return Producto_Retirar;
    }

    public int getCantidad() {
        return Cantidad;
    }

    public void setCantidad(int cantidad) {
        Cantidad = cantidad;
    }

    // Última línea de la respuesta: {"Producto_Colocar":..,"Producto_Retirar":..,"Cantidad":..}{...}
    public LinkedList<Detalle_Cambiar> Cargar_Detalle(String respuesta) {
        LinkedList<Detalle_Cambiar> lista_detalle = new LinkedList<Detalle_Cambiar>();
        String[] lines = respuesta.trim().split("\\r?\\n");
        try {
            // A marker is added after every closing brace and then split on, so {..}{..} becomes
            // two JSON texts and split drops the trailing empty piece; values must not contain a
            // closing brace.
            for (String Linea : lines[lines.length - 1].replace("}", "}-,").split("-,")) {
                JSONObject jsonObject = new JSONObject(Linea);
                lista_detalle.add(new Detalle_Cambiar(jsonObject.getString("Producto_Colocar"),
                        jsonObject.getString("Producto_Retirar"), jsonObject.getInt("Cantidad")));
            }
        } catch (JSONException e) {
            // A malformed object ends the loop and returns the swaps parsed before it; an empty
            // response fails at once and yields an empty list.
            e.printStackTrace();
        }
        return lista_detalle;
    }
}
