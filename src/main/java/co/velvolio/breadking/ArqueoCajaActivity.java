/*
 * Shows a cash count that is fetched from a server once, when the activity is created. onCreate
 * reads the stored session token. Without a token it shows a long toast and stops, so no request
 * is made and the layout stays as inflated. With a token it registers this activity on its own
 * TransportarHttp and only then starts the request. Mostrar_Arqueo writes each total into the
 * content layout, and Mostrar_Error hides that layout and shows a message in its place;
 * Mostrar_Arqueo does the same when it is given null.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Comunicacion.TransportarHttp;
import co.velvolio.breadking.Negocio.ArqueoCaja;

import java.util.Locale;

/**
 * Muestra el arqueo de caja del transporte, pedido al servidor al crear la pantalla.
 */
public class ArqueoCajaActivity extends AppCompatActivity {

    private final TransportarHttp sesion = new TransportarHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arqueo_caja);

        String token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver el arqueo de caja", Toast.LENGTH_LONG).show();
            return;
        }
        sesion.setArqueo_activity(this);
        sesion.Obtener_Arqueo(token);
    }

    public void Mostrar_Arqueo(ArqueoCaja arqueo) {
        if (arqueo == null) {
            Mostrar_Error("No se pudo leer el arqueo de caja");
            return;
        }

        // Showing the content and hiding the empty-state text undoes any earlier Mostrar_Error, so
        // after either method runs only one of the two views is visible.
        findViewById(R.id.layout_arqueo_contenido).setVisibility(View.VISIBLE);
        findViewById(R.id.textView_arqueo_vacio).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.textView_arqueo_fecha)).setText("Transporte del " + arqueo.getFecha());
        ((TextView) findViewById(R.id.textView_arqueo_cobros)).setText(formatoBs(arqueo.getTotalCobros()));
        ((TextView) findViewById(R.id.textView_arqueo_ventas)).setText(formatoBs(arqueo.getTotalVentas()));
        ((TextView) findViewById(R.id.textView_arqueo_ingresos_extra)).setText(formatoBs(arqueo.getTotalIngresosExtra()));
        ((TextView) findViewById(R.id.textView_arqueo_total_ingresos)).setText(formatoBs(arqueo.getTotalIngresos()));
        ((TextView) findViewById(R.id.textView_arqueo_gastos)).setText(formatoBs(arqueo.getTotalGastos()));
        ((TextView) findViewById(R.id.textView_arqueo_compras)).setText(formatoBs(arqueo.getTotalCompras()));
        ((TextView) findViewById(R.id.textView_arqueo_total_egresos)).setText(formatoBs(arqueo.getTotalEgresos()));

        TextView textoSaldo = findViewById(R.id.textView_arqueo_saldo);
        textoSaldo.setText(formatoBs(arqueo.getSaldo()));
        // Only a negative saldo is red, while zero and positive values are green; for example,
        // -12.5 shows "Bs -12.50" in red in an English locale.
        textoSaldo.setTextColor(ContextCompat.getColor(this, arqueo.getSaldo() < 0 ? R.color.rojo_egreso : R.color.verde_ingreso));
    }

    public void Mostrar_Error(String mensaje) {
        findViewById(R.id.layout_arqueo_contenido).setVisibility(View.GONE);
        TextView textoVacio = findViewById(R.id.textView_arqueo_vacio);
        textoVacio.setText(mensaje);
        textoVacio.setVisibility(View.VISIBLE);
    }

    private String formatoBs(double valor) {
        // Uses two decimals and the device locale, so 1234.5 becomes "Bs 1234.50" in an English
        // locale and "Bs 1234,50" in a Spanish one; no thousands grouping is added.
        return String.format(Locale.getDefault(), "Bs %.2f", valor);
    }
}
