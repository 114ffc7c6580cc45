/*
 * Shows the list of stores for the current user and, when a store's visit button is pressed,
 * checks that the device is within 50 m of that store before asking the server to record the
 * visit. onCreate reads the action code, printer name and user id from the launching intent, hooks
 * the search box to the adapter filter, starts the store request through TiendaHttp and registers
 * the location-permission launcher. Monstrar_Tienda receives the store list and builds the
 * adapter. obtenerUbicacionYComparar is the entry used by each row: it gates on permission, gets
 * one fresh high-accuracy fix and compares distances. The loading snackbar shown while locating
 * stays up until a failure path or Respuesta_Registrar_Visita hides it.
 */
package co.velvolio.breadking;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.velvolio.breadking.Comunicacion.TiendaHttp;
import co.velvolio.breadking.Negocio.Tienda;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.material.snackbar.Snackbar;

import java.util.LinkedList;

import org.json.JSONException;

public class TiendaActivity extends AppCompatActivity {

    /**
     * Action code from the launching intent; it is passed to the store request and to the adapter,
     * which uses it to choose the screen opened when a store is picked.
     */
    private int Accion;
    private String Nombre_Impresora;

    private int Id_Usuario;

    private EditText et_buscar;
    private TiendaArrayAdapter adapter;
    /**
     * Only the most recent loading snackbar is kept, because showLoading replaces this reference
     * each time, so hideLoading can dismiss just that one.
     */
    private Snackbar sbLoading;

    private FusedLocationProviderClient fused;
    /**
     * One token source for the whole activity; its token goes to every current-location request.
     */
    private final CancellationTokenSource cts = new CancellationTokenSource();
    /**
     * Server client for listing stores and registering visits; it is given this activity through
     * setActivity before the first request.
     */
    private TiendaHttp sesion = new TiendaHttp();


