/*
 * Keeps a single API token in a private SharedPreferences file, so whatever guardarToken last
 * saved is what obtenerToken reads back.
 */
package co.velvolio.breadking.Comunicacion;

import android.content.Context;
import android.content.SharedPreferences;

public class SesionApiV2 {

    private static final String PREFS = "sesion_api_v2";
    private static final String KEY_TOKEN = "token";

    public static void guardarToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public static String obtenerToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns null if no token has been saved yet.
        return prefs.getString(KEY_TOKEN, null);
    }
}
