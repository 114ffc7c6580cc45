/*
 * Turns each expense into one row of the gasto_item layout, filling four text views with its type,
 * formatted total, date and description.
 */
package co.velvolio.breadking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.velvolio.breadking.Negocio.Gasto;

import java.util.List;
import java.util.Locale;

public class GastoArrayAdapter extends ArrayAdapter<Gasto> {

    public GastoArrayAdapter(Context context, List<Gasto> gastos) {
        // Passing 0 as the layout resource works only because getView below inflates its own row
        // and never uses the base class's default view.
        super(context, 0, gastos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gasto gasto = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.gasto_item, parent, false);
        }
        TextView tipo = convertView.findViewById(R.id.textView_gasto_tipo);
        TextView total = convertView.findViewById(R.id.textView_gasto_total);
        TextView fecha = convertView.findViewById(R.id.textView_gasto_fecha);
        TextView descripcion = convertView.findViewById(R.id.textView_gasto_descripcion);
        tipo.setText(gasto.getTipoGasto());
        // The total gets two decimals in the device locale, so 12.5 shows as Bs 12.50, or as Bs
        // 12,50 where the comma is the decimal mark.
        total.setText(String.format(Locale.getDefault(), "Bs %.2f", gasto.getTotal()));
        fecha.setText(gasto.getFecha());
        descripcion.setText(gasto.getDescripcion());
        return convertView;
    }
}
