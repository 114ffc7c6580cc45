/*
 * Robolectric tests of the purchase screens. They cover creating a purchase, with line arithmetic,
 * line removal and validation, and editing a purchase that has not been delivered. They also cover
 * delivering and voiding from the detail screen, and filtering the list by state. Purchases are
 * seeded by writing straight into the test server's compras array. Results are checked both on
 * screen and in the records the server stores.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ComprasTest extends PruebaApp {

    /** Una compra de Juan: Harina por kg, como la guarda el servidor. */
    private void compra(int id, int estado, int recepcion, double cantidad, double costo) throws Exception {
        // Seeds a purchase with one line for insumo 1 in unit 1; estado and recepcion fill Estado
        // and Estado_Recepcion, and the total is cantidad times costo, so 10 by 4.5 gives 45.
        JSONObject linea = new JSONObject().put("Id_Insumo", 1).put("Id_Unidad_Medida", 1).put("Fecha_Vencimiento", "2027-02-01")
                .put("Cantidad_Presentacion", cantidad).put("Costo_Presentacion", costo);
        // The id is appended as the last digit of the date's day, so ids from 1 to 9 give distinct
        // days.
        servidor.datos.getJSONArray("compras").put(new JSONObject().put("Id", id).put("Id_Usuario", 1).put("Id_Transporte", 1)
                .put("Fecha", "2026-12-0" + id).put("Id_Proveedor", 1).put("Estado", estado).put("Estado_Recepcion", recepcion)
                .put("detalles", new JSONArray().put(linea)));
    }

    private ComprasCrearActivity formulario(ComprasCrearActivity crear) {
        Spinner proveedores = crear.findViewById(R.id.spinner_proveedor);
        Spinner insumos = crear.findViewById(R.id.spinner_insumo);
        // Both spinners load from the server, so the test waits for two entries in each before
        // choosing from them.
        esperar(() -> proveedores.getCount() == 2 && insumos.getCount() == 2);
        return crear;
    }

    private void linea(ComprasCrearActivity crear, String insumo, String unidad, String vence, String cantidad) {
        elegir(crear.findViewById(R.id.spinner_insumo), insumo);
        elegir(crear.findViewById(R.id.spinner_unidad_insumo), unidad);
        escribir(crear, R.id.editText_fecha_vencimiento, vence);
        escribir(crear, R.id.editText_cantidad_insumo, cantidad);
    }

    private int lineas(ComprasCrearActivity crear) {
        // Each added line is one child of the details container, so the child count is the number
        // of lines.
        return ((LinearLayout) crear.findViewById(R.id.contenedor_detalles)).getChildCount();
    }

    private ComprasListarActivity lista(MainActivity menu, int compras) {
        // Opens menu entry 61 and waits until the list holds exactly the expected number of
        // purchases.
        ComprasListarActivity listar = abrirMenu(menu, 61, ComprasListarActivity.class);
        ListView lista = listar.findViewById(R.id.list_compras);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == compras);
        return listar;
    }

    private ComprasDetalleActivity detalle(ComprasListarActivity listar, int posicion) {
        ((ListView) listar.findViewById(R.id.list_compras)).performItemClick(null, posicion, 0);
        ComprasDetalleActivity detalle = abrir(listar, ComprasDetalleActivity.class);
        // The detail fills in asynchronously, and a non-empty provider name marks the end of
        // loading.
        esperar(() -> !texto(detalle, R.id.textView_detalle_proveedor).isEmpty());
        return detalle;
    }

    @Test
    public void unaCompraNuevaCalculaCostoYSubtotal_quitaYOmiteLineas_ySeRegistraConSuTotal() throws Exception {
        MainActivity menu = iniciarSesion("juan", "1234");
        ComprasCrearActivity crear = formulario(abrirMenu(menu, 62, ComprasCrearActivity.class));
        elegir(crear.findViewById(R.id.spinner_proveedor), "Distribuidora El Sol");

        // A quantity of 2 at a cost of 180 gives a subtotal of 2 * 180 = 360.00.
        linea(crear, "Harina", "Bolsa 50 kg", "2027-03-01", "2");
        escribir(crear, R.id.editText_costo_insumo, "180");
        assertEquals("360.00", texto(crear, R.id.editText_subtotal_insumo));
        crear.findViewById(R.id.btnAgregarInsumo).performClick();
        linea(crear, "Levadura", "Paquete 500 g", "2027-01-15", "3");
        // Typing the subtotal instead derives the unit cost: 45 / 3 = 15.000, shown with three
        // decimals.
        escribir(crear, R.id.editText_subtotal_insumo, "45");
        assertEquals("15.000", texto(crear, R.id.editText_costo_insumo));
        crear.findViewById(R.id.btnAgregarInsumo).performClick();
        // The two lines add up to 360 + 45 = 405.
        assertEquals("Total: Bs 405.00", texto(crear, R.id.textView_total_compra));

        ((LinearLayout) crear.findViewById(R.id.contenedor_detalles)).getChildAt(1).findViewById(R.id.btn_quitar_detalle).performClick();
        // The second line (index 1) has just been removed, and this new line lacks an expiry date,
        // so adding it is refused with a toast.
        linea(crear, "Levadura", "g", "", "100");
        escribir(crear, R.id.editText_costo_insumo, "0.1");
        crear.findViewById(R.id.btnAgregarInsumo).performClick();
        assertEquals("Selecciona la fecha de vencimiento", toast());
        // The refused line is not added, which leaves only the first line and a total of 360.
        assertEquals(1, lineas(crear));
        assertEquals("Total: Bs 360.00", texto(crear, R.id.textView_total_compra));

        crear.findViewById(R.id.btnRegistrarCompra).performClick();
        esperar(() -> "Compra registrada correctamente".equals(toast()));
        // Registering a purchase clears the form's lines.
        assertEquals(0, lineas(crear));
        JSONObject compra = registro("compras", 1);
        // The stored record carries the chosen provider (id 2), state 1, and the line's unit (id
        // 2) and quantity of 2.
        assertEquals(2, compra.getInt("Id_Proveedor"));
        assertEquals(1, compra.getInt("Estado"));
        JSONObject detalle = compra.getJSONArray("detalles").getJSONObject(0);
        assertEquals(2, detalle.getInt("Id_Unidad_Medida"));
        assertEquals(2, detalle.getDouble("Cantidad_Presentacion"), 0.001);

        ListView lista = lista(menu, 1).findViewById(R.id.list_compras);
        assertEquals("Distribuidora El Sol", texto(fila(lista, 0), R.id.textView_compra_proveedor));
        // The new purchase appears in the list with its 360 total.
        assertEquals("Bs 360.00", texto(fila(lista, 0), R.id.textView_compra_total));
    }

    @Test
    public void unaCompraSinEntregarSeEdita_yElDetalleMuestraLosCambios() throws Exception {
        // An undelivered purchase in state 1 of 10 units at 4.5, for a total of 45.
        compra(1, 1, 0, 10, 4.5);
        MainActivity menu = iniciarSesion("juan", "1234");
        ComprasDetalleActivity detalle = detalle(lista(menu, 1), 0);
        assertEquals("Bs 45.00", texto(detalle, R.id.textView_detalle_total));
        detalle.findViewById(R.id.btnEditarCompra).performClick();
        ComprasCrearActivity editar = formulario(abrir(detalle, ComprasCrearActivity.class));
        // Editing loads the existing line into the form before the test adds another one.
        esperar(() -> lineas(editar) == 1);
        assertEquals("EDITAR COMPRA", texto(editar, R.id.textView_compras_crear_titulo));

        linea(editar, "Levadura", "Paquete 500 g", "2027-01-15", "1");
        escribir(editar, R.id.editText_costo_insumo, "25");
        // A second line of 1 at 25 brings the purchase to 45 + 25 = 70.
        editar.findViewById(R.id.btnAgregarInsumo).performClick();
        editar.findViewById(R.id.btnRegistrarCompra).performClick();
        esperar(() -> "Compra modificada correctamente".equals(toast()));
        // Saving an edit closes the form.
        assertTrue(editar.isFinishing());
        // The stored date keeps its seeded value; editing does not overwrite it.
        assertEquals("2026-12-01", registro("compras", 1).getString("Fecha"));

        ComprasDetalleActivity actualizado = detalle(lista(menu, 1), 0);
        assertEquals("Bs 70.00", texto(actualizado, R.id.textView_detalle_total));
        assertEquals(2, ((LinearLayout) actualizado.findViewById(R.id.contenedor_detalles_ver)).getChildCount());
    }

    /**
     * Taps an action button, accepts the confirmation dialog and waits for the given toast.
     */
    private void confirmar(ComprasDetalleActivity detalle, int boton, String mensaje) {
        detalle.findViewById(boton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> mensaje.equals(toast()));
    }

    @Test
    public void unaCompraEntregadaYaNoSeEditaNiSeAnula_yOtraSeAnula() throws Exception {
        compra(1, 1, 0, 10, 4.5);
        compra(2, 0, 0, 2, 5);
        MainActivity menu = iniciarSesion("juan", "1234");
        ComprasDetalleActivity entregar = detalle(lista(menu, 2), 0);
        confirmar(entregar, R.id.btnEntregarCompra, "Compra entregada correctamente");
        // After delivery the state label changes, and the edit, void and deliver buttons are all
        // hidden.
        esperar(() -> texto(entregar, R.id.textView_detalle_estado).equals("Pendiente · Sin recepcionar"));
        assertEquals(View.GONE, entregar.findViewById(R.id.btnEditarCompra).getVisibility());
        assertEquals(View.GONE, entregar.findViewById(R.id.btnAnularCompra).getVisibility());
        assertEquals(View.GONE, entregar.findViewById(R.id.btnEntregarCompra).getVisibility());

        ComprasDetalleActivity anular = detalle(lista(menu, 2), 1);
        // The row at position 1 is voided, and the server then stores it with Estado 2.
        confirmar(anular, R.id.btnAnularCompra, "Compra anulada correctamente");
        esperar(() -> texto(anular, R.id.textView_detalle_estado).equals("Anulada · Sin entregar"));
        assertEquals(View.GONE, anular.findViewById(R.id.btnEntregarCompra).getVisibility());
        assertEquals(2, registro("compras", 2).getInt("Estado"));
    }

    @Test
    public void elFiltroDeEstadoAcortaLaListaYSuTotal() throws Exception {
        compra(1, 1, 0, 10, 4.5);
        // Line totals are 10 * 4.5 = 45, 20 * 5 = 100 and 6 * 5 = 30, so the unfiltered total is
        // 175.
        compra(2, 0, 1, 20, 5);
        compra(3, 2, 0, 6, 5);
        ComprasListarActivity listar = lista(iniciarSesion("juan", "1234"), 3);
        ListView lista = listar.findViewById(R.id.list_compras);
        assertEquals("Total: Bs 175.00", texto(listar, R.id.textView_compras_total));
        assertEquals("Cancelado · Sin recepcionar", texto(fila(lista, 1), R.id.textView_compra_estado));

        Spinner filtro = listar.findViewById(R.id.spinner_filtro_estado);
        // The filter narrows both the rows and the total: Pendiente leaves only the 45 purchase,
        // and Anulada leaves only the 30 one.
        elegir(filtro, "Pendiente");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Total: Bs 45.00", texto(listar, R.id.textView_compras_total));
        elegir(filtro, "Anulada");
        assertEquals("Anulada · Sin entregar", texto(fila(lista, 0), R.id.textView_compra_estado));
        assertEquals("Total: Bs 30.00", texto(listar, R.id.textView_compras_total));
    }
}
