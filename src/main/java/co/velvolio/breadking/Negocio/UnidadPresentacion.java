/*
 * Holds a presentation unit's id, name and conversion factor and builds lists of them from an
 * already parsed JSON array. The name is used as the string form.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnidadPresentacion {
    private int Id;
    private String Nombre;
    private double Factor;

    public UnidadPresentacion(int id, String nombre, double factor){
        this.Id = id;
        this.Nombre = nombre;
        this.Factor = factor;
    }

    public int getId() {
        return Id;
    }

    public String getNombre() {
        return Nombre;
    }

    public double getFactor() {
        return Factor;
    }

    @Override
    public String toString() {
        return Nombre;
    }

    public static LinkedList<UnidadPresentacion> cargarListaJSON(JSONArray array){
        LinkedList<UnidadPresentacion> Lista = new LinkedList<>();
        JSONObject obj;

        // A null array yields an empty list rather than an exception.
        if (array == null)
            return Lista;

        for (int i=0; i < array.length(); i++){
            // The try sits inside the loop, so a bad element is skipped and the rest are still
            // read.
            try {
                obj = array.getJSONObject(i);
                // The id comes from Id_Unidad_Medida, a null Nombre gives an empty name, and a
                // null Factor gives 1. So {Id_Unidad_Medida:3,Factor:null} yields id 3, an empty
                // name and factor 1.0.
                UnidadPresentacion p = new UnidadPresentacion(obj.getInt("Id_Unidad_Medida"), (obj.isNull("Nombre")? "":obj.getString("Nombre")) , (obj.isNull("Factor")? 1:obj.getDouble("Factor")));
                Lista.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Lista;
    }
}
