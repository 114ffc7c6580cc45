package sombras;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for Google Play services' fused location provider, which no machine here has: a Robolectric shadow
 * of LocationServices (named in robolectric.properties) whose client answers getCurrentLocation and
 * getLastLocation with the last location of Robolectric's LocationManager (GPS), so that TiendaActivity's own
 * code gets a location, works out the distance and calls the server. Other calls fail their Task.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return cliente(activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return cliente(context);
    }

    private static FusedLocationProviderClient cliente(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, metodo, argumentos) -> {
                    if (metodo.getName().equals("getCurrentLocation") || metodo.getName().equals("getLastLocation")) {
                        Location ubicacion = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        return Tasks.forResult(ubicacion);
                    }
                    if (metodo.getDeclaringClass() == Object.class) {
                        return metodo.getName().equals("equals") ? proxy == argumentos[0]
                                : metodo.getName().equals("hashCode") ? System.identityHashCode(proxy) : "FusedLocationProviderClient (stand-in)";
                    }
                    if (metodo.getReturnType() == Task.class) {
                        return Tasks.forException(new UnsupportedOperationException(metodo.getName()));
                    }
                    throw new UnsupportedOperationException(metodo.getName());
                });
    }
}
