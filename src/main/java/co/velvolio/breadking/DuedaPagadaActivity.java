/*
 * Shows the detail of one paid sale and lets the user void its payment. onCreate copies the store,
 * user, sale and payment ids from the intent extras. When Id_Venta is positive, it fills the
 * header (total and invoiced checkbox) and asks Vender_Reponer_Cambiar_DeudasHttp for the line
 * items, which Monstrar_Detalle_Venta turns into table rows. Anular_Pago asks for confirmation,
 * blocks the screen with a progress dialog and sends the void through PagoHttp.
 * Respuesta_Anular_Pago then closes that dialog and, on success, hides the button and retitles the
 * screen.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Bloutooth.Conexion_Bloutooth;
import co.velvolio.breadking.Comunicacion.PagoHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Comunicacion.Vender_Reponer_Cambiar_DeudasHttp;
import co.velvolio.breadking.Negocio.Cambiar;
import co.velvolio.breadking.Negocio.Detalle_Transporte;
import co.velvolio.breadking.Negocio.Detalle_Venta;
import co.velvolio.breadking.Negocio.Factura;
import co.velvolio.breadking.Negocio.Reponer;
import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedList;

import org.json.JSONException;

public class DuedaPagadaActivity extends AppCompatActivity {

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private String[] array_spinner;
    private LinkedList<Detalle_Transporte> lista_detalle_transportes;
    private Integer Contador = 0;
    private Integer Id_Venta = -1;
    /**
     * Field initializers run in order, so this starts at -1 like Id_Venta until onCreate
     * overwrites both.
     */
    private Integer Id_Pago = Id_Venta;       // Id del pago mostrado
    private String token;                 // Token de sesión API v2 (obtenido en onCreate)
    private ProgressDialog progressDialog; // Spinner bloqueante de "Anulando pago, espere..."
    private Conexion_Bloutooth impresora = null;
    private String Texto_Factura_Recibo = "";
    private String Texto_Factura_Recibo_Copia = "";
    private String Texto_QR = "";
    private int Accion;
    private int con_impresion = 0;
    private int Reimpresion = 0;
    /**
     * Starts at 0, copied from Contador, and onCreate sets it to 1 only for a positive Id_Venta.
     */
    private Integer cant_impresion = Contador;
    private Venta venta = new Venta();
    private Reponer reponer = new Reponer();
    private Cambiar cambiar = new Cambiar();
    private int Id_Usuario;
    private String Evento_Calculo_Precio_Producto = "Porcentaje";
    private String Nombre_Impresora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deuda_pagada);

        Bundle parametros = this.getIntent().getExtras();
        Accion = parametros.getInt("Accion");

        Reimpresion = parametros.getInt("Reimpresion");
        Nombre_Impresora = parametros.getString("Nombre_Impresora");
        System.out.println("al levantar vender activity: " + Nombre_Impresora);
        Id_Venta = parametros.getInt("Id_Venta");
        // A missing Id_Pago reads as 0, which Anular_Pago rejects.
        Id_Pago = parametros.getInt("Id_Pago");
        // The token may be null here. Only Anular_Pago checks it, so the sale detail still loads
        // without a session.
        token = SesionApiV2.obtenerToken(getApplicationContext());

        venta.setId_Tienda(parametros.getInt("Id_Tienda"));
        venta.setTienda(parametros.getString("Tienda"));
        venta.setId_Usuario(parametros.getInt("Id_Usuario"));
        Id_Usuario = parametros.getInt("Id_Usuario");

        reponer.setId_Tienda(parametros.getInt("Id_Tienda"));
        reponer.setId_Usuario(parametros.getInt("Id_Usuario"));

        cambiar.setId_Tienda(parametros.getInt("Id_Tienda"));
        cambiar.setId_Usuario(parametros.getInt("Id_Usuario"));

        // Nombre_Impresora must be present, because getString returns null for a missing key and
        // equals would then throw. An empty name sets the print count to 0 and disables it.
        if(Nombre_Impresora.equals("")) {
            TextView et_cant_imprimir = findViewById(R.id.cantidad_imprimir);
            et_cant_imprimir.setText("0");
            et_cant_imprimir.setEnabled(false);
            Toast.makeText(getContext(), "No podrá imprimir porque no seleccionó la impresora ", Toast.LENGTH_LONG).show();
        }

        System.out.println("VenderActivity Id_Usuario=" + venta.getId_Usuario());
        TextView et_tienda = findViewById(R.id.textView_tienda);
        // Tienda is required as well, since toUpperCase is called on it.
        et_tienda.setText("TIENDA - " + venta.getTienda().toUpperCase());

        // getInt yields 0 for a missing Id_Venta, so without a sale id the header stays blank and
        // no detail is requested.
        if(Id_Venta>0) {
            final TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
            // Writing 1 and parsing it back makes cant_impresion 1. This runs after the
            // empty-printer branch, so the field reads 1 even when it was just set to 0 there.
            cantidad_imprimir.setText("1");
            cant_impresion = Integer.parseInt(cantidad_imprimir.getText().toString());

            venta.setId(Id_Venta);
            venta.setTotal(parametros.getDouble("Total"));
            venta.setEstado(parametros.getInt("Estado"));
            venta.setFactura(new Factura());
            venta.getFactura().setNumero_Factura(parametros.getString("Numero_Factura"));
            venta.setFecha_hora(parametros.getString("Fecha"));

            final CheckBox checkbox_facturado = findViewById(R.id.checkbox_Facturado);
            // The checkbox only displays the invoice state, and the user cannot change it.
            checkbox_facturado.setEnabled(false);

            // "".equals is null-safe. A missing Numero_Factura (null) counts as invoiced here,
            // while an empty string counts as not invoiced. Only invoiced sales read
            // Codigo_Control, NIT and Razon_Social.
            if (!"".equals(venta.getFactura().getNumero_Factura())) {
                venta.setFacturado(true);
                checkbox_facturado.setChecked(true);

                venta.getFactura().setCodigo_Control(parametros.getString("Codigo_Control"));
                venta.getFactura().setNITCI(parametros.getString("NIT"));
                venta.getFactura().setRazon_Social(parametros.getString("Razon_Social"));

            } else {
                checkbox_facturado.setChecked(false);
            }

            final TextView textViewTotal = findViewById(R.id.textView_total);
            textViewTotal.setText("" + venta.getTotal());

            // A fresh request object is created for each sale and registered with this activity
            // before the detail is fetched.
            Vender_Reponer_Cambiar_DeudasHttp sesion= new Vender_Reponer_Cambiar_DeudasHttp();
            sesion.setDeudaPagada_activity(this);
            try {
                sesion.Obtener_Detalle_Venta(Id_Venta);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the items on venta and appends one row per item: number, product, quantity, price,
     * discount, final price and line total.
     */
    public void Monstrar_Detalle_Venta(LinkedList<Detalle_Venta> lista_detalle_venta) {

        venta.setLista_detalle_venta(lista_detalle_venta);

        TextView et_total_factura = findViewById(R.id.textView_total);
        TableLayout tl = findViewById(R.id.Table_Destalle_Venta);
        for(int c=0;c < lista_detalle_venta.size();c++) {
            // The row number is the table's child count before the row is added, so numbering
            // continues from rows the layout already holds. With one existing row, the first item
            // is numbered 1.
            Integer number_table= tl.getChildCount();
            TableRow row =new TableRow(this);
            Adicionar_Casilla(row,String.valueOf(number_table),Gravity.LEFT);
            Adicionar_Casilla(row,lista_detalle_venta.get(c).getProducto(),Gravity.LEFT);
            Adicionar_Casilla(row,""+lista_detalle_venta.get(c).getCantidad(),Gravity.RIGHT);
            Adicionar_Casilla(row,""+lista_detalle_venta.get(c).getPrecio(),Gravity.RIGHT);
            Adicionar_Casilla(row,""+lista_detalle_venta.get(c).getDescuento(),Gravity.RIGHT);
            Adicionar_Casilla(row,""+lista_detalle_venta.get(c).getPrecio_Final(),Gravity.RIGHT);
            // The line total uses Precio, not Precio_Final: a price of 2.5 and a quantity of 4
            // give 10.0.
            Double Total = lista_detalle_venta.get(c).getPrecio()*lista_detalle_venta.get(c).getCantidad();
            // The shown total always comes from the Total extra, not from summing the rows, and it
            // is rewritten with the same value on each pass.
            et_total_factura.setText(""+venta.getTotal());
            Adicionar_Casilla(row,""+Total,Gravity.RIGHT);
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));
            tl.addView(row);
        }
    }

    public void Anular_Pago(View view) {
        // Voiding needs a session token and a positive payment id. Otherwise only a toast appears.
        if (token == null || Id_Pago <= 0) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para anular este pago", Toast.LENGTH_LONG).show();
            return;
        }
        // Nothing is sent until the user confirms, and Cancelar just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Anular pago")
                .setMessage("¿Deseas anular este pago? Esta acción no se puede revertir.")
                .setPositiveButton("Anular", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading obligatorio: el usuario debe esperar a que termine el anulado
                        progressDialog = new ProgressDialog(DuedaPagadaActivity.this);
                        progressDialog.setMessage("Anulando pago, espere...");
                        // The dialog cannot be cancelled and is kept in a field so
                        // Respuesta_Anular_Pago can dismiss it when the answer arrives.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Each void uses its own PagoHttp, registered with this activity before
                        // the request.
                        PagoHttp sesion = new PagoHttp();
                        sesion.setDetalle_activity(DuedaPagadaActivity.this);
                        sesion.Anular_Pago(token, Id_Pago);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    // Callback de PagoHttp tras intentar anular. En éxito el botón se oculta
    // para evitar un segundo intento sobre un pago ya anulado.
    public void Respuesta_Anular_Pago(boolean exito, String mensaje) {
        // The guard covers a callback that arrives when the dialog was never created or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Failure messages stay on screen longer than success messages.
        Toast.makeText(this, mensaje, exito ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        if (exito) {
            findViewById(R.id.btnAnularPago).setVisibility(View.GONE);
            // Marcar visualmente que el pago quedó anulado
            TextView st = findViewById(R.id.textView_Titulo_Venta);
            st.setTextColor(getResources().getColor(R.color.colorRed));
            st.setText("PAGO ANULADO");
        }
    }

    /**
     * Adds one black, monospace, size-10 cell with the given alignment to the row.
     */
    public void Adicionar_Casilla(TableRow t,String Texto_Casilla,int Alineacion){
        TextView txt_Casilla =new TextView(this);
        txt_Casilla.setText(Texto_Casilla);
        txt_Casilla.setTextColor(Color.parseColor("#000000"));
        txt_Casilla.setTypeface(Typeface.MONOSPACE);
        txt_Casilla.setTextSize(10);
        txt_Casilla.setGravity(Alineacion);
        t.addView(txt_Casilla);
    }

    @Override
    public void onBackPressed() {
        // The printer connection is closed only when one exists, and the activity then finishes
        // directly.
        if(impresora !=null){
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

        // On RESULT_OK, REQUEST_ENABLE_BT leads to the paired-device list and DeviceListActivity,
        // whose answer comes back under REQUEST_CONNECT_DEVICE. Any other request code is ignored.
        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    String mDeviceAddress = mDataIntent.getExtras().getString("DeviceAddress");

                }
                break;

            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    impresora.ListPairedDevices();

                    Intent connectIntent = new Intent(DuedaPagadaActivity.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(getContext(), "Message", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
