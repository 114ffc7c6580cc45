/*
 * Shared base for the Robolectric tests. Each test gets a fresh ServidorBreadKing on a free port,
 * with both of the app's HTTP clients pointed at it. The helpers act as a user would on real
 * screens. Screens are chained by reading the intent an activity just started and building that
 * activity from it, so each helper must follow the click that launched its screen. HTTP replies
 * are posted to the main looper, so every wait goes through esperar. Effects on the server are
 * read directly from servidor.datos.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Comunicacion.httpClient;
import co.velvolio.breadking.Comunicacion.httpClientApiV2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorBreadKing;

/** Base de las pruebas: el servidor de reemplazo de stubs/ en esta máquina, y los pasos de un usuario. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    protected ServidorBreadKing servidor;
    protected Application app;

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 lets the server pick a free port, so the URL is read back from it. Both static
        // BASE_URL fields must be set before any screen is built.
        servidor = new ServidorBreadKing(0);
        httpClient.BASE_URL = servidor.url();
        // The v2 client uses the api/v2/ prefix under the same root.
        httpClientApiV2.BASE_URL = servidor.url() + "api/v2/";
        app = RuntimeEnvironment.getApplication();
        // El usuario ya dio los permisos que LoginActivity pide
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void detenerServidor() {
        // Stopped after every test, so the next test starts with a new server and its own data.
        servidor.detener();
    }

    /** Deja correr el hilo principal (allí llegan las respuestas HTTP) hasta que se cumpla la condición. */
    protected void esperar(BooleanSupplier condicion) {
        // A 10-second deadline fails the test instead of letting it hang.
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets replies already posted run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("La condición no se cumplió a tiempo");
            try {
                // A short sleep gives the server thread time to answer between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected MainActivity iniciarSesion(String usuario, String clave) {
        // Clearing the token means the wait below only succeeds once this login has stored a new
        // one.
        SesionApiV2.guardarToken(app, null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // pantallas lanzadas antes: no son las de este login
        }
        // abrir takes the next started intent, so draining the queue above keeps an older screen
        // from being picked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.UserName, usuario);
        escribir(login, R.id.Password, clave);
        login.findViewById(R.id.BotonLogin).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null && SesionApiV2.obtenerToken(app) != null);
        return abrir(login, MainActivity.class);
    }

    /** Toca el ítem del menú con ese código. */
    protected void tocarMenu(MainActivity menu, int codigo) {
        ExpandableListView lista = menu.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Menu children hold integer codes; the first match in group order wins.
                if ((Integer) adapter.getChild(g, c) == codigo) {
                    // The group must be expanded, or the child has no flat list position to click.
                    lista.expandGroup(g);
                    lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        fail("El menú no tiene el ítem " + codigo);
    }

    protected <T extends Activity> T abrirMenu(MainActivity menu, int codigo, Class<T> clase) {
        tocarMenu(menu, codigo);
        return abrir(menu, clase);
    }

    /** Crea, como lo haría Android, la pantalla que la actividad acaba de lanzar. */
    protected <T extends Activity> T abrir(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        // Fails if a different screen was launched, instead of building the wrong activity.
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through its lifecycle until it is visible.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Transportar - Vender: elige la tienda de la lista y abre la pantalla de vender, reponer y cambiar. */
    protected VenderReponerCambiarActivity vender(MainActivity menu, int posicionTienda) {
        TiendaActivity tiendas = abrirMenu(menu, 12, TiendaActivity.class);
        ListView lista = tiendas.findViewById(R.id.list_tienda);
        // Menu 12 is expected to list three stores.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        fila(lista, posicionTienda).findViewById(R.id.radiobutton_tienda).performClick();
        VenderReponerCambiarActivity vender = abrir(tiendas, VenderReponerCambiarActivity.class);
        Spinner productos = vender.findViewById(R.id.sp_producto_vender);
        // Returns only once the product spinner has items from the server.
        esperar(() -> productos.getCount() > 0);
        return vender;
    }

    protected void agregarVenta(VenderReponerCambiarActivity vender, String producto, int cantidad) {
        // The product is matched by a dash followed by its name.
        elegir(vender.findViewById(R.id.sp_producto_vender), "-" + producto);
        escribir(vender, R.id.Cantidad, "" + cantidad);
        vender.findViewById(R.id.btnAdicionar).performClick();
    }

    protected void agregarReposicion(VenderReponerCambiarActivity vender, String producto, int cantidad) {
        elegir(vender.findViewById(R.id.sp_producto_reponer), "-" + producto);
        escribir(vender, R.id.Cantidad_Reponer, "" + cantidad);
        // Repositions and changes are added by calling the button handlers directly, with a null
        // view.
        vender.adicionarProduccion_Reponer(null);
    }

    protected void agregarCambio(VenderReponerCambiarActivity vender, String colocar, String retirar, int cantidad) {
        elegir(vender.findViewById(R.id.sp_producto_cambiar_ingresar), "-" + colocar);
        // The product to remove is matched by its plain name, without the dash.
        elegir(vender.findViewById(R.id.sp_producto_cambiar_retirar), retirar);
        escribir(vender, R.id.Cantidad_Cambiar, "" + cantidad);
        vender.adicionarProduccion_Cambiar(null);
    }

    /** Tickea y destickea los checks como pide la app, dejándolos como se indica, y guarda. */
    protected void guardar(VenderReponerCambiarActivity vender, boolean facturado, boolean contado) {
        CheckBox checkFacturado = vender.findViewById(R.id.checkbox_Facturado);
        CheckBox checkContado = vender.findViewById(R.id.checkbox_Contado);
        // Each box gets one click, and a second click only if its state still differs. For
        // example, with facturado false, if the first click leaves the box checked, the second
        // unchecks it.
        checkFacturado.performClick();
        if (checkFacturado.isChecked() != facturado) checkFacturado.performClick();
        checkContado.performClick();
        if (checkContado.isChecked() != contado) checkContado.performClick();
        // Resetting toasts ensures the success toast matched below comes from this save.
        ShadowToast.reset();
        vender.findViewById(R.id.btnGuardar).performClick();
        esperar(() -> "Acción guardada correctamente".equals(toast()));
    }

    protected static final String MAC = "00:11:22:33:44:55";

    protected BluetoothAdapter adaptador() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    protected BluetoothDevice emparejarImpresora() {
        shadowOf(adaptador()).setEnabled(true);
        // The device is named so the device list shows it, and it is the only bonded device.
        BluetoothDevice impresora = adaptador().getRemoteDevice(MAC);
        shadowOf(impresora).setName("Zebra ZQ520");
        shadowOf(adaptador()).setBondedDevices(Collections.singleton(impresora));
        return impresora;
    }

    /** El socket de la próxima conexión de la app con la impresora (Robolectric da un socket a la vez). */
    protected BluetoothSocket socketImpresora(BluetoothDevice impresora) throws IOException {
        ShadowBluetoothDevice.reset();
        return impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Lo que la app escribe en la próxima conexión con la impresora. */
    protected ByteArrayOutputStream leerImpresora(BluetoothDevice impresora) throws IOException {
        // The sink is an InputStream carrying whatever the app writes to the socket's output.
        InputStream entrada = shadowOf(socketImpresora(impresora)).getOutputStreamSink();
        ByteArrayOutputStream impreso = new ByteArrayOutputStream();
        // A separate thread copies bytes as they arrive, so the test thread stays free to idle the
        // looper. It locks the same buffer that texto(ByteArrayOutputStream) reads.
        Thread lector = new Thread(() -> {
            byte[] bloque = new byte[8192];
            try {
                // read returns -1, or throws, once the app closes the connection, and that ends
                // the thread.
                for (int n; (n = entrada.read(bloque)) != -1; ) {
                    synchronized (impreso) {
                        impreso.write(bloque, 0, n);
                    }
                }
            } catch (IOException fin) {
                // la app cerró la conexión
            }
        });
        // As a daemon, a thread still blocked in read does not keep the JVM alive after the test.
        lector.setDaemon(true);
        lector.start();
        return impreso;
    }

    protected String texto(ByteArrayOutputStream impreso) {
        synchronized (impreso) {
            // Takes a snapshot under the same lock as the writer thread and decodes it as UTF-8.
            return new String(impreso.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    protected MainActivity conImpresoraElegida() throws IOException {
        // Writes the printer address with a trailing newline to parametros2.txt before logging in,
        // so the session starts with that printer chosen.
        try (OutputStream archivo = app.openFileOutput("parametros2.txt", Context.MODE_PRIVATE)) {
            archivo.write((MAC + "\n").getBytes());
        }
        return iniciarSesion("juan", "1234");
    }

    /** La fila de la lista, con sus vistas y sus listeners, como la pinta el adaptador. */
    protected View fila(ListView lista, int posicion) {
        // A null convertView makes the adapter build a fresh row with its listeners bound, so
        // clicks run the same code a visible row would.
        return lista.getAdapter().getView(posicion, null, lista);
    }

    protected static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Texto de la celda de una tabla (la fila 0 es la cabecera). */
    protected static String celda(Activity a, int tabla, int fila, int columna) {
        TableRow row = (TableRow) ((TableLayout) a.findViewById(tabla)).getChildAt(fila);
        return ((TextView) row.getChildAt(columna)).getText().toString();
    }

    /**
     * The first item whose text contains the string is selected. Idling lets the selection
     * listeners run before the caller checks the result.
     */
    protected static void elegir(Spinner spinner, String contiene) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().contains(contiene)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("El spinner no tiene " + contiene);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A linear scan by "Id" that returns null when no record matches, so a following getInt would
     * throw NullPointerException.
     */
    protected JSONObject registro(String lista, int id) throws JSONException {
        JSONArray arreglo = servidor.datos.getJSONArray(lista);
        for (int i = 0; i < arreglo.length(); i++) {
            if (arreglo.getJSONObject(i).getInt("Id") == id) return arreglo.getJSONObject(i);
        }
        return null;
    }

    protected int cantidad(String lista) throws JSONException {
        return servidor.datos.getJSONArray(lista).length();
    }
}
