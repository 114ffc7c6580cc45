/*
 * Exercises the debt collection flow through the real screens. Menu item 21 lists the stores with
 * unpaid sales. Choosing a store opens DeudasActivity, and choosing a sale there opens
 * PagarActivity. Menu item 22 lists payments, and each payment's detail screen can void it. The
 * private helpers open each screen and block until its list reaches the expected count, because
 * data arrives over HTTP and is delivered on the main looper. The tests then assert both the
 * screens and the records kept in the server data.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeudasTest extends PruebaApp {

    /** Cobros - Cobrar (21): las tiendas con deudas. */
    private TiendaActivity tiendasConDeudas(MainActivity menu, int cuantas) {
        // Waiting for an exact count, not just a non-null adapter, makes the helper double as an
        // assertion: after a payment is voided, the same call expects three stores instead of two.
        TiendaActivity tiendas = abrirMenu(menu, 21, TiendaActivity.class);
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == cuantas);
        return tiendas;
    }

    private DeudasActivity deudas(TiendaActivity tiendas, int posicion, int ventas) {
        // Clicking the radio button inside the row the adapter renders is what launches
        // DeudasActivity; ventas is the pending-sale count that screen must reach before it is
        // returned.
        fila(tiendas.findViewById(R.id.list_tienda), posicion).findViewById(R.id.radiobutton_tienda).performClick();
        DeudasActivity deudas = abrir(tiendas, DeudasActivity.class);
        ListView lista = deudas.findViewById(R.id.list_venta);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == ventas);
        return deudas;
    }

    @Test
    public void laListaDeVentasPendientesSeFiltraPorVendedor() {
        TiendaActivity tiendas = tiendasConDeudas(iniciarSesion("juan", "1234"), 2);
        DeudasActivity deudas = deudas(tiendas, 0, 2);
        assertEquals("Tienda: Tienda Dona Rosa", texto(deudas, R.id.textView_tienda));
        Spinner vendedores = deudas.findViewById(R.id.spinner_vendedor);
        assertEquals(3, vendedores.getCount());
        assertEquals("Todos", vendedores.getItemAtPosition(0));

        // elegir idles the main looper after selecting, so the list has already been refiltered
        // when its count is read on the next lines.
        elegir(vendedores, "Luis Rojas");
        ListView lista = deudas.findViewById(R.id.list_venta);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Vendedor: Luis Rojas", texto(fila(lista, 0), R.id.textViewVendedor));
        assertEquals("12.0", texto(fila(lista, 0), R.id.textViewTotal));
        elegir(vendedores, "Todos");
        assertEquals(2, lista.getAdapter().getCount());
    }

    @Test
    public void unaVentaAlCreditoSeCobra_quedaPagadaYSaleDeLaLista() throws Exception {
        MainActivity menu = iniciarSesion("juan", "1234");
        // A credit sale (contado false) for the store at position 0 of the sell list, which later
        // shows up as a third pending sale.
        VenderReponerCambiarActivity vender = vender(menu, 0);
        agregarVenta(vender, "Marraqueta", 10);
        guardar(vender, false, false);

        TiendaActivity tiendas = tiendasConDeudas(menu, 2);
        // The first test expects two pending sales for this store; the new credit sale makes three
        // and appears last, at position 2, with id 5.
        DeudasActivity deudas = deudas(tiendas, 0, 3);
        ListView lista = deudas.findViewById(R.id.list_venta);
        assertEquals("5", texto(fila(lista, 2), R.id.radiobutton_ver_Id));
        fila(lista, 2).findViewById(R.id.radiobutton_ver_Id).performClick();
        PagarActivity pagar = abrir(deudas, PagarActivity.class);
        // Two children are the header row plus the single Marraqueta line.
        esperar(() -> ((TableLayout) pagar.findViewById(R.id.Table_Destalle_Venta)).getChildCount() == 2);
        assertEquals("Marraqueta", celda(pagar, R.id.Table_Destalle_Venta, 1, 1));
        assertEquals("5.0", texto(pagar, R.id.textView_total));
        assertFalse(((CheckBox) pagar.findViewById(R.id.checkbox_Facturado)).isChecked());

        pagar.findViewById(R.id.btnPagar).performClick();
        // Paying is asynchronous; the title switching to PAGADA is the sign that the server
        // answered.
        esperar(() -> texto(pagar, R.id.textView_Titulo_Venta).equals("PAGADA"));
        assertEquals(View.INVISIBLE, pagar.findViewById(R.id.btnPagar).getVisibility());
        // The new payment is expected to get Id 3 and point back to sale 5.
        assertEquals(5, registro("pagos", 3).getInt("Id_Venta"));
        // Reopening the store's debts must reach two again, which proves the paid sale left the
        // pending list.
        deudas(tiendas, 0, 2);
    }

    private DeudasPagadasActivity pagos(MainActivity menu, int vigentes) {
        DeudasPagadasActivity pagos = abrirMenu(menu, 22, DeudasPagadasActivity.class);
        ListView lista = pagos.findViewById(R.id.list_venta);
        // An empty result gives no adapter count to wait for, so when vigentes is 0 the wait is on
        // the empty-message view becoming visible.
        esperar(() -> vigentes == 0 ? pagos.findViewById(R.id.textView_pagos_vacio).getVisibility() == View.VISIBLE
                : lista.getAdapter() != null && lista.getAdapter().getCount() == vigentes);
        return pagos;
    }

    @Test
    public void losPagosSeFiltranPorVigentesAnuladosOTodos() {
        // The default filter shows only valid payments, and one is expected at the start.
        DeudasPagadasActivity pagos = pagos(iniciarSesion("juan", "1234"), 1);
        ListView lista = pagos.findViewById(R.id.list_venta);
        assertEquals("Minimarket El Trigal", texto(fila(lista, 0), R.id.textViewTienda));
        assertEquals("Vigente", texto(fila(lista, 0), R.id.textViewEstado));
        Spinner filtro = pagos.findViewById(R.id.spinner_filtro_estado);
        elegir(filtro, "Anulados");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Almacen San Jose", texto(fila(lista, 0), R.id.textViewTienda));
        assertEquals("Anulado", texto(fila(lista, 0), R.id.textViewEstado));
        elegir(filtro, "Todos");
        assertEquals(2, lista.getAdapter().getCount());
    }

    private DuedaPagadaActivity detalle(DeudasPagadasActivity pagos, int posicion) {
        fila(pagos.findViewById(R.id.list_venta), posicion).findViewById(R.id.radiobutton_Id).performClick();
        return abrir(pagos, DuedaPagadaActivity.class);
    }

    @Test
    public void unPagoVigenteSeAnula_laVentaVuelveAQuedarPendiente_yUnAnuladoNoSeAnulaDosVeces() throws Exception {
        MainActivity menu = iniciarSesion("juan", "1234");
        DuedaPagadaActivity pago = detalle(pagos(menu, 1), 0);
        esperar(() -> ((TableLayout) pago.findViewById(R.id.Table_Destalle_Venta)).getChildCount() == 2);
        assertEquals("Sarnita", celda(pago, R.id.Table_Destalle_Venta, 1, 1));

        pago.findViewById(R.id.btnAnularPago).performClick();
        // Voiding asks for confirmation; pressing the positive button of the latest dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> texto(pago, R.id.textView_Titulo_Venta).equals("PAGO ANULADO"));
        assertEquals(View.GONE, pago.findViewById(R.id.btnAnularPago).getVisibility());
        // The server records the voided payment with Estado 0.
        assertEquals(0, registro("pagos", 1).getInt("Estado"));
        // Voiding reopens that debt, so a third store now appears among stores with debts.
        tiendasConDeudas(menu, 3);

        // With its only valid payment voided, the default filter is empty.
        DeudasPagadasActivity pagos = pagos(menu, 0);
        elegir(pagos.findViewById(R.id.spinner_filtro_estado), "Anulados");
        // Under "Anulados" there are now two payments; position 1 picks one that was already
        // voided.
        DuedaPagadaActivity anulado = detalle(pagos, 1);
        anulado.findViewById(R.id.btnAnularPago).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a toast, and the title must not change to the voided text.
        esperar(() -> "El pago ya está anulado".equals(toast()));
        assertFalse(texto(anulado, R.id.textView_Titulo_Venta).equals("PAGO ANULADO"));
    }
}
