/*
 * Shows the paired Bluetooth devices as name-and-address rows and returns the tapped device's
 * address to the caller as the DeviceAddress extra with RESULT_OK; leaving without a tap returns
 * no address.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// Lista los dispositivos Bluetooth emparejados; el elegido vuelve como extra "DeviceAddress"
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Filled in the same order as the displayed names, so a row's position indexes its address.
     */
    private final ArrayList<String> direcciones = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        ArrayList<String> nombres = new ArrayList<String>();
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // A SecurityException leaves both lists holding only what was added before it was thrown.
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                nombres.add(device.getName() + "\n" + device.getAddress());
                direcciones.add(device.getAddress());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        TextView titulo = findViewById(R.id.textView_dispositivos);
        // An empty list, including one left empty by a missing permission, is reported in the
        // title.
        titulo.setText(nombres.isEmpty() ? "No hay dispositivos emparejados" : "Dispositivos emparejados");

        ListView lista = findViewById(R.id.list_dispositivos);
        lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombres));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent resultado = new Intent();
                // The position matches direcciones because both lists were filled together in the
                // same loop.
                resultado.putExtra("DeviceAddress", direcciones.get(position));
                setResult(Activity.RESULT_OK, resultado);
                finish();
            }
        });
    }
}
