/*
 * Changes the user's password. The screen checks locally only that the new password is non-empty
 * and matches its confirmation. It then posts the user id, the current password and the new
 * password to Cambiar_Clave_App.php, which decides whether the current one is right. The button
 * stays disabled while the request is in flight.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.httpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

// Cambiar clave (menú Constantes.CUENTA_CAMBIAR_CLAVE): cambia la clave del usuario en el servidor
public class ResetActivity extends AppCompatActivity {

    private int Id_Usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        // The caller must pass Id_Usuario as an extra; it is sent with every change request.
        Id_Usuario = getIntent().getExtras().getInt("Id_Usuario");
    }

    // Se activa desde el layout (onClick del botón Cambiar)
    public void Cambiar_Clave(View view) {
        String actual = ((EditText) findViewById(R.id.Clave_Actual)).getText().toString();
        String nueva = ((EditText) findViewById(R.id.Clave_Nueva)).getText().toString();
        String confirmar = ((EditText) findViewById(R.id.Clave_Confirmar)).getText().toString();
        // The current password is not checked here; only the server can reject it.
        if (nueva.isEmpty() || !nueva.equals(confirmar)) {
            Toast.makeText(this, "La clave nueva y su confirmación no coinciden", Toast.LENGTH_SHORT).show();
            return;
        }
        final Button boton = findViewById(R.id.btnCambiarClave);
        // Disabled so repeated taps cannot send duplicate requests; both callbacks enable it
        // again.
        boton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("Id_Usuario", Id_Usuario);
        params.put("Clave", actual);
        params.put("Clave_Nueva", nueva);
        httpClient.post("Cambiar_Clave_App.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                boton.setEnabled(true);
                // Any successful response without this marker is reported as a wrong current
                // password.
                if (new String(responseBody).contains("CLAVE CAMBIADA")) {
                    Toast.makeText(ResetActivity.this, "Clave cambiada correctamente", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ResetActivity.this, "La clave actual no es correcta", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-2xx statuses, which the library routes here, both end in
                // the same connection message.
                boton.setEnabled(true);
                Toast.makeText(ResetActivity.this, "Problema al conectarse al sevidor", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
