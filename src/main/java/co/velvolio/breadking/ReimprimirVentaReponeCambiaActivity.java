/*
 * Shows one recorded sale, restock (reposición) and exchange (cambio), lets the user void each of
 * them, and reprints the sale. onCreate loads the sale header, invoice fields and the statuses of
 * all three from the intent extras, then starts loading detail lines through
 * Vender_Reponer_Cambiar_DeudasHttp, which is bound to this activity. The detail loading is
 * chained: Monstrar_Detalle_Venta requests the restock lines, or else the exchange lines, and
 * Monstrar_Detalle_Reponer requests the exchange lines, so each table is filled in turn. Each void
 * button sends one object as JSON with empty strings for the other two.
 * Respuesta_Anular_Venta_Reponer_Cambio marks a section as voided only when the server's reply
 * text matches.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.content.Context;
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
import co.velvolio.breadking.Negocio.Detalle_Cambiar;
import co.velvolio.breadking.Negocio.Detalle_Reponer;
import co.velvolio.breadking.Negocio.Detalle_Transporte;
import co.velvolio.breadking.Negocio.Detalle_Venta;
import co.velvolio.breadking.Negocio.Factura;
import co.velvolio.breadking.Negocio.Reponer;
import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimprimirVentaReponeCambiaActivity extends AppCompatActivity {

    /** Constantes Para el evento Bloutooth **/
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request codes matched in onActivityResult. When Bluetooth is enabled, the device picker is
     * opened with REQUEST_CONNECT_DEVICE.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private Integer Contador = 0;
    private String[] array_spinner;
    /**
     * The three ids start at -1 and are then overwritten from the extras. Bundle.getInt returns 0
     * for a missing key, so the later "> 0" checks treat both 0 and -1 as "not present".
     */
    private Integer Id_Venta = -1;
    private Integer Id_Reponer = -1;
    private Integer Id_Cambiar = -1;
    private Integer Id_Accion_Vender_Reponer_Cambiar = -1;
    private int Accion;
    /**
     * Single printer connection shared by Imprimir and onBackPressed. It receives this activity as
     * its context.
     */
    private Conexion_Bloutooth impresora = new Conexion_Bloutooth(null,null,null,this);
    /**
     * Used as the Bluetooth device address in Imprimir. An empty string means no printer was
     * chosen, and nothing is printed.
     */
    private String Nombre_Impresora;
    private LinkedList<Detalle_Transporte> lista_detalle_transportes;
    /**
     * Holds the QR text built for the last invoice print.
     */
    private String Texto_QR = "";
    private int Reimpresion = 0;
    /**
     * Model objects filled from the extras and the detail lists. Their toString output is the JSON
     * sent when voiding.
     */
    private Venta venta = new Venta();
    private Reponer reponer = new Reponer();
    private Cambiar cambiar = new Cambiar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimprimir_accion_venta_reponer_cambiar);
        Bundle datos = this.getIntent().getExtras();
        // All values here come from the Intent that started the activity, so the caller must
        // supply every key read below.
        Accion = datos.getInt("Accion");
        Reimpresion = datos.getInt("Reimpresion");
        Nombre_Impresora = datos.getString("Nombre_Impresora");
        Id_Venta = datos.getInt("Id_Venta");
        Id_Reponer = datos.getInt("Id_Reponer");
        reponer.setId(Id_Reponer);
        Id_Cambiar = datos.getInt("Id_Cambiar");
        cambiar.setId(Id_Cambiar);
        Id_Accion_Vender_Reponer_Cambiar = datos.getInt("Id_Accion_Vender_Reponer_Cambiar");
        reponer.setEstado(datos.getInt("Estado_Reponer"));
        cambiar.setEstado(datos.getInt("Estado_Cambiar"));
        // For a restock or exchange, status 0 or 2 is shown as voided as soon as the screen opens.
        // A sale is shown as voided only for status 2.
        if (reponer.getEstado() == 0 || reponer.getEstado() == 2)
        {
            Mostrar_Reponer_Anulada();
        }
        if (cambiar.getEstado() == 0 || cambiar.getEstado() == 2)
        {
            Mostrar_Cambio_Anulada();
        }
        venta.setId_Tienda(datos.getInt("Id_Tienda"));
        venta.setTienda(datos.getString("Tienda"));
        venta.setId_Usuario(datos.getInt("Id_Usuario"));
        venta.setBonificado(datos.getBoolean("Bonificado"));
        // The screen still loads without a printer, but Imprimir will skip the printing step.
        if (Nombre_Impresora.equals(""))
        {
            Toast.makeText(getContext(), "No podrá imprimir porque no seleccionó la impresora ", Toast.LENGTH_LONG).show();
        }
        System.out.println("VenderActivity Id_Usuario="+venta.getId_Usuario());
        TextView s = findViewById(R.id.textView_tienda);
        // Tienda must be present in the extras, because toUpperCase is called on it directly.
        s.setText("TIENDA - " +venta.getTienda().toUpperCase());
        // This helper starts the first detail request. Each later request in the chain uses a
        // fresh helper bound to this same activity.
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        // A sale id above 0 means there is a sale: its totals and invoice data are loaded first,
        // and its detail request begins the chain.
        if (Id_Venta >0) {
            venta.setId(Id_Venta);
            venta.setSubTotal(datos.getDouble("SubTotal"));
            venta.setDescuento(datos.getDouble("Descuento"));
            venta.setTotal(datos.getDouble("Total"));
            venta.setEstado(datos.getInt("Estado"));
            venta.setFactura(new Factura());
            venta.getFactura().setNumero_Factura(datos.getString("Numero_Factura"));
            venta.setFecha_hora(datos.getString("Fecha"));
            CheckBox checkBox_facturado = findViewById(R.id.checkbox_Facturado);
            checkBox_facturado.setEnabled(false);
            // The sale counts as invoiced only when Numero_Factura is neither "" nor "0". For
            // example, "0" leaves Facturado false, and Imprimir then prints a sales note instead
            // of an invoice.
            if (!venta.getFactura().getNumero_Factura().equals("") && !venta.getFactura().getNumero_Factura().equals("0")) {
                venta.setFacturado(true);
                checkBox_facturado.setChecked(true);
                venta.getFactura().setCodigo_Control(datos.getString("Codigo_Control"));
                venta.getFactura().setNITCI(datos.getString("NIT"));
                venta.getFactura().setRazon_Social(datos.getString("Razon_Social"));
                venta.getFactura().setLeyenda(datos.getString("Leyenda"));
                venta.getFactura().setTipo_Emision(datos.getString("Tipo_Emision"));
                venta.getFactura().setQR(datos.getString("QR"));
            } else {
                checkBox_facturado.setChecked(false);
            }


            CheckBox checkBox_contado = findViewById(R.id.checkbox_Contado);
            checkBox_contado.setEnabled(false);
            // Status 0 leaves "contado" unchecked (credit), 1 checks it (cash), and 2 hides the
            // controls and marks the sale as voided.
            if (venta.getEstado() == 0)
            {
                checkBox_contado.setChecked(false);
            }
            if (venta.getEstado() == 1) {
                checkBox_contado.setChecked(true);
            }
            if (venta.getEstado() == 2)
            {
                Mostrar_Venta_Anulada();
            }
            CheckBox checkBox_bonificado = findViewById(R.id.checkbox_Bonificado);
            checkBox_bonificado.setEnabled(false);
            if (venta.isBonificado())
            {
                checkBox_bonificado.setChecked(true);
            }
            TextView textViewSubTotal = findViewById(R.id.textView_SubTotal);
            textViewSubTotal.setText(""+venta.getSubTotal());
            TextView textViewDescuento = findViewById(R.id.textView_Descuento);
            textViewDescuento.setText(""+venta.getDescuento());
            TextView textViewTotalFactura = findViewById(R.id.textView_total_factura);
            textViewTotalFactura.setText(""+venta.getTotal());
            try {
                // Only the sale lines are requested here. The restock and exchange requests follow
                // from Monstrar_Detalle_Venta.
                sesion.Obtener_Detalle_Venta(Id_Venta);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With no sale, the chain starts at the restock, or at the exchange if there is no
                // restock.
                if (Id_Reponer > 0) {
                    sesion.Obtener_Detalle_Reponer(Id_Reponer);
                }
                else
                {
                    if(Id_Cambiar > 0)
                    {
                        sesion.Obtener_Detalle_Cambiar(Id_Cambiar);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the sale lines and appends one row per line. Afterwards it continues the chain with
     * the restock or exchange request, so each section is requested once.
     */
    public void Monstrar_Detalle_Venta(  LinkedList<Detalle_Venta> lista_detalle_venta )
    {
        venta.setLista_detalle_venta(lista_detalle_venta);
        TextView et_total_factura = findViewById(R.id.textView_total_factura);
        TableLayout tl = findViewById(R.id.Table_Destalle_Venta);
        for (int c = 0; c < lista_detalle_venta.size(); c++)
        {
            // The row number is the table's current child count, so numbering continues after any
            // rows already in the layout's table.
            Integer number_table = tl.getChildCount();
            TableRow row = new TableRow(this);

            Adicionar_Casilla(row,String.valueOf(number_table),Gravity.LEFT);
            Adicionar_Casilla(row,lista_detalle_venta.get(c).getProducto() ,Gravity.LEFT);
            Adicionar_Casilla(row,"" + lista_detalle_venta.get(c).getCantidad(),Gravity.RIGHT);
            Adicionar_Casilla(row,"" + lista_detalle_venta.get(c).getDescuento(),Gravity.RIGHT);
            Adicionar_Casilla(row,"" + lista_detalle_venta.get(c).getPrecio_Final(),Gravity.RIGHT);
            Adicionar_Casilla(row,"" + lista_detalle_venta.get(c).getPrecio(),Gravity.RIGHT);
            // The line total uses the unit price, not the final discounted price. For example, a
            // price of 2.5 times a quantity of 3 gives 7.5.
            Double Total = lista_detalle_venta.get(c).getPrecio() * lista_detalle_venta.get(c).getCantidad();
            et_total_factura.setText(""+venta.getTotal());
            Adicionar_Casilla(row,"" + Total,Gravity.RIGHT);
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));

            tl.addView(row);
        }
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        try {
            // When a restock exists, the exchange is not requested here, because
            // Monstrar_Detalle_Reponer requests it after the restock rows are filled.
            if (Id_Reponer > 0) {
                sesion.Obtener_Detalle_Reponer(Id_Reponer);
            }else
            {
                if(Id_Cambiar > 0)
                {
                    sesion.Obtener_Detalle_Cambiar(Id_Cambiar);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the restock table with number, product and quantity, then requests the exchange lines
     * if an exchange id is present.
     */
    public void Monstrar_Detalle_Reponer(  LinkedList<Detalle_Reponer> lista_detalle_reponer )
    {
        reponer.setLista_detalle_reponer(lista_detalle_reponer);
        TableLayout tl = findViewById(R.id.Table_Destalle_Reponer);
        for (int c = 0; c < lista_detalle_reponer.size(); c++)
        {
            Integer number_table = tl.getChildCount();
            TableRow row = new TableRow(this);

            Adicionar_Casilla(row,String.valueOf(number_table),Gravity.LEFT);
            Adicionar_Casilla(row,lista_detalle_reponer.get(c).getProducto() ,Gravity.LEFT);
            Adicionar_Casilla(row,"" + lista_detalle_reponer.get(c).getCantidad(),Gravity.RIGHT);
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));

            tl.addView(row);
        }
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        if (Id_Cambiar > 0)
        {
            try {
                sesion.Obtener_Detalle_Cambiar(Id_Cambiar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Last step of the chain. Each row shows number, product placed, product removed and quantity.
     */
    public void Monstrar_Detalle_Cambiar(  LinkedList<Detalle_Cambiar> lista_detalle_cambiar )
    {
        cambiar.setLista_detalle_cambiar(lista_detalle_cambiar);
        TableLayout tl = findViewById(R.id.Table_Destalle_Cambiar);
        for (int c = 0; c < lista_detalle_cambiar.size(); c++)
        {
            Integer number_table = tl.getChildCount();
            TableRow row = new TableRow(this);

            Adicionar_Casilla(row,String.valueOf(number_table),Gravity.LEFT);
            Adicionar_Casilla(row,lista_detalle_cambiar.get(c).getProducto_Colocar() ,Gravity.LEFT);
            Adicionar_Casilla(row,lista_detalle_cambiar.get(c).getProducto_Retirar() ,Gravity.LEFT);
            Adicionar_Casilla(row,"" + lista_detalle_cambiar.get(c).getCantidad(),Gravity.RIGHT);
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));

            tl.addView(row);
        }
    }
    /**
     * Builds one black, monospace, 10sp cell. Cells are added in call order, so the call order
     * decides the column order.
     */
    public void Adicionar_Casilla(TableRow row, String texto , int gravity)
    {
        TextView tv = new TextView(this);
        tv.setText(texto);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setTypeface(Typeface.MONOSPACE);
        tv.setTextSize(10);
        tv.setGravity(gravity);
        row.addView(tv);
    }
    /** --- Bluetooth --- **/
    public void Boton_Imprimir(View view)
    {
        Imprimir();
    }
    public void Boton_Anular_Venta(View view)
    {
        // Only the sale JSON is filled; the empty restock and exchange strings leave those two
        // untouched. The screen changes only after the server reply reaches
        // Respuesta_Anular_Venta_Reponer_Cambio.
        String json_venta = venta.toString();
        String json_reponer = "";
        String json_cambiar = "";
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        sesion.Anular_Venta_Reponer_Cambiar(json_venta, json_reponer ,json_cambiar);
        Toast.makeText(this, "Anulando Venta ."+venta.getFactura().getCodigo_Control(), Toast.LENGTH_SHORT).show();
    }
    public void Boton_Anular_Reponer(View view)
    {
        String json_venta = "";
        // Same request shape, carrying only the restock.
        String json_reponer = reponer.toString();
        String json_cambiar = "";
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        sesion.Anular_Venta_Reponer_Cambiar(json_venta, json_reponer ,json_cambiar);
        Toast.makeText(this, "Anulando Reposición ."+Id_Reponer, Toast.LENGTH_SHORT).show();
    }
    public void Boton_Anular_Cambio(View view)
    {
        String json_venta = "";
        String json_reponer = "";
        // Same request shape, carrying only the exchange.
        String json_cambiar = cambiar.toString();
        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
        sesion.setReimprimirVentaReponeCambia_activity(this);
        sesion.Anular_Venta_Reponer_Cambiar(json_venta, json_reponer ,json_cambiar);
        Toast.makeText(this, "Anulando Cambio ."+Id_Cambiar, Toast.LENGTH_SHORT).show();
    }
    /**
     * Reads the "Respuesta" field and always shows it. Each of the three messages must match
     * character for character; any other text is only shown. A reply that is not JSON, or lacks
     * the field, produces an error toast.
     */
    public void Respuesta_Anular_Venta_Reponer_Cambio(String respuesta)
    {
        try{
            JSONObject obj = new JSONObject(respuesta);
            String Respuesta = obj.getString("Respuesta");
            Toast.makeText(this,Respuesta ,Toast.LENGTH_SHORT ).show();
            if (Respuesta.equals("Venta y Factura Anulada"))
            {
                Mostrar_Venta_Anulada();
            }
            if (Respuesta.equals("Reponosición Anulada"))
            {
                Mostrar_Reponer_Anulada();
            }
            if (Respuesta.equals("Cambio Anulado"))
            {
                Mostrar_Cambio_Anulada();
            }
        }
        catch (JSONException e)
        {
            Toast.makeText(this, "Error al leer Respuesta_Anular_Venta "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Used both when the screen loads a sale with status 2 and after the server confirms the void.
     * It hides the cash checkbox and the void button so the sale cannot be voided twice.
     */
    public void Mostrar_Venta_Anulada()
    {
        CheckBox checkbox_contado = findViewById(R.id.checkbox_Contado);
        checkbox_contado.setVisibility(View.GONE);
        TextView st = findViewById(R.id.textView_Titulo_Venta);
        st.setTextColor(getResources().getColor(R.color.colorRed));
        st.setText("VENTA - ANULADA");
        Button boton_guardar = findViewById(R.id.btnAnular_Venta);
        boton_guardar.setVisibility(View.GONE);
    }
    /**
     * Turns the restock title red and hides its void button, both on load and after confirmation.
     */
    public void Mostrar_Reponer_Anulada()
    {
        TextView st = findViewById(R.id.textView_Titulo_Reponer);
        st.setTextColor(getResources().getColor(R.color.colorRed));
        st.setText("REPOSICION - ANULADA");
        Button boton_anular_reponer = findViewById(R.id.btnAnularReponer);
        boton_anular_reponer.setVisibility(View.GONE);
    }
    public void Mostrar_Cambio_Anulada()
    {
        TextView st = findViewById(R.id.textView_Titulo_Cambiar);
        st.setTextColor(getResources().getColor(R.color.colorRed));
        st.setText("CAMBIO - ANULADO");
        Button boton_anular_cambio = findViewById(R.id.btnAnularCambio);
        boton_anular_cambio.setVisibility(View.GONE);
    }
    /**
     * Connects before checking the printer name. It prints only when a printer is set and a sale
     * exists, and it closes the connection in every case, including when nothing was printed.
     */
    public void Imprimir()
    {
        impresora.SetmDeviceAddress(Nombre_Impresora);
        impresora.connect();
        Toast.makeText(this, "Reimprimiendo .", Toast.LENGTH_SHORT).show();
        if (!Nombre_Impresora.equals("") && Id_Venta > 0) // sin venta no hay nota ni factura que imprimir
        {
            // A sale without an invoice prints a note. An invoiced sale prints the invoice text
            // plus its QR text.
            if (!venta.isFacturado())
            {
                String Texto_Recibo = venta.Texto_Imprimir();
                impresora.Imprimir_Nota_Venta(""+Texto_Recibo);
            }
            else
            {
                String Texto_Factura = venta.getFactura().Texto_Imprimir(venta);
                Texto_QR = venta.getFactura().Texto_QR(venta);
                impresora.printFactura(Texto_Factura,Texto_QR);
            }
        }
        else
        {
            System.out.println("Debe seleccionar impresora");
        }
        impresora.Cerrar_Conexion();
    }
    @Override
    public void onBackPressed()
    {
        // Releases the Bluetooth connection before the activity closes.
        if (impresora != null)
            impresora.Cerrar_Conexion();
        finish();
    }
    /** --- Bluetooth --- **/
    public Context getContext(){
        return this;
    }
    /** --- Bluetooth --- **/
    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent)
    {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode)
        {
            case REQUEST_CONNECT_DEVICE:
                if (mResultCode == Activity.RESULT_OK) {
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                }
                break;

            // Once Bluetooth is enabled, paired devices are listed and the device picker is
            // opened. Its result comes back under REQUEST_CONNECT_DEVICE.
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {
                    impresora.ListPairedDevices();
                    Intent connectIntent = new Intent(this,DeviceListActivity.class);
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
