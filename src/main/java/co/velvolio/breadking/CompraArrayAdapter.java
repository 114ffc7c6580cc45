/*
 * Turns a list of purchases into list rows. getView reuses a recycled row or inflates a new one,
 * then writes the supplier, total, date and a combined payment and reception status into its four
 * text views.
 */
package co.velvolio.breadking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.velvolio.breadking.Negocio.Compra;

import java.util.List;
import java.util.Locale;

/**
 * Adaptador para la lista de compras.
 */
public class CompraArrayAdapter extends ArrayAdapter<Compra> {

    public CompraArrayAdapter(Context context, List<Compra> compras) {
        // Resource id 0 is passed because getView inflates compra_item itself.
        super(context, 0, compras);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Compra compra = getItem(position);

        // A row is inflated only when there is no recycled row; attachToRoot is false so that the
        // parent list attaches the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.compra_item, parent, false);
        }

        TextView tvProveedor = convertView.findViewById(R.id.textView_compra_proveedor);
        TextView tvTotal = convertView.findViewById(R.id.textView_compra_total);
        TextView tvFecha = convertView.findViewById(R.id.textView_compra_fecha);
        TextView tvEstado = convertView.findViewById(R.id.textView_compra_estado);

        tvProveedor.setText(compra.getProveedor());
        tvTotal.setText(String.format(Locale.getDefault(), "Bs %.2f", compra.getTotal()));
        tvFecha.setText(compra.getFecha());

        // Payment status 1 is Pendiente, 2 is Anulada and any other value is Cancelado; reception
        // 0 is Sin entregar, 1 is Sin recepcionar and any other value is Recepcionada, so 1 and 2
        // give "Pendiente · Recepcionada".
        String estadoPago = (compra.getEstado() == 1) ? "Pendiente" : (compra.getEstado() == 2 ? "Anulada" : "Cancelado");
        String estadoRecepcion = (compra.getEstado_Recepcion() == 0) ? "Sin entregar" : (compra.getEstado_Recepcion() == 1 ? "Sin recepcionar" : "Recepcionada");
        tvEstado.setText(estadoPago + " · " + estadoRecepcion);

        return convertView;
    }
}
