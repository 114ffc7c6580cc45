/*
 * Shows the signed-in user's expenses: it reads the saved session token, registers itself with the
 * HTTP helper and asks it for the list, then switches between the list and an empty-state message
 * when Mostrar_Gastos receives the expenses. Without a token it only shows a toast asking the user
 * to log in again, and sends no request.
 */
package co.velvolio.breadking;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.velvolio.breadking.Comunicacion.GastoHttp;
import co.velvolio.breadking.Comunicacion.SesionApiV2;
import co.velvolio.breadking.Negocio.Gasto;

import java.util.LinkedList;

public class GastosListarActivity extends AppCompatActivity {

    private final GastoHttp sesion = new GastoHttp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gastos_listar);

        String token = SesionApiV2.obtenerToken(getApplicationContext());
        if (token == null) {
            Toast.makeText(this, "Vuelve a iniciar sesión en la app para ver tus gastos", Toast.LENGTH_LONG).show();
            return;
        }

        sesion.setListar_activity(this);
        sesion.Listar_Gastos(token);
    }

    public void Mostrar_Gastos(LinkedList<Gasto> gastos) {
        ListView lista = findViewById(R.id.list_gastos);
        TextView vacio = findViewById(R.id.textView_gastos_vacio);
        // An empty list hides the ListView and shows the placeholder text, and a non-empty one
        // does the reverse, with a fresh adapter built over the given list on every call.
        if (gastos.isEmpty()) {
            vacio.setVisibility(View.VISIBLE);
            lista.setVisibility(View.GONE);
        } else {
            vacio.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
            lista.setAdapter(new GastoArrayAdapter(this, gastos));
        }
    }
}
