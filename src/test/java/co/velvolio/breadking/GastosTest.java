/*
 * Covers expense registration (menu 52) and the expense list (menu 51). The first test walks the
 * form through three stages: a rejection in the form itself, a rejection from the server, and a
 * saved record that it checks field by field in the server data. The second test adds two expenses
 * for different users straight into the server data and expects only the logged-in user's one to
 * be listed, with its fields formatted.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GastosTest extends PruebaApp {

    @Test
    public void registrarUnGasto_elTotalVacioSeRechazaEnElCampo_yElServidorRechazaUnTotalInvalido() throws Exception {
        GastosRegistrarActivity registrar = abrirMenu(iniciarSesion("juan", "1234"), 52, GastosRegistrarActivity.class);
        assertEquals("Registrando como: Juan Perez", texto(registrar, R.id.textView_gastos_usuario));
        Spinner tipos = registrar.findViewById(R.id.spinner_tipo_gasto);
        // Expense types load from the server; three are expected before interacting.
        esperar(() -> tipos.getCount() == 3);

        // An empty total is caught by the form as a field error, so nothing is sent and the gastos
        // array stays empty.
        registrar.findViewById(R.id.btnRegistrarGasto).performClick();
        assertEquals("Ingresa el total", ((EditText) registrar.findViewById(R.id.editText_total)).getError().toString());
        assertEquals(0, cantidad("gastos"));

        // A total of 0 passes the form but the server refuses it; the refusal is reported by toast
        // and nothing is stored.
        escribir(registrar, R.id.editText_total, "0");
        registrar.findViewById(R.id.btnRegistrarGasto).performClick();
        esperar(() -> "No se pudo registrar el gasto".equals(toast()));
        assertEquals(0, cantidad("gastos"));

        elegir(tipos, "Mantenimiento");
        escribir(registrar, R.id.editText_total, "35.5");
        escribir(registrar, R.id.editText_descripcion, "Cambio de aceite");
        // Clears the recorded toasts so the wait below only matches the toast produced by this
        // click.
        ShadowToast.reset();
        registrar.findViewById(R.id.btnRegistrarGasto).performClick();
        esperar(() -> "Gasto registrado correctamente".equals(toast()));
        // Both inputs are cleared after a successful save.
        assertEquals("", texto(registrar, R.id.editText_total));
        assertEquals("", texto(registrar, R.id.editText_descripcion));
        JSONObject gasto = registro("gastos", 1);
        // "Mantenimiento" is expected to be stored as type Id 3, and the expense to carry
        // transport 1.
        assertEquals(3, gasto.getInt("Id_Tipo_Gasto"));
        assertEquals(35.5, gasto.getDouble("Total"), 0.001);
        assertEquals("Cambio de aceite", gasto.getString("Descripcion"));
        assertEquals(1, gasto.getInt("Id_Transporte"));
    }

    @Test
    public void laListaMuestraLosGastosDelUsuarioConTipoTotalFechaYDescripcion() throws Exception {
        // One expense belongs to user 1 and one to user 2, so the list for this login should show
        // exactly one.
        servidor.datos.getJSONArray("gastos").put(new JSONObject().put("Id", 1).put("Id_Usuario", 1).put("Id_Transporte", 1)
                .put("Id_Tipo_Gasto", 2).put("Fecha", "2026-12-10").put("Total", 12.5).put("Descripcion", "Almuerzo"))
                .put(new JSONObject().put("Id", 2).put("Id_Usuario", 2).put("Id_Transporte", 2)
                .put("Id_Tipo_Gasto", 1).put("Fecha", "2026-12-10").put("Total", 80.0).put("Descripcion", "Diesel"));
        GastosListarActivity gastos = abrirMenu(iniciarSesion("juan", "1234"), 51, GastosListarActivity.class);
        ListView lista = gastos.findViewById(R.id.list_gastos);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Alimentacion", texto(fila(lista, 0), R.id.textView_gasto_tipo));
        // 12.5 is shown with two decimals and a "Bs " prefix.
        assertEquals("Bs 12.50", texto(fila(lista, 0), R.id.textView_gasto_total));
        assertEquals("2026-12-10", texto(fila(lista, 0), R.id.textView_gasto_fecha));
        assertEquals("Almuerzo", texto(fila(lista, 0), R.id.textView_gasto_descripcion));
    }
}
