/*
 * Lists a store's pending sales and lets the user narrow them by seller. onCreate reads the store
 * and user from the intent extras, hooks the seller spinner and starts a load, and onResume clears
 * the list and loads again. A load hands this activity and the session token to a VentaHttp. The
 * list passed to Mostrar_Ventas_Pendientes becomes an in-memory pool that rebuilds the seller
 * spinner and fills the list. Seller choices filter that pool without sending another request.
 */
package co.velvolio.breadking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Comunicacion.VentaHttp;
import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public class DeudasActivity extends AppCompatActivity {

    private final VentaHttp sesion = new VentaHttp();
    private String tienda = "";
    private Integer Id_Tienda;
    private int Id_Usuario;
    private String[] array_spinner;

    // Pool de ventas pendientes cargadas para aplicar filtros en memoria.
    private LinkedList<Venta> ventas_todas = new LinkedList<Venta>();

    // Etiqueta que muestra el spinner cuando no hay filtro aplicado.
    private static final String TODOS_VENDEDORES = "Todos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas);

        // The intent must carry extras with Id_Usuario, Tienda and Id_Tienda. A missing int key
        // reads as 0, and a missing Tienda shows as "Tienda: null".
        Bundle parametros = this.getIntent().getExtras();
        Id_Usuario = parametros.getInt("Id_Usuario");
        tienda = parametros.getString("Tienda");
        Id_Tienda = parametros.getInt("Id_Tienda");

        TextView et_tienda = findViewById(R.id.textView_tienda);
        et_tienda.setText("Tienda: " + tienda);

        // Al elegir un vendedor se filtra la lista mostrada.
        final Spinner spinnerVendedor = findViewById(R.id.spinner_vendedor);
        // A selection made before any data has loaded filters the empty initial pool, so the list
        // stays empty.
        spinnerVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String seleccionado = (String) parent.getItemAtPosition(position);
                Filtrar_Por_Vendedor(seleccionado);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Cargar_Ventas_Pendientes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is emptied first so rows from an earlier load are not shown while the new
        // request is pending.
        Monstrar_Venta(new LinkedList<Venta>());
        Cargar_Ventas_Pendientes();
    }

    private void Cargar_Ventas_Pendientes() {
        String token = SesionApiV2.obtenerToken(getApplicationContext());
        // Without a stored token nothing is requested, and the list keeps whatever it showed last.
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver las deudas", Toast.LENGTH_LONG).show();
            return;
        }
        sesion.setDeudas_activity(this);
        sesion.Listar_Pendientes(token, Id_Tienda);
    }

    public Context getContext() {
        return this;
    }

    public void Mostrar_Ventas_Pendientes(LinkedList<Venta> ventas_pendientes) {
        // A null list means the load failed, and the previous pool, spinner and list are left as
        // they were.
        if (ventas_pendientes == null) {
            Toast.makeText(this, "No se pudo obtener las ventas pendientes", Toast.LENGTH_SHORT).show();
            return;
        }
        // The list is kept by reference, not copied, and every later filter reads from it.
        this.ventas_todas = ventas_pendientes;
        Actualizar_Spinner_Vendedores(ventas_pendientes);
        Monstrar_Venta(ventas_pendientes);
    }

    // Recorre las ventas y llena el spinner con la lista deduplicada de vendedores.
    private void Actualizar_Spinner_Vendedores(LinkedList<Venta> ventas_pendientes) {
        Set<String> vendedores = new LinkedHashSet<String>();
        vendedores.add(TODOS_VENDEDORES);

        for (Venta venta : ventas_pendientes) {
            String nombre = venta.getVendedor();
            if (nombre != null && !nombre.isEmpty()) {
                vendedores.add(nombre);
            }
        }

        Spinner spinnerVendedor = findViewById(R.id.spinner_vendedor);
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new LinkedList<String>(vendedores));
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replacing the adapter resets the choices to the current pool, so a seller picked before
        // the reload is not kept.
        spinnerVendedor.setAdapter(spinner_adapter);
    }

    // Aplica el filtro en memoria sobre el pool de ventas pendientes ya cargado.
    private void Filtrar_Por_Vendedor(String vendedor_seleccionado) {
        if (vendedor_seleccionado == null || vendedor_seleccionado.equals(TODOS_VENDEDORES)) {
            Monstrar_Venta(ventas_todas);
            return;
        }

        LinkedList<Venta> filtradas = new LinkedList<Venta>();
        for (Venta venta : ventas_todas) {
            // This is an exact, case-sensitive match, and a sale with a null seller never matches
            // because equals is called on the selected name.
            if (vendedor_seleccionado.equals(venta.getVendedor())) {
                filtradas.add(venta);
            }
        }
        Monstrar_Venta(filtradas);
    }

    /**
     * Each call builds a new adapter over the given list and replaces the previous one instead of
     * updating it. Single-choice mode allows one highlighted row.
     */
    public void Monstrar_Venta(LinkedList<Venta> ventas_pendientes) {
        ListView list_venta =findViewById(R.id.list_venta);
        list_venta.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        VentaDeudaArrayAdapter almacenar_venta= new VentaDeudaArrayAdapter(this,this, ventas_pendientes,Constantes.COBROS_DEUDAS,"Nombre_Impresora",Id_Usuario);
        list_venta.setAdapter(almacenar_venta);
    }
}
