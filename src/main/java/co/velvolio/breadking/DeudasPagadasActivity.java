package co.velvolio.breadking;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.PagoHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.Pago;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Lists the user's payments and filters them by state (vigentes, anulados or all). The filter runs
 * in memory over the last loaded pool.
 */
public class DeudasPagadasActivity extends AppCompatActivity {

    private final PagoHttp sesion = new PagoHttp();
    private String token;
    private int Id_Usuario;

    // Pool de todos los pagos cargados (anulados y vigentes).
    private LinkedList<Pago> todosLosPagos = new LinkedList<Pago>();

    // Pagos actualmente visibles en la lista tras el filtro activo.
    private ArrayList<Pago> pagosMostrados = new ArrayList<Pago>();

    // Opciones del spinner de filtro y sus valores correspondientes
    // (Pago.Estado). El índice de cada opción coincide con el de su valor
    // para que Spinner.getSelectedItemPosition() resuelva el valor correcto.
    private static final String[] ESTADOS_FILTRO = {"Vigentes", "Anulados", "Todos"};
    private static final int[] VALORES_FILTRO = {1, 0, -1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas_pagadas);

        Id_Usuario = this.getIntent().getExtras().getInt("Id_Usuario");
        token = SesionApiV2.obtenerToken(getApplicationContext());
        // Without a token the spinner gets no adapter or listener, and onResume skips loading, so
        // the screen stays empty.
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver tus pagos", Toast.LENGTH_LONG).show();
            return;
        }

        sesion.setListar_activity(this);

        // Se carga el spinner con las tres opciones de filtro y se engancha el
        // listener.
        Spinner spinnerEstado = findViewById(R.id.spinner_filtro_estado);
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ESTADOS_FILTRO);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEstado.setAdapter(spinner_adapter);

        spinnerEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                aplicarFiltro();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (token != null) {
            // Reloads on every return to the foreground so state changes made elsewhere show up.
            sesion.Listar_Pagos(token);
        }
    }

    public void Mostrar_Pagos(LinkedList<Pago> pagos) {
        // The list must not be null, because the filter loop iterates it directly. It replaces the
        // whole pool.
        todosLosPagos = pagos;
        aplicarFiltro();
    }

    // Lee el filtro activo del spinner y muestra solo los pagos que coinciden.
    // Se ejecuta al cargar la lista (Mostrar_Pagos) y al cambiar el spinner.
    private void aplicarFiltro() {
        Spinner spinnerEstado = findViewById(R.id.spinner_filtro_estado);
        int seleccion = spinnerEstado.getSelectedItemPosition();
        // With no selection the position is -1. It falls back to index 0, which is "Vigentes".
        if (seleccion < 0) seleccion = 0;
        int filtroEstado = VALORES_FILTRO[seleccion];

        pagosMostrados = new ArrayList<Pago>();
        for (Pago pago : todosLosPagos) {
            boolean coincide;
            if (filtroEstado == -1) {
                coincide = true;
            } else if (filtroEstado == 0) {
                coincide = (pago.Estado == 0);
            } else {
                // Any Estado other than 0 counts as vigente, not only 1.
                coincide = (pago.Estado != 0);
            }
            if (coincide) {
                pagosMostrados.add(pago);
            }
        }

        ListView list_pagos = findViewById(R.id.list_venta);
        TextView et_vacio = findViewById(R.id.textView_pagos_vacio);
        // An empty result hides the list and shows the empty message. The old adapter stays
        // attached but invisible.
        if (pagosMostrados.isEmpty()) {
            et_vacio.setVisibility(View.VISIBLE);
            list_pagos.setVisibility(View.GONE);
            return;
        }

        et_vacio.setVisibility(View.GONE);
        list_pagos.setVisibility(View.VISIBLE);
        list_pagos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        DeudaPagadasArrayAdapter adaptador_pagos = new DeudaPagadasArrayAdapter(this, new LinkedList<Pago>(pagosMostrados), Constantes.COBROS_REPORTE, "Nombre_Impresora", Id_Usuario);
        list_pagos.setAdapter(adaptador_pagos);
    }
}
