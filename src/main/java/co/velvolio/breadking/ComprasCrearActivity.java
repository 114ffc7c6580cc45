/*
 * Screen for creating a new purchase or editing an existing one. The user picks a supplier and a
 * status, then builds a list of line items (supply, purchase unit, expiry date, quantity, unit
 * cost) that is kept in memory and shown with a running total. onCreate registers the activity
 * with the HTTP helper and requests suppliers, supplies and, in edit mode, the existing purchase;
 * the results come back through the public Mostrar_ methods and fill the spinners and the list.
 * The detalles list is the shared state: every change to it is followed by renderDetalles.
 * Registrar_Compra sends it, and Respuesta_Registrar_Compra closes the wait dialog and resets or
 * finishes the screen.
 */
package co.velvolio.breadking;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.CompraHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.Compra;
import co.velvolio.breadking.Negocio.DetalleCompra;
import co.velvolio.breadking.Negocio.Insumo;
import co.velvolio.breadking.Negocio.Proveedor;
import co.velvolio.breadking.Negocio.UnidadPresentacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ComprasCrearActivity extends AppCompatActivity {

    /**
     * One helper per activity; it is handed this activity through setCrear_activity before any
     * request, so results can be delivered to the public Mostrar_ and Respuesta_ methods below.
     */
    private final CompraHttp sesion = new CompraHttp();

    /**
     * Stays null until Mostrar_Proveedores runs; several methods read null as "catalog not loaded
     * yet".
     */
    private List<Proveedor> proveedores;
    /**
     * Stays null until Mostrar_Insumos runs; Agregar_Insumo refuses to add rows while it is null
     * or empty.
     */
    private List<Insumo> insumos;
    /**
     * The line items being built; it feeds both the rendered rows and the request body, and is
     * replaced wholesale when an existing purchase is loaded.
     */
    private final List<DetalleCompra> detalles = new ArrayList<>();

    /*--Datos de sesion--*/
    private String token;

    /**
     * Created anew on each submission, so it is null until the first send.
     */
    private ProgressDialog progressDialog;

    // --- ESTADO DE EDICION ---
    private boolean modoEdicion = false;
    /**
     * -1 means create mode; any other value received in the "Id_Compra" extra switches on edit
     * mode.
     */
    private int idCompraEditar = -1;
    /**
     * Date of the loaded purchase, reused on save so editing does not change it; if the detail
     * never arrived it stays null and today's date is sent instead.
     */
    private String fechaOriginal;
    /**
     * Boxed so that null can mean "no supplier waiting to be selected".
     */
    private Integer idProveedorPendientePreseleccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compras_crear);

        /*--Se captura el extra que se envio a esta activity--*/
        Bundle extras = getIntent().getExtras();
        // Defaults to empty, so the label reads just "Registrando como: " when the extra is
        // missing.
        String nombre_usuario = "";
        if (extras != null) {
            nombre_usuario = extras.getString("Nombre_Usuario", "");
        }
        TextView lbl = findViewById(R.id.textView_compras_usuario);
        lbl.setText("Registrando como: " + nombre_usuario);

        // Detectar modo edicion
        idCompraEditar = (extras != null) ? extras.getInt("Id_Compra", -1) : -1;
        modoEdicion = idCompraEditar != -1;
        if (modoEdicion) {
            ((TextView) findViewById(R.id.textView_compras_crear_titulo))
                    .setText("EDITAR COMPRA");
            ((Button) findViewById(R.id.btnRegistrarCompra))
                    .setText("Guardar cambios");
        }

        /*--Se captura el token--*/
        token = SesionApiV2.obtenerToken(getApplicationContext());
        // Without a token both action buttons are disabled and onCreate returns early, so no
        // listeners are attached, no catalogs are requested and the spinners stay empty.
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para registrar compras", Toast.LENGTH_LONG).show();
            findViewById(R.id.btnRegistrarCompra).setEnabled(false);
            findViewById(R.id.btnAgregarInsumo).setEnabled(false);
            return;
        }

        /*--DatePicker para la fecha de vencimiento--*/
        EditText editFecha = findViewById(R.id.editText_fecha_vencimiento);
        editFecha.setOnClickListener(v -> mostrarSelectorFecha(editFecha));

        // Watchers are attached before any data arrives; they depend only on the three text
        // fields.
        configurarCalculoCostoSubtotal();

        /*--Se cargan los datos de proveedores e insumos--*/
        sesion.setCrear_activity(this);
        sesion.Obtener_Proveedores(token);
        sesion.Obtener_Insumos(token);

        // Si estamos editando, cargar los datos existentes
        if (modoEdicion) {
            // The detail request is sent after the catalog requests, but
            // Mostrar_Compra_Para_Editar does not assume suppliers are already loaded and keeps
            // the supplier id pending if they are not.
            sesion.Ver_Detalle_Compra(token, idCompraEditar);
        }

        // Draws the empty placeholder and "Total: Bs 0.00" right away, before any response.
        renderDetalles();
    }

    /*--Muestra un DatePicker y escribe la fecha elegida en el campo de texto--*/
    private void mostrarSelectorFecha(EditText destino) {
        // The picker opens on today's date.
        Calendar hoy = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(this,
                (view, year, month, day) -> {
                    // DatePicker months are zero-based, hence month + 1: month index 2 becomes
                    // "03" in the yyyy-MM-dd text.
                    String fecha = String.format(Locale.getDefault(),
                            "%04d-%02d-%02d", year, month + 1, day);
                    destino.setText(fecha);
                },
                hoy.get(Calendar.YEAR),
                hoy.get(Calendar.MONTH),
                hoy.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    // Evita recursion al rellenar subtotal/costo desde los listeners.
    private boolean actualizandoCostoOSubtotal = false;

    /**
     * Links quantity, unit cost and subtotal. Each watcher writes into another field only while
     * the shared flag is raised, because setText fires that field's own watcher synchronously and
     * would otherwise bounce the value back.
     */
    private void configurarCalculoCostoSubtotal() {
        EditText editCantidad = findViewById(R.id.editText_cantidad_insumo);
        EditText editCosto = findViewById(R.id.editText_costo_insumo);
        EditText editSubtotal = findViewById(R.id.editText_subtotal_insumo);

        // 1) cantidad + costo unitario -> sobreescribe subtotal.
        // 2) subtotal + cantidad -> calcula costo unitario.
        // Asi el usuario puede ingresar cualquiera de los dos segun lo que sepa.
        TextWatcher recalcularSubtotal = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (actualizandoCostoOSubtotal) return;
                double cantidad = parseTexto(editCantidad.getText().toString());
                double costo = parseTexto(s.toString());
                // With no usable quantity the subtotal is left alone; an empty or non-numeric cost
                // parses as 0, so quantity 4 with a blank cost writes "0.00", and quantity 4 with
                // cost 2.5 writes "10.00".
                if (cantidad <= 0) return;
                actualizandoCostoOSubtotal = true;
                double subtotal = cantidad * costo;
                // Locale.US forces a decimal point, which Double.parseDouble in parseTexto can
                // read back; a comma separator would parse as 0.
                editSubtotal.setText(String.format(Locale.US, "%.2f", subtotal));
                actualizandoCostoOSubtotal = false;
            }
        };
        editCosto.addTextChangedListener(recalcularSubtotal);

        TextWatcher recalcularCosto = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (actualizandoCostoOSubtotal) return;
                double cantidad = parseTexto(editCantidad.getText().toString());
                double subtotal = parseTexto(s.toString());
                if (cantidad <= 0) return;
                actualizandoCostoOSubtotal = true;
                // Example: subtotal 10 with quantity 3 gives 3.3333…, written as "3.333"; only
                // that rounded text is later read by Agregar_Insumo.
                double costo = subtotal / cantidad;
                // Mostramos 3 decimales en el costo unitario.
                editCosto.setText(String.format(Locale.US, "%.3f", costo));
                actualizandoCostoOSubtotal = false;
            }
        };
        editSubtotal.addTextChangedListener(recalcularCosto);

        // Cambios en la cantidad -> recalcula subtotal con costo actual.
        editCantidad.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (actualizandoCostoOSubtotal) return;
                double cantidad = parseTexto(s.toString());
                double costo = parseTexto(editCosto.getText().toString());
                // Unlike the cost watcher, this one also needs a positive cost, so changing
                // quantity while the cost is blank or zero leaves the subtotal as typed.
                if (cantidad <= 0 || costo <= 0) return;
                actualizandoCostoOSubtotal = true;
                editSubtotal.setText(String.format(Locale.US, "%.2f", cantidad * costo));
                actualizandoCostoOSubtotal = false;
            }
        });
    }

    /**
     * Formatea una cantidad decimal:
     * - Enteros (4.0): "4" (sin decimales)
     * - Decimales (0.20): "0.200" (siempre 3 decimales)
     */
    private String formatearCantidad(double cantidad) {
        // A finite value with no fractional part prints without decimals (4.0 becomes "4");
        // anything else gets three (0.2 becomes "0.200"). The default locale may use a comma as
        // separator.
        if (cantidad == Math.floor(cantidad) && !Double.isInfinite(cantidad)) {
            // Una cantidad sin parte decimal se muestra en entero.
            return String.format(Locale.getDefault(), "%.0f", cantidad);
        } else {
            // Para compras mostramos 3 decimales siempre (ej: 0.200).
            return String.format(Locale.getDefault(), "%.3f", cantidad);
        }
    }

    /**
     * Returns 0.0 for null, blank or unparsable text after trimming, so callers that check for a
     * value ≤ 0 treat "abc" the same as an empty field.
     */
    private double parseTexto(String valor) {
        if (valor == null || valor.trim().isEmpty()) return 0.0;
        try {
            return Double.parseDouble(valor.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /*-- Recibe la lista de proveedores y los carga en el spinner --*/
    public void Mostrar_Proveedores(LinkedList<Proveedor> lista) {
        // Stored before the adapter is built; adapter positions equal list indices, which
        // preseleccionarProveedor relies on.
        proveedores = lista;

        Spinner spinner = findViewById(R.id.spinner_proveedor);
        // ArrayAdapter shows each supplier's toString() in the spinner rows.
        ArrayAdapter<Proveedor> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Si estamos en edicion y el detalle ya llego antes que los proveedores,
        // preseleccionar el proveedor correcto ahora.
        if (idProveedorPendientePreseleccion != null) {
            preseleccionarProveedor(idProveedorPendientePreseleccion);
            idProveedorPendientePreseleccion = null;
        }
    }

    /*-- Recibe la lista de insumos y los carga en el spinner --*/
    public void Mostrar_Insumos(LinkedList<Insumo> lista) {
        insumos = lista;

        Spinner spinner = findViewById(R.id.spinner_insumo);
        ArrayAdapter<Insumo> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, lista);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Each selection rebuilds the unit spinner from that supply's presentations.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mostrarUnidadesInsumo((Insumo) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mostrarUnidadesInsumo(null);
            }
        });

        // Fills the unit spinner for the first supply at once; with an empty list the unit spinner
        // keeps whatever it had.
        if (!lista.isEmpty()) {
            mostrarUnidadesInsumo(lista.get(0));
        }
    }

    // Llena el spinner de unidad y preselecciona la unidad base del insumo.
    private void mostrarUnidadesInsumo(Insumo insumo) {
        Spinner spinnerUnidad = findViewById(R.id.spinner_unidad_insumo);
        // A null supply or one without presentations gives an empty adapter, so Agregar_Insumo
        // will stop at its unit check.
        LinkedList<UnidadPresentacion> unidades = (insumo != null && insumo.getPresentaciones() != null)
                ? insumo.getPresentaciones()
                : new LinkedList<>();

        ArrayAdapter<UnidadPresentacion> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unidades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnidad.setAdapter(adapter);

        // Seleccionar la unidad base por defecto
        if (insumo != null) {
            for (int i = 0; i < unidades.size(); i++) {
                // Matches presentation ids against the supply's base unit id; with no match the
                // spinner keeps its default first position.
                if (unidades.get(i).getId() == insumo.getIdUnidadMedida()) {
                    spinnerUnidad.setSelection(i);
                    break;
                }
            }
        }
    }

    /*-- Recibe el detalle de una compra para editarla --*/
    public void Mostrar_Compra_Para_Editar(Compra compra) {
        // On null only a toast is shown; edit mode stays on and fechaOriginal stays null, so a
        // later save sends today's date.
        if (compra == null) {
            Toast.makeText(this, "No se pudo obtener el detalle de la compra", Toast.LENGTH_SHORT).show();
            return;
        }
        // Guardar la fecha original
        fechaOriginal = compra.getFecha();

        // Seleccionar el proveedor correcto (o guardar para cuando lleguen los proveedores)
        if (proveedores != null) {
            preseleccionarProveedor(compra.getId_Proveedor());
        } else {
            idProveedorPendientePreseleccion = compra.getId_Proveedor();
        }

        // Seleccionar el estado
        RadioButton radioPendiente = findViewById(R.id.radio_pendiente);
        RadioButton radioCancel = findViewById(R.id.radio_cancelado);
        // Status 1 checks "pendiente" and any other value checks "cancelado", matching the 1/0
        // mapping in Registrar_Compra.
        radioPendiente.setChecked(compra.getEstado() == 1);
        radioCancel.setChecked(compra.getEstado() != 1);

        // Cargar los detalles existentes
        detalles.clear();
        detalles.addAll(compra.getDetalles());
        renderDetalles();
    }

    /*-- Selecciona el proveedor en el spinner por su id --*/
    private void preseleccionarProveedor(int idProveedor) {
        // Does nothing until suppliers are loaded; an id not in the list leaves the current
        // selection.
        if (proveedores == null) return;
        Spinner spinner = findViewById(R.id.spinner_proveedor);
        for (int i = 0; i < proveedores.size(); i++) {
            if (proveedores.get(i).getId() == idProveedor) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /*--Añade el insumo seleccionado al lote--*/
    public void Agregar_Insumo(View v) {
        // Evitemos agregar un detalle si aun no hemos recibido los catalogos base.
        if (insumos == null || insumos.isEmpty()) {
            Toast.makeText(this, "Espera a que carguen los insumos", Toast.LENGTH_SHORT).show();
            return;
        }

        Spinner spinner = findViewById(R.id.spinner_insumo);
        Insumo insumo = (Insumo) spinner.getSelectedItem();
        if (insumo == null) {
            Toast.makeText(this, "Selecciona un insumo", Toast.LENGTH_SHORT).show();
            return;
        }

        Spinner spinnerUnidad = findViewById(R.id.spinner_unidad_insumo);
        UnidadPresentacion unidadCompra = (UnidadPresentacion) spinnerUnidad.getSelectedItem();
        if (unidadCompra == null) {
            Toast.makeText(this, "Selecciona la unidad de compra", Toast.LENGTH_SHORT).show();
            return;
        }

        EditText editFecha = findViewById(R.id.editText_fecha_vencimiento);
        String fechaVenc = editFecha.getText().toString().trim();
        // Only emptiness is checked; the text format is not validated here.
        if (fechaVenc.isEmpty()) {
            Toast.makeText(this, "Selecciona la fecha de vencimiento", Toast.LENGTH_SHORT).show();
            return;
        }

        EditText editCantidad = findViewById(R.id.editText_cantidad_insumo);
        double cantidad = parseTexto(editCantidad.getText().toString());
        // Blank, zero, negative and non-numeric input are all rejected, since parseTexto maps bad
        // text to 0.
        if (cantidad <= 0) {
            editCantidad.setError("Ingresa una cantidad válida");
            return;
        }

        EditText editCosto = findViewById(R.id.editText_costo_insumo);
        String costoTxt = editCosto.getText().toString().trim();
        // Usamos -1 como centinela para "campo vacio", asi un costo 0 ingresado
        // se distingue de un campo sin llenar.
        double costo = costoTxt.isEmpty() ? -1 : parseTexto(costoTxt);
        if (costo < 0) {
            editCosto.setError("Ingresa el costo unitario");
            return;
        }

        // Stores both ids (for the request) and display names (for the rows); the quantity is in
        // the chosen purchase unit.
        detalles.add(new DetalleCompra(insumo.getId(), insumo.getNombre(), unidadCompra.getId(), unidadCompra.getNombre(), fechaVenc, cantidad, costo));
        // Limpiar los campos para el siguiente insumo
        editFecha.setText("");
        // Quantity is cleared before cost, so when the cost watcher fires the quantity already
        // reads 0 and no subtotal is written; the subtotal is then cleared last.
        editCantidad.setText("");
        editCosto.setText("");
        ((EditText) findViewById(R.id.editText_subtotal_insumo)).setText("");
        renderDetalles();
    }

    /*--Repinta la lista de detalles y recalcula el total--*/
    private void renderDetalles() {
        LinearLayout contenedor = findViewById(R.id.contenedor_detalles);
        TextView vacio = findViewById(R.id.textView_detalles_vacio);
        TextView total = findViewById(R.id.textView_total_compra);

        // The whole list is rebuilt on each call instead of patching rows.
        contenedor.removeAllViews();
        vacio.setVisibility(detalles.isEmpty() ? View.VISIBLE : View.GONE);

        double sumaTotal = 0;
        for (int i = 0; i < detalles.size(); i++) {
            // The captured index stays valid because every removal triggers a full rebuild with
            // fresh indices.
            final int index = i;
            DetalleCompra det = detalles.get(i);
            sumaTotal += det.getTotal();

            View item = LayoutInflater.from(this).inflate(R.layout.compra_detalle_item, contenedor, false);
            TextView info = item.findViewById(R.id.textView_detalle_info);
            Button btnQuitar = item.findViewById(R.id.btn_quitar_detalle);

            // La unidad se muestra al lado de la cantidad, no al final
            String unidad = (det.UnidadMedida != null && !det.UnidadMedida.isEmpty())
                    ? " " + det.UnidadMedida : "";
            // A row looks like "name — 4 kg x Bs 2.500 = Bs <total> (vence <date>)", where the
            // total comes from getTotal().
            info.setText(String.format(Locale.getDefault(),
                    "%s — %s%s x Bs %.3f = Bs %.2f (vence %s)",
                    det.NombreInsumo,
                    formatearCantidad(det.Cantidad),  // Formatear cantidad (ej: 4 en lugar de 4.000)
                    unidad,
                    det.Costo,
                    det.getTotal(),
                    det.Fecha_Vencimiento));

            btnQuitar.setOnClickListener(v -> {
                detalles.remove(index);
                renderDetalles();
            });
            contenedor.addView(item);
        }

        // The footer is the sum of getTotal() over all rows, so an empty list shows "Total: Bs
        // 0.00".
        total.setText(String.format(Locale.getDefault(), "Total: Bs %.2f", sumaTotal));
    }

    /*--Valida y registra la compra con todos sus detalles--*/
    public void Registrar_Compra(View v) {
        // Supplier ids come from the loaded catalog, so nothing is sent before it arrives.
        if (proveedores == null || proveedores.isEmpty()) {
            Toast.makeText(this, "Espera a que carguen los proveedores", Toast.LENGTH_SHORT).show();
            return;
        }

        Spinner spinnerProveedor = findViewById(R.id.spinner_proveedor);
        Proveedor proveedor = (Proveedor) spinnerProveedor.getSelectedItem();
        if (proveedor == null) {
            Toast.makeText(this, "Selecciona un proveedor", Toast.LENGTH_SHORT).show();
            return;
        }

        if (detalles.isEmpty()) {
            Toast.makeText(this, "Agrega al menos un insumo", Toast.LENGTH_SHORT).show();
            return;
        }

        RadioButton radioPendiente = findViewById(R.id.radio_pendiente);
        // "Pendiente" sends 1; every other case, including no radio checked, sends 0.
        int estado = radioPendiente.isChecked() ? 1 : 0;

        // En edicion conservamos la fecha original de la compra.
        String fecha;
        if (modoEdicion && fechaOriginal != null) {
            fecha = fechaOriginal;
        } else {
            // New purchases are dated today, formatted as yyyy-MM-dd.
            fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        }

        // Deshabilitar el boton durante el envio
        Button btnRegistrar = findViewById(R.id.btnRegistrarCompra);
        // Disabled until Respuesta_Registrar_Compra re-enables it, which prevents a second
        // submission while one is in flight.
        btnRegistrar.setEnabled(false);

        // Mostrar ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(modoEdicion ? "Guardando cambios, espere..." : "Registrando compra, espere...");
        // Not cancelable, so the user cannot dismiss it before the response arrives.
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (modoEdicion) {
            // The live detalles list is passed directly, without a copy made here.
            sesion.Actualizar_Compra(token, idCompraEditar, proveedor.getId(), fecha, estado, detalles);
        } else {
            sesion.Registrar_Compra(token, proveedor.getId(), fecha, estado, detalles);
        }
    }

    /*--Resultado del registro de la compra--*/
    public void Respuesta_Registrar_Compra(boolean resultado, String mensaje) {
        // Cerrar ProgressDialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Failure messages stay on screen longer than success messages.
        Toast.makeText(this, mensaje, resultado ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();

        // Re-habilitar el boton
        Button btnRegistrar = findViewById(R.id.btnRegistrarCompra);
        // Re-enabled on both success and failure so the user can retry.
        btnRegistrar.setEnabled(true);

        // A successful edit closes the screen; a successful create clears only the rows, keeping
        // supplier and status; on failure the list is kept for another attempt.
        if (resultado && modoEdicion) {
            // En edicion, volver a la activity anterior
            finish();
        } else if (resultado) {
            detalles.clear();
            renderDetalles();
        }
    }
}
