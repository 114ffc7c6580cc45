/*
 * Shows one store on a map. It reads the store name and a "lat,lon" text from the launching
 * intent, shows both in a label, parses the text into a position, and only then asks for the map.
 * When the map is ready, it places a marker titled with the store name at that position and zooms
 * the camera to level 17.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// Muestra la tienda en el mapa: extras "tienda" (nombre) y "coordenadas" ("lat,lon")
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String tienda;
    private LatLng posicion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Bundle datos = getIntent().getExtras();
        tienda = datos.getString("tienda");
        String coordenadas = datos.getString("coordenadas");
        setTitle(tienda);
        ((TextView) findViewById(R.id.textView_tienda)).setText(tienda + " (" + coordenadas + ")");
        // Any parse failure, such as a missing comma or a non-number, shows a message and returns
        // before getMapAsync, so onMapReady never runs with a null position.
        try {
            String[] partes = coordenadas.split(",");
            posicion = new LatLng(Double.parseDouble(partes[0].trim()), Double.parseDouble(partes[1].trim()));
        } catch (RuntimeException e) {
            Toast.makeText(this, "Coordenadas de tienda inválidas", Toast.LENGTH_SHORT).show();
            return;
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.addMarker(new MarkerOptions().position(posicion).title(tienda));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion, 17));
    }
}
