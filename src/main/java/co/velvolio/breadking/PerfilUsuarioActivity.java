/*
 * Shows the name and login of the Usuario passed in the "usuario" extra.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Negocio.Usuario;

public class PerfilUsuarioActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_usuario);
        // The Intent must carry a Usuario under "usuario". Without one, the cast yields null and
        // usuario.getNombre() throws.
        Usuario usuario = (Usuario) getIntent().getSerializableExtra("usuario");
        TextView nombre = findViewById(R.id.textView_nombre);
        TextView login = findViewById(R.id.textView_login);
        nombre.setText(usuario.getNombre());
        login.setText(usuario.getLogin());
    }
}
