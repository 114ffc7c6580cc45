/*
 * Checks the store list screen: the search filter over the list loaded from the server,
 * registering a visit from a simulated GPS position, the warnings when there is no position or a
 * store has bad coordinates, and the map button. The tiendas helper logs in, opens the screen
 * through menu code 12 and waits until three stores are listed. A test that changes server data,
 * such as a store's Coordenadas, must do so before calling tiendas, because the screen reads the
 * list at that point.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TiendaTest extends PruebaApp {

    private TiendaActivity tiendas() {
        TiendaActivity tiendas = abrirMenu(iniciarSesion("juan", "1234"), 12, TiendaActivity.class);
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        // Waiting for exactly three rows means the server list has arrived; a non-null adapter
        // alone could still be empty.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        return tiendas;
    }

    @Test
    public void laListaMuestraLasTiendasDelServidor_yLaBusquedaFiltraPorNombreODireccion() {
        MainActivity menu = iniciarSesion("juan", "1234");
        tocarMenu(menu, 12);
        // Only create() runs here, so the search box already exists and can be filled while the
        // remaining lifecycle steps are still pending.
        ActivityController<TiendaActivity> pantalla = Robolectric.buildActivity(TiendaActivity.class, shadowOf(menu).getNextStartedActivity()).create();
        escribir(pantalla.get(), R.id.Buscar, "trigal"); // antes de que llegue la lista
        // The remaining lifecycle steps run in the usual order; postCreate gets a null saved
        // state.
        TiendaActivity tiendas = pantalla.start().postCreate(null).resume().visible().get();
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        // The filter typed before the list arrived must apply to it, leaving only Minimarket El
        // Trigal; the lowercase trigal still matches it.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        assertEquals("Minimarket El Trigal", ((TextView) fila(lista, 0).findViewById(R.id.radiobutton_tienda)).getText().toString());

        // GRIGOTA in capitals matches only through the address Av. Grigota 880, so the search
        // covers addresses as well as names and ignores case.
        escribir(tiendas, R.id.Buscar, "GRIGOTA");
        esperar(() -> lista.getAdapter().getCount() == 1 && texto(fila(lista, 0), R.id.textView_direccion).equals("Av. Grigota 880"));

        // Clearing the search brings back all three stores, with Tienda Dona Rosa in the first
        // row.
        escribir(tiendas, R.id.Buscar, "");
        esperar(() -> lista.getAdapter().getCount() == 3);
        assertEquals("Tienda Dona Rosa", ((TextView) fila(lista, 0).findViewById(R.id.radiobutton_tienda)).getText().toString());
        assertEquals("Av. Banzer 1234", texto(fila(lista, 0), R.id.textView_direccion));
    }

    private String ultimoMensaje() {
        // Reads the text from the toast's own view rather than through toast(). It returns an
        // empty string when there is no toast yet or the view is not a TextView, so the checks
        // that use it can run before any toast appears.
        View vista = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return vista instanceof TextView ? ((TextView) vista).getText().toString() : "";
    }

    private void estarEn(double latitud, double longitud) {
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(latitud);
        ubicacion.setLongitude(longitud);
        ubicacion.setTime(System.currentTimeMillis());
        // Each call replaces the simulated position, so a later call moves the user before the
        // next click.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(ubicacion);
    }

    @Test
    public void laVisitaSeRegistraAMenosDe50Metros_yMasLejosSeRechazaConLaDistancia() throws Exception {
        TiendaActivity tiendas = tiendas();
        ListView lista = tiendas.findViewById(R.id.list_tienda);

        estarEn(-17.7632, -63.1820); // a unos 22 m de la tienda
        fila(lista, 0).findViewById(R.id.imageButtonVisita).performClick();
        esperar(() -> ultimoMensaje().startsWith("Visita registrada a la tienda \"Tienda Dona Rosa\""));
        // The visit is stored for store Id 1 with its distance, checked with a tolerance of 1 m
        // around 22.
        assertEquals(1, cantidad("visitas"));
        assertEquals(1, servidor.datos.getJSONArray("visitas").getJSONObject(0).getInt("Id_Tienda"));
        assertEquals(22, servidor.datos.getJSONArray("visitas").getJSONObject(0).getDouble("DistanciaM"), 1);

        estarEn(-17.7730, -63.1820); // a 1,1 km
        fila(lista, 0).findViewById(R.id.imageButtonVisita).performClick();
        // Moving 0.0098 degrees of latitude south puts the user about 1.1 km away. The refusal
        // reports that distance, and the visit count stays at 1, so nothing new was stored on the
        // server.
        esperar(() -> ultimoMensaje().contains("No podemos registrar tu visita"));
        assertTrue(ultimoMensaje().contains("Estás a 1.1"));
        assertEquals(1, cantidad("visitas"));
    }

    private boolean cargando(TiendaActivity tiendas) {
        // The main looper is advanced by one second first, so that delayed work posted to the main
        // thread has run before the window is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ArrayList<View> vistas = new ArrayList<>();
        // Returns true while any view in the window still shows the Procesando ubicación text.
        tiendas.getWindow().getDecorView().findViewsWithText(vistas, "Procesando ubicación", View.FIND_VIEWS_WITH_TEXT);
        return !vistas.isEmpty();
    }

    @Test
    public void sinUbicacionOConCoordenadasInvalidasSeAvisa_yElCargandoSeQuita() throws Exception {
        // The store at index 1 gets unreadable coordinates in the server data before tiendas()
        // loads the list, so the app receives them unchanged.
        servidor.datos.getJSONArray("tiendas").getJSONObject(1).put("Coordenadas", "sin dato");
        TiendaActivity tiendas = tiendas();
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        // No position has been simulated yet, which leads to the first warning.
        fila(lista, 0).findViewById(R.id.imageButtonVisita).performClick();
        esperar(() -> "No se pudo obtener la ubicación ahora".equals(toast()));
        // The loading text must also be removed after each failure, not only after a success.
        assertFalse(cargando(tiendas));

        estarEn(-17.7632, -63.1820);
        // With a valid position, the visit to store index 1 still fails on that store's
        // coordinates; neither attempt stores a visit.
        fila(lista, 1).findViewById(R.id.imageButtonVisita).performClick();
        esperar(() -> "Coordenadas de tienda inválidas".equals(toast()));
        assertFalse(cargando(tiendas));
        assertEquals(0, cantidad("visitas"));
    }

    @Test
    public void elBotonDelMapaAbreElMapaConElNombreYLasCoordenadasDeLaTienda() {
        TiendaActivity tiendas = tiendas();
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        fila(lista, 1).findViewById(R.id.imageButtonMaps).performClick();
        // The coordinates travel as a latitude,longitude string in the coordenadas extra; peek
        // leaves the intent queued for abrir.
        Intent intent = shadowOf(tiendas).peekNextStartedActivity();
        assertEquals("-17.7840,-63.1810", intent.getStringExtra("coordenadas"));
        MapsActivity mapa = abrir(tiendas, MapsActivity.class);
        // The map screen takes the store name as its title and shows the name followed by the
        // coordinates in parentheses.
        assertEquals("Minimarket El Trigal", mapa.getTitle().toString());
        assertEquals("Minimarket El Trigal (-17.7840,-63.1810)", texto(mapa, R.id.textView_tienda));
    }
}
