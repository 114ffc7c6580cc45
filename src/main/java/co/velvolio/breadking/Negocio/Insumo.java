/*
 * Holds a supply item with its stock, unit of measure and presentation units, exposed only through
 * getters, and builds lists of these items from a JSON array text. Each array element becomes one
 * item, and its nested Presentaciones array is handed to UnidadPresentacion.cargarListaJSON to
 * build that item's presentation list.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insumo {
    private int Id;
    private String Nombre;
    private int Stock;
    private int Id_Unidad_Medida;
    private String UnidadMedida;
    private LinkedList<UnidadPresentacion> Presentaciones;

    /**
     * The presentations list is stored as the same reference that was passed in, not as a copy.
     */
    public Insumo(int id, String nombre, int stock, int idUnidadMedida, String unidadMedida, LinkedList<UnidadPresentacion> presentaciones) {
        this.Id = id;
        this.Nombre = nombre;
        this.Stock = stock;
        this.Id_Unidad_Medida = idUnidadMedida;
        this.UnidadMedida = unidadMedida;
        this.Presentaciones = presentaciones;
    }

    public int getId() {
        return Id;
    }

    public String getNombre() {
        return Nombre;
    }

    public int getStock() {
        return Stock;
    }

    public int getIdUnidadMedida() {
        return Id_Unidad_Medida;
    }

    public String getUnidadMedida() {
        return UnidadMedida;
    }

    public LinkedList<UnidadPresentacion> getPresentaciones() {
        return Presentaciones;
    }

    //muestra su nombre, stock y unidad de medida
    @Override
    public String toString() {
        // The unit is added with a leading space only when present, so Harina with stock 5 and
        // unit kg reads Harina (Stock: 5 kg), and with no unit Harina (Stock: 5).
        String unidad = (UnidadMedida != null && !UnidadMedida.isEmpty()) ? " " + UnidadMedida : "";
        return Nombre + " (Stock: " + Stock + unidad + ")";
    }
    public static LinkedList<Insumo> cargarListaJSON(final String Datos) {
        JSONArray json;
        final LinkedList<Insumo> lista = new LinkedList<>();
        try {
            json = new JSONArray(Datos);
            for (int cont = 0; cont < json.length(); cont++) {
                final JSONObject registro = json.getJSONObject(cont);
                // A missing or null Id_Unidad_Medida or Stock defaults to 0 and UnidadMedida to an
                // empty string, while Id and Nombre must be present or the element throws.
                final int idUnidadMedida = registro.isNull("Id_Unidad_Medida")
                        ? 0
                        : registro.getInt("Id_Unidad_Medida");

                lista.add(new Insumo(
                        registro.getInt("Id"),
                        registro.getString("Nombre"),
                        registro.isNull("Stock") ? 0 : registro.getInt("Stock"),
                        idUnidadMedida,
                        registro.isNull("UnidadMedida") ? "" : registro.getString("UnidadMedida"),
                        UnidadPresentacion.cargarListaJSON(
                                registro.optJSONArray("Presentaciones")
                        )
                ));
            }
        } catch (final JSONException ex) {
            // Unparseable text gives an empty list, and a bad element keeps the items read before
            // it.
            ex.printStackTrace();
        }
        return lista;
    }
}
