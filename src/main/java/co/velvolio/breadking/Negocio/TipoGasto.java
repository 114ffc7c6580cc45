package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an expense type's id and name, loaded as a list from a JSON array.
 */
public class TipoGasto {

    private int Id;
    private String Nombre;

    public int getId() {
        return Id;
    }

    @Override
    public String toString() {
        // Returning the name makes the object appear as its name wherever it is turned into text.
        return Nombre;
    }

    // JSON: [{Id, Nombre}, ...]
    public static LinkedList<TipoGasto> cargarListaJSON(String Datos) {
        LinkedList<TipoGasto> Lista = new LinkedList<>();
        try {
            JSONArray json = new JSONArray(Datos);
            for (int cont = 0; cont < json.length(); cont++) {
                JSONObject registro = json.getJSONObject(cont);
                TipoGasto tipo = new TipoGasto();
                // Both keys are required; a failure keeps the types read so far.
                tipo.Id = registro.getInt("Id");
                tipo.Nombre = registro.getString("Nombre");
                Lista.add(tipo);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return Lista;
    }
}
