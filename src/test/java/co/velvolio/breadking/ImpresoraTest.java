/*
 * Tests the Bluetooth printer path using Robolectric's Bluetooth shadows. Choosing a printer goes
 * through two activity results on MainActivity: request code 2 to turn Bluetooth on, then 1 to
 * pick a device in DeviceListActivity. The chosen address must survive a new login. The printing
 * tests pair a printer, capture what the app writes to its socket through leerImpresora, and save
 * a sale. They then inspect the ZPL text for receipt content, the amount in words, copy prompts, a
 * broken connection and, for an invoiced sale, a QR graphic decoded back with ZXing.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImpresoraTest extends PruebaApp {

    @Test
    public void conBluetoothApagadoPideEncenderlo_luegoListaLaImpresora_yLaElegidaSeGuardaYSeLeeAlIniciar() {
        // With Bluetooth off, menu item 41 asks to enable it instead of listing devices.
        shadowOf(adaptador()).setEnabled(false);
        MainActivity menu = iniciarSesion("juan", "1234");
        tocarMenu(menu, 41);
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.intent.getAction());
        assertEquals(2, pedido.requestCode);

        // Pairing happens before the OK result is delivered, so the device list that opens next
        // already contains the printer.
        emparejarImpresora();
        shadowOf(menu).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult elegir = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1, elegir.requestCode);
        DeviceListActivity dispositivos = Robolectric.buildActivity(DeviceListActivity.class, elegir.intent).setup().get();
        ListView lista = dispositivos.findViewById(R.id.list_dispositivos);
        // Each list entry is the device name, a newline, then its address.
        assertEquals("Zebra ZQ520\n" + MAC, lista.getAdapter().getItem(0));
        shadowOf(lista).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(dispositivos).getResultCode());
        Intent elegida = shadowOf(dispositivos).getResultIntent();
        assertEquals(MAC, elegida.getStringExtra("DeviceAddress"));

        shadowOf(menu).receiveResult(elegir.intent, Activity.RESULT_OK, elegida);
        assertEquals("Impresora: " + MAC + " seleccionada", toast());
        ShadowToast.reset();
        // The same toast after a fresh login shows the chosen printer is read back at startup.
        iniciarSesion("juan", "1234");
        assertEquals("Impresora: " + MAC + " seleccionada", toast());
    }

    @Test
    public void despuesDeVenderSeImprimeElReciboZpl_yLaSiguienteVentaEmpiezaSinElDescuentoAnterior() throws Exception {
        BluetoothDevice impresora = emparejarImpresora();
        // The capture is set up before saving, because it covers only the app's next connection to
        // the printer.
        ByteArrayOutputStream impreso = leerImpresora(impresora);
        VenderReponerCambiarActivity vender = vender(conImpresoraElegida(), 0);
        agregarVenta(vender, "Marraqueta", 10);
        escribir(vender, R.id.Descuento_Porcentaje, "10");
        guardar(vender, false, true);
        // ZPL labels end with ^XZ; seeing it followed by CRLF means the whole receipt has arrived.
        esperar(() -> texto(impreso).endsWith("^XZ\r\n"));
        String recibo = texto(impreso);
        assertTrue(recibo.startsWith("^XA"));
        assertTrue(recibo.contains("NOTA VENTA"));
        assertTrue(recibo.contains("^FD Nota de Venta No. 5^FS"));
        assertTrue(recibo.contains("^FD Marraqueta^FS"));
        // 10 Marraqueta at 0.5 is 5.00; minus 10% gives 4.50, written as CUATRO 50/100.
        assertTrue(recibo.contains("^FD CUATRO 50/100^FS"));
        assertFalse(recibo.contains("^^"));

        // A fresh capture is prepared for the second sale's connection.
        leerImpresora(impresora);
        // The discount amount is back at 0 after saving.
        assertEquals("0", texto(vender, R.id.Descuento_Monto));
        agregarVenta(vender, "Marraqueta", 2);
        guardar(vender, false, true);
        // Sale 6 is 2 Marraqueta at 0.5, so 1.0, with no discount carried over.
        assertEquals(0.0, registro("ventas", 6).getDouble("Descuento"), 0.001);
        assertEquals(1.0, registro("ventas", 6).getDouble("Total"), 0.001);
    }

    @Test
    public void siSeCortaLaConexionConLaImpresoraAlImprimirSeAvisa() throws Exception {
        // Closing the sink of the next socket before the app connects makes its write fail.
        shadowOf(socketImpresora(emparejarImpresora())).getOutputStreamSink().close();
        VenderReponerCambiarActivity vender = vender(conImpresoraElegida(), 0);
        agregarVenta(vender, "Marraqueta", 10);
        guardar(vender, false, true);
        assertTrue(ShadowToast.showedToast("Error al enviar a la impresora"));
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so only those still showing are counted.
     */
    private static int dialogosAbiertos() {
        int abiertos = 0;
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing()) abiertos++;
        }
        return abiertos;
    }

    /**
     * Idles the looper after the click so any follow-up dialog has opened before the next count.
     */
    private static void responder(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lasCopiasSePreguntanDeUnaEnUna_yConLaCantidadVaciaLaVentaSeGuardaSinImprimir() throws Exception {
        ByteArrayOutputStream impreso = leerImpresora(emparejarImpresora());
        VenderReponerCambiarActivity vender = vender(conImpresoraElegida(), 0);
        // With 3 copies, one prompt is open after the first print; accepting leaves one prompt
        // open for the next copy, and declining closes them all.
        escribir(vender, R.id.cantidad_imprimir, "3");
        agregarVenta(vender, "Marraqueta", 10);
        guardar(vender, false, true);
        esperar(() -> texto(impreso).endsWith("^XZ\r\n"));
        assertEquals(1, dialogosAbiertos());
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, dialogosAbiertos());
        responder(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, dialogosAbiertos());

        // With an empty quantity, the sale is still saved (6 sales in total) and the detail table
        // is back to only its header.
        escribir(vender, R.id.cantidad_imprimir, "");
        agregarVenta(vender, "Marraqueta", 2);
        guardar(vender, false, true);
        assertEquals(6, cantidad("ventas"));
        assertEquals(1, ((TableLayout) vender.findViewById(R.id.Table_Detalle_Venta)).getChildCount());
    }

    @Test
    public void unaVentaFacturadaEnviaPrimeroElQrComoImagenYLuegoLaFacturaQueLoUsa() throws Exception {
        ByteArrayOutputStream impreso = leerImpresora(emparejarImpresora());
        VenderReponerCambiarActivity vender = vender(conImpresoraElegida(), 1);
        agregarVenta(vender, "Sarnita", 3);
        guardar(vender, true, true);
        // The QR graphic is sent first, and the stream ends with the label that recalls IMAGE.GRF.
        esperar(() -> texto(impreso).endsWith("^XGR:IMAGE.GRF^XZ"));
        String enviado = texto(impreso);
        // The header declares 8000 bytes at 32 bytes per row, which is 250 rows of 256 bits; only
        // 250 pixels of each row are used.
        assertTrue(enviado.startsWith("~DGR:IMAGE.GRF,8000,32,"));
        String factura = enviado.substring(enviado.indexOf("^XA"));
        assertTrue(factura.contains("^FD FACTURA No. 101^FS"));
        assertTrue(factura.contains("NIT/CI/CEX: 8899001"));

        // The hex payload runs from the end of the header to the first CRLF.
        String hex = enviado.substring("~DGR:IMAGE.GRF,8000,32,".length(), enviado.indexOf("\r\n"));
        int[] pixeles = new int[250 * 250];
        for (int y = 0; y < 250; y++) {
            for (int x = 0; x < 250; x++) {
                // Pixel (x, y) is bit 7 - x%8 of byte y*32 + x/8, whose two hex digits start at
                // twice that offset. For example, x=9, y=1 gives byte 33, characters 66 to 67, and
                // mask 0x40; a set bit becomes black.
                int octeto = Integer.parseInt(hex.substring((y * 32 + x / 8) * 2, (y * 32 + x / 8) * 2 + 2), 16);
                pixeles[y * 250 + x] = (octeto & (0x80 >> (x % 8))) != 0 ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(250, 250, pixeles)))).getText();
        // The decoded text must equal the QR stored with sale 5.
        assertEquals(registro("ventas", 5).getString("QR"), qr);
    }
}
