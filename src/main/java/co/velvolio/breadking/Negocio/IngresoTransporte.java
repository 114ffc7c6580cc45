/*
 * Parses a JSON array text into a linked list of transport income records, each record's public
 * id, method, amount and date fields copied from the matching keys of one array element.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngresoTransporte {
    public int Id;
    public String Metodo="";
    public double Monto=0.0;
    public String Fecha="";
    public static LinkedList<IngresoTransporte> cargarListaJSON(String Datos) {
        JSONArray json;
        LinkedList<IngresoTransporte> Lista= new LinkedList<>();
        try {
            json = new JSONArray(Datos);
            for (int cont = 0; cont < json.length(); cont++) {
                JSONObject registro = json.getJSONObject(cont);
                IngresoTransporte ingreso = new IngresoTransporte();
                ingreso.Id = registro.getInt("Id");
                // A missing or null Metodo or Fecha becomes an empty string, while Id and Monto
                // have no such guard and throw instead.
                ingreso.Metodo =registro.isNull("Metodo")?"": registro.getString("Metodo");
                ingreso.Monto =registro.getDouble("Monto");
                ingreso.Fecha =registro.isNull("Fecha")?"": registro.getString("Fecha");

                Lista.add(ingreso);
            }
        } catch (JSONException ex) {
            // The loop stops at the first bad element, yet the records added before it are still
            // returned, so a failure at index 3 yields three records.
            ex.printStackTrace();
        }
        return Lista;
    }
}
