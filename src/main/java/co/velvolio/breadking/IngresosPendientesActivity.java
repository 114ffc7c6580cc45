/*
 * Lists transport incomes waiting for acceptance and lets the user accept one. The token read in
 * onCreate drives every request. onResume asks the helper for pending incomes, and
 * Mostrar_Ingresos shows them or an empty message. A tap opens a confirmation dialog, and
 * accepting it shows a blocking progress dialog and sends the income's Id. Respuesta_Aceptar
 * closes that dialog, shows the message and reloads the list on success.
 */
package co.velvolio.breadking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.IngresoTransporteHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.IngresoTransporte;

import java.util.LinkedList;
import java.util.Locale;

public class IngresosPendientesActivity extends AppCompatActivity {

    private final IngresoTransporteHttp sesion = new IngresoTransporteHttp();
    /**
     * Created only when the user confirms an acceptance, so it stays null until then.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null when no session is saved, which turns onResume into a no-op.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ingresos_pendientes);

        token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver tus ingresos", Toast.LENGTH_LONG).show();
            return;
        }

        sesion.setListar_activity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this one call loads the list on first start
        // and refreshes it whenever the screen comes back to the foreground. A null token means
        // onCreate returned early without registering the activity.
        if (token != null) {
            sesion.Listar_Pendientes(token);
        }
    }

    public void Mostrar_Ingresos(final LinkedList<IngresoTransporte> ingresos) {
        ListView lista = findViewById(R.id.list_ingresos);
        TextView vacio = findViewById(R.id.textView_ingresos_vacio);
        if (ingresos.isEmpty()) {
            vacio.setVisibility(View.VISIBLE);
            lista.setVisibility(View.GONE);
        } else {
            vacio.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
            lista.setAdapter(new IngresoTransporteArrayAdapter(this, ingresos));
            // The listener reads the final ingresos list, so the tapped position maps to the same
            // item the adapter drew there.
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    confirmarAceptar(ingresos.get(position));
                }
            });
        }
    }

    public void Mostrar_Error(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    private void confirmarAceptar(final IngresoTransporte ingreso) {
        String mensaje = String.format(Locale.getDefault(),
                "¿Aceptas este ingreso de Bs %.2f por %s?", ingreso.Monto, ingreso.Metodo);
        new AlertDialog.Builder(this)
                .setTitle("Aceptar ingreso")
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = new ProgressDialog(IngresosPendientesActivity.this);
                        progressDialog.setMessage("Aceptando ingreso, espere...");
                        // The back key or a touch outside cannot close the progress dialog, so it
                        // stays up until Respuesta_Aceptar dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        sesion.Aceptar(token, ingreso.Id);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void Respuesta_Aceptar(boolean ok, String mensaje) {
        // Checks for null and for showing state, since this can run without a progress dialog ever
        // having been opened.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A success message stays up briefly and a failure message longer. Only a success reloads
        // the pending list, so the view shows the change.
        Toast.makeText(this, mensaje, ok ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        if (ok) {
            sesion.Listar_Pendientes(token);
        }
    }
}
