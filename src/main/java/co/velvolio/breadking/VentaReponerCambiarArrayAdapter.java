/*
 * Binds each vender, reponer or cambiar action to a report row: a radio button showing its id,
 * plus the store, the date and the sale total. Tapping a row's radio button makes it the single
 * selection and opens ReimprimirVentaReponeCambiaActivity for a reprint. The action's ids and
 * states go along as extras, plus the sale totals and invoice fields when the action has a sale.
 * The selection survives view recycling because it is kept as a position, not only as a view.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import co.velvolio.breadking.Negocio.Accion_Vender_Reponer_Cambiar;
import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedList;

// Reporte (Constantes.CAMBIAR_REPORTE): una fila por acción de vender, reponer y cambiar; al elegirla se abre la reimpresión
public class VentaReponerCambiarArrayAdapter extends ArrayAdapter<Accion_Vender_Reponer_Cambiar> {
    /**
     * -1 means no row has been chosen yet; the checked state of every row is derived from this.
     */
    private int mSelectedPosition = -1;
    /**
     * The radio button currently shown as checked, kept so the next tap can uncheck it, since the
     * rows are not in a RadioGroup.
     */
    private RadioButton mSelectedRB;

    /**
     * Passed unchanged to the reprint screen as its Accion extra.
     */
    private final int Accion;
    private final Activity context;
    private final LinkedList<Accion_Vender_Reponer_Cambiar> list;
    private final String Nombre_Impresora;
    private final ReporteVentaReponerCambiarActivity activity;

    static class ViewHolder_Acciones {
        RadioButton button_ver_accion;
        TextView tienda;
        TextView fecha;
        TextView total;
    }

    public VentaReponerCambiarArrayAdapter(ReporteVentaReponerCambiarActivity activity, Activity context, LinkedList<Accion_Vender_Reponer_Cambiar> list, int Accion, String Nombre_Impresora) {
        super(context, R.layout.reporte_venta_reponer_cambio_item, list);
        this.activity = activity;
        this.context = context;
        this.list = list;
        this.Accion = Accion;
        this.Nombre_Impresora = Nombre_Impresora;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder_Acciones viewHolder;
        // Recycled rows reuse the holder stored in the view's tag instead of repeating
        // findViewById.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.reporte_venta_reponer_cambio_item, null);
            viewHolder = new ViewHolder_Acciones();
            viewHolder.button_ver_accion = view.findViewById(R.id.radiobutton_ver_Id);
            viewHolder.tienda = view.findViewById(R.id.textViewTienda);
            viewHolder.fecha = view.findViewById(R.id.textViewFecha);
            viewHolder.total = view.findViewById(R.id.textViewTotal);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_Acciones) view.getTag();
        }

        // The listener is set again on every bind so it captures this row's position, not the one
        // the recycled view showed before.
        viewHolder.button_ver_accion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unchecks the previous button only when a different one is tapped; a recycled
                // view that now shows the same row is left alone.
                if (position != mSelectedPosition && mSelectedRB != null && mSelectedRB != view) {
                    mSelectedRB.setChecked(false);
                }
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) view;
                Accion_Vender_Reponer_Cambiar accion = list.get(position);
                Intent intent = new Intent(context, ReimprimirVentaReponeCambiaActivity.class);
                intent.putExtra("Accion", Accion);
                // Rows opened from this list always send Reimpresion as 1.
                intent.putExtra("Reimpresion", 1);
                intent.putExtra("Nombre_Impresora", Nombre_Impresora);
                intent.putExtra("Id_Accion_Vender_Reponer_Cambiar", accion.getId());
                intent.putExtra("Id_Usuario", accion.getId_Usuario());
                intent.putExtra("Id_Tienda", accion.getId_Tienda());
                intent.putExtra("Tienda", accion.getTienda());
                intent.putExtra("Id_Venta", accion.getId_Venta());
                intent.putExtra("Id_Reponer", accion.getId_Reponer());
                intent.putExtra("Id_Cambiar", accion.getId_Cambiar());
                intent.putExtra("Estado_Reponer", accion.getEstado_Reponer());
                intent.putExtra("Estado_Cambiar", accion.getEstado_Cambiar());
                Venta venta = accion.getVenta();
                // Actions without a sale send no sale or invoice extras, so the next screen gets
                // only ids and states.
                if (venta != null) {
                    intent.putExtra("Fecha", venta.getFecha_hora());
                    intent.putExtra("SubTotal", venta.getSubTotal());
                    intent.putExtra("Descuento", venta.getDescuento());
                    intent.putExtra("Total", venta.getTotal());
                    intent.putExtra("Estado", venta.getEstado());
                    intent.putExtra("Bonificado", venta.isBonificado());
                    intent.putExtra("Numero_Factura", venta.getFactura().getNumero_Factura());
                    intent.putExtra("Codigo_Control", venta.getFactura().getCodigo_Control());
                    intent.putExtra("NIT", venta.getFactura().getNITCI());
                    intent.putExtra("Razon_Social", venta.getFactura().getRazon_Social());
                    intent.putExtra("Leyenda", venta.getFactura().getLeyenda());
                    intent.putExtra("Tipo_Emision", venta.getFactura().getTipo_Emision());
                    intent.putExtra("QR", venta.getFactura().getQR());
                }
                context.startActivity(intent);
            }
        });

        // Lógica para mantener el RadioButton seleccionado
        if (mSelectedPosition != position) {
            viewHolder.button_ver_accion.setChecked(false);
        } else {
            viewHolder.button_ver_accion.setChecked(true);
            // Points mSelectedRB at whichever view now shows the selected row, so the next tap
            // unchecks the visible button.
            mSelectedRB = viewHolder.button_ver_accion;
        }

        Accion_Vender_Reponer_Cambiar accion = this.list.get(position);
        // The concatenation turns the id into text for setText.
        viewHolder.button_ver_accion.setText("" + accion.getId());
        viewHolder.tienda.setText(accion.getTienda());
        viewHolder.fecha.setText(accion.getFecha());
        // Rows without a sale show an empty total.
        viewHolder.total.setText(accion.getVenta() != null ? "" + accion.getVenta().getTotal() : "");
        return view;
    }
}
