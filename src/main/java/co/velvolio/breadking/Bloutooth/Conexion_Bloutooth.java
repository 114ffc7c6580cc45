/*
 * Sends ZPL text to a label printer over a Bluetooth RFCOMM socket for whichever of four screens
 * created it. A screen first calls Scanear_Dispositivos, which gets Bluetooth turned on or opens
 * DeviceListActivity. It then passes the chosen address to SetmDeviceAddress and calls connect.
 * connect opens one socket, kept in mBluetoothSocket, and raises the public Conectado flag. Both
 * print methods go through Enviar, which writes only while that flag is set and closes the
 * connection on a write error. printFactura also turns a QR code into a ~DG graphic stored on the
 * printer before it sends the invoice that prints it.
 */
package co.velvolio.breadking.Bloutooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import co.velvolio.breadking.DeviceListActivity;
import co.velvolio.breadking.MainActivity;
import co.velvolio.breadking.PagarActivity;
import co.velvolio.breadking.ReimprimirVentaReponeCambiaActivity;
import co.velvolio.breadking.VenderReponerCambiarActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Conexión con la impresora Zebra por Bluetooth (RFCOMM, puerto serie) para imprimir en ZPL.
 */
public class Conexion_Bloutooth {

    private static final String TAG = "Conexion_Bloutooth";
    /**
     * The standard Serial Port Profile service UUID, the RFCOMM service through which the printer
     * is reached.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Side of the requested QR matrix in printer dots; with 250, each row packs into 32 bytes.
     */
    private static final int TAMANO_QR = 250;

    private final Activity activity;
    /**
     * Stays empty until SetmDeviceAddress runs, and an empty address fails the check in connect,
     * so connect returns false.
     */
    private String mDeviceAddress = "";
    private BluetoothSocket mBluetoothSocket;
    /**
     * Set only after a socket connects and cleared by Cerrar_Conexion; Enviar refuses to write
     * while it is false.
     */
    public boolean Conectado = false;

    // Solo una de las pantallas llega distinta de null
    public Conexion_Bloutooth(MainActivity main, VenderReponerCambiarActivity vender, PagarActivity pagar,
                              ReimprimirVentaReponeCambiaActivity reimprimir) {
        // The first non-null screen wins, so the argument order decides which screen shows the
        // toasts and receives the activity results.
        if (main != null) {
            activity = main;
        } else if (vender != null) {
            activity = vender;
        } else if (pagar != null) {
            activity = pagar;
        } else {
            activity = reimprimir;
        }
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    // Pide encender el Bluetooth, o abre la lista de dispositivos emparejados para elegir la impresora
    public void Scanear_Dispositivos() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            Toast.makeText(activity, "El dispositivo no tiene Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!adapter.isEnabled()) {
            // When Bluetooth is off this only asks to turn it on and does not open the device
            // list, so the screen must call this again once Bluetooth is enabled.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            ListPairedDevices();
            // The chosen address comes back to the host screen under REQUEST_CONNECT_DEVICE, in
            // the DeviceAddress extra set by DeviceListActivity.
            activity.startActivityForResult(new Intent(activity, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
        }
    }

    public void ListPairedDevices() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) return;
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Only logs the paired devices; nothing is returned or stored.
                Log.v(TAG, "PairedDevices: " + device.getName() + " " + device.getAddress());
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Sin permiso de Bluetooth", e);
        }
    }

    public void SetmDeviceAddress(String mac) {
        // Null becomes empty, which connect later rejects as an invalid address.
        mDeviceAddress = mac == null ? "" : mac;
    }

    // Abre el socket con la impresora elegida; false si no hay impresora o no responde
    public boolean connect() {
        // Drops any earlier socket and clears Conectado first, so a failed attempt below returns
        // false instead of a stale true.
        Cerrar_Conexion();
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mDeviceAddress)) {
            return false;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mDeviceAddress);
            mBluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Discovery is cancelled because a running scan slows down a new connection.
            adapter.cancelDiscovery();
            // Blocks until the link is up or throws.
            mBluetoothSocket.connect();
            Conectado = true;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "No se pudo conectar a " + mDeviceAddress, e);
            // Closes the half-opened socket; Conectado stays false and is returned as false.
            Cerrar_Conexion();
        }
        return Conectado;
    }

    public void Imprimir_Nota_Venta(String zpl) {
        Enviar(zpl);
    }

    // Guarda el QR en la impresora como R:IMAGE.GRF (lo usa ^XGR:IMAGE.GRF de la factura) y luego imprime
    public void printFactura(String zpl, String qr) {
        try {
            // Imagen_QR is evaluated before either send, so an encoding failure sends nothing; the
            // QR must reach the printer before the label that recalls it.
            Enviar(Imagen_QR(qr));
            Enviar(zpl);
        } catch (WriterException | IllegalArgumentException e) {
            // Sin el QR de esta factura no se imprime: la impresora podría tener guardado el de otra
            Log.e(TAG, "No se pudo generar el QR", e);
            Toast.makeText(activity, "No se pudo generar el QR, la factura no se imprimió", Toast.LENGTH_LONG).show();
        }
    }

    // ~DG: imagen monocroma en hexadecimal, un bit por punto (1 = negro)
    private String Imagen_QR(String qr) throws WriterException {
        BitMatrix matriz = new QRCodeWriter().encode(qr == null ? "" : qr, BarcodeFormat.QR_CODE, TAMANO_QR, TAMANO_QR);
        // Rounds the width up to whole bytes: a width of 250 gives (250 + 7) / 8 = 32 bytes, and
        // the last byte holds pixels 248 and 249 plus six zero padding bits.
        int bytesPorFila = (matriz.getWidth() + 7) / 8;
        StringBuilder hex = new StringBuilder();
        for (int y = 0; y < matriz.getHeight(); y++) {
            for (int b = 0; b < bytesPorFila; b++) {
                int valor = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < matriz.getWidth() && matriz.get(x, y)) {
                        // The leftmost pixel of each group of eight goes into the high bit: black
                        // pixels at bit 0 and bit 7 give 0x80 | 0x01 = 0x81, written as "81".
                        valor |= 0x80 >> bit;
                    }
                }
                hex.append(String.format("%02X", valor));
            }
        }
        // The parameters are the total byte count, then bytes per row: a 250 by 250 matrix gives
        // 32 * 250 = 8000 and 32, followed by 16000 hex digits.
        return "~DGR:IMAGE.GRF," + (bytesPorFila * matriz.getHeight()) + "," + bytesPorFila + "," + hex + "\r\n";
    }

    private void Enviar(String texto) {
        if (!Conectado) {
            Log.e(TAG, "Impresora no conectada");
            return;
        }
        try {
            OutputStream salida = mBluetoothSocket.getOutputStream();
            // The ZPL text goes out as UTF-8 bytes and is flushed so the printer receives it at
            // once.
            salida.write(texto.getBytes(StandardCharsets.UTF_8));
            salida.flush();
        } catch (IOException e) {
            // Se cortó la conexión: no se imprimió, y lo que sigue (la factura tras su QR) no se envía
            Log.e(TAG, "Error al enviar a la impresora", e);
            Cerrar_Conexion();
            Toast.makeText(activity, "Error al enviar a la impresora", Toast.LENGTH_LONG).show();
        }
    }

    public void Cerrar_Conexion() {
        // Cleared before closing, so later sends stop even if close throws.
        Conectado = false;
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Error al cerrar la conexión", e);
            }
            // Set to null so that a repeated call skips the close and connect starts from a new
            // socket.
            mBluetoothSocket = null;
        }
    }
}
