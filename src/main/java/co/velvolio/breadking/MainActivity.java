/*
 * Builds a menu of grouped integer action codes in an expandable list, opens the screen matching
 * each tapped code, and keeps the chosen printer address in an app-private text file. onCreate
 * builds the user from the "resultado" extra, fills the list from getData, routes child clicks to
 * openActivity, then loads the saved printer with leerParametros. Printer selection starts a
 * Conexion_Bloutooth scan. onActivityResult then opens DeviceListActivity and stores the returned
 * address through guardarParametros. Nombre_Impresora is shared state: it is set by the file read
 * or by the device result, and it is passed on to the sales and report screens.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Bloutooth.Conexion_Bloutooth;
import co.velvolio.breadking.Negocio.Usuario;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ExpandableListView expandableListView;
    private ExpandListAdapter expandListAdapter;
    private Usuario usuario;
    /**
     * Stays null until the printer-selection item runs; the enable-Bluetooth branch of
     * onActivityResult calls it without a null check.
     */
    private Conexion_Bloutooth impresora = null;
    /**
     * Empty until a saved line is read or a device address comes back; the empty value also tells
     * leerParametros whether to show its toast.
     */
    private String Nombre_Impresora="";
    /**
     * Written by guardarParametros and read back by leerParametros on the next launch, in the
     * app's private file area.
     */
    private String nombre_archivo="parametros2.txt";

    /**
     * Both codes are compared against mRequestCode in onActivityResult to tell device selection
     * apart from the Bluetooth-enable result.
     */
    private static final int REQUEST_CONNECT_DEVICE=1;
    private static final int REQUEST_ENABLE_BT=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // The string is handed whole to the Usuario constructor, which turns it into the user
        // object whose id and name fill the later intents.
        String jsonUsuario = extras.getString("resultado");
        usuario = new Usuario (jsonUsuario);
        System.out.println ("Id_Usuario=" + usuario.getId());

        expandableListView = findViewById(R.id.expandableListView);
        // Declared final because the click listener below captures it; the listener's positions
        // index straight into this list.
        final ArrayList<Group> groupArrayList = getData();
        expandListAdapter = new ExpandListAdapter(this, groupArrayList);
        expandableListView.setAdapter(expandListAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int item;
                // The stored action code, not the child position, is passed on, so reordering
                // items in getData does not change what each code opens.
                item = groupArrayList.get(groupPosition).items.get(childPosition);
                openActivity(item);
                // Returning true tells the list view the click was consumed.
                return true;
            }
        });
        // Runs after the list is set up, so a toast about the saved printer appears over the
        // finished menu.
        this.leerParametros();
    }

    public void leerParametros()
    {
        FileInputStream archivo = null;
        StringBuilder contenido = new StringBuilder();

        try {
            archivo = openFileInput(nombre_archivo);
            InputStreamReader flujo = new InputStreamReader(archivo);
            BufferedReader buffer =
                    new BufferedReader(flujo);
            String linea;
            // Each line overwrites Nombre_Impresora, so the last line wins. The toast fires only
            // while the value is still empty, normally for the first line. A file holding "A" then
            // "B" shows a toast for A and ends with B.
            while ( (linea = buffer.readLine()) != null)
            {
                //linea contiene la linea leida
                if (Nombre_Impresora.equals(""))
                {
                    Nombre_Impresora=linea;
                    Toast.makeText(this, "Impresora: " + Nombre_Impresora + " seleccionada", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Nombre_Impresora=linea;

                }
                contenido.append(linea);


            }
        }
        catch (Exception e)
        {
            // A missing file, as on a first launch before any printer is saved, ends up here and
            // leaves Nombre_Impresora empty.
            e.printStackTrace();
        }
        finally {
            // Only the file stream is closed; the reader and buffer wrap it and hold no separate
            // file handle.
            if (archivo != null)
            {
                try {
                    archivo.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The argument is an action code from the Group items, not a group position. Codes matching no
     * case do nothing. TRANSPORTAR_RUTAS, CUENTA_CAMBIAR_CLAVE and PRUEBA_IMPRESORA are never
     * added by getData, so only a direct call can reach them.
     */
    public void openActivity(int group){
        Intent pasarIntent = null;
        switch (group){
            case Constantes.TRANSPORTAR_RUTAS:
                pasarIntent = new Intent(this, TiendaActivity.class);
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.TRANSPORTAR_VENDER:
                pasarIntent = new Intent(this, TiendaActivity.class);
                // The "Accion" extra lets TiendaActivity tell selling apart from the
                // debt-collection case below, which opens the same class.
                pasarIntent.putExtra("Accion", Constantes.TRANSPORTAR_VENDER);
                pasarIntent.putExtra("Nombre_Impresora", Nombre_Impresora);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.CAMBIAR_REPORTE:
                pasarIntent = new Intent(this, ReporteVentaReponerCambiarActivity.class);
                pasarIntent.putExtra("Accion", Constantes.CAMBIAR_REPORTE);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Impresora", Nombre_Impresora);
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.TRANSPORTAR_ARQUEO_CAJA:
                pasarIntent = new Intent(this, ArqueoCajaActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.TRANSPORTAR_INGRESOS_PENDIENTES:
                pasarIntent = new Intent(this, IngresosPendientesActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.COBROS_DEUDAS:
                pasarIntent = new Intent(this, TiendaActivity.class);
                pasarIntent.putExtra("Accion", Constantes.COBROS_DEUDAS);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.COBROS_REPORTE:
                pasarIntent = new Intent(this, DeudasPagadasActivity.class);
                pasarIntent.putExtra("Accion", Constantes.COBROS_REPORTE);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.CUENTA_PERFIL_USUARIO: pasarIntent = new Intent(this, PerfilUsuarioActivity.class);
                // Sends the whole Usuario object rather than its id; this Intent overload compiles
                // only if Usuario is Serializable or Parcelable. It uses startActivity, so no
                // result comes back.
                pasarIntent.putExtra("usuario", usuario);
                startActivity(pasarIntent);
                break;
            case Constantes.CUENTA_CAMBIAR_CLAVE:
                pasarIntent = new Intent(this, ResetActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.SELECCIONAR_IMPRESORA:
                // Each selection builds a new connection object, replacing any earlier one. Only
                // this activity is passed in, and the three other arguments are null.
                impresora = new Conexion_Bloutooth(this, null, null, null);
                impresora.Scanear_Dispositivos();
                break;
            case Constantes.PRUEBA_IMPRESORA:
                // Gives a warning only when no connection object exists yet; otherwise this case
                // does nothing here.
                if (impresora == null)
                {
                    Toast.makeText(this, "Debe primero Conectar la Impresora", Toast.LENGTH_SHORT).show();
                }
                break;
            case Constantes.GASTOS_LISTAR:
                pasarIntent = new Intent(this, GastosListarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.GASTOS_REGISTRAR:
                pasarIntent = new Intent(this, GastosRegistrarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.COMPRAS_LISTA:
                pasarIntent = new Intent(this, ComprasListarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case Constantes.COMPRAS_CREAR:
                pasarIntent = new Intent(this, ComprasCrearActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;

        }
    }

    /**
     * Returns the activity itself, for code that needs a Context reference to this screen.
     */
    public Context getContext(){
        return this;
    }

    /**
     * The order of groups.add calls decides display order, not the order of creation. Cuenta is
     * built before Gastos but shown after Compras. Each group's items list order gives the
     * childPosition used in the click listener.
     */
    private ArrayList<Group> getData(){

        Group group_tienda = new Group(Constantes.TRANSPORTAR); //Tienda
        group_tienda.items.add(Constantes.TRANSPORTAR_VENDER);// Vender
        group_tienda.items.add(Constantes.CAMBIAR_REPORTE);// Caja(reporte Vender, Reponer, Cambio)
        group_tienda.items.add(Constantes.TRANSPORTAR_ARQUEO_CAJA);// Hacer Arqueo
        group_tienda.items.add(Constantes.TRANSPORTAR_INGRESOS_PENDIENTES);// Ingresos Pendientes

        Group group_cobros = new Group(Constantes.COBROS); //Cobros
        group_cobros.items.add(Constantes.COBROS_DEUDAS);// Cobrar
        group_cobros.items.add(Constantes.COBROS_REPORTE);// Deudas Pagadas

        Group group_usuario = new Group(Constantes.CUENTA); //Usuario
        group_usuario.items.add(Constantes.CUENTA_PERFIL_USUARIO);// Mi Perfil

        Group group_conf= new Group(Constantes.CONFIGURACION); //Configuraciones
        group_conf.items.add(Constantes.SELECCIONAR_IMPRESORA); // Impresora

        Group group_gastos = new Group(Constantes.GASTOS); //Gastos
        group_gastos.items.add(Constantes.GASTOS_LISTAR);// Listar Gastos
        group_gastos.items.add(Constantes.GASTOS_REGISTRAR);// Nuevo Gasto

        Group group_compras = new Group(Constantes.COMPRAS); //Compras
        group_compras.items.add(Constantes.COMPRAS_LISTA);// Listar Compras
        group_compras.items.add(Constantes.COMPRAS_CREAR);// Nueva Compra

        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group_tienda);
        groups.add(group_cobros);
        groups.add(group_gastos);
        groups.add(group_compras);
        groups.add(group_usuario);
        groups.add(group_conf);

        return groups;

    }

    /**
     * Only the two request codes declared above are handled; any other result just goes to the
     * superclass.
     */
    public void onActivityResult(int mRequestCode, int mResultCode,Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
                // On success the extras are expected to carry "DeviceAddress". That address
                // becomes Nombre_Impresora and is saved at once, so the next onCreate reads it
                // back.
                if (mResultCode == Activity.RESULT_OK) {
                    //Obtener la direccion MAC del
                    // dispositivo con el cual se conectará
                    Bundle mExtra = mDataIntent.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    Nombre_Impresora = mDeviceAddress;
                    this.guardarParametros();
                    Toast.makeText(this, "Impresora: " + Nombre_Impresora + " seleccionada", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (mResultCode == Activity.RESULT_OK) {

                    // Depends on impresora having been set by the printer-selection item, since
                    // that flow is what leads to this result.
                    impresora.ListPairedDevices();

                    // Opens the device list with REQUEST_CONNECT_DEVICE, so the picked address
                    // comes back through the first branch of this switch.
                    Intent connectIntent = new Intent(MainActivity.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent,
                            REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(this, "Message", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public void guardarParametros()
    {
        FileOutputStream archivo = null;

        try {
            // MODE_PRIVATE replaces the file's contents. After a save the file holds just the
            // address and a newline, which leerParametros reads back as a single line.
            archivo = openFileOutput(nombre_archivo, Context.MODE_PRIVATE);
            archivo.write(Nombre_Impresora.getBytes());
            archivo.write("\n".getBytes());
            // Shown only after both writes return; if opening or writing throws, the catch below
            // skips the toast.
            Toast.makeText(this, "Impresora: " + Nombre_Impresora + " Guardada", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if (archivo != null)
            {
                try {
                    archivo.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
