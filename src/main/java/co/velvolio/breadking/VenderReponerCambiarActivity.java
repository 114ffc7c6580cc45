/*
 * Runs one screen that records a store visit as a sale, a restock and a product exchange together,
 * or prints an existing sale, depending on the Intent extras it starts with. onCreate picks the
 * mode and asks a Vender_Reponer_Cambiar_DeudasHttp session for either the carried stock or a
 * stored sale's lines. Monstrar_Productos then fills the product spinners and attaches the
 * discount watchers. Each add or remove handler keeps three things in step: a UI table, the
 * matching detail list in venta, reponer or cambiar, and the Disponible count of the carried
 * stock. Agregar_Venta sends the three objects, the reply fills invoice data, and Imprimir sends
 * copies to a Bluetooth printer before limpiarTabla resets the screen.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in fields because the HTTP session, dialog buttons and text watchers all call back
 * into this instance after onCreate has returned.
 */
public class VenderReponerCambiarActivity extends AppCompatActivity {

    /**
     * Collects sale lines and totals. limpiarTabla swaps it for a fresh object that keeps only
     * store, store name and user, while reponer and cambiar are emptied in place.
     */
    private Venta venta;
    private Reponer reponer;
    private Cambiar cambiar;
    private int Accion;
    /**
     * Stock carried for this store, as handed to Monstrar_Productos. Every add lowers an entry's
     * Disponible and every remove raises it again, so the spinner labels show what is left.
     * Entries are found by exact product name through Obtener_Precio.
     */
    private LinkedList<Detalle_Transporte> lista_detalle_transportes;
    /**
     * Set to true only when the user clicks the Facturado box. Agregar_Venta refuses to save until
     * this flag and Reviso_Check_AlContado are both true, and a successful save clears both, so
     * each new sale must touch both boxes again.
     */
    private boolean Reviso_Check_Facturado = false;
    private boolean Reviso_Check_AlContado = false;

    private Integer Contador = 0;
    private Integer Id_Venta = -1;

    /**
     * Request codes that onActivityResult switches on; a granted REQUEST_ENABLE_BT leads to
     * launching DeviceListActivity under REQUEST_CONNECT_DEVICE.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;// acitvidad para conectar bluetooth
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Printer link created together with the activity. Imprimir sets its device address from
     * Nombre_Impresora, and each copy opens and closes the connection.
     */
    private Conexion_Bloutooth impresora = new Conexion_Bloutooth(null, this, null, null);
    /**
     * Receipt or invoice text, built once per Imprimir call. Later copies printed from the
     * continue dialog reuse it, even after limpiarTabla has replaced venta.
     */
    private String Texto_Factura_Recibo = "";
    private String Texto_QR = "";
    /**
     * Number of the copy being printed, counted from 1, and compared with cant_impresion by
     * Imprimir and by the continue dialog.
     */
    private int con_impresion = 0;
    /**
     * Equals 1 when the screen is opened to reprint. In that case onCreate locks product entry and
     * Imprimir does not clear the tables.
     */
    private int Reimpresion = 0;
    private String Nombre_Impresora;
    /**
     * Number of copies wanted. It starts from Contador, which is 0, and Imprimir reads it again
     * from the cantidad_imprimir field on each call. Detener_Impresion sets it to 0.
     */
    private Integer cant_impresion = Contador;
    /**
     * True while code writes one discount field from the other, so that field's watcher returns at
     * once instead of computing back and bouncing between the two fields.
     */
    private boolean actualizandoDescuento = false;
    /**
     * Guards the TextWatcher registration in Monstrar_Productos, which runs again after every add
     * or remove; without it, each run would add another watcher to the same fields.
     */
    private boolean Escuchando_Descuentos = false;

