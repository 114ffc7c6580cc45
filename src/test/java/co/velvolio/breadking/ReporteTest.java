/*
 * Tests the per-user action report (menu 17) and the reprint screen it opens. venderYVerReporte
 * saves one cash action in the first store that combines a sale, a reposition and a change. That
 * action appears as the third report row, with id 5. The tests check the totals, radio-button
 * state on recycled rows, the reprinted details and ZPL receipt, and that a reposition-only action
 * prints nothing. They also check voiding each part, which must return stock to the transport and
 * show again when the action is reopened.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ReporteTest extends PruebaApp {

    /** Vende al contado, repone y cambia en Tienda Dona Rosa, y abre el reporte (17) del usuario. */
    private ReporteVentaReponerCambiarActivity venderYVerReporte(MainActivity menu) {
        VenderReponerCambiarActivity vender = vender(menu, 0);
        agregarVenta(vender, "Marraqueta", 10);
        agregarReposicion(vender, "Sarnita", 3);
        // "Pan de Batalla" is placed and "Cunape" removed, two units each.
        agregarCambio(vender, "Pan de Batalla", "Cunape", 2);
        guardar(vender, false, true);
        return reporte(menu);
    }

    private ReporteVentaReponerCambiarActivity reporte(MainActivity menu) {
        ReporteVentaReponerCambiarActivity reporte = abrirMenu(menu, 17, ReporteVentaReponerCambiarActivity.class);
        ListView lista = reporte.findViewById(R.id.list_venta);
        // Only the adapter is awaited; callers check the count themselves.
        esperar(() -> lista.getAdapter() != null);
        return reporte;
    }

    private ReimprimirVentaReponeCambiaActivity reimprimir(ReporteVentaReponerCambiarActivity reporte, int posicion) {
        fila(reporte.findViewById(R.id.list_venta), posicion).findViewById(R.id.radiobutton_ver_Id).performClick();
        return abrir(reporte, ReimprimirVentaReponeCambiaActivity.class);
    }

    private int filas(ReimprimirVentaReponeCambiaActivity a, int tabla) {
        // Subtracts the header row.
        return ((TableLayout) a.findViewById(tabla)).getChildCount() - 1;
    }

    @Test
    public void elReporteListaCadaAccionConLosTotalesAlContadoYAlCredito() {
        ReporteVentaReponerCambiarActivity reporte = venderYVerReporte(iniciarSesion("juan", "1234"));
        ListView lista = reporte.findViewById(R.id.list_venta);
        // Three rows: two earlier actions plus the one just saved.
        assertEquals(3, lista.getAdapter().getCount());
        View nueva = fila(lista, 2);
        assertEquals("5", texto(nueva, R.id.radiobutton_ver_Id));
        assertEquals("Tienda Dona Rosa", texto(nueva, R.id.textViewTienda));
        // 10 Marraqueta at 0.5 gives 5.0.
        assertEquals("5.0", texto(nueva, R.id.textViewTotal));
        // The cash total equals the new sale's 5.00, while credit sales add up to 28.00.
        assertEquals("5.00", texto(reporte, R.id.textViewTotalVentaContado));
        assertEquals("28.00", texto(reporte, R.id.textViewTotalVentaCredito));

        // Elegida la fila 0, su vista reciclada para la fila 1 queda marcada al tocarla
        View vista = fila(lista, 0);
        vista.findViewById(R.id.radiobutton_ver_Id).performClick();
        // Passing row 0's view as convertView reuses it for row 1, as scrolling would.
        RadioButton reciclado = lista.getAdapter().getView(1, vista, lista).findViewById(R.id.radiobutton_ver_Id);
        reciclado.performClick();
        assertTrue(reciclado.isChecked());
    }

    @Test
    public void reimprimirMuestraLaVentaLaReposicionYElCambio_eImprimeElRecibo() throws Exception {
        BluetoothDevice impresora = emparejarImpresora();
        leerImpresora(impresora);
        MainActivity menu = conImpresoraElegida();
        // Position 2 is the action just saved.
        ReimprimirVentaReponeCambiaActivity accion = reimprimir(venderYVerReporte(menu), 2);
        // Waits until the change table holds its one row before reading the three detail tables.
        esperar(() -> filas(accion, R.id.Table_Destalle_Cambiar) == 1);
        assertEquals("TIENDA - TIENDA DONA ROSA", texto(accion, R.id.textView_tienda));
        assertEquals("Marraqueta", celda(accion, R.id.Table_Destalle_Venta, 1, 1));
        assertEquals("10", celda(accion, R.id.Table_Destalle_Venta, 1, 2));
        assertEquals("5.0", texto(accion, R.id.textView_total_factura));
        assertEquals(1, filas(accion, R.id.Table_Destalle_Reponer));
        assertEquals("Sarnita", celda(accion, R.id.Table_Destalle_Reponer, 1, 1));
        assertEquals("Pan de Batalla", celda(accion, R.id.Table_Destalle_Cambiar, 1, 1));
        assertEquals("Cunape", celda(accion, R.id.Table_Destalle_Cambiar, 1, 2));

        // A fresh capture is prepared for the reprint's connection.
        ByteArrayOutputStream impreso = leerImpresora(impresora);
        accion.Boton_Imprimir(null);
        esperar(() -> texto(impreso).endsWith("^XZ\r\n"));
        assertTrue(texto(impreso).contains("^FD Nota de Venta No. 5^FS"));

        // Una acción con solo una reposición no imprime una nota de venta vacía
        VenderReponerCambiarActivity vender = vender(menu, 0);
        agregarReposicion(vender, "Sarnita", 3);
        guardar(vender, false, true);
        // The reposition-only action is the fourth row, at position 3.
        ReimprimirVentaReponeCambiaActivity reposicion = reimprimir(reporte(menu), 3);
        esperar(() -> filas(reposicion, R.id.Table_Destalle_Reponer) == 1);
        ByteArrayOutputStream nada = leerImpresora(impresora);
        reposicion.Boton_Imprimir(null);
        // No output is expected, so there is nothing to wait for; a fixed pause gives the app time
        // to write before the empty capture is checked.
        Thread.sleep(300);
        assertEquals("", texto(nada));
    }

    @Test
    public void cadaBotonAnulaSuParte_elTituloLoDice_yElReporteMuestraElNuevoEstado() throws Exception {
        MainActivity menu = iniciarSesion("juan", "1234");
        ReimprimirVentaReponeCambiaActivity accion = reimprimir(venderYVerReporte(menu), 2);
        esperar(() -> filas(accion, R.id.Table_Destalle_Cambiar) == 1);

        // Each part is voided separately, and each confirms through its own title.
        accion.Boton_Anular_Venta(null);
        esperar(() -> texto(accion, R.id.textView_Titulo_Venta).equals("VENTA - ANULADA"));
        assertEquals(View.GONE, accion.findViewById(R.id.btnAnular_Venta).getVisibility());
        accion.Boton_Anular_Reponer(null);
        esperar(() -> texto(accion, R.id.textView_Titulo_Reponer).equals("REPOSICION - ANULADA"));
        accion.Boton_Anular_Cambio(null);
        esperar(() -> texto(accion, R.id.textView_Titulo_Cambiar).equals("CAMBIO - ANULADO"));
        assertEquals(View.GONE, accion.findViewById(R.id.btnAnularCambio).getVisibility());

        // The server stores Estado 2 for the voided sale, reposition and change.
        assertEquals(2, registro("ventas", 5).getInt("Estado"));
        assertEquals(2, registro("reposiciones", 1).getInt("Estado"));
        assertEquals(2, registro("cambios", 1).getInt("Estado"));
        org.json.JSONArray transporte = registro("transportes", 1).getJSONArray("productos");
        // After voiding, the transport's first three products are back at 200, 100 and 50
        // available.
        assertEquals(200, transporte.getJSONObject(0).getInt("Disponible"));
        assertEquals(100, transporte.getJSONObject(1).getInt("Disponible"));
        assertEquals(50, transporte.getJSONObject(2).getInt("Disponible"));

        ReporteVentaReponerCambiarActivity reporte = reporte(menu);
        // The voided sale no longer counts, so the cash total drops from 5.00 to 0.00.
        assertEquals("0.00", texto(reporte, R.id.textViewTotalVentaContado));
        ReimprimirVentaReponeCambiaActivity otraVez = reimprimir(reporte, 2);
        // Reopening the action reads the voided state back from the server for all three parts.
        assertEquals("VENTA - ANULADA", texto(otraVez, R.id.textView_Titulo_Venta));
        assertEquals("REPOSICION - ANULADA", texto(otraVez, R.id.textView_Titulo_Reponer));
        assertEquals("CAMBIO - ANULADO", texto(otraVez, R.id.textView_Titulo_Cambiar));
    }
}
