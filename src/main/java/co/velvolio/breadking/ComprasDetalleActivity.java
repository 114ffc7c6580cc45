/*
 * Shows one purchase, looked up by the id in the launching Intent, and lets the user deliver,
 * annul or edit it. onCreate reads the id and the stored token and registers the activity on a
 * CompraHttp helper. onResume then asks that helper for the detail, which arrives in
 * Mostrar_Detalle and fills the labels, the item rows and the action buttons. Deliver and annul
 * ask for confirmation, show a blocking progress dialog and send the request. The matching
 * Respuesta_ method closes the dialog, shows the message and, on success, reloads the detail.
 */
package co.velvolio.breadking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.CompraHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.Compra;
import co.velvolio.breadking.Negocio.DetalleCompra;

import java.util.Locale;

public class ComprasDetalleActivity extends AppCompatActivity {

    /**
     * One helper per screen. Every request below (detail, deliver, annul) goes through it with the
     * same token and idCompra.
     */
    private final CompraHttp sesion = new CompraHttp();

    private String token;
    private String nombreUsuario;
    private int idCompra;

    /**
     * Shared by the deliver and annul dialogs. Only one can be open at a time because it cannot be
     * cancelled, and the matching Respuesta_ method closes it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras_detalle);

        Bundle extras = getIntent().getExtras();
        // -1 marks a missing id. onResume sends no request when the id is -1, so the screen keeps
        // its layout defaults.
        idCompra = extras != null ? extras.getInt("Id_Compra", -1) : -1;
        nombreUsuario = extras != null ? extras.getString("Nombre_Usuario", "") : "";

        token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null || idCompra == -1) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver esta compra", Toast.LENGTH_LONG).show();
            return;
        }

        // Registration happens only after both checks pass. If the token or id is missing, the
        // helper never gets this activity.
        sesion.setDetalle_activity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit screen reloads the purchase. It is
        // skipped under the same conditions that made onCreate return early.
        if (token != null && idCompra != -1) {
            sesion.Ver_Detalle_Compra(token, idCompra);
        }
    }

    /**
     * Rebuilds the whole screen from one Compra and can be called repeatedly. A null purchase only
     * shows a toast and leaves the previous contents in place.
     */
    public void Mostrar_Detalle(Compra compra) {
        if (compra == null) {
            Toast.makeText(this, "No se pudo obtener el detalle de la compra", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView textView_proveedor = findViewById(R.id.textView_detalle_proveedor);
        textView_proveedor.setText(compra.getProveedor());

        TextView textView_fecha = findViewById(R.id.textView_detalle_fecha);
        textView_fecha.setText(compra.getFecha());

        String estado;
        // Status codes: 1 is pending and 2 is annulled. Any other value, including 0, shows
        // "Cancelado".
        if (compra.getEstado() == 1) {
            estado = "Pendiente";
        } else if (compra.getEstado() == 2) {
            estado = "Anulada";
        } else {
            estado = "Cancelado";
        }

        // El estado de recepción se muestra junto al estado de la compra:
        // 0 = "Sin entregar", 1 = "Sin recepcionar", cualquier otro = "Recepcionada".
        String estadoEntrega;
        // For example, estado 1 with Estado_Recepcion 0 displays "Pendiente · Sin entregar".
        switch (compra.getEstado_Recepcion()) {
            case 0:
                estadoEntrega = " · Sin entregar";
                break;
            case 1:
                estadoEntrega = " · Sin recepcionar";
                break;
            default:
                estadoEntrega = " · Recepcionada";
                break;
        }

        TextView textView_estado = findViewById(R.id.textView_detalle_estado);
        textView_estado.setText(estado + estadoEntrega);

        TextView textView_total = findViewById(R.id.textView_detalle_total);
        double total = compra.getTotal();
        // Uses the device locale, so 12.5 shows as "Bs 12.50", or "Bs 12,50" where a comma is the
        // decimal separator.
        textView_total.setText(String.format(Locale.getDefault(), "Bs %.2f", total));

        LinearLayout contenedor = findViewById(R.id.contenedor_detalles_ver);
        // The container is cleared first because each successful deliver or annul calls
        // Mostrar_Detalle again. Without this, the rows would pile up.
        contenedor.removeAllViews();

        for (DetalleCompra d : compra.getDetalles()) {
            // Passing false uses the container only for layout params. The row is added explicitly
            // below.
            View row = LayoutInflater.from(this).inflate(R.layout.compra_detalle_ver_item, contenedor, false);

            TextView info = row.findViewById(R.id.textView_detalle_ver_info);
            // An empty or null unit adds nothing, so the line reads "3 x" rather than "3  x".
            String unidad = (d.UnidadMedida == null || d.UnidadMedida.isEmpty()) ? "" : " " + d.UnidadMedida;
            info.setText(String.format(Locale.getDefault(),
                    "%s — %s%s x Bs %.3f = Bs %.2f\nVence: %s · Disponible: %d",
                    d.NombreInsumo, formatearCantidad(d.Cantidad), unidad, d.Costo, d.getTotal(), d.Fecha_Vencimiento, d.Disponible));

            contenedor.addView(row);
        }

        // Each action button is shown and enabled only when its flag on the purchase allows it.
        // Hidden buttons use GONE, so they take up no space.
        findViewById(R.id.btnEditarCompra).setEnabled(compra.isPuedeEditar());
        findViewById(R.id.btnEditarCompra).setVisibility(compra.isPuedeEditar() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnAnularCompra).setEnabled(compra.isPuedeAnular());
        findViewById(R.id.btnAnularCompra).setVisibility(compra.isPuedeAnular() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btnEntregarCompra).setEnabled(compra.isPuedeEntregar());
        findViewById(R.id.btnEntregarCompra).setVisibility(compra.isPuedeEntregar() ? View.VISIBLE : View.GONE);
    }

    // "5" en vez de "5.000" cuando no hay decimales reales, "0.500" o "1.250" cuando sí los hay.
    private String formatearCantidad(double cantidad) {
        // 5.0 gives "5", while 1.25 gives "1.250". Infinity fails the second test and NaN fails
        // the first, so both go to the three-decimal format.
        if (cantidad == Math.floor(cantidad) && !Double.isInfinite(cantidad)) {
            return String.format(Locale.getDefault(), "%.0f", cantidad);
        }
        return String.format(Locale.getDefault(), "%.3f", cantidad);
    }

    /**
     * Takes a View, the signature Android needs for a click handler declared in a layout. Nothing
     * is sent until the user confirms.
     */
    public void Entregar_Compra(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Entregar compra")
                .setMessage("¿Confirmas que ya entregaste esta compra en el almacén? Ya no podrás editarla ni anularla, solo el administrador podrá recepcionarla.")
                .setPositiveButton("Entregar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = new ProgressDialog(ComprasDetalleActivity.this);
                        progressDialog.setMessage("Entregando compra, espere...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // The progress dialog stays up until Respuesta_Entregar is called.
                        sesion.Entregar_Compra(token, idCompra);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void Respuesta_Entregar(boolean exito, String mensaje) {
        // It is dismissed only if it is still showing, so a response with no open dialog does
        // nothing here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A failure message stays on screen longer than a success message.
        Toast.makeText(this, mensaje, exito ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

        // Success reloads the purchase, so the new state hides the buttons it no longer allows.
        if (exito) {
            // Refrescar el detalle con el nuevo estado
            sesion.Ver_Detalle_Compra(token, idCompra);
        }
    }

    public void Editar_Compra(View v) {
        // Passes on the same two extras this screen reads, under the same keys.
        Intent siguiente = new Intent(this, ComprasCrearActivity.class);
        siguiente.putExtra("Id_Compra", idCompra);
        siguiente.putExtra("Nombre_Usuario", nombreUsuario);
        startActivity(siguiente);
    }

    /**
     * Same flow as Entregar_Compra, ending in Respuesta_Anular.
     */
    public void Anular_Compra(View v) {
        new AlertDialog.Builder(this)
                .setTitle("Anular compra")
                .setMessage("¿Deseas anular esta compra? Esta acción no se puede revertir.")
                .setPositiveButton("Anular", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = new ProgressDialog(ComprasDetalleActivity.this);
                        progressDialog.setMessage("Anulando compra, espere...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        sesion.Anular_Compra(token, idCompra);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void Respuesta_Anular(boolean exito, String mensaje) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Same handling as Respuesta_Entregar: close the dialog, show the message, and reload only
        // on success.
        Toast.makeText(this, mensaje, exito ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

        if (exito) {
            // Refrescar la misma pantalla con el nuevo estado
            sesion.Ver_Detalle_Compra(token, idCompra);
        }
    }
}
