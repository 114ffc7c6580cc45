/*
 * Lets a signed-in user record an expense: the user picks an expense type from a spinner filled
 * from the server, enters a total and an optional description, and the current date is added. The
 * screen needs an API token from SesionApiV2, and without one the submit button is disabled and
 * nothing is loaded. All requests go through one GastoHttp instance that holds this activity. The
 * public methods Mostrar_Tipos_Gasto and Respuesta_Registrar_Gasto receive the loaded types and
 * the registration outcome. Submitting disables the button and shows a blocking dialog until the
 * outcome arrives.
 */
package co.velvolio.breadking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.GastoHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.TipoGasto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class GastosRegistrarActivity extends AppCompatActivity {

    private final GastoHttp sesion = new GastoHttp();
    private String token;
    /**
     * Stays null until the types arrive, and Registrar_Gasto refuses to submit while it is null or
     * empty.
     */
    private LinkedList<TipoGasto> tiposGasto;
    /**
     * Created fresh for each submission and dismissed in Respuesta_Registrar_Gasto.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gastos_registrar);

        Bundle extras = getIntent().getExtras();
        String nombreUsuario = "";
        if (extras != null) {
            // Falls back to an empty name when the extra is absent, so the label shows only its
            // prefix.
            nombreUsuario = extras.getString("Nombre_Usuario", "");
        }
        TextView textoUsuario = findViewById(R.id.textView_gastos_usuario);
        textoUsuario.setText("Registrando como: " + nombreUsuario);

        token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para registrar gastos", Toast.LENGTH_LONG).show();
            findViewById(R.id.btnRegistrarGasto).setEnabled(false);
            // Returning here skips the type request, so tiposGasto stays null and the disabled
            // button cannot submit.
            return;
        }

        // The activity is handed to GastoHttp before the request is sent.
        sesion.setRegistrar_activity(this);
        sesion.Obtener_Tipos_Gasto(token);
    }

    public void Mostrar_Tipos_Gasto(LinkedList<TipoGasto> tipos) {
        tiposGasto = tipos;
        Spinner spinner = findViewById(R.id.spinner_tipo_gasto);
        // The spinner shows each TipoGasto through its toString.
        ArrayAdapter<TipoGasto> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tipos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void Registrar_Gasto(View view) {
        if (tiposGasto == null || tiposGasto.isEmpty()) {
            Toast.makeText(this, "Espera a que carguen los tipos de gasto", Toast.LENGTH_SHORT).show();
            return;
        }

        Spinner spinner = findViewById(R.id.spinner_tipo_gasto);
        // Returns the TipoGasto at the selected position, taken from the same list stored in
        // tiposGasto.
        TipoGasto tipoSeleccionado = (TipoGasto) spinner.getSelectedItem();
        if (tipoSeleccionado == null) {
            Toast.makeText(this, "Selecciona un tipo de gasto", Toast.LENGTH_SHORT).show();
            return;
        }

        EditText editTotal = findViewById(R.id.editText_total);
        String total = editTotal.getText().toString().trim();
        // Only emptiness is checked here, and the trimmed text is sent as typed without being
        // parsed as a number.
        if (total.isEmpty()) {
            editTotal.setError("Ingresa el total");
            return;
        }

        String descripcion = ((EditText) findViewById(R.id.editText_descripcion)).getText().toString().trim();
        // Today's date in the device's default time zone, written as year, month and day joined by
        // dashes.
        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        Button boton = findViewById(R.id.btnRegistrarGasto);
        // The disabled button and the non-cancelable dialog block a second submission until
        // Respuesta_Registrar_Gasto turns the button back on.
        boton.setEnabled(false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registrando gasto, espere...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        sesion.Registrar_Gasto(token, tipoSeleccionado.getId(), fecha, total, descripcion);
    }

    public void Respuesta_Registrar_Gasto(boolean ok, String mensaje) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Failure messages use the long toast so they stay on screen longer than success messages.
        Toast.makeText(this, mensaje, ok ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        findViewById(R.id.btnRegistrarGasto).setEnabled(true);
        // The fields are cleared only on success, so after a failure the user can retry without
        // typing again; the spinner selection is kept either way.
        if (ok) {
            ((EditText) findViewById(R.id.editText_descripcion)).setText("");
            ((EditText) findViewById(R.id.editText_total)).setText("");
        }
    }
}
