/*
 * Builds the runtime permission list the app requests (fine and coarse location, plus
 * BLUETOOTH_CONNECT from Android 12, API 31) and checks grants through ContextCompat.
 * faltanPermisos walks the same array permisosRequeridos returns, so what is requested and what is
 * checked stay in step.
 */
package co.velvolio.breadking.Herramienta;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilidades para revisar los permisos de ubicacion y Bluetooth.
 */
public final class PermisosUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private PermisosUtil() { }

    /**
     * Lista de permisos requeridos; BLUETOOTH_CONNECT solo desde Android 12.
     */
    public static String[] permisosRequeridos() {
        List<String> lista = new ArrayList<>();
        lista.add(Manifest.permission.ACCESS_FINE_LOCATION);
        lista.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            lista.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // A zero-length array lets toArray allocate one of the right size.
        return lista.toArray(new String[0]);
    }

    /**
     * Indica si ya se puede usar Bluetooth en esta version de Android.
     */
    public static boolean tienePermisoBluetooth(Context ctx) {
        // Below API 31 BLUETOOTH_CONNECT is not a runtime permission, so no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only fine location counts; a user who granted just coarse location gets false.
     */
    public static boolean tienePermisoUbicacion(Context ctx) {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean faltanPermisos(Context ctx) {
        for (String permiso : permisosRequeridos()) {
            // Stops at the first missing permission; on API 30 only the two location permissions
            // are checked.
            if (ContextCompat.checkSelfPermission(ctx, permiso) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
