/*
 * Robolectric tests of the cash count and pending income screens, run against the test server's
 * data. They check the figures shown, the colour of the saldo and the empty case for a user with
 * no open transport. They also check that accepting a pending income raises the count.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CajaTest extends PruebaApp {

    /**
     * Opens menu entry 18 and waits until loading ends: either the figures are shown or the empty
     * message no longer shows the loading text.
     */
    private ArqueoCajaActivity arqueo(MainActivity menu) {
        ArqueoCajaActivity arqueo = abrirMenu(menu, 18, ArqueoCajaActivity.class);
        esperar(() -> arqueo.findViewById(R.id.layout_arqueo_contenido).getVisibility() == View.VISIBLE
                || !texto(arqueo, R.id.textView_arqueo_vacio).equals(arqueo.getString(R.string.cargando)));
        return arqueo;
    }

    private int colorSaldo(ArqueoCajaActivity arqueo) {
        return ((TextView) arqueo.findViewById(R.id.textView_arqueo_saldo)).getCurrentTextColor();
    }

    @Test
    public void elArqueoMuestraLasCifrasDelTransporte_ElSaldoNegativoEnRojo_ySinTransporteLoDice() throws Exception {
        // With the seeded data, 20 collected plus 0 in sales gives 20 in income and a saldo of 20,
        // shown in green.
        MainActivity menu = iniciarSesion("juan", "1234");
        ArqueoCajaActivity arqueo = arqueo(menu);
        assertEquals(View.VISIBLE, arqueo.findViewById(R.id.layout_arqueo_contenido).getVisibility());
        assertEquals("Transporte del 2026-12-10", texto(arqueo, R.id.textView_arqueo_fecha));
        assertEquals("Bs 20.00", texto(arqueo, R.id.textView_arqueo_cobros));
        assertEquals("Bs 0.00", texto(arqueo, R.id.textView_arqueo_ventas));
        assertEquals("Bs 20.00", texto(arqueo, R.id.textView_arqueo_total_ingresos));
        assertEquals("Bs 20.00", texto(arqueo, R.id.textView_arqueo_saldo));
        assertEquals(arqueo.getColor(R.color.verde_ingreso), colorSaldo(arqueo));

        // An expense of 50 on the same transport is written straight into the server data, and the
        // screen is reopened so it fetches again.
        servidor.datos.getJSONArray("gastos").put(new JSONObject().put("Id", 1).put("Id_Usuario", 1).put("Id_Transporte", 1)
                .put("Id_Tipo_Gasto", 1).put("Fecha", "2026-12-10").put("Total", 50.0).put("Descripcion", "Diesel"));
        arqueo = arqueo(menu);
        assertEquals("Bs 50.00", texto(arqueo, R.id.textView_arqueo_gastos));
        assertEquals("Bs 50.00", texto(arqueo, R.id.textView_arqueo_total_egresos));
        // 20 in income minus 50 in expenses gives -30, and a negative saldo turns red.
        assertEquals("Bs -30.00", texto(arqueo, R.id.textView_arqueo_saldo));
        assertEquals(arqueo.getColor(R.color.rojo_egreso), colorSaldo(arqueo));

        // The second user has no open transport, so only the empty message appears and the figures
        // stay hidden.
        ArqueoCajaActivity sinTransporte = arqueo(iniciarSesion("luis", "luis1"));
        assertEquals("No tienes un transporte abierto.", texto(sinTransporte, R.id.textView_arqueo_vacio));
        assertEquals(View.GONE, sinTransporte.findViewById(R.id.layout_arqueo_contenido).getVisibility());
    }

    @Test
    public void aceptarUnIngresoPideConfirmar_loSacaDeLaLista_yElArqueoCreceEnSuMonto() {
        MainActivity menu = iniciarSesion("juan", "1234");
        IngresosPendientesActivity ingresos = abrirMenu(menu, 19, IngresosPendientesActivity.class);
        ListView lista = ingresos.findViewById(R.id.list_ingresos);
        // Waits for the two pending incomes to load.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        assertEquals("Efectivo", texto(fila(lista, 0), R.id.textViewIngresoMetodo));
        assertEquals("Bs 150.00", texto(fila(lista, 0), R.id.textViewIngresoMonto));

        // Tapping the row asks for confirmation before anything is sent.
        lista.performItemClick(null, 0, 0);
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Aceptas este ingreso de Bs 150.00 por Efectivo?", org.robolectric.Shadows.shadowOf(confirmar).getMessage().toString());
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The accepted income leaves the list, so the transfer becomes the only row.
        esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals("Ingreso aceptado correctamente", toast());
        assertEquals("Transferencia", texto(fila(lista, 0), R.id.textViewIngresoMetodo));

        ArqueoCajaActivity arqueo = arqueo(menu);
        // The accepted 150 shows as extra income and raises the saldo from 20 to 20 + 150 = 170.
        assertEquals("Bs 150.00", texto(arqueo, R.id.textView_arqueo_ingresos_extra));
        assertEquals("Bs 170.00", texto(arqueo, R.id.textView_arqueo_saldo));
    }
}
