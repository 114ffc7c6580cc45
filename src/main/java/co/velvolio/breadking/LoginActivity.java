/*
 * Login screen. On start it asks for any permissions that PermisosUtil reports as missing. When
 * the button is pressed it signs in through sesionHttp and also through the v2 API with the same
 * credentials. The button stays disabled during the attempt, and the public Habilitar_Boton_Login
 * turns it back on.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.SesionApiV2Http;
import co.velvolio.breadking.Comunicacion.sesionHttp;
import co.velvolio.breadking.Herramienta.PermisosUtil;

import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {

    private ActivityResultLauncher<String[]> permisosLauncher;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        // Registered in onCreate because activity result launchers must be registered before the
        // activity is started.
        permisosLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                resultado -> {
                    // El resultado no se usa; la app sigue aunque se nieguen los permisos.
                });

        if (PermisosUtil.faltanPermisos(this)) {
            permisosLauncher.launch(PermisosUtil.permisosRequeridos());
        }
    }

    // Se activa desde el layout (onClick del botón de iniciar sesión)
    public void login(View view) {
        findViewById(R.id.BotonLogin).setEnabled(false);
        String usuario = ((EditText) this.findViewById(R.id.UserName)).getText().toString();
        String clave = ((EditText) this.findViewById(R.id.Password)).getText().toString();

        sesionHttp s = new sesionHttp();
        // The v2 sign-in after this try block still runs when this login throws.
        try {
            // If login throws JSONException the button is re-enabled here; otherwise it stays
            // disabled until Habilitar_Boton_Login is called.
            s.login(this, usuario, clave);
        } catch (JSONException e) {
            e.printStackTrace();
            Habilitar_Boton_Login();
        }

        // También inicia sesión en la API v2
        SesionApiV2Http.loginSilencioso(getApplicationContext(), usuario, clave);
    }

    public void Habilitar_Boton_Login() {
        findViewById(R.id.BotonLogin).setEnabled(true);
    }
}
