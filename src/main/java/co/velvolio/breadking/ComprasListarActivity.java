/*
 * Lists the user's purchases with a status filter and a running total, and opens a purchase's
 * detail screen on tap. Each time the screen resumes, it requests the full list through
 * CompraHttp, and the result arrives in Mostrar_Compras. The filter is applied locally: the full
 * list is kept and a filtered copy feeds the list view and the total. Spinner changes and new data
 * both go through aplicarFiltro, so the shown rows, the total and the empty message always come
 * from the same copy.
 */
package co.velvolio.breadking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.CompraHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.Compra;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

public class ComprasListarActivity extends AppCompatActivity {

    private final CompraHttp sesion = new CompraHttp();

    private String token;
    private String nombreUsuario;

    /**
     * The full, unfiltered list. It starts empty and is replaced, not merged, on each load.
     */
    private LinkedList<Compra> todasLasCompras = new LinkedList<>();
    private ArrayList<Compra> comprasMostradas = new ArrayList<>();

    /**
     * ESTADOS_FILTRO and VALORES_FILTRO are parallel arrays: the spinner position picks the status
     * code. Both must keep the same length and order.
     */
    private static final String[] ESTADOS_FILTRO = {"Todas", "Pendiente", "Cancelada", "Anulada"};
    private static final int[] VALORES_FILTRO = {-1, 1, 0, 2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras_listar);

        Bundle extras = getIntent().getExtras();
        nombreUsuario = extras != null ? extras.getString("Nombre_Usuario", "") : "";

        token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver tus compras", Toast.LENGTH_LONG).show();
            return;
        }

        sesion.setListar_activity(this);

        Spinner filtro_estado = findViewById(R.id.spinner_filtro_estado);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                ESTADOS_FILTRO);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filtro_estado.setAdapter(adapter);
        // The listener can run before any data has arrived. In that case the filter sees an empty
        // list and shows the empty message.
        filtro_estado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                aplicarFiltro();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView list = findViewById(R.id.list_compras);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index comprasMostradas, the same list given to the adapter, so a tap
                // maps to the purchase in that row.
                if (position >= comprasMostradas.size()) return;

                Compra compra = comprasMostradas.get(position);

                Intent siguiente = new Intent(ComprasListarActivity.this, ComprasDetalleActivity.class);
                siguiente.putExtra("Id_Compra", compra.getId());
                siguiente.putExtra("Nombre_Usuario", nombreUsuario);
                startActivity(siguiente);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (token != null) {
            // Reloads on every resume, so changes made in the detail screen show up when the user
            // comes back.
            sesion.Listar_Compras(token);
        }
    }

    public void Mostrar_Compras(LinkedList<Compra> compras) {
        if (compras == null) {
            Toast.makeText(this, "No se pudo obtener el listado de compras", Toast.LENGTH_SHORT).show();
            return;
        }
        // The reference is stored as is, then the current spinner choice is applied.
        this.todasLasCompras = compras;
        aplicarFiltro();
    }

    private void aplicarFiltro() {
        Spinner filtro_estado = findViewById(R.id.spinner_filtro_estado);
        int indice = filtro_estado.getSelectedItemPosition();
        // A position below 0 (no item selected) is treated as "Todas".
        if (indice < 0) indice = 0;
        // For example, index 2 ("Cancelada") gives status 0. Index 0 gives -1, which lets every
        // purchase through.
        int estadoElegido = VALORES_FILTRO[indice];

        // A new list each time, so the adapter set below and the click handler never see a list
        // being rebuilt.
        comprasMostradas = new ArrayList<>();
        double total = 0;
        for (Compra c : todasLasCompras) {
            if (estadoElegido != -1 && c.getEstado() != estadoElegido) continue;
            comprasMostradas.add(c);
            // The total covers only the rows shown. Under "Pendiente", for instance, it adds just
            // the status-1 purchases.
            total += c.getTotal();
        }

        TextView textView_total = findViewById(R.id.textView_compras_total);
        textView_total.setText(String.format(Locale.getDefault(), "Total: Bs %.2f", total));

        ListView list = findViewById(R.id.list_compras);
        TextView textView_vacio = findViewById(R.id.textView_compras_vacio);
        if (comprasMostradas.isEmpty()) {
            textView_vacio.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            textView_vacio.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // A new adapter is built on each filter or load, not updated in place.
            list.setAdapter(new CompraArrayAdapter(this, comprasMostradas));
        }
    }
}
