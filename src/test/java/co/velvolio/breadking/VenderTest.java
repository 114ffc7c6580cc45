/*
 * Exercises the sell, replace and exchange screen against the server data: saving sales with or
 * without an invoice, saving replacements and exchanges, checking quantities against what the
 * transport carries, and the discount arithmetic. vender opens the screen for a store by its list
 * position, the agregar helpers add lines, guardar saves, and registro, cantidad and disponible
 * then read what the server stored. The assertions rely on transport 1 starting with 200
 * Marraqueta (product 1), 100 Pan de Batalla (product 2) and 50 Sarnita (product 3), and on the
 * existing sales running up to Id 4.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TableLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VenderTest extends PruebaApp {

    /**
     * Returns the Disponible count of a product in the transport's productos list, or -1 when the
     * transport does not carry that product.
     */
    private int disponible(int transporte, int producto) throws Exception {
        JSONObject t = registro("transportes", transporte);
        for (int i = 0; i < t.getJSONArray("productos").length(); i++) {
            JSONObject item = t.getJSONArray("productos").getJSONObject(i);
            if (item.getInt("Id_Producto") == producto) return item.getInt("Disponible");
        }
        return -1;
    }

    private int filas(VenderReponerCambiarActivity vender, int tabla) {
        // Counts only the added lines: the minus one leaves out the table's first child, so row 1
        // in celda is the first added line.
        return ((TableLayout) vender.findViewById(tabla)).getChildCount() - 1;
    }

    @Test
    public void unaVentaFacturadaSeGuardaEnElServidor_yMuestraElLinkDelQr() throws Exception {
        VenderReponerCambiarActivity vender = vender(iniciarSesion("juan", "1234"), 0);
        // The store at position 0 is Tienda Dona Rosa, shown in capitals.
        assertEquals("TIENDA -  TIENDA DONA ROSA", texto(vender, R.id.textView_tienda));
        Spinner productos = vender.findViewById(R.id.sp_producto_vender);
        // Each spinner item shows the quantity still available and the name, so every add or
        // removal changes these texts.
        assertEquals("200-Marraqueta", productos.getItemAtPosition(0).toString());
        agregarVenta(vender, "Marraqueta", 10);
        // 10 Marraqueta giving a total of 5 means a unit price of 0.5.
        assertEquals("5", texto(vender, R.id.textView_total_factura));

        // Saving without ticking the two checks is refused on the screen, and the sale count stays
        // at the seeded 4.
        vender.findViewById(R.id.btnGuardar).performClick();
        assertEquals("Debe Tickear y Destickear los Check de Facturado y Al Contado", toast());
        assertEquals(4, cantidad("ventas"));

        // The new sale takes Id 5. Numero_Factura 101, one past the server's last invoice, shows
        // it was sent as invoiced, and Estado 1 is stored with it.
        guardar(vender, true, true);
        JSONObject venta = registro("ventas", 5);
        assertEquals(5.0, venta.getDouble("Total"), 0.001);
        assertEquals(1, venta.getInt("Estado"));
        assertEquals(101, venta.getInt("Numero_Factura"));
        assertEquals("Marraqueta", venta.getJSONArray("detalles").getJSONObject(0).getString("Producto"));
        // 200 minus the 10 sold leaves 190 on transport 1.
        assertEquals(190, disponible(1, 1));
        // The dialog shows the QR link exactly as the server stored it on the sale.
        String mensaje = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("QR: " + venta.getString("QR"), mensaje);
        assertTrue(mensaje.startsWith("QR: https://siat.impuestos.gob.bo/consulta/QR?nit=316816027&cuf="));
    }

    @Test
    public void reposicionYCambioSeGuardan_yNoSeVuelvenAEnviarEnElSiguienteGuardado() throws Exception {
        VenderReponerCambiarActivity vender = vender(iniciarSesion("juan", "1234"), 1);
        // One replacement line and one exchange line; the exchange places Pan de Batalla and takes
        // back Marraqueta.
        agregarReposicion(vender, "Sarnita", 3);
        agregarCambio(vender, "Pan de Batalla", "Marraqueta", 2);
        assertEquals(1, filas(vender, R.id.Table_Detalle_Reponer));
        assertEquals(1, filas(vender, R.id.Table_Detalle_Cambiar));

        guardar(vender, false, true);
        assertEquals(1, cantidad("reposiciones"));
        assertEquals(1, cantidad("cambios"));
        JSONObject cambio = registro("cambios", 1).getJSONArray("detalles").getJSONObject(0);
        assertEquals("Pan de Batalla", cambio.getString("Producto_Colocar"));
        assertEquals("Marraqueta", cambio.getString("Producto_Retirar"));
        // Only what is placed leaves the transport: 50 - 3 Sarnita = 47 and 100 - 2 Pan de Batalla
        // = 98. The Marraqueta taken back is not added to the transport.
        assertEquals(47, disponible(1, 3));
        assertEquals(98, disponible(1, 2));
        // A saved replacement is cleared from its table.
        assertEquals(0, filas(vender, R.id.Table_Detalle_Reponer));

        agregarVenta(vender, "Marraqueta", 4);
        // The second save sends only the sale. The sale count grows to 5, replacements and
        // exchanges stay at 1, and action 6 carries Id_Reponer 0.
        guardar(vender, false, false);
        assertEquals(5, cantidad("ventas"));
        assertEquals(1, cantidad("reposiciones"));
        assertEquals(1, cantidad("cambios"));
        assertEquals(0, registro("acciones", 6).getInt("Id_Reponer"));
        // Sin impresora la venta guardada tampoco queda en la tabla, y la siguiente se guarda
        assertEquals(0, filas(vender, R.id.Table_Detalle_Venta));
        // A third save with a new sale line still goes through and raises the count to 6.
        agregarVenta(vender, "Marraqueta", 2);
        guardar(vender, false, true);
        assertEquals(6, cantidad("ventas"));
    }

    @Test
    public void lasCantidadesSeControlanContraLoDisponible_yUnaLineaSePuedeQuitar() {
        VenderReponerCambiarActivity vender = vender(iniciarSesion("juan", "1234"), 0);
        Spinner productos = vender.findViewById(R.id.sp_producto_vender);
        elegir(productos, "-Sarnita");
        // Adding with no quantity typed is refused.
        vender.findViewById(R.id.btnAdicionar).performClick();
        assertEquals("Ingrese una cantidad", toast());

        agregarVenta(vender, "Sarnita", 60);
        // 60 is refused against the 50 carried, and no row is added.
        assertEquals("No hay disponible 60 para vender, solo hay disponible 50 del producto :Sarnita", toast());
        assertEquals(0, filas(vender, R.id.Table_Detalle_Venta));

        agregarVenta(vender, "Sarnita", 30);
        // Adding 30 lowers the spinner text from 50 to 20 before anything is saved, so later adds
        // are checked against what is left on the screen.
        assertEquals("20-Sarnita", productos.getItemAtPosition(2).toString());
        // The toast record is cleared, so the next check sees only the message from the following
        // add.
        ShadowToast.reset();
        agregarVenta(vender, "Sarnita", 25);
        // A second add of 25 is checked as 30 + 25 = 55 against the 50 carried and is refused, and
        // the row keeps 30.
        assertTrue(toast().startsWith("No hay disponible 55(Cantidad adicionada: 30"));
        assertEquals("30", celda(vender, R.id.Table_Detalle_Venta, 1, 2));

        // A replacement of 21 is checked against the 20 left after the sale line, and the refusal
        // uses the same message wording as for a sale.
        agregarReposicion(vender, "Sarnita", 21);
        assertEquals("No hay disponible 21 para vender, solo hay disponible 20 del producto :Sarnita", toast());
        assertEquals(0, filas(vender, R.id.Table_Detalle_Reponer));

        elegir(productos, "-Sarnita");
        // Quitar on the selected product removes its sale line, returns the 30 to the spinner text
        // and brings the total to zero. The replace drops a trailing .0, so both 0 and 0.0 pass.
        vender.findViewById(R.id.btnQuitar).performClick();
        assertEquals(0, filas(vender, R.id.Table_Detalle_Venta));
        assertEquals("50-Sarnita", productos.getItemAtPosition(2).toString());
        assertEquals("0", texto(vender, R.id.textView_total_factura).replace(".0", ""));
    }

    @Test
    public void losDescuentosPorProductoYSobreElTotalDanElSubtotalYElTotal() throws Exception {
        VenderReponerCambiarActivity vender = vender(iniciarSesion("juan", "1234"), 0);
        agregarVenta(vender, "Marraqueta", 10);
        elegir(vender.findViewById(R.id.sp_producto_vender), "-Pan de Batalla");
        // A 10% discount on Pan de Batalla at 0.6 gives 0.06 off each unit and a unit price of
        // 0.54.
        escribir(vender, R.id.Descuento_Porcentaje_Producto, "10");
        assertEquals("0.06", texto(vender, R.id.Descuento_Monto_Producto));
        assertEquals("0.54", texto(vender, R.id.Precio_Final_Producto));
        escribir(vender, R.id.Cantidad, "5");
        vender.findViewById(R.id.btnAdicionar).performClick();
        // 5 units at 0.54 give 2.7 on the line, and the subtotal becomes 5 + 2.7 = 7.7.
        assertEquals("2.7", celda(vender, R.id.Table_Detalle_Venta, 2, 6));
        assertEquals("7.7", texto(vender, R.id.SubTotal));

        // 10% over the subtotal takes 0.77 off, so the total is 7.7 - 0.77 = 6.93.
        escribir(vender, R.id.Descuento_Porcentaje, "10");
        assertEquals("0.77", texto(vender, R.id.Descuento_Monto));
        assertEquals("6.93", texto(vender, R.id.textView_total_factura));
        // Typing an amount updates the percentage in the other direction: 1 / 7.7 gives 12.99%,
        // and the total becomes 6.7.
        escribir(vender, R.id.Descuento_Monto, "1");
        assertEquals("12.99", texto(vender, R.id.Descuento_Porcentaje));
        assertEquals("6.7", texto(vender, R.id.textView_total_factura));
        // 150% is capped at 99 on screen. The amount is then set back to 1, so the saved sale
        // keeps a discount of 1.
        escribir(vender, R.id.Descuento_Porcentaje, "150");
        assertEquals("99", texto(vender, R.id.Descuento_Porcentaje));
        escribir(vender, R.id.Descuento_Monto, "1");

        guardar(vender, false, true);
        JSONObject venta = registro("ventas", 5);
        assertEquals(7.7, venta.getDouble("SubTotal"), 0.001);
        assertEquals(1.0, venta.getDouble("Descuento"), 0.001);
        assertEquals(6.7, venta.getDouble("Total"), 0.001);
        // The stored detail keeps the discount per unit, 0.06, not the 0.3 taken off the five
        // units.
        assertEquals(0.06, venta.getJSONArray("detalles").getJSONObject(1).getDouble("Descuento"), 0.001);
    }

    @Test
    public void unProductoYUnCambioAgregadosDosVecesSeGuardanComoLosMuestraLaTabla() throws Exception {
        VenderReponerCambiarActivity vender = vender(iniciarSesion("juan", "1234"), 0);
        agregarVenta(vender, "Marraqueta", 10);
        // The second add of Marraqueta merges into the first row with 20 units, and the 20% typed
        // now applies to all of them: 20 × 0.5 = 10, less 20%, shows 8.
        escribir(vender, R.id.Descuento_Porcentaje_Producto, "20");
        escribir(vender, R.id.Cantidad, "10");
        vender.findViewById(R.id.btnAdicionar).performClick();
        assertEquals("8", celda(vender, R.id.Table_Detalle_Venta, 1, 6));
        agregarCambio(vender, "Pan de Batalla", "Marraqueta", 2);
        agregarCambio(vender, "Pan de Batalla", "Marraqueta", 3);
        // Two exchanges of the same pair merge into one row of 5.
        assertEquals("5", celda(vender, R.id.Table_Detalle_Cambiar, 1, 3));

        guardar(vender, false, true);
        JSONObject linea = registro("ventas", 5).getJSONArray("detalles").getJSONObject(0);
        // The stored sale line matches the merged row: 20 units, 0.1 off each unit and 8 in total.
        // The exchange holds 5, so Pan de Batalla drops from 100 to 95.
        assertEquals(20, linea.getInt("Cantidad"));
        assertEquals(0.1, linea.getDouble("Descuento"), 0.001);
        assertEquals(8.0, linea.getDouble("Total"), 0.001);
        assertEquals(5, registro("cambios", 1).getJSONArray("detalles").getJSONObject(0).getInt("Cantidad"));
        assertEquals(95, disponible(1, 2));
    }
}
