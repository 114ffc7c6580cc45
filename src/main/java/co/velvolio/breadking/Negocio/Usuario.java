package co.velvolio.breadking.Negocio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a user from the text of a login response and uses an Id of -1 to mark a response that did
 * not identify a user.
 */
public class Usuario implements Serializable {

    private int Id;
    private String Nombre = "";
    private String Login = "";

    // Respuesta de LoginAPP_v1.php: solo se usa la última línea, {"Id":..,"Nombre":..,"Login":..}
    public Usuario(String respuesta) {
        String[] lineas = respuesta.trim().split("\\r?\\n");
        try {
            JSONObject jsonObject = new JSONObject(lineas[lineas.length - 1]);
            // A missing Id gives -1, and a missing Nombre or Login gives an empty string.
            Id = jsonObject.optInt("Id", -1);
            Nombre = jsonObject.optString("Nombre");
            Login = jsonObject.optString("Login");
        } catch (JSONException e) {
            // An unparseable last line leaves Nombre and Login at their empty defaults.
            Id = -1;
        }
    }

    public int getId() {
        return Id;
    }

    public String getNombre() {
        return Nombre;
    }

    public String getLogin() {
        return Login;
    }
}