    /**
     * The business objects exist before onCreate so the Intent extras can be copied straight into
     * them.
     */
    public VenderReponerCambiarActivity() {
        venta = new Venta();
        reponer = new Reponer();
        cambiar = new Cambiar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vender);
        // Extras are read with no null check, so this screen must be started with a bundle.
        // Nombre_Impresora must be present, because equals is called on it below.
        Bundle datos = this.getIntent().getExtras();
        Accion = datos.getInt("Accion");
        Reimpresion = datos.getInt("Reimpresion");
        Nombre_Impresora = datos.getString("Nombre_Impresora");
        System.out.println("al levantar vender activity: " + Nombre_Impresora);
        // This local, not the field with the same name, decides the mode. A positive id opens a
        // stored sale to print; otherwise Reimpresion chooses between reprint and new sale.
        int Id_Venta = datos.getInt("Id_Venta");
        venta.setId_Tienda(datos.getInt("Id_Tienda"));
        venta.setTienda(datos.getString("Tienda"));
        venta.setId_Usuario(datos.getInt("Id_Usuario"));
        reponer.setId_Tienda(datos.getInt("Id_Tienda"));
        reponer.setId_Usuario(datos.getInt("Id_Usuario"));
        cambiar.setId_Tienda(datos.getInt("Id_Tienda"));
        cambiar.setId_Usuario(datos.getInt("Id_Usuario"));
        // With no printer, the copies field is set to 0 and disabled. Imprimir checks both the
        // number and isEnabled, so nothing prints in any mode, even after the print-only path
        // below writes "1" into the same field.
        if (Nombre_Impresora.equals("")) {
            TextView s = findViewById(R.id.cantidad_imprimir);
            s.setText("0");
            s.setEnabled(false);
            Toast.makeText(this.getContext(), "No podrá imprimir porque no seleccionó la impresora ", Toast.LENGTH_LONG).show();
        }
        System.out.println("VenderActivity Id_Usuario=" + venta.getId_Usuario());
        TextView s = findViewById(R.id.textView_tienda);
        s.setText("TIENDA - " + venta.getTienda().toUpperCase());
        // Loads the stored sale's header from the extras and makes the screen read-only. Because
        // venta's id is now non-zero, the button relabelled IMPRIMIR makes Agregar_Venta go
        // straight to Imprimir.
        if (Id_Venta > 0) {//Cuando solo sea Imprimir()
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
            // A sale counts as invoiced when its invoice number is neither empty nor "0". Only
            // then are the control code, NIT and business name copied, which the invoice printout
            // uses.
            if (!"".equals(venta.getFactura().getNumero_Factura()) && !"0".equals(venta.getFactura().getNumero_Factura())) {
                venta.setFacturado(true);
                checkBox_facturado.setChecked(true);
                venta.getFactura().setCodigo_Control(datos.getString("Codigo_Control"));
                venta.getFactura().setNITCI(datos.getString("NIT"));
                venta.getFactura().setRazon_Social(datos.getString("Razon_Social"));
            } else {
                checkBox_facturado.setChecked(false);
            }
            CheckBox checkBox_contado = findViewById(R.id.checkbox_Contado);
            // Estado 1 is the cash state, the same value Agregar_Venta writes when the Al Contado
            // box is checked.
            if (venta.getEstado() == 1) {
                checkBox_contado.setChecked(true);
            } else {
                checkBox_contado.setChecked(false);
            }
            checkBox_contado.setEnabled(false);
            Button boton_guardar = findViewById(R.id.btnGuardar);
            boton_guardar.setText("IMPRIMIR");
            Button boton_adicionar = findViewById(R.id.btnAdicionar);
            boton_adicionar.setEnabled(false);
            boton_adicionar.setText("");
            Button boton_quitar = findViewById(R.id.btnQuitar);
            boton_quitar.setText("");
            EditText text_cantidad = findViewById(R.id.Cantidad);
            text_cantidad.setEnabled(false);
            TableLayout Table_Adicionar_Retirar_Vender = this.findViewById(R.id.Table_Adicionar_Retirar_Vender);
            // Hides the entry controls, because in this mode the line table is filled from the
            // stored sale instead.
            Table_Adicionar_Retirar_Vender.setVisibility(View.INVISIBLE);
            TextView textViewTotalFactura = this.findViewById(R.id.textView_total_factura);
            textViewTotalFactura.setText("" + venta.getTotal());
            // The session is given this activity before the request is made. A JSONException is
            // only printed to the log.
            Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
            sesion.setVenderReponerCambiar_activity(this);
            try {
                sesion.Obtener_Detalle_Venta(Id_Venta);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {// cuando no sea imprimir()
            // Reprint: quantity and product inputs are locked. An empty control code means the
            // sale was not invoiced, so the Facturado box is unchecked and locked.
            if (Reimpresion == 1) {
                TextView s1 = findViewById(R.id.Cantidad);
                s1.setEnabled(false);
                Spinner sp = findViewById(R.id.sp_producto_vender);
                sp.setEnabled(false);
                venta.setFactura(new Factura());
                venta.getFactura().setCodigo_Control(datos.getString("Codigo_Control"));// si tiene cod. control es facturado
                if (venta.getFactura().getCodigo_Control().equals("")) {
                    CheckBox checkBox_facturado = findViewById(R.id.checkbox_Facturado);
                    checkBox_facturado.setChecked(false);
                    checkBox_facturado.setEnabled(false);
                }
            } else {//para agregar nueva venta
                // New sale: the per-product discount amount and the subtotal are computed values,
                // so their fields are disabled. The carried stock for this user and store is then
                // requested to fill the spinners.
                EditText et_Descuento_Monto_Producto = findViewById(R.id.Descuento_Monto_Producto);
                et_Descuento_Monto_Producto.setEnabled(false);
                EditText et_SubTotal = findViewById(R.id.SubTotal);
                et_SubTotal.setEnabled(false);
                Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
                sesion.setVenderReponerCambiar_activity(this);
                try {
                    sesion.Obtener_Detalle_Transporte(venta.getId_Usuario(), venta.getId_Tienda());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }//Fin del método onCreate


    /**
     * Runs on every edit of the per-product discount percent. Sale labels look like "12-Rosca", so
     * the trimmed text after the first dash is the product name used to look up the price.
     * Example: price 3.00 at 10% gives amount 0.3 and final price 2.7. An empty percent leaves the
     * amount and final price as they were.
     */
    private void Calcular_Precio_Porcentaje(){

        Spinner s_vender = findViewById(R.id.sp_producto_vender);
        String item_producto = s_vender.getSelectedItem().toString();
        item_producto = item_producto.substring(item_producto.indexOf("-") + 1);
        item_producto = item_producto.trim();
        // Obtener_Precio returns null for an unknown name, so the selected label has to come from
        // lista_detalle_transportes.
        Detalle_Transporte detalle = Obtener_Precio(item_producto);
        EditText et_precio = findViewById(R.id.Precio_Producto);
        et_precio.setText(detalle.getPrecio().toString());
        //aqui es donde se debe calcular el precio final
        //tambien calcular el monto del descuento
        float precio = Float.parseFloat(et_precio.getText() + "");
        EditText et_Descuento_Porcentaje_Producto = findViewById(R.id.Descuento_Porcentaje_Producto);
        if(!et_Descuento_Porcentaje_Producto.getText().toString().equals("")){
            float Descuento_Porcentaje_Producto = Float.parseFloat(et_Descuento_Porcentaje_Producto.getText() + "");
            double Descuento_Monto_Producto = redondear(precio * Descuento_Porcentaje_Producto / 100);
            EditText et_Descuento_Monto_Producto = findViewById(R.id.Descuento_Monto_Producto);
            et_Descuento_Monto_Producto.setText("" + Descuento_Monto_Producto);
            double Precio_Final_Producto = redondear(precio - Descuento_Monto_Producto);
            EditText et_Precio_Final_Producto = findViewById(R.id.Precio_Final_Producto);
            et_Precio_Final_Producto.setText("" + Precio_Final_Producto);
        }
    }

    /**
     * Rounds to two decimals by scaling to cents and back. Example: 1.237 becomes 123.7, rounds to
     * 124, and the method returns 1.24.
     */
    private double redondear(double valor) {
        return Math.round(valor * 100.00) / 100.00;
    }

    /**
     * Runs when the sale-level discount percent changes. It derives the amount and the total from
     * the subtotal field and stores all three in venta. Example: subtotal 50 at 10% gives amount 5
     * and total 45.
     */
    private void Calcular_Descuento() {
        TextView et_SubTotal = findViewById(R.id.SubTotal);
        double SubTotal = Float.parseFloat(et_SubTotal.getText() + "");
        EditText et_Descuento_Porcentaje = findViewById(R.id.Descuento_Porcentaje);
        // An empty field is rewritten as "0" so the parse below has a number. That setText goes
        // through the watcher and runs this method once more, nested, before this call continues.
        if(et_Descuento_Porcentaje.getText().toString().equals("")){
            et_Descuento_Porcentaje.setText("0");
        }
        double Descuento_Porcentaje = Float.parseFloat(et_Descuento_Porcentaje.getText() + "");
        // A negative percent is forced to 0 and one above 100 is forced to 99, each with a toast.
        // The field is rewritten and parsed again, so the variable matches what the user sees.
        if(Descuento_Porcentaje<0){
            Descuento_Porcentaje = 0;
            et_Descuento_Porcentaje.setText("0");
            Descuento_Porcentaje = Float.parseFloat(et_Descuento_Porcentaje.getText() + "");
            Toast.makeText(this.getContext(), "El porcentaje de descuento no debe ser menor a 0 ", Toast.LENGTH_LONG).show();
        }
        if(Descuento_Porcentaje>100){
            Descuento_Porcentaje = 99;
            et_Descuento_Porcentaje.setText("99");
            Descuento_Porcentaje = Float.parseFloat(et_Descuento_Porcentaje.getText() + "");
            Toast.makeText(this.getContext(), "El porcentaje de descuento no debe ser mayor a 100 ", Toast.LENGTH_LONG).show();
        }
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        double Descuento_Monto = SubTotal * Descuento_Porcentaje/100;
        EditText et_Descuento_Monto = findViewById(R.id.Descuento_Monto);
        // The flag brackets the write, so the amount field's watcher skips
        // Calcular_Descuento_Desde_Monto; otherwise each method would keep rewriting the other's
        // field.
        actualizandoDescuento = true;
        et_Descuento_Monto.setText(""+twoDForm.format(Descuento_Monto));
        actualizandoDescuento = false;
        // The total is not rounded here; only its displayed text is limited to two decimals by the
        // "#.##" pattern.
        double Total = SubTotal-Descuento_Monto;
        //asignar estos valores a la clase venta
        venta.setSubTotal(SubTotal);
        venta.setDescuento(Descuento_Monto);
        venta.setTotal(Total);
        TextView tv_Total = findViewById(R.id.textView_total_factura);
        tv_Total.setText(""+twoDForm.format(Total));
    }

    /**
     * Inverse of Calcular_Descuento: runs when the discount amount is typed and derives the
     * percent from it. Example: subtotal 40 and amount 10 give 25% and total 30. An amount above
     * the subtotal is cut down to the subtotal, which gives a total of 0.
     */
    private void Calcular_Descuento_Desde_Monto() {
        TextView et_SubTotal = findViewById(R.id.SubTotal);
        double SubTotal = Float.parseFloat(et_SubTotal.getText() + "");
        EditText et_Descuento_Monto = findViewById(R.id.Descuento_Monto);
        if(et_Descuento_Monto.getText().toString().equals("")){
            et_Descuento_Monto.setText("0");
        }
        double Descuento_Monto = Float.parseFloat(et_Descuento_Monto.getText() + "");
        if(Descuento_Monto<0){
            Descuento_Monto = 0;
            et_Descuento_Monto.setText("0");
            Toast.makeText(this.getContext(), "El descuento no debe ser menor a 0 ", Toast.LENGTH_LONG).show();
        }
        if(Descuento_Monto>SubTotal){
            Descuento_Monto = SubTotal;
            et_Descuento_Monto.setText(""+Descuento_Monto);
            Toast.makeText(this.getContext(), "El descuento no puede ser mayor al Sub Total ", Toast.LENGTH_LONG).show();
        }
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        double Descuento_Porcentaje = 0;
        // With a subtotal of 0, the percent stays 0 instead of dividing by zero.
        if (SubTotal>0) {
            Descuento_Porcentaje = Descuento_Monto * 100 / SubTotal;
        }
        EditText et_Descuento_Porcentaje = findViewById(R.id.Descuento_Porcentaje);
        actualizandoDescuento = true;
        et_Descuento_Porcentaje.setText(""+twoDForm.format(Descuento_Porcentaje));
        actualizandoDescuento = false;
        double Total = SubTotal-Descuento_Monto;
        //asignar estos valores a la clase venta
        venta.setSubTotal(SubTotal);
        venta.setDescuento(Descuento_Monto);
        venta.setTotal(Total);
        TextView tv_Total = findViewById(R.id.textView_total_factura);
        tv_Total.setText(""+twoDForm.format(Total));
    }

    /**
     * Only records that the box was clicked. Its checked state is read at save time in
     * Agregar_Venta.
     */
    public void onCheckboxClicked_Facturado(View view) {
        Reviso_Check_Facturado = true;//si es que se tickeo el check al menos una vez
    }

    /**
     * For a bonus sale, invoicing is switched off and locked, and the sale is forced to cash and
     * locked. Unchecking unlocks both boxes and leaves cash checked. This method does not touch
     * the Reviso flags, so the user must still click both boxes before saving.
     */
    public void onCheckboxClicked_Bonificacion(View view) {
        CheckBox checkBonificado = (CheckBox) view;
        CheckBox checkFacturado = findViewById(R.id.checkbox_Facturado);
        CheckBox checkContado = findViewById(R.id.checkbox_Contado);
        if(checkBonificado.isChecked()){
            checkFacturado.setChecked(false);
            checkFacturado.setEnabled(false);
            checkContado.setEnabled(false);
            checkContado.setChecked(true);
        }else{
            checkFacturado.setEnabled(true);
            checkContado.setEnabled(true);
            checkContado.setChecked(true);
        }
    }

    public void onCheckboxClicked_AlContado(View view) {
        Reviso_Check_AlContado = true;
    }

    /**
     * Runs on each product selection. It shows the product's price, resets the per-product percent
     * and amount to 0, and sets the final price equal to the price. Once the watchers are
     * attached, writing "0" to the percent field also runs Calcular_Precio_Porcentaje.
     */
    private void Mostrar_Precio_Inicial(){
        Spinner s_vender = findViewById(R.id.sp_producto_vender);
        String item_producto = s_vender.getSelectedItem().toString();
        item_producto = item_producto.substring(item_producto.indexOf("-") + 1);
        item_producto = item_producto.trim();
        Detalle_Transporte detalle = Obtener_Precio(item_producto);
        EditText et_precio = findViewById(R.id.Precio_Producto);
        et_precio.setText(detalle.getPrecio().toString());
        EditText et_Descuento_Porcentaje_Producto = findViewById(R.id.Descuento_Porcentaje_Producto);
        et_Descuento_Porcentaje_Producto.setText("0");
        EditText et_Descuento_Monto_Producto = findViewById(R.id.Descuento_Monto_Producto);
        et_Descuento_Monto_Producto.setText("0");
        EditText et_Precio_Final_Producto = findViewById(R.id.Precio_Final_Producto);
        et_Precio_Final_Producto.setText(detalle.getPrecio().toString());

    }

    /**
     * Draws a stored sale's lines in print-only mode and keeps the list in venta. The cells here
     * are, in order, number, product, quantity, discount, final price, price and line total.
     * adicionarProduccion_Vender reads cells by position only from rows it builds itself.
     */
    public void Monstrar_Detalle_Venta(LinkedList<Detalle_Venta> lista_detalle_venta) {
        venta.setLista_detalle_venta(lista_detalle_venta);
        TextView et_total_factura = findViewById(R.id.textView_total_factura);
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Venta);
        for (int c = 0; c < lista_detalle_venta.size(); c++) {
            // The header row is child 0, so the child count taken before each add gives line
            // numbers 1, 2, 3 and so on.
            Integer number_table = tl.getChildCount();
            TableRow row = new TableRow(this);
            Adicionar_Casilla(row, String.valueOf(number_table), Gravity.LEFT);// adicionar nro
            Adicionar_Casilla(row, lista_detalle_venta.get(c).getProducto(), Gravity.LEFT);// adicionar producto
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getCantidad(), Gravity.RIGHT);// adicionar cantidad
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getDescuento(), Gravity.RIGHT);// adicionar descuento
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getPrecio_Final(), Gravity.RIGHT);// adicionar precio_final
            Adicionar_Casilla(row, "" + lista_detalle_venta.get(c).getPrecio(), Gravity.RIGHT);// adicionar precio
            // The line total is price times quantity, with no line discount applied. The total
            // label shows venta's total from the extras and is rewritten on each pass.
            Double Total = lista_detalle_venta.get(c).getPrecio() * lista_detalle_venta.get(c).getCantidad();
            et_total_factura.setText("" + venta.getTotal());// adicionar total_venta
            Adicionar_Casilla(row, ""+Total, Gravity.RIGHT);// adicionar el total de la venta
            row.setBackgroundColor(Color.parseColor("#e6ee9c"));
            tl.addView(row);
        }
    }

