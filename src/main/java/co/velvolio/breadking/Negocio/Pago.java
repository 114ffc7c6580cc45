/*
 * Represents a payment record and builds lists of them from server text in two formats.
 * cargarListaJSON reads a JSON array and fills absent or null fields with defaults.
 * Cargar_PagoJSON reads JSON objects written back to back, first stripping a meta charset tag, and
 * needs every field to be present. Both catch parse errors, print the stack trace and return the
 * payments read before the failure, so a bad reply gives a short or empty list rather than an
 * exception.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pago {
    public int Id, Id_venta;
    public int Id_Tienda,Id_Transportar,Id_Usuario;
    public String Fecha_hora;
    public String Tienda="";
    public String NIT;
    public String Razon_Social;
    public Double Total = 0.0;
    public int Estado;

    public static LinkedList<Pago> cargarListaJSON(String Datos) {
        JSONArray json;
        LinkedList<Pago> Lista = new LinkedList<>();
        try {
            json = new JSONArray(Datos);
            for (int cont = 0; cont < json.length(); cont++) {
                JSONObject registro = json.getJSONObject(cont);
                Pago pago = new Pago();
                pago.Id = registro.getInt("Id");
                // Absent or non-numeric ids default to -1, and Estado below defaults to 1.
                pago.Id_venta = registro.optInt("Id_Venta", -1);
                pago.Id_Tienda =registro.optInt("Id_Tienda",-1);
                pago.Id_Transportar =registro.optInt("Id_Transportar",-1);
                pago.Id_Usuario =registro.optInt("Id_Usuario",-1);
                // isNull is true both for an absent key and for a JSON null, so either case gives
                // an empty string.
                pago.Fecha_hora = registro.isNull("Fecha_Hora")?"":registro.getString("Fecha_Hora");
                pago.Tienda = registro.isNull("Tienda")?"":registro.getString("Tienda");
                pago.NIT =        registro.isNull("NIT")?"": registro.getString("NIT");
                pago.Razon_Social = registro.isNull("Razon_Social")?"":registro.getString("Razon_Social");
                // Id and Total have no default. A record missing either one throws, which ends the
                // loop while keeping the earlier records.
                pago.Total =     registro.getDouble("Total");
                pago.Estado =       registro.optInt("Estado", 1);
                Lista.add(pago);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return Lista;
    }
    public static LinkedList<Pago> Cargar_PagoJSON(String Datos) {


        LinkedList<Pago> pagos = new LinkedList<Pago>();
        try {
            // Removes a meta charset tag written with typographic quote characters, which would
            // otherwise stop the text from parsing as JSON.
            Datos = Datos.replaceAll("<meta charset=\u201dUTF-8\u2033>", "");
            Datos = Datos.trim();
            // Wraps the objects into an array, so {"Id":1}{"Id":2} becomes [{"Id":1},{"Id":2}]. A
            // comma is added only where objects touch as }{. Whitespace between them is left as it
            // is.
            String original = "[" + Datos.replace("}{", "},{") + "]";

            JSONArray jsonArray = new JSONArray(original);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Pago pago = new Pago();

                // All eleven fields are required here. A single missing key throws and stops the
                // loop.
                pago.Id = jsonObject.getInt("Id");
                pago.Tienda = jsonObject.getString("Tienda");
                pago.Id_Tienda = jsonObject.getInt("Id_Tienda");
                pago.Id_Transportar = jsonObject.getInt("Id_Transportar");
                pago.Id_Usuario = jsonObject.getInt("Id_Usuario");
                pago.Fecha_hora = jsonObject.getString("Fecha_Hora");
                pago.NIT = jsonObject.getString("NIT");
                pago.Razon_Social = jsonObject.getString("Razon_Social");
                pago.Total = jsonObject.getDouble("Total");
                pago.Estado = jsonObject.getInt("Estado");
                pago.Id_venta = jsonObject.getInt("Id_Venta");

                pagos.add(pago);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pagos;
    }
}
