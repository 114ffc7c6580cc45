/*
 * Drives the login, menu, profile and password-change screens through Robolectric, checking both
 * what the screens show and whether SesionApiV2 stored a token. Each test after the first starts
 * from iniciarSesion, which returns the menu activity that the later steps use.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Comunicacion.httpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SesionTest extends PruebaApp {

    @Test
    public void loginDesdeElLanzador_conClaveMalaPideVerificar_yConLaBuenaAbreElMenuYGuardaElToken() {
        // The launcher intent must resolve to LoginActivity, and that same intent builds the
        // activity, so the screen starts the way the home screen would start it.
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), lanzador.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lanzador).setup().get();

        escribir(login, R.id.UserName, "juan");
        escribir(login, R.id.Password, "mala");
        login.findViewById(R.id.BotonLogin).performClick();
        // Right after the click the button must already be disabled, before any reply has been
        // handled.
        assertTrue(!login.findViewById(R.id.BotonLogin).isEnabled());
        esperar(() -> "Verifica tus datos".equals(toast()));
        // After a rejected password the button is enabled again, no screen was started and no API
        // v2 token was stored.
        assertTrue(login.findViewById(R.id.BotonLogin).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SesionApiV2.obtenerToken(app));

        // BASE_URL is a static that every later request reads, so its value is kept here and put
        // back after the failed attempt; without that, the correct-password login below would also
        // fail to connect.
        String servidorUrl = httpClient.BASE_URL;
        httpClient.BASE_URL = "http://127.0.0.1:1/"; // sin conexión con el servidor se puede volver a intentar
        login.findViewById(R.id.BotonLogin).performClick();
        // With nothing listening on port 1 the request fails, and the check is only that the
        // button comes back enabled.
        esperar(() -> login.findViewById(R.id.BotonLogin).isEnabled());
        httpClient.BASE_URL = servidorUrl;

        escribir(login, R.id.Password, "1234");
        login.findViewById(R.id.BotonLogin).performClick();
        // The menu intent and the stored token are waited for together, so the test goes on only
        // when both are in place; peek leaves the intent queued for abrir.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null && SesionApiV2.obtenerToken(app) != null);
        MainActivity menu = abrir(login, MainActivity.class);
        ExpandableListView grupos = menu.findViewById(R.id.expandableListView);
        // After a successful login the expandable menu has six groups.
        assertEquals(6, grupos.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void cadaItemDelMenuAbreSuPantalla() {
        MainActivity menu = iniciarSesion("juan", "1234");
        // codigos and pantallas are parallel arrays: codigos[i] must open pantallas[i], and 12 and
        // 21 both open TiendaActivity. A new menu entry needs an addition to both arrays at the
        // same index.
        int[] codigos = {12, 17, 18, 19, 21, 22, 31, 51, 52, 61, 62};
        Class<?>[] pantallas = {TiendaActivity.class, ReporteVentaReponerCambiarActivity.class, ArqueoCajaActivity.class,
                IngresosPendientesActivity.class, TiendaActivity.class, DeudasPagadasActivity.class, PerfilUsuarioActivity.class,
                GastosListarActivity.class, GastosRegistrarActivity.class, ComprasListarActivity.class, ComprasCrearActivity.class};
        for (int i = 0; i < codigos.length; i++) {
            tocarMenu(menu, codigos[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that the current code opened.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void elPerfilMuestraElNombreYElLoginDelUsuario() {
        // Code 31 opens the profile, which must show the name and login of the user who logged in
        // as maria.
        PerfilUsuarioActivity perfil = abrirMenu(iniciarSesion("maria", "abcd"), 31, PerfilUsuarioActivity.class);
        assertEquals("Maria Flores", texto(perfil, R.id.textView_nombre));
        assertEquals("maria", texto(perfil, R.id.textView_login));
    }

    @Test
    public void cambiarLaClave_pideLaActualYElSiguienteLoginUsaLaNueva() {
        MainActivity menu = iniciarSesion("juan", "1234");
        // Code 32 is opened through openActivity directly rather than through tocarMenu.
        menu.openActivity(32);
        ResetActivity reset = abrir(menu, ResetActivity.class);

        escribir(reset, R.id.Clave_Actual, "otra");
        escribir(reset, R.id.Clave_Nueva, "pan2026");
        escribir(reset, R.id.Clave_Confirmar, "pan2026");
        reset.findViewById(R.id.btnCambiarClave).performClick();
        // A wrong current password is refused even though the new password and its confirmation
        // match.
        esperar(() -> "La clave actual no es correcta".equals(toast()));

        escribir(reset, R.id.Clave_Actual, "1234");
        reset.findViewById(R.id.btnCambiarClave).performClick();
        esperar(() -> "Clave cambiada correctamente".equals(toast()));
        // After a successful change the screen finishes itself.
        assertTrue(reset.isFinishing());

        // The server now holds the new password, so a login with it must reach the menu.
        assertNotNull(iniciarSesion("juan", "pan2026"));
    }
}