    /**
     * Called with the carried stock after loading, and again after every add or remove, so the
     * spinner labels keep showing current availability. Entries with a positive id become
     * "available-name" labels used for selling, restocking and the incoming side of an exchange.
     * All other entries give bare names for the outgoing side.
     */
    public void Monstrar_Productos(LinkedList<Detalle_Transporte> lista_detalle_transportes) {
        this.lista_detalle_transportes = lista_detalle_transportes;
        ArrayList<String> Listarray_spinner = new ArrayList<String>();// para usos de Vender y Reponer
        ArrayList<String> Listarray_spinner_cambiar_retirar = new ArrayList<String>();
        for (int c = 0; c < lista_detalle_transportes.size(); c++) {
            if (lista_detalle_transportes.get(c).getId() > 0) {
                Listarray_spinner.add(lista_detalle_transportes.get(c).getDisponible() + "-" + lista_detalle_transportes.get(c).getProducto().getNombre());
            } else { // Para Cambiar
                Listarray_spinner_cambiar_retirar.add(lista_detalle_transportes.get(c).getProducto().getNombre());
            }

        }
        Spinner s_vender = findViewById(R.id.sp_producto_vender);
        Spinner s_reponer = findViewById(R.id.sp_producto_reponer);
        Spinner s_cambiar_ingresar = findViewById(R.id.sp_producto_cambiar_ingresar);
        Spinner s_cambiar_retirar = findViewById(R.id.sp_producto_cambiar_retirar);
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, Listarray_spinner);// Adapter para Vender
        ArrayAdapter adapter_cambiar_retirar = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, Listarray_spinner_cambiar_retirar);// Adapter para Cambiar y Retirar
        // A single adapter feeds three spinners, so they all list the same items in the same
        // order.
        s_vender.setAdapter(adapter);
        s_reponer.setAdapter(adapter);
        s_cambiar_ingresar.setAdapter(adapter);
        s_cambiar_retirar.setAdapter(adapter_cambiar_retirar);
        adapter.notifyDataSetChanged();
        // Replaces any earlier selection listener, so repeated calls do not stack handlers.
        s_vender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Mostrar_Precio_Inicial();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        if (Escuchando_Descuentos) return; // los TextWatcher de descuento se agregan una sola vez
        Escuchando_Descuentos = true;
        //calcular el precio final con el % de descuento
        EditText et_Descuento_Porcentaje_Producto = findViewById(R.id.Descuento_Porcentaje_Producto);
        // Each edit of the per-product percent recomputes that product's discount amount and final
        // price.
        et_Descuento_Porcentaje_Producto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Calcular_Precio_Porcentaje();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //sensar cambios en el % de descuento
        EditText et_Descuento_Porcentaje = findViewById(R.id.Descuento_Porcentaje);
        et_Descuento_Porcentaje.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Skips the change when it came from Calcular_Descuento_Desde_Monto writing this
                // field.
                if (actualizandoDescuento) return;
                Calcular_Descuento();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //sensar cambios en el monto de descuento
        EditText et_Descuento_Monto = findViewById(R.id.Descuento_Monto);
        et_Descuento_Monto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //sensar cambios en el monto de descuento
                if (actualizandoDescuento) return;
                // Runs only when the user edited the amount, not when Calcular_Descuento wrote it.
                Calcular_Descuento_Desde_Monto();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Handles the save reply. A reply without "GUARDADO OK" in Respuesta, or a missing key, only
     * shows a toast. Neither case enables the save button again; limpiarTabla does that on the
     * success paths.
     */
    public void Respuesta_Agregar_Venta_Reponer_Cambiar(String respuesta) {
        try {
            JSONObject reader = new JSONObject(respuesta);
            if (reader.getString("Respuesta").contains("GUARDADO OK")) {
                Reviso_Check_Facturado = false;
                Reviso_Check_AlContado = false;
                // The value is read but not kept. If the key is absent, getInt throws, and the
                // catch below reports a possibly failed save.
                reader.getInt("Id_Accion_Vender_Reponer_Cambiar");
                venta.setId(reader.getInt("Id_Venta"));
                // A positive Id_Venta means a sale was stored. A save with only restock or
                // exchange lines has no sale id and goes straight to limpiarTabla.
                if(venta.getId() > 0){//Para imprimir la factura, cuando vender y facturar
                    System.out.println("json respuesta " + reader.toString());
                    venta.setFecha_hora(reader.getString("Fecha"));
                    System.out.println("fecha hora: " + venta.getFecha_hora());
                    int Id_Factura = reader.getInt("Id_Factura");
                    // A positive Id_Factura means the sale was invoiced. Every field the invoice
                    // printout needs is copied into a new Factura, and Texto_QR is set for
                    // printing.
                    if (Id_Factura > 0){
                        venta.setFactura(new Factura());
                        venta.setFacturado(true);
                        venta.getFactura().setId(Id_Factura);
                        String Numero_Factura = reader.getString("Numero_Factura");
                        venta.getFactura().setNumero_Factura(Numero_Factura);
                        String NIT = reader.getString("NIT");
                        venta.getFactura().setNITCI(NIT);
                        String Razon_Social = reader.getString("Razon_Social");
                        venta.getFactura().setRazon_Social(Razon_Social);
                        venta.getFactura().setNumero_Autorizacion(reader.getString("Autorizacion"));// nro. de autorizacion
                        venta.getFactura().setFecha_Limite_Emision(reader.getString("Fecha_Limite_Emision"));
                        // Keeps only the text before the first space, dropping whatever follows
                        // it.
                        String[] parts = venta.getFactura().getFecha_Limite_Emision().split(" ");
                        venta.getFactura().setFecha_Limite_Emision(parts[0]);
                        String Codigo_Control = reader.getString("Codigo_Control");// token proporcionado por impuestos
                        venta.getFactura().setCodigo_Control(Codigo_Control);
                        String QR = reader.getString("Qr");// Link de Impuestos
                        venta.getFactura().setQR(QR);
                        Texto_QR = QR;
                        String Leyenda = reader.getString("Leyenda");
                        venta.getFactura().setLeyenda(Leyenda);
                        String Tipo_Emision = reader.getString("Tipo_Emision");
                        venta.getFactura().setTipo_Emision(Tipo_Emision);

                        // A final copy, so the dialog's listener can use it. A non-blank QR gives
                        // a dialog that can open it in whatever app handles the link; a blank one
                        // gives a warning instead. Neither dialog blocks, so Imprimir runs right
                        // after.
                        final String url = QR;
                        if (QR != null && !QR.trim().isEmpty()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("QR: " + QR)
                                    .setPositiveButton("Abrir", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            abrirUrl(url);
                                        }
                                    })
                                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss ();
                                        }
                                    })
                                    .show();
                        } else {
                            new AlertDialog.Builder(this)
                                .setMessage("Factura generada (CUF: " + Codigo_Control + ") pero el SIN no devolvió el código QR. Verifica manualmente en el portal de impuestos.")
                                .setPositiveButton("Entendido", null)
                                .show();
                        }
                    }
                    // Prints using the invoice data just filled in, then clears the screen unless
                    // this is a reprint.
                    Imprimir();
                }else{
                    limpiarTabla();
                }
                Toast.makeText(this, "Acción guardada correctamente", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Es Probable que la venta no se haya Guardado Correctamente, Revise Reporte de Ventas: Respuesta:" + reader, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Es Probable que la venta no se haya Guardado Correctamente, Revise Reporte de Ventas: Respuesta:" + respuesta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the link to the system with ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if no app can open it.
     */
    private void abrirUrl(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Adds a quantity of the selected product to the sale, or adds it to the row already there.
     * The discount-amount field must hold a number, because it is parsed before any check. The
     * per-product discount comes from the field that Calcular_Precio_Porcentaje fills.
     */
    public void adicionarProduccion_Vender(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Venta);
        Spinner sp_producto = this.findViewById(R.id.sp_producto_vender);
        EditText et_cantidad = this.findViewById(R.id.Cantidad);
        EditText et_descuento_producto = this.findViewById(R.id.Descuento_Monto_Producto);
        EditText et_SubTotal = this.findViewById(R.id.SubTotal);
        EditText et_Descuento_Monto = this.findViewById(R.id.Descuento_Monto);
        float Descuento_Monto = Float.parseFloat(et_Descuento_Monto.getText() + "");
        TextView et_total_factura = this.findViewById(R.id.textView_total_factura);
        String cantidad_producto = et_cantidad.getText().toString().trim();
        double descuento_producto = redondear(Float.parseFloat(et_descuento_producto.getText() + ""));

        // When the check below is reached, this flag is always false, because the merge branch
        // returns on its own.
        Boolean is_update = false;//1 si exite y se actualizo y 0 si se agrego nuevo
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        if (!cantidad_producto.matches("")) {// si no es vacio
            Object o = sp_producto.getSelectedItem();
            if (o == null) {
                Toast.makeText(this, "Debe Seleccionar un producto", Toast.LENGTH_SHORT).show();
                return;
            }
            String item_producto = sp_producto.getSelectedItem().toString();
            item_producto = item_producto.substring(item_producto.indexOf("-") + 1);
            item_producto = item_producto.trim();
            // Row 0 is the header, so table row i matches venta's line i-1. Every add and remove
            // keeps both in the same order.
            Integer number_table = tl.getChildCount();
            for (int i = 1; i < number_table; i++) {
                TableRow row = (TableRow) tl.getChildAt(i);
                TextView textView_p = (TextView) row.getChildAt(1);
                TextView textView_c = (TextView) row.getChildAt(2);
                TextView textView_descuento = (TextView) row.getChildAt(4);
                TextView textView_precio_final = (TextView) row.getChildAt(5);
                TextView textView_t = (TextView) row.getChildAt(6);
                String producto_row = textView_p.getText().toString().trim();
                String cantidad_row = textView_c.getText().toString().trim();
                String total_row = textView_t.getText().toString().trim();
                // Merges into the existing row. Only the newly added amount is checked against
                // Disponible, which already excludes what the row holds. Example: 10 carried and 3
                // in the row leaves 7; adding 5 passes, leaves 2, and the row becomes 8.
                if (item_producto.equals(producto_row)) {
                    Integer cantidad_t = Integer.valueOf(cantidad_row);//cantidad anterior
                    Integer cantidad_t_anterior = cantidad_t;
                    Double total_anaterior = Double.valueOf(total_row);
                    cantidad_t = cantidad_t + Integer.valueOf(cantidad_producto);//total anterior + cantidad adicionar
                    Detalle_Transporte detalle = Obtener_Precio(item_producto);
                    if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                        detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                        Monstrar_Productos(lista_detalle_transportes);
                    } else {
                        Toast.makeText(this, "No hay disponible " + cantidad_t + "(Cantidad adicionada: " + cantidad_t_anterior + " + " + "Canitdad por adicionar: " + Integer.valueOf(cantidad_producto) + ")" + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    textView_c.setText(String.valueOf(cantidad_t));
                    // The new per-product discount replaces the row's old one for every unit.
                    // Example: price 2.5, discount 0.25 and 8 units give a line total of 20 - 2 =
                    // 18.
                    textView_descuento.setText("" + twoDForm.format(descuento_producto));
                    Double precio = venta.getLista_detalle_venta().get(i - 1).getPrecio();
                    Double Precio_Final = precio - descuento_producto;
                    textView_precio_final.setText("" + twoDForm.format(Precio_Final));
                    Double Total_producto = redondear(precio * cantidad_t - cantidad_t * descuento_producto);
                    textView_t.setText("" + twoDForm.format(Total_producto));
                    // The subtotal swaps the old line total for the new one. The total subtracts
                    // the sale-level discount amount read at the start, and its percent is not
                    // recomputed.
                    venta.setSubTotal(venta.getSubTotal() - total_anaterior + Total_producto);
                    venta.setTotal(venta.getSubTotal() - Descuento_Monto);
                    et_SubTotal.setText("" + twoDForm.format(venta.getSubTotal()));
                    et_total_factura.setText("" + twoDForm.format(venta.getTotal()));
                    venta.getLista_detalle_venta().get(i - 1).setCantidad(cantidad_t);
                    venta.getLista_detalle_venta().get(i - 1).setDescuento(descuento_producto);
                    venta.getLista_detalle_venta().get(i - 1).setTotal(Total_producto);//para la sumatoria de la col. total de la tabla de detalle de venta
                    is_update = true;
                    et_cantidad.setText("");
                    return;
                }
            }
            if (!is_update) {
                // New row: the number and name cells are made first, but if stock is short the
                // method returns before the row is attached, so nothing appears.
                TableRow row = new TableRow(this);
                Adicionar_Casilla(row, String.valueOf(number_table), Gravity.LEFT);
                Adicionar_Casilla(row, item_producto, Gravity.LEFT);
                Detalle_Transporte detalle = Obtener_Precio(item_producto);
                if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                    detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                    Monstrar_Productos(lista_detalle_transportes);
                } else {
                    Toast.makeText(this, "No hay disponible " + Integer.valueOf(cantidad_producto) + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cells go in the order number, product, quantity, price, discount, final price
                // and total. The merge branch above reads cells 2, 4, 5 and 6 by these positions.
                Adicionar_Casilla(row, cantidad_producto, Gravity.RIGHT);// adicionar cantidad
                Adicionar_Casilla(row, ""+detalle.getPrecio(), Gravity.RIGHT);// adicionar precio segun tab descargar
                Adicionar_Casilla(row, ""+twoDForm.format(descuento_producto), Gravity.RIGHT);// adicionar descuento_producto pero limitado con 2 decimales
                // Example: price 2.5 and discount 0.25 give a final price of 2.25, and 4 units
                // give a line total of 9.
                Double Precio_Final = redondear(detalle.getPrecio()-(descuento_producto));
                Adicionar_Casilla(row, ""+twoDForm.format(Precio_Final), Gravity.RIGHT);// adicionar Precio_Final pero limitado com 2 decimales
                Double Total_producto = redondear(Precio_Final*Integer.valueOf(cantidad_producto));
                venta.setSubTotal(venta.getSubTotal()+Total_producto);
                venta.setTotal(venta.getSubTotal()-Descuento_Monto);
                et_SubTotal.setText("" + twoDForm.format(venta.getSubTotal()));
                et_total_factura.setText("" + twoDForm.format(venta.getTotal()));
                Adicionar_Casilla(row, ""+twoDForm.format(Total_producto), Gravity.RIGHT);// cant x precio final
                Detalle_Venta detalle_venta = new Detalle_Venta();
                detalle_venta.setProducto(item_producto);
                detalle_venta.setPrecio(detalle.getPrecio());
                detalle_venta.setCantidad(Integer.valueOf(cantidad_producto));
                detalle_venta.setDescuento(descuento_producto);
                detalle_venta.setTotal(Total_producto);
                venta.getLista_detalle_venta().add(detalle_venta);

                row.setBackgroundColor(Color.parseColor("#e6ee9c"));
                tl.addView(row);
                et_cantidad.setText("");
                return;
            }
        } else {
            Toast.makeText(this, "Ingrese una cantidad", Toast.LENGTH_SHORT).show();
        }

    }//fin de adicionarProduccion_Vender()

    /**
     * Adds a restock line. Restocking draws on the same carried Disponible as sales. Rows hold
     * number, product and quantity, and row i matches reponer's line i-1.
     */
    public void adicionarProduccion_Reponer(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Reponer);
        Spinner sp_producto = this.findViewById(R.id.sp_producto_reponer);
        EditText et_cantidad = this.findViewById(R.id.Cantidad_Reponer);

        String cantidad_producto = et_cantidad.getText().toString().trim();
        Boolean is_update = false;//1 si exite en la tabla de detalle de venta y se actualizo y 0 si se agrego nuevo
        if (!cantidad_producto.matches("")) {// si no es vacio
            Object o = sp_producto.getSelectedItem();
            if (o == null) {
                Toast.makeText(this, "Debe Seleccionar un producto", Toast.LENGTH_SHORT).show();
                return;
            }
            String item_producto = sp_producto.getSelectedItem().toString();
            item_producto = item_producto.substring(item_producto.indexOf("-") + 1);
            item_producto = item_producto.trim();
            Integer number_table = tl.getChildCount();
            // A repeated product grows its existing row; only the added amount is checked against
            // what is left.
            for (int i = 1; i < number_table; i++) {
                TableRow row = (TableRow) tl.getChildAt(i);
                TextView textView_p = (TextView) row.getChildAt(1);
                TextView textView_c = (TextView) row.getChildAt(2);
                String producto_row = textView_p.getText().toString().trim();
                String cantidad_row = textView_c.getText().toString().trim();
                if (item_producto.equals(producto_row)) {
                    Integer cantidad_t = Integer.valueOf(cantidad_row);
                    Integer cantidad_t_anterior = Integer.valueOf(cantidad_row);
                    cantidad_t = cantidad_t + Integer.valueOf(cantidad_producto);

                    Detalle_Transporte detalle = Obtener_Precio(item_producto);
                    if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                        detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                        Monstrar_Productos(lista_detalle_transportes);

                    } else {
                        Toast.makeText(this, "No hay disponible " + cantidad_t + "(Cantidad adicionada: " + cantidad_t_anterior + " + " + "Canitdad por adicionar: " + Integer.valueOf(cantidad_producto) + ")" + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    textView_c.setText(String.valueOf(cantidad_t));
                    reponer.getLista_detalle_reponer().get(i - 1).setProducto(item_producto);
                    reponer.getLista_detalle_reponer().get(i - 1).setCantidad(cantidad_t);
                    is_update = true;
                    et_cantidad.setText("");
                    return;
                }
            }
            if (!is_update) {
                // As in the sale path, the row is built first and dropped if stock is short.
                TableRow row = new TableRow(this);
                Adicionar_Casilla(row, String.valueOf(number_table), Gravity.LEFT);
                Adicionar_Casilla(row, item_producto, Gravity.LEFT);
                Adicionar_Casilla(row, cantidad_producto, Gravity.RIGHT);
                Detalle_Transporte detalle = Obtener_Precio(item_producto);
                if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                    detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                    Monstrar_Productos(lista_detalle_transportes);
                } else {
                    Toast.makeText(this, "No hay disponible " + Integer.valueOf(cantidad_producto) + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                    return;
                }
                row.setBackgroundColor(Color.parseColor("#e6ee9c"));
                tl.addView(row);
                et_cantidad.setText("");
                Detalle_Reponer detalle_reponer = new Detalle_Reponer(item_producto, Integer.parseInt(cantidad_producto));
                reponer.getLista_detalle_reponer().add(detalle_reponer);
                return;
            }
        } else {
            Toast.makeText(this, "Ingrese una cantidad", Toast.LENGTH_SHORT).show();
        }
    }//fin de adicionarProduccion Reponer

    /**
     * Adds an exchange line that pairs a product given in with one taken out. Only the incoming
     * product's Disponible is checked and lowered; the outgoing side does not touch stock. Rows
     * hold number, incoming product, outgoing product and quantity.
     */
    public void adicionarProduccion_Cambiar(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Cambiar);
        Spinner sp_producto_ingresar = this.findViewById(R.id.sp_producto_cambiar_ingresar);
        Spinner sp_producto_retirar = this.findViewById(R.id.sp_producto_cambiar_retirar);
        EditText et_cantidad = this.findViewById(R.id.Cantidad_Cambiar);
        String cantidad_producto = et_cantidad.getText().toString().trim();
        Boolean is_update = false;//1 si exite en la tabla de detalle de venta y se actualizo y 0 si se agrego nuevo
        if (!cantidad_producto.matches("")) {// si no es vacio
            Object o = sp_producto_ingresar.getSelectedItem();
            if (o == null) {
                Toast.makeText(this, "Debe Seleccionar un producto para ingresar", Toast.LENGTH_SHORT).show();
                return;
            }
            String item_producto_ingresar = sp_producto_ingresar.getSelectedItem().toString();
            item_producto_ingresar = item_producto_ingresar.substring(item_producto_ingresar.indexOf("-") + 1);
            item_producto_ingresar = item_producto_ingresar.trim();

            Object oR = sp_producto_retirar.getSelectedItem();
            if (oR == null) {
                Toast.makeText(this, "Debe Seleccionar un producto para retirar", Toast.LENGTH_SHORT).show();
                return;
            }
            String item_producto_retirar = sp_producto_retirar.getSelectedItem().toString();
            // A label with no dash makes indexOf return -1, so the substring starts at 0 and keeps
            // the whole name.
            item_producto_retirar = item_producto_retirar.substring(item_producto_retirar.indexOf("-") + 1);
            item_producto_retirar = item_producto_retirar.trim();


            Integer number_table = tl.getChildCount();
            for (int i = 1; i < number_table; i++) {
                TableRow row = (TableRow) tl.getChildAt(i);
                TextView textView_p_ingresar = (TextView) row.getChildAt(1);
                TextView textView_p_retirar = (TextView) row.getChildAt(2);
                TextView textView_c = (TextView) row.getChildAt(3);
                String producto_row_ingresar = textView_p_ingresar.getText().toString().trim();
                String producto_row_retirar = textView_p_retirar.getText().toString().trim();
                String cantidad_row = textView_c.getText().toString().trim();
                // A row is merged only when both products match. The same incoming product with a
                // different outgoing one gets its own row.
                if (item_producto_ingresar.equals(producto_row_ingresar) && item_producto_retirar.equals(producto_row_retirar)) {
                    Integer cantidad_t_anterior = Integer.valueOf(cantidad_row);
                    Integer cantidad_t = Integer.valueOf(cantidad_row);
                    cantidad_t = cantidad_t + Integer.valueOf(cantidad_producto);
                    Detalle_Transporte detalle = Obtener_Precio(item_producto_ingresar);
                    if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                        detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                        Monstrar_Productos(lista_detalle_transportes);

                    } else {
                        Toast.makeText(this, "No hay disponible " + cantidad_t + "(Cantidad adicionada: " + cantidad_t_anterior + " + " + "Canitdad por adicionar: " + Integer.valueOf(cantidad_producto) + ")" + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    textView_c.setText(String.valueOf(cantidad_t));
                    cambiar.getLista_detalle_cambiar().get(i - 1).setCantidad(cantidad_t);
                    is_update = true;
                    et_cantidad.setText("");
                    return;
                }
            }
            if (!is_update) {
                TableRow row = new TableRow(this);
                Adicionar_Casilla(row, String.valueOf(number_table), Gravity.LEFT);
                Adicionar_Casilla(row, item_producto_ingresar, Gravity.LEFT);
                Adicionar_Casilla(row, item_producto_retirar, Gravity.LEFT);
                Detalle_Transporte detalle = Obtener_Precio(item_producto_ingresar);
                if (detalle.getDisponible() >= Integer.valueOf(cantidad_producto)) {
                    detalle.setDisponible(detalle.getDisponible() - Integer.valueOf(cantidad_producto));
                    Monstrar_Productos(lista_detalle_transportes);
                } else {
                    Toast.makeText(this, "No hay disponible " + Integer.valueOf(cantidad_producto) + " para vender, solo hay disponible " + detalle.getDisponible() + " del producto :" + detalle.getProducto().getNombre(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Adicionar_Casilla(row, cantidad_producto, Gravity.RIGHT);
                row.setBackgroundColor(Color.parseColor("#e6ee9c"));
                tl.addView(row);
                et_cantidad.setText("");
                Detalle_Cambiar detalle_cambiar = new Detalle_Cambiar(item_producto_ingresar, item_producto_retirar, Integer.parseInt(cantidad_producto));
                cambiar.getLista_detalle_cambiar().add(detalle_cambiar);
                return;
            }
        } else {
            Toast.makeText(this, "Ingrese una cantidad", Toast.LENGTH_SHORT).show();
        }
    }//fin de adicionarProduccion Cambiar

    /**
     * Removes the first exchange row whose incoming name appears inside the selected incoming
     * label, such as "Rosca" inside "8-Rosca". It returns that row's quantity to stock and drops
     * line i-1 from cambiar. The outgoing product is not compared.
     */
    public void quitarProducto_Cambiar(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Cambiar);
        Spinner sp_producto = this.findViewById(R.id.sp_producto_cambiar_ingresar);
        Integer number_table = tl.getChildCount();
        String item_producto = sp_producto.getSelectedItem().toString().trim();
        for (int i = 1; i < number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(i);
            TextView textView_p = (TextView) row.getChildAt(1);
            String producto_row = textView_p.getText().toString().trim();
            if (item_producto.contains(producto_row)) {
                Detalle_Transporte detalle = Obtener_Precio(producto_row);
                TextView textView_c = (TextView) row.getChildAt(3);
                String cantidad_row = textView_c.getText().toString().trim();
                detalle.setDisponible(detalle.getDisponible() + Integer.valueOf(cantidad_row));
                Monstrar_Productos(lista_detalle_transportes);
                tl.removeView(row);
                cambiar.getLista_detalle_cambiar().remove(i - 1);
                return;
            }
        }
    }

    /**
     * Same pattern for restock rows. The first row whose name is contained in the selected label
     * is removed, its quantity from cell 2 goes back to Disponible, and reponer's line i-1 is
     * dropped.
     */
    public void quitarProducto_Reponer(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Reponer);
        Spinner sp_producto = this.findViewById(R.id.sp_producto_reponer);
        Integer number_table = tl.getChildCount();
        String item_producto = sp_producto.getSelectedItem().toString().trim();
        for (int i = 1; i < number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(i);
            TextView textView_p = (TextView) row.getChildAt(1);
            String producto_row = textView_p.getText().toString().trim();
            if (item_producto.contains(producto_row)) {
                Detalle_Transporte detalle = Obtener_Precio(producto_row);
                TextView textView_c = (TextView) row.getChildAt(2);
                detalle.setDisponible(detalle.getDisponible() + Integer.valueOf(textView_c.getText().toString().trim()));
                Monstrar_Productos(lista_detalle_transportes);
                reponer.getLista_detalle_reponer().remove(i - 1);
                tl.removeView(row);
                return;
            }
        }
    }

    /**
     * Linear search by exact product name, returning the first match, or null when none matches.
     * The result is the shared list entry itself, so callers change its Disponible directly.
     */
    private Detalle_Transporte Obtener_Precio(String item_producto) {
        for (int c = 0; c < lista_detalle_transportes.size(); c++) {
            if (lista_detalle_transportes.get(c).getProducto().getNombre().equals(item_producto)) {
                return lista_detalle_transportes.get(c);
            }
        }
        return null;
    }

    /**
     * Builds one table cell with black monospace text at size 10 and the given alignment, and
     * appends it to the row.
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

    /**
     * Removes the sale row for the selected product, returns its quantity to stock and subtracts
     * its line total from the subtotal. The total becomes the subtotal minus the stored discount
     * amount, which is not rescaled. Example: subtotal 30 with a discount of 3, after removing a
     * row of 10, gives subtotal 20 and total 17.
     */
    public void quitarProducto_Venta(View view) {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Venta);
        Spinner sp_producto = this.findViewById(R.id.sp_producto_vender);
        Integer number_table = tl.getChildCount();
        String item_producto = sp_producto.getSelectedItem().toString().trim();
        EditText et_SubTotal = findViewById(R.id.SubTotal);
        TextView et_total_factura = findViewById(R.id.textView_total_factura);
        for (int i = 1; i < number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(i);
            TextView textView_p = (TextView) row.getChildAt(1);
            TextView textView_t = (TextView) row.getChildAt(6);
            String producto_row = textView_p.getText().toString().trim();
            String total_row = textView_t.getText().toString().trim();
            // The match uses contains, so the label "8-Rosca" matches the row named "Rosca".
            if (item_producto.contains(producto_row)) {
                Detalle_Transporte detalle = Obtener_Precio(producto_row);
                TextView textView_c = (TextView) row.getChildAt(2);
                String cantidad_row = textView_c.getText().toString().trim();
                detalle.setDisponible(detalle.getDisponible() + Integer.valueOf(cantidad_row));
                Monstrar_Productos(lista_detalle_transportes);
                Double  total_quitar = Double.valueOf(total_row);
                venta.setSubTotal(venta.getSubTotal()-total_quitar);
                venta.setTotal(venta.getSubTotal()-venta.getDescuento());
                et_SubTotal.setText(""+venta.getSubTotal());
                et_total_factura.setText("" + venta.getTotal());
                tl.removeView(row);
                venta.getLista_detalle_venta().remove(i - 1);
                return;
            }
        }
    }

    /**
     * The save button is disabled first, so repeated taps cannot send the sale twice. Each refusal
     * below enables it again.
     */
    public void Agregar_Venta(View view) {
        Button boton = findViewById(R.id.btnGuardar);
        boton.setEnabled(false);
        //hay que comprobar si imprime o agrega la venta
        if (venta.getId() == 0) {// si el id es diferente de cero significa que agrego la venta pero no imprimio, entonces debe de presionar el boton imprimir
            // Both boxes must have been clicked since the last save, and at least one of the three
            // lists must have a line.
            if (Reviso_Check_Facturado && Reviso_Check_AlContado) {
                if (venta.getLista_detalle_venta().size() > 0 || reponer.getLista_detalle_reponer().size() > 0 || cambiar.getLista_detalle_cambiar().size() > 0) {
                    CheckBox checkbox_Contado = findViewById(R.id.checkbox_Contado);
                    // Estado 1 marks a cash sale and 0 marks credit.
                    if (checkbox_Contado.isChecked()) {
                        venta.setEstado(1);
                    } else {
                        venta.setEstado(0);
                    }
                    Toast.makeText(this, "Guardando venta...", Toast.LENGTH_SHORT).show();
                    venta.setFacturado(((CheckBox) findViewById(R.id.checkbox_Facturado)).isChecked());
                    venta.setBonificado(((CheckBox) findViewById(R.id.checkbox_Bonificacion)).isChecked());
                    // An invoiced sale with a total of exactly 0 is refused.
                    if (venta.isFacturado() && venta.getTotal() == 0){
                        Toast.makeText(this, "No se permite guardar la venta facturada si el monto total es 0", Toast.LENGTH_SHORT).show();
                        boton.setEnabled(true);
                    }else {

                        // The string forms of the sale, restock and exchange objects are what the
                        // session sends.
                        String json_venta = venta.toString();
                        String json_reponer = reponer.toString();
                        String json_cambiar = cambiar.toString();
                        Vender_Reponer_Cambiar_DeudasHttp sesion = new Vender_Reponer_Cambiar_DeudasHttp();
                        sesion.setVenderReponerCambiar_activity(this);
                        sesion.Agregar_Venta_Reponer_Cambiar(json_venta, json_reponer, json_cambiar);
                    }
                } else {
                    Toast.makeText(this, "Debe al menos existir un detalle de venta, reposición o cambio", Toast.LENGTH_SHORT).show();
                    boton.setEnabled(true);
                }
            }else{
                Toast.makeText(this, "Debe Tickear y Destickear los Check de Facturado y Al Contado", Toast.LENGTH_SHORT).show();
                boton.setEnabled(true);
            }
        }else{
            // The id is already set, either from the extras or from an earlier save, so the button
            // only prints.
            Toast.makeText(this, "Imprimiendo...", Toast.LENGTH_SHORT).show();
            Imprimir();
            boton.setEnabled(true);
        }
    }//fin de Agregar Venta

    /**
     * Prints only when the copies count is above 0, its field is enabled and a printer name was
     * given. The first copy prints at once. If more are wanted, the loop opens the continue dialog
     * for copy 2 and stops, and each answer drives the next copy. Example: 3 copies prints copy 1,
     * asks, prints copy 2, asks, prints copy 3 and stops at 4.
     */
    public void Imprimir() {
        TextView cantidad_imprimir = findViewById(R.id.cantidad_imprimir);
        try {
            cant_impresion = Integer.parseInt(cantidad_imprimir.getText().toString());
        } catch (NumberFormatException e) {
            cant_impresion = 0; // cantidad vacía o mal escrita: no imprime
        }
        // Captured before limpiarTabla replaces venta, so copies printed later from the dialog
        // still use the right format.
        boolean facturado = venta.isFacturado();
        System.out.println("Imprimir Fecha de venta" + venta.getFecha_hora());
        if (cant_impresion > 0 && cantidad_imprimir.isEnabled() && !Nombre_Impresora.equals("")) {
            if (!venta.isFacturado()) {
                Texto_Factura_Recibo = venta.Texto_Imprimir();
            } else {
                Texto_Factura_Recibo = venta.getFactura().Texto_Imprimir(venta);
                Texto_QR = venta.getFactura().Texto_QR(venta);
                Toast.makeText(this, "Imprimir(): Text QR..." + Texto_QR, Toast.LENGTH_SHORT).show();
            }
            con_impresion = 1;
            impresora.SetmDeviceAddress(Nombre_Impresora);
            while (con_impresion <= cant_impresion) {
                if (con_impresion == 1) {
                    Seguir_imprimiendo(facturado);
                } else {
                    Consultar_si_quiere_imprimir(facturado); // cada copia siguiente se pregunta al responder la anterior
                    break;
                }
                con_impresion = con_impresion + 1;
            }
        }else{
            System.out.println("Tiene 0 cantidad de Impresión");
        }
        // Clearing runs right after the first copy, while a continue dialog may still be open.
        // Later copies use the texts built above, not venta. Outside reprint mode, this also
        // enables the save button again.
        if(Reimpresion != 1) {
            limpiarTabla();
        }
    }

    /**
     * Shows a dialog, which cannot be dismissed, for the next copy. Continuar prints, counts the
     * copy and asks again while copies remain. Cancelar stops the chain through Detener_Impresion.
     */
    private void Consultar_si_quiere_imprimir(final boolean facturado) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("Desea seguir Imprimiendo?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Seguir_imprimiendo(facturado);
                con_impresion = con_impresion + 1;
                if (con_impresion <= cant_impresion) {
                    Consultar_si_quiere_imprimir(facturado);
                }
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                Detener_Impresion();
            }
        });
        dialogo1.show();
    }

    /**
     * Opens the connection for each copy and closes it afterwards. Invoices print with their QR
     * text, and other sales print as a plain sales note. A failed connect only shows a toast, and
     * the dialog chain still counts that copy.
     */
    private void Seguir_imprimiendo(boolean facturado) {
        System.out.println("seguir imprimiendo");
        System.out.println(Texto_Factura_Recibo);
        if (impresora.connect()) {
            if (facturado) {
                System.out.println("Texto QR: " + Texto_QR);
                impresora.printFactura(Texto_Factura_Recibo, Texto_QR);
                System.out.println("Texto Factura: " + Texto_Factura_Recibo);
            } else {
                impresora.Imprimir_Nota_Venta("" + Texto_Factura_Recibo);
            }
            impresora.Cerrar_Conexion();
        } else {
            Toast.makeText(this, "No se pudo conectar a la impresora", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the copy chain: no further dialog opens after Cancelar, and the count and the printer
     * connection are reset.
     */
    private void Detener_Impresion() {
        cant_impresion = 0;
        impresora.Cerrar_Conexion();
    }

    /**
     * Clears all three tables by taking the child at index 1 again and again, so the header row at
     * index 0 stays. venta is swapped for a new object that keeps only store and user, reponer and
     * cambiar are emptied in place, and the save button is enabled again.
     */
    private void limpiarTabla() {
        TableLayout tl = this.findViewById(R.id.Table_Detalle_Venta);
        Integer number_table = tl.getChildCount();
        for (int i = 1; i <= number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(1);
            tl.removeView(row);

        }
        tl = this.findViewById(R.id.Table_Detalle_Cambiar);
        number_table = tl.getChildCount();
        for (int i = 1; i <= number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(1);
            tl.removeView(row);
        }
        tl = this.findViewById(R.id.Table_Detalle_Reponer);
        number_table = tl.getChildCount();
        for (int i = 1; i <= number_table; i++) {
            TableRow row = (TableRow) tl.getChildAt(1);
            tl.removeView(row);
        }
        Venta venta_aux = new Venta();
        venta_aux.setId_Tienda(venta.getId_Tienda());
        venta_aux.setTienda(venta.getTienda());
        venta_aux.setId_Usuario(venta.getId_Usuario());
        venta = venta_aux;
        reponer.getLista_detalle_reponer().clear();
        cambiar.getLista_detalle_cambiar().clear();
        ((EditText) findViewById(R.id.SubTotal)).setText("0");
        ((EditText) findViewById(R.id.Descuento_Porcentaje)).setText("0");
        // Once the watchers are attached, writing 0 to the percent field runs Calcular_Descuento
        // from the zeroed subtotal, which sets the new venta's subtotal, discount and total before
        // the total is shown.
        TextView et_total_factura = findViewById(R.id.textView_total_factura);
        et_total_factura.setText("" + venta.getTotal());
        Button boton = findViewById(R.id.btnGuardar);
        boton.setEnabled(true);
        System.out.println(Nombre_Impresora);
    }

    /**
     * Closes the printer connection, then finishes without going through the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (impresora != null) {
            impresora.Cerrar_Conexion();
        }
        finish();
    }

    /**
     * Returns this activity, which the toasts use as their Context.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Only the enable-Bluetooth request leads further. If it succeeds, the paired devices are
     * listed and DeviceListActivity is opened; any other result shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                .getString("DeviceAddress");

                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    impresora.ListPairedDevices();
                    Intent connectIntent = new Intent(this,
                            DeviceListActivity.class);

                    // The picker's result comes back to this method under REQUEST_CONNECT_DEVICE.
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
