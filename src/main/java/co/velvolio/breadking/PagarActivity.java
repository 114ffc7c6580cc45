/*
 * Shows a stored sale so it can be marked paid and printed on a Bluetooth printer. onCreate copies
 * store, user and sale fields from the launching Intent's extras into venta, reponer and cambiar.
 * For a positive sale id it hands this activity to Vender_Reponer_Cambiar_DeudasHttp and requests
 * the line items. Monstrar_Detalle_Venta fills the table from a list of items, and
 * Respuesta_Agregar_Pago reacts to the payment reply. Imprimir prints the first copy at once and
 * asks before each later copy in a dialog; that dialog's handlers share the counters con_impresion
 * and cant_impresion with it.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Bloutooth.Conexion_Bloutooth;
import co.velvolio.breadking.Comunicacion.Vender_Reponer_Cambiar_DeudasHttp;
import co.velvolio.breadking.Negocio.Cambiar;
import co.velvolio.breadking.Negocio.Detalle_Transporte;
import co.velvolio.breadking.Negocio.Detalle_Venta;
import co.velvolio.breadking.Negocio.Factura;
import co.velvolio.breadking.Negocio.Reponer;
import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedList;

import org.json.JSONException;

public class PagarActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell the device-picker result from the
     * Bluetooth-enable result.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private String[] array_spinner;
    private Integer Contador = 0;
    private LinkedList<Detalle_Transporte> lista_detalle_transportes;
    private Integer Id_Venta = -1;
    /**
     * Created only in Conectar_Impresora; Seguir_imprimiendo needs it to be non-null, and
     * onBackPressed closes it when it exists.
     */
    private Conexion_Bloutooth impresora = null;
    /**
     * Receipt or invoice text, built once per Imprimir call before any copy prints.
     */
    private String Texto_Factura_Recibo = "";
    /**
     * For invoiced sales, the invoice text built a second time and used for every copy after the
     * first.
     */
    private String Texto_Factura_Recibo_Copia = "";
    private String Nombre_Impresora;
    private String Texto_QR = "";
    /**
     * 1-based number of the copy being printed. Imprimir starts it at 1 and the dialog's Continuar
     * handler advances it.
     */
    private int con_impresion = 0;
    private int Id_Usuario;
    /**
     * When this is 1, Imprimir keeps the table and the sale after printing; any other value clears
     * them.
     */
    private int Reimpresion = 0;
    private int Accion;
    /**
     * Starts at Contador's value, 0. It is read from the cantidad_imprimir field in onCreate (for
     * a loaded sale) and in Imprimir, and Detener_Impresion sets it back to 0 to stop further
     * prompts.
     */
    private Integer cant_impresion = Contador;
    private Venta venta = new Venta();
    private Reponer reponer = new Reponer();
    private Cambiar cambiar = new Cambiar();
    private String Evento_Calculo_Precio_Producto = "Porcentaje";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagar);


        // The launching Intent must carry extras, and Nombre_Impresora must be non-null because
        // equals is called on it below.
        Bundle datos = this.getIntent().getExtras();
        Accion = datos.getInt("Accion");
        Reimpresion = datos.getInt("Reimpresion");
        Nombre_Impresora = datos.getString("Nombre_Impresora");
        System.out.println("al levantar vender activity: " + Nombre_Impresora);

        int Id_Venta = datos.getInt("Id_Venta");
        venta.setId_Tienda(datos.getInt("Id_Tienda"));
        venta.setTienda(datos.getString("Tienda"));
        venta.setId_Usuario(datos.getInt("Id_Usuario"));
        Id_Usuario = datos.getInt("Id_Usuario");

        reponer.setId_Tienda(datos.getInt("Id_Tienda"));
        reponer.setId_Usuario(datos.getInt("Id_Usuario"));

        cambiar.setId_Tienda(datos.getInt("Id_Tienda"));
        cambiar.setId_Usuario(datos.getInt("Id_Usuario"));

        // An empty printer name sets the copy count to 0 and disables its field, so the checks in
        // Imprimir skip printing.
        if (Nombre_Impresora.equals("")) {
            TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
            cantidad_imprimir.setText("0");
            cantidad_imprimir.setEnabled(false);
            Toast.makeText(getContext(), "No podrá imprimir porque no seleccionó la impresora ", Toast.LENGTH_LONG).show();
        }

        System.out.println("VenderActivity Id_Usuario=" + venta.getId_Usuario());

        TextView textViewTienda = findViewById(R.id.textView_tienda);
        textViewTienda.setText("TIENDA - " + venta.getTienda().toUpperCase());

        // Only a positive sale id loads an existing sale: the copy count defaults to 1, the header
        // comes from the extras, and the line items are requested from the server. A zero or
        // negative id shows only the store name.
        if (Id_Venta > 0) {
            TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
            cantidad_imprimir.setText("1");
            cant_impresion = Integer.parseInt(cantidad_imprimir.getText().toString());

            venta.setId(Id_Venta);
            venta.setTotal(datos.getDouble("Total"));
            venta.setEstado(datos.getInt("Estado"));
            venta.setFactura(new Factura());
            venta.getFactura().setNumero_Factura(datos.getString("Numero_Factura"));
            venta.setFecha_hora(datos.getString("Fecha"));

            CheckBox checkBox_facturado = findViewById(R.id.checkbox_Facturado);
            checkBox_facturado.setEnabled(false);
            // Lo marco como facturada (esto solo sirve para imprimir Recibo o Factura)
            if (!"".equals(venta.getFactura().getNumero_Factura()) && !"0".equals(venta.getFactura().getNumero_Factura())){
                venta.setFacturado(true);
                checkBox_facturado.setChecked(true);
                venta.getFactura().setCodigo_Control(datos.getString("Codigo_Control"));
                venta.getFactura().setNITCI(datos.getString("NIT"));
                venta.getFactura().setRazon_Social(datos.getString("Razon_Social"));
            }
            else{
                checkBox_facturado.setChecked(false);
            }
            TextView textViewTotal = findViewById(R.id.textView_total);
            textViewTotal.setText("" + venta.getTotal());

            Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
            sesion.setPagar_activity(this);
            // A JSONException while requesting the items is only logged, so the table stays empty.
            try {
                sesion.Obtener_Detalle_Venta(Id_Venta);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * When a connection exists and reports Conectado, this prints right away. Otherwise it only
     * creates a new Conexion_Bloutooth and prints nothing in this call. With no printer name it
     * disables the copy count and clears the table.
     */
    private void Conectar_Impresora() {
        System.out.println("Conectar_Impresora: " + Nombre_Impresora);
        if (!Nombre_Impresora.equals("")) {
            if (impresora != null && impresora.Conectado) {
                Imprimir();
            } else {
                impresora = new Conexion_Bloutooth(null, null, this, null);
            }
        } else {
            TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
            cantidad_imprimir.setText("0");
            cantidad_imprimir.setEnabled(false);
            Toast.makeText(getContext(), "No podrá imprimir porque no seleccionó la impresora ", Toast.LENGTH_LONG).show();
            limpiarTabla();
        }
    }


    /**
     * Stores the list on venta and appends one row per item. The first cell is the table's child
     * count before the row is added, so with only the header row present the first item is
     * numbered 1. An empty list adds nothing and leaves the total label as it was.
     */
    public void Monstrar_Detalle_Venta(LinkedList<Detalle_Venta> lista_detalle_venta) {
        int c = 0;
        venta.setLista_detalle_venta(lista_detalle_venta);
        TextView et_total_factura = findViewById(R.id.textView_total);
        TableLayout tl = findViewById(R.id.Table_Destalle_Venta);
        for (; c < lista_detalle_venta.size(); c++) {
            Integer number_table = tl.getChildCount();
            TableRow row = new TableRow(this);

            Adicionar_Casilla(row, String.valueOf(number_table), Gravity.LEFT);
            Adicionar_Casilla(row, lista_detalle_venta.get(c).getProducto(), Gravity.LEFT);
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getCantidad(), Gravity.RIGHT);
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getPrecio(), Gravity.RIGHT);
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getDescuento(), Gravity.RIGHT);
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getPrecio_Final(), Gravity.RIGHT);

            // The last column is price times quantity, e.g. 2.5 × 4 = 10.0, and does not use the
            // discount. The total label shows venta's stored total instead, and each row rewrites
            // it with the same value.
            Double Total = lista_detalle_venta.get(c).getPrecio() * lista_detalle_venta.get(c).getCantidad();
            et_total_factura.setText("" + venta.getTotal());

            Adicionar_Casilla(row, "" + Total, Gravity.RIGHT);
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));
            tl.addView(row);
        }
    }

    /**
     * Success is judged only by the reply containing "GUARDADO OK". Any other reply shows the
     * reply text in a toast, and the pay button stays disabled from Agregar_Pago.
     */
    public void Respuesta_Agregar_Pago(String respuesta) {
        if (respuesta.contains("GUARDADO OK")) {
            Toast.makeText(this, "Venta: " + venta.getId() + " Pagada Correctamente", Toast.LENGTH_SHORT).show();
            Button boton = findViewById(R.id.btnPagar);
            boton.setText("PAGADA");
            boton.setEnabled(false);
            boton.setVisibility(View.INVISIBLE);
            // Cambio la Leyenda:
            TextView tv = findViewById(R.id.textView_Titulo_Venta);
            tv.setText("PAGADA");
        } else {
            Toast.makeText(this, "Es Probable que la venta no se haya Guardado Correctamente, Revise Reporte de Ventas: Respuesta:" + respuesta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each cell is a black, size-10 monospace TextView. Monstrar_Detalle_Venta passes LEFT for
     * text and RIGHT for numbers.
     */
    public void Adicionar_Casilla(TableRow row, String texto, int gravity) {
        TextView tv = new TextView(this);
        tv.setText(texto);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setTypeface(Typeface.MONOSPACE);
        tv.setTextSize(10);
        tv.setGravity(gravity);
        row.addView(tv);
    }
    

    public void Agregar_Pago(View view) {
        // Deshabilito el Boton para evitar que se guarde 2 veces.
        Button boton = findViewById(R.id.btnPagar);
        boton.setEnabled(false);
        // Sends the sale id and the user id from the extras. After this, the button changes only
        // in Respuesta_Agregar_Pago, and only on success.
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setPagar_activity(this);
        sesion.Agregar_Pagar(venta.getId(), Id_Usuario);
    }


    public void Imprimir() {
        TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
        try {
            cant_impresion = Integer.parseInt(cantidad_imprimir.getText().toString());
        } catch (NumberFormatException e) {
            cant_impresion = 0; // cantidad vacía o mal escrita: no imprime
        }
        // Captured once and passed to every copy, including copies printed later from the dialog.
        boolean facturado = venta.isFacturado();

        // Prints only if the count is above 0, the count field is enabled and a printer name is
        // set.
        if (cant_impresion > 0 && cantidad_imprimir.isEnabled() && (!Nombre_Impresora.equals(""))) {
            // A sale without an invoice prints venta's own text; an invoiced sale builds the
            // invoice text, the QR text and the copy text from its Factura.
            if (!venta.isFacturado()) {
                Texto_Factura_Recibo = venta.Texto_Imprimir();
            } else {
                Texto_Factura_Recibo = venta.getFactura().Texto_Imprimir(venta);
                Texto_QR = venta.getFactura().Texto_QR(venta);
                Texto_Factura_Recibo_Copia = venta.getFactura().Texto_Imprimir(venta);
            }
            con_impresion = 1;
            // Copy 1 prints directly; at copy 2 the loop opens the dialog and breaks. With a count
            // of 3: copy 1 prints, con_impresion becomes 2 and the dialog opens. The first
            // Continuar prints copy 2 and sets it to 3, then asks again. The second Continuar
            // prints copy 3, sets it to 4 and stops.
            while (con_impresion <= cant_impresion) {
                if (con_impresion == 1) {
                    Seguir_imprimiendo(false, facturado);
                } else {
                    Consultar_si_quiere_imprimir(facturado); // cada copia siguiente se pregunta al responder la anterior
                    break;
                }
                con_impresion++;
            }
            // show() does not wait for an answer, so this runs before any later copy is chosen.
            // Later copies rely on the texts and the flag captured above.
            if (Reimpresion != 1) {
                // Una vez que imprimió todo entonces limpio la tabla
                limpiarTabla();
            }
        } else {
            System.out.println("Tiene 0 cantidad de Impresión");
        }
    }

    /**
     * setCancelable(false) forces a choice between the buttons. Continuar prints a copy and asks
     * again while con_impresion is at most cant_impresion; Cancelar ends the prompts.
     */
    private void Consultar_si_quiere_imprimir(final boolean facturado) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("Desea seguir Imprimiendo?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                // Passes copia as true, so invoiced sales use Texto_Factura_Recibo_Copia here.
                Seguir_imprimiendo(true, facturado);
                con_impresion++;
                if (con_impresion <= cant_impresion) {
                    Consultar_si_quiere_imprimir(facturado);
                }
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
                Detener_Impresion();
            }
        });
        dialogo1.show();
    }

    private void Seguir_imprimiendo(boolean copia, boolean facturado) {
        System.out.println("seguir imprimiendo");
        System.out.println(Texto_Factura_Recibo);
        // copia chooses between the first invoice text and the copy text. A sale without an
        // invoice prints the same note text on every copy.
        if (facturado) {
            System.out.println("Texto QR: " + Texto_QR);
            if (copia){
             impresora.printFactura(Texto_Factura_Recibo_Copia, Texto_QR);
            }
            else {
                impresora.printFactura(Texto_Factura_Recibo, Texto_QR);
            }
            System.out.println("Texto Factura: " + Texto_Factura_Recibo);
        } else {
            impresora.Imprimir_Nota_Venta("" + Texto_Factura_Recibo);
        }
    }


    /**
     * Setting the limit to 0 stops further prompts; con_impresion keeps its value.
     */
    private void Detener_Impresion() {
        cant_impresion = 0;
    }


    private void limpiarTabla() {
        TableLayout tl = findViewById(R.id.Table_Destalle_Venta);
        Integer number_table = tl.getChildCount();
        // Elimino todas las filas de detalle, dejando la cabecera (fila 0)
        for (int i = 1; i <= number_table; i++) {
            // Always taking child 1 works because each removal moves the next detail row into that
            // position.
            TableRow row = (TableRow) tl.getChildAt(1);
            tl.removeView(row);
        }

        // Replaces venta with a new Venta that keeps only the id, store and user. The line items,
        // invoice and total are dropped, and the label then shows the new object's total.
        Venta venta_aux = new Venta();
        venta_aux.setId(venta.getId()); // la venta de esta pantalla es la que se paga
        venta_aux.setId_Tienda(venta.getId_Tienda());
        venta_aux.setTienda(venta.getTienda());
        venta_aux.setId_Usuario(venta.getId_Usuario());
        venta = venta_aux;
        TextView et_total_factura = findViewById(R.id.textView_total);
        et_total_factura.setText("" + venta.getTotal());
        Button boton = findViewById(R.id.btnGuardar);
        boton.setEnabled(true);

        System.out.println(Nombre_Impresora);
    }

    @Override
    public void onBackPressed() {
        // Closes the Bluetooth connection, if one was created, before the activity finishes.
        if (impresora != null) {
            impresora.Cerrar_Conexion();
        }
        finish();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // After Bluetooth is enabled, this lists the paired devices on impresora, which must
        // already exist, and opens DeviceListActivity to pick one. A successful pick returns its
        // "DeviceAddress" extra.
        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                }
                break;
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    impresora.ListPairedDevices();
                    Intent connectIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(this, "Message", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


}
