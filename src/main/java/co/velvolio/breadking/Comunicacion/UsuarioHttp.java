/*
 * Registers a user by sending a GET request to a server script with the login, email and password
 * URL-encoded into the query, then reports the outcome with toasts. registrar stores the screen in
 * a field so the asynchronous callbacks and goToMain can reach it later. A reply body starting
 * with "null" is reported as an already registered login, and any other reply closes the screen.
 */
package co.velvolio.breadking.Comunicacion;

import android.net.Uri;
import android.widget.Toast;

import co.velvolio.breadking.VenderReponerCambiarActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class UsuarioHttp {

	private VenderReponerCambiarActivity activity;

    /**
     * Uri.encode escapes reserved characters, so a value containing "&" or "=" cannot break the
     * query string.
     */
    public void registrar(final VenderReponerCambiarActivity registro, final String usuario, String correo, final String contrasena) throws JSONException {
    	activity=registro;
		httpClient.get("registrar_usuario.php?Login="+Uri.encode(usuario)+"&Correo="+Uri.encode(correo)+"&Clave="+Uri.encode(contrasena), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A success callback with a code other than 200 shows nothing to the user.
				if (statusCode==200){
		    		String resultado = new String(responseBody);
		    		// indexOf("null")==0 is true only when the body begins with "null". For
		    		// example, "null" matches, while "5" or "{...}" give a different index and go
		    		// to goToMain.
		    		if (resultado.indexOf("null")==0){
		    			Toast.makeText(activity.getApplicationContext(), "El usuario ya fue registrado, intente con otro usuario", Toast.LENGTH_SHORT).show();
		    		} else {
		    			goToMain(resultado);
		    		}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(activity.getApplicationContext(), "Problema al conectarse al sevidor", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * The resultado argument is not read. The screen that was stored by registrar is finished, so
	 * registrar must run before this method.
	 */
	public void goToMain(String resultado) {
		Toast.makeText(activity.getApplicationContext(), "Usuario registrado correctamente", Toast.LENGTH_SHORT).show();
    	activity.finish();
	}	
	
}
