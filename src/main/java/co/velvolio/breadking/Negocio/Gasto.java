package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one expense with its type, total, date and description, built only by cargarListaJSON from
 * a JSON array of records.
 */
public class Gasto {

    private String TipoGasto = "";
    private double Total;
    private String Fecha = "";
    private String Descripcion = "";

    public String getTipoGasto() {
        return TipoGasto;
    }

    public double getTotal() {
        return Total;
    }

    public String getFecha() {
        return Fecha;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    // JSON: [{Id, TipoGasto, Total, Fecha, Descripcion}, ...]
    public static LinkedList<Gasto> cargarListaJSON(String Datos) {
        LinkedList<Gasto> Lista = new LinkedList<>();
        try {
            JSONArray json = new JSONArray(Datos);
            for (int cont = 0; cont < json.length(); cont++) {
                JSONObject registro = json.getJSONObject(cont);
                Gasto gasto = new Gasto();
                // Null or missing text fields become empty strings, so these getters never return
                // null; the Id in each record is not read.
                gasto.TipoGasto = registro.isNull("TipoGasto") ? "" : registro.getString("TipoGasto");
                // Total is required: a missing or non-numeric value throws, and the list keeps the
                // expenses parsed before it, while invalid JSON gives an empty list.
                gasto.Total = registro.getDouble("Total");
                gasto.Fecha = registro.isNull("Fecha") ? "" : registro.getString("Fecha");
                gasto.Descripcion = registro.isNull("Descripcion") ? "" : registro.getString("Descripcion");
                Lista.add(gasto);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return Lista;
    }
}
