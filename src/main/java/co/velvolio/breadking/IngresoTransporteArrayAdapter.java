/*
 * Adapter that draws each transport income as a row with its method, date and amount. It keeps the
 * row's three text views in a ViewHolder stored as the view's tag, so a recycled row skips the
 * lookups.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.velvolio.breadking.Negocio.IngresoTransporte;

import java.util.LinkedList;
import java.util.Locale;

// Lista de ingresos por transporte
public class IngresoTransporteArrayAdapter extends ArrayAdapter<IngresoTransporte> {

    private final Activity context;
    /**
     * This is the same list handed to the base class, so the positional lookup in getView stays in
     * step with the count the ListView uses.
     */
    private final LinkedList<IngresoTransporte> list;

    public IngresoTransporteArrayAdapter(Activity context, LinkedList<IngresoTransporte> list) {
        super(context, R.layout.ingreso_transporte_item, list);
        this.context = context;
        this.list = list;
    }

    static class ViewHolder {
        protected TextView metodo;
        protected TextView fecha;
        protected TextView monto;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View v = view;
        // Only a freshly inflated row gets a holder. A recycled row already carries one in its
        // tag, so the findViewById lookups run once per row view, not once per bind.
        if (v == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            v = inflator.inflate(R.layout.ingreso_transporte_item, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.metodo = v.findViewById(R.id.textViewIngresoMetodo);
            viewHolder.fecha = v.findViewById(R.id.textViewIngresoFecha);
            viewHolder.monto = v.findViewById(R.id.textViewIngresoMonto);
            v.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        IngresoTransporte ingreso = list.get(position);
        holder.metodo.setText(ingreso.Metodo);
        holder.fecha.setText(ingreso.Fecha);
        // The amount uses two decimals in the device locale, so 3 becomes Bs 3.00.
        holder.monto.setText(String.format(Locale.getDefault(), "Bs %.2f", ingreso.Monto));

        return v;
    }
}