    // Launcher para pedir permiso
    private ActivityResultLauncher<String> reqFineLocation;
    // Para saber qué tienda seleccionó el usuario cuando pidió permiso
    private Tienda tiendaPendiente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tienda);
        // Requires the launching intent to carry extras, since a missing bundle makes the next
        // line throw; int keys that are absent read as 0.
        Bundle datos = this.getIntent().getExtras();
        Nombre_Impresora = datos.getString("Nombre_Impresora");
        this.Accion = datos.getInt("Accion");
        Id_Usuario = datos.getInt("Id_Usuario");

        et_buscar = findViewById(R.id.Buscar);
        //Escucha que ocurre en caja de texto
        et_buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) { // la lista aún no llegó del servidor: se filtra al llegar
                    adapter.getFilter().filter(s);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
        // setActivity must come before Obtener_Tiendas so the client already has this activity
        // when it answers; a JSONException here is only printed and the screen stays open.
        try {
            sesion.setActivity(this);
            sesion.Obtener_Tiendas(this.Accion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fused = LocationServices.getFusedLocationProviderClient(this);

        // registerForActivityResult has to run while the activity is being created, before it
        // starts, so the launcher is built here rather than on first use. The callback reads
        // tiendaPendiente, which obtenerUbicacionYComparar sets before launching, so the store
        // chosen before the dialog is the one measured once permission is granted.
        reqFineLocation = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted && tiendaPendiente != null) {
                        pedirUbicacionYComparar(tiendaPendiente);
                    } else {
                        Toast.makeText(this, "Permiso de ubicación denegado", Toast.LENGTH_SHORT).show();
                    }
                }
        );




    }
    /** Llama este método con la tienda seleccionada */
    public void obtenerUbicacionYComparar(Tienda tienda) {
        // Stored first so the permission callback can resume with this store; a later tap
        // overwrites it, and the callback then uses the newest store.
        this.tiendaPendiente = tienda;

        // When fine location is already granted, control goes straight to measuring; otherwise the
        // dialog's answer arrives through reqFineLocation.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            reqFineLocation.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
            return; // esperar respuesta del diálogo
        }
        pedirUbicacionYComparar(tienda);
    }

    private void showLoading(String text) {
        // Indefinite length keeps the bar up until hideLoading dismisses it, and its text view is
        // allowed three lines so longer messages are not cut to one.
        sbLoading = Snackbar.make(findViewById(android.R.id.content),
                text, Snackbar.LENGTH_INDEFINITE);
        View v = sbLoading.getView();
        TextView tv = v.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setMaxLines(3);
        sbLoading.show();
    }

    private void hideLoading() {
        // Does nothing when no snackbar was created or it is already gone, so every exit path can
        // call it unconditionally.
        if (sbLoading != null && sbLoading.isShown()) sbLoading.dismiss();
    }


    /** Obtiene ubicación actual (solo tiempo real) y calcula distancia a la tienda */
    private void pedirUbicacionYComparar(Tienda tienda) {
        // Muestra "cargando…" persistente
        showLoading("Procesando ubicación…");

        // Requests one new high-accuracy fix rather than the last cached location; the success
        // callback can still receive null when no fix was produced, which is handled first.
        fused.getCurrentLocation(com.google.android.gms.location.Priority.PRIORITY_HIGH_ACCURACY, cts.getToken())
                .addOnSuccessListener(loc -> {
                    if (loc == null) {
                        hideLoading();
                        Toast.makeText(this, "No se pudo obtener la ubicación ahora", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 1) Tienda "lat,lon"
                    double[] tiendaLatLon = parseLatLon(tienda.getCoordenadas());
                    // parseLatLon returns null when two numbers cannot be read from the store's
                    // coordinate text, and the visit is then refused.
                    if (tiendaLatLon == null) {
                        hideLoading();
                        Toast.makeText(this, "Coordenadas de tienda inválidas", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 2) Coordenadas
                    double LatitudVisita = loc.getLatitude();
                    double LongitudVisita = loc.getLongitude();
                    double LatitudTienda = tiendaLatLon[0];
                    double LongitudTienda = tiendaLatLon[1];

                    // 3) Distancia (m)
                    float[] results = new float[1];
                    // distanceBetween writes the distance in metres into results[0]; passing the
                    // store first and the visit second gives the same distance as the reverse
                    // order.
                    android.location.Location.distanceBetween(
                            LatitudTienda, LongitudTienda,
                            LatitudVisita, LongitudVisita, results
                    );
                    float DistanciaM = results[0];

                    // formato 3.964
                    java.util.Locale esBO = new java.util.Locale("es", "BO");
                    java.text.NumberFormat nfEntero = java.text.NumberFormat.getIntegerInstance(esBO);
                    String DistanciaMetros = nfEntero.format(Math.round(DistanciaM)); // "3.964"

                    // 4) Umbral
                    final float DistanciaM1 = Math.round(DistanciaM);
                    if (DistanciaM1 < 50f) {
                        // On this path the loading snackbar is left up for
                        // Respuesta_Registrar_Visita to dismiss, and the catch calls that method
                        // directly so a JSON failure does not leave it showing.
                        try {
                            sesion.Registrar_Visita(this.Id_Usuario, tienda.getId(), LatitudVisita, LongitudVisita, LatitudTienda, LongitudTienda, DistanciaM1);
                        } catch (JSONException e) {
                            this.Respuesta_Registrar_Visita("No se pudo registrar la visita");
                        }
                    } else {
                        String msg = "⚠️ No podemos registrar tu visita.\n"
                                + "Estás a " + DistanciaMetros + " m.\n"
                                + "Debes estar a menos de 50 m.";
                        // Quitar el “cargando…” antes de mostrar el error (para que no se quede pegado)
                        hideLoading();
                        // mostrar mensaje multilínea en pantalla (7s)
                        showToastMultiline(this, msg, 7000);
                        // Se queda en la pantalla para corregir
                    }
                })
                .addOnFailureListener(e -> {
                    // Failures of the location task are logged and reported; the loading snackbar
                    // is hidden here too, since nothing else on this path would dismiss it.
                    android.util.Log.e("VISITA","Error obteniendo ubicación actual", e);
                    hideLoading();
                    Toast.makeText(this, "Error obteniendo ubicación", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Entry for the visit-registration result: it first clears the loading snackbar left by
     * pedirUbicacionYComparar, then shows the message for 7 s.
     */
    public void Respuesta_Registrar_Visita(String Respuesta){
        hideLoading();
        showToastMultiline(this, Respuesta, 7000);
    }

    /** Muestra un Toast multilínea con gris translúcido y bordes redondeados */
    private void showToastMultiline(android.content.Context ctx, String texto, int millis) {
        // Texto blanco
        android.widget.TextView tv = new android.widget.TextView(ctx);
        tv.setText(texto);
        tv.setTextColor(android.graphics.Color.WHITE);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
        // Padding, corner radius and offset all go through dp so they scale with screen density.
        tv.setPadding(dp(16), dp(12), dp(16), dp(12));
        tv.setMaxLines(10); // suficiente para 5–6 líneas
        tv.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fondo gris translúcido con esquinas redondeadas
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(0xCC323232); // 0xCC = alfa (~80%), 323232 = gris
        bg.setCornerRadius(dp(12)); // radio de esquinas
        tv.setBackground(bg);

        // Usamos Toast con duración larga; aquí simulamos un tiempo mayor
        final android.widget.Toast t = new android.widget.Toast(ctx);
        t.setView(tv);
        t.setDuration(android.widget.Toast.LENGTH_LONG);
        t.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, dp(80));

        // “Extender” hasta 'millis' repintando mientras corre el temporizador
        final long intervalo = 1000; // repetir cada 1s
        // A single toast lasts only LENGTH_LONG, so a CountDownTimer calls show about once a
        // second for millis ms and cancel removes it at the end; with 7000 that is roughly seven
        // shows over 7 s. The timer is not kept in a field, so nothing can stop it early.
        new android.os.CountDownTimer(millis, intervalo) {
            @Override public void onTick(long ms) { t.show(); }
            @Override public void onFinish() { t.cancel(); }
        }.start();
    }

    /**
     * Converts density-independent pixels to pixels and truncates; on a screen with density 2.0,
     * dp(12) gives 24 and dp(16) gives 32.
     */
    private int dp(int v){ return (int) android.util.TypedValue.applyDimension(
            android.util.TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()); }


    // Convierte "lat,lon" / "lat lon" / "POINT(...)" a [primer número, segundo número]
    private double[] parseLatLon(String s) {
        if (s == null) return null;
        // Strips a case-insensitive POINT( prefix and every round and square bracket, so
        // "POINT(10.5 20.25)" and "[10.5, 20.25]" both reach the split as plain number pairs.
        String t = s.trim().replaceAll("(?i)POINT\\s*\\(", "")
                .replaceAll("[()\\[\\]]", "")
                .trim();
        // separadores
        String[] parts;
        // A comma wins over a semicolon, which wins over whitespace; the split pattern absorbs
        // surrounding spaces, so "10.5 , 20.25" gives ["10.5", "20.25"].
        if (t.contains(",")) parts = t.split("\\s*,\\s*");
        else if (t.contains(";")) parts = t.split("\\s*;\\s*");
        else parts = t.split("\\s+");

        try {
            // Only the first two parts are read and any further parts are ignored; a part that is
            // not a number drops through to the regex fallback instead of failing.
            if (parts.length >= 2) {
                // si vino como POINT(lon lat), no sabemos el orden; asumimos "lat lon"
                double lat = Double.parseDouble(parts[0]);
                double lon = Double.parseDouble(parts[1]);
                return new double[]{lat, lon};
            }
        } catch (NumberFormatException ignore) {}

        // último recurso: extrae números y usa los primeros dos
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(-?\\d+(?:\\.\\d+)?)").matcher(t);
        java.util.List<String> nums = new java.util.ArrayList<>();
        while (m.find()) nums.add(m.group(1));
        if (nums.size() >= 2) {
            try {
                double a = Double.parseDouble(nums.get(0));
                double b = Double.parseDouble(nums.get(1));
                return new double[]{a, b};   // asumimos lat,lon
            } catch (NumberFormatException ignore) {}
        }
        // null tells the caller that the store's coordinates cannot be used.
        return null;
    }











    /**
     * Builds the adapter once the store list is available; the search box listener does nothing
     * until this adapter reference is set.
     */
    public void Monstrar_Tienda(LinkedList<Tienda> tiendas)
    {
        System.out.println(tiendas);
        ListView listView = findViewById(R.id.list_tienda);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new TiendaArrayAdapter(this, tiendas,this.Accion,this.Nombre_Impresora,this.Id_Usuario) ;
        listView.setAdapter(adapter);
        // Reapplies whatever was typed before the list arrived, so the rows shown already match
        // the search box; with empty text every store is shown.
        adapter.getFilter().filter(et_buscar.getText());
    }
}
