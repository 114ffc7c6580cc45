/*
 * Shows a user's list of sales, restocks and exchanges, with cash and credit sale totals. Every
 * onResume asks ReporteTransporteHttp for the report of Id_Usuario, with this activity set as its
 * target. Monstrar_Accion_Vender_Reponer_Cambiar fills the list adapter and sums the totals. The
 * printer name and Accion from the extras are only passed on to the adapter.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.ReporteTransporteHttp;
import co.velvolio.breadking.Negocio.Accion_Vender_Reponer_Cambiar;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONException;

public class ReporteVentaReponerCambiarActivity extends AppCompatActivity {

    private String Nombre_Impresora;

    /**
     * One HTTP helper is kept for the activity's lifetime and reused on each refresh.
     */
    private ReporteTransporteHttp sesion = new ReporteTransporteHttp();
    private int Accion;
    private int Id_Usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_venta_reponer_cambio);
        Bundle datos = this.getIntent().getExtras();
        Id_Usuario = datos.getInt("Id_Usuario");
        Nombre_Impresora = datos.getString("Nombre_Impresora");
        Accion = datos.getInt("Accion");
    }

    /**
     * The totals include only entries that have a sale: status 1 adds to cash and status 0 adds to
     * credit. Voided sales (status 2) and entries without a sale are left out. For example, cash
     * sales of 10.5 and 4 give 14.50.
     */
    public void Monstrar_Accion_Vender_Reponer_Cambiar( LinkedList<Accion_Vender_Reponer_Cambiar> lista_Accion_Vender_Reponer_Cambiar )
    {
        ListView listView = findViewById(R.id.list_venta);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        VentaReponerCambiarArrayAdapter adapter = new VentaReponerCambiarArrayAdapter(this, this, lista_Accion_Vender_Reponer_Cambiar, Accion,Nombre_Impresora);
        listView.setAdapter(adapter);
        double TotalVentaContado = 0.0;
        double TotalVentaCredito = 0.0;
        for(Accion_Vender_Reponer_Cambiar accion_Vender_Reponer_Cambiar : lista_Accion_Vender_Reponer_Cambiar )
        {
            if (accion_Vender_Reponer_Cambiar.getVenta()!= null)
            {
                if(accion_Vender_Reponer_Cambiar.getVenta().getEstado() == 1)
                {
                    TotalVentaContado = TotalVentaContado + accion_Vender_Reponer_Cambiar.getVenta().getTotal();
                }
                if(accion_Vender_Reponer_Cambiar.getVenta().getEstado() == 0)
                {
                    TotalVentaCredito = TotalVentaCredito + accion_Vender_Reponer_Cambiar.getVenta().getTotal();
                }
            }
        }
        ColocarTotales(TotalVentaContado,TotalVentaCredito);
    }
    public void ColocarTotales(double TotalContado, double TotalCredito)
    {
        TextView tvTotalContado = findViewById(R.id.textViewTotalVentaContado);
        // The "0.00" pattern always shows two decimals, so 3.456 becomes "3.46".
        DecimalFormat formatter = new DecimalFormat("0.00");
        tvTotalContado.setText(""+formatter.format(TotalContado));

        TextView tvTotalCredito = findViewById(R.id.textViewTotalVentaCredito);
        tvTotalCredito.setText(""+formatter.format(TotalCredito));
    }

    public void Actualizar_Ventas()
    {
        try {
            sesion.setActivity(this);
            sesion.Obtener_Reporte_Vender_Reponer_Cambiar(Id_Usuario);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The report reloads every time the screen returns to the foreground, so voids made on the
     * detail screen appear when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Actualizar_Ventas();
    }
}
