/*
 * Holds a supplier's id, name and Nit as fixed values and builds lists of them from JSON array
 * text. The name is used as the string form.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Proveedor {
    private int Id;
    private String Nombre;
    private String Nit;

    public Proveedor(int id, String nombre, String nit){
        this.Id = id;
        this.Nombre = nombre;
        this.Nit = nit;
    }

    public int getId() {
        return Id;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getNit() {
        return Nit;
    }

    @Override
    public String toString() {
        return Nombre;
    }

    /**
     * Parses the whole text as one array. If any element fails, the stack trace is printed and
     * only the suppliers read before it are returned.
     */
    public static LinkedList<Proveedor> cargarListaJSON(String respuesta){
        LinkedList<Proveedor> Lista = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(respuesta);
            for (int i=0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                // A null or absent Nit becomes an empty string, but a missing Id or Nombre throws
                // and ends the loop.
                Proveedor p = new Proveedor(obj.getInt("Id"), obj.getString("Nombre"), (obj.isNull("Nit")? "":obj.getString("Nit")));
                Lista.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Lista;
    }

}
