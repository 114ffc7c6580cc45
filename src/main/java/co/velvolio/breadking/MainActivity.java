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
    private Conexion_Bloutooth impresora = null;
    private String Nombre_Impresora="";
    private String nombre_archivo="parametros2.txt";

    private static final int REQUEST_CONNECT_DEVICE=1;
    private static final int REQUEST_ENABLE_BT=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        String jsonUsuario = extras.getString("resultado");
        usuario = new Usuario (jsonUsuario);
        System.out.println ("Id_Usuario=" + usuario.getId());

        expandableListView = findViewById(R.id.expandableListView);
        final ArrayList<Group> groupArrayList = getData();
        expandListAdapter = new ExpandListAdapter(this, groupArrayList);
        expandableListView.setAdapter(expandListAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int item;
                item = groupArrayList.get(groupPosition).items.get(childPosition);
                openActivity(item);
                return true;
            }
        });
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
            e.printStackTrace();
        }
        finally {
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


    public void openActivity(int group){
        Intent pasarIntent = null;
        switch (group){
            case 11:
                pasarIntent = new Intent(this, TiendaActivity.class);
                startActivityForResult(pasarIntent,1);
                break;
            case 12:
                pasarIntent = new Intent(this, TiendaActivity.class);
                pasarIntent.putExtra("Accion", 12 );
                pasarIntent.putExtra("Nombre_Impresora", Nombre_Impresora);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case 17:
                pasarIntent = new Intent(this, ReporteVentaReponerCambiarActivity.class);
                pasarIntent.putExtra("Accion", 17 );
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Impresora", Nombre_Impresora);
                startActivityForResult(pasarIntent,1);
                break;
            case 18:
                pasarIntent = new Intent(this, ArqueoCajaActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case 19:
                pasarIntent = new Intent(this, IngresosPendientesActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case 21:
                pasarIntent = new Intent(this, TiendaActivity.class);
                pasarIntent.putExtra("Accion", 21);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case 22:
                pasarIntent = new Intent(this, DeudasPagadasActivity.class);
                pasarIntent.putExtra("Accion", 22 );
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case 31: pasarIntent = new Intent(this, PerfilUsuarioActivity.class);
                pasarIntent.putExtra("usuario", usuario);
                startActivity(pasarIntent);
                break;
            case 32:
                pasarIntent = new Intent(this, ResetActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                startActivityForResult(pasarIntent,1);
                break;
            case 41:
                impresora = new Conexion_Bloutooth(this, null, null, null);
                impresora.Scanear_Dispositivos();
                break;
            case 42:
                if (impresora == null)
                {
                    Toast.makeText(this, "Debe primero Conectar la Impresora", Toast.LENGTH_SHORT).show();
                }
                break;
            case 51:
                pasarIntent = new Intent(this, GastosListarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case 52:
                pasarIntent = new Intent(this, GastosRegistrarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case 61:
                pasarIntent = new Intent(this, ComprasListarActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;
            case 62:
                pasarIntent = new Intent(this, ComprasCrearActivity.class);
                pasarIntent.putExtra("Id_Usuario", usuario.getId());
                pasarIntent.putExtra("Nombre_Usuario", usuario.getNombre());
                startActivityForResult(pasarIntent,1);
                break;

        }
    }

    public Context getContext(){
        return this;
    }

    private ArrayList<Group> getData(){

        Group group_tienda = new Group(1); //Tienda
        group_tienda.items.add(12);// Vender
        group_tienda.items.add(17);// Caja(reporte Vender, Reponer, Cambio)
        group_tienda.items.add(18);// Hacer Arqueo
        group_tienda.items.add(19);// Ingresos Pendientes

        Group group_cobros = new Group(2); //Cobros
        group_cobros.items.add(21);// Cobrar
        group_cobros.items.add(22);// Deudas Pagadas

        Group group_usuario = new Group(3); //Usuario
        group_usuario.items.add(31);// Mi Perfil

        Group group_conf= new Group(4); //Configuraciones
        group_conf.items.add(41); // Impresora

        Group group_gastos = new Group(5); //Gastos
        group_gastos.items.add(51);// Listar Gastos
        group_gastos.items.add(52);// Nuevo Gasto

        Group group_compras = new Group(6); //Compras
        group_compras.items.add(61);// Listar Compras
        group_compras.items.add(62);// Nueva Compra

        ArrayList<Group> groups = new ArrayList<>();
        groups.add(group_tienda);
        groups.add(group_cobros);
        groups.add(group_gastos);
        groups.add(group_compras);
        groups.add(group_usuario);
        groups.add(group_conf);

        return groups;

    }

    public void onActivityResult(int mRequestCode, int mResultCode,Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        switch (mRequestCode) {
            case REQUEST_CONNECT_DEVICE:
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

                    impresora.ListPairedDevices();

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
            archivo = openFileOutput(nombre_archivo, Context.MODE_PRIVATE);
            archivo.write(Nombre_Impresora.getBytes());
            archivo.write("\n".getBytes());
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
