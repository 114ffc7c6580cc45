/*
 * Adapter for a list of payments. Each row shows the store, date, total, a status label and a
 * radio button labelled with the payment id. Tapping a radio button marks that row as the single
 * selection and opens DuedaPagadaActivity with the payment's fields, the printer name and the
 * action code given to the constructor. The selection is kept as a position plus a button
 * reference, so it survives row recycling while scrolling.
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

import co.velvolio.breadking.Negocio.Pago;

import java.util.LinkedList;

public class DeudaPagadasArrayAdapter extends ArrayAdapter<Pago> {

    // declaration
    private final Activity context;
    /**
     * The same list passed to super, so list.get(position) matches the adapter's own items.
     */
    private final LinkedList<Pago> list;

    private String Nombre_Impresora;
    private ReporteVentaReponerCambiarActivity activity;

    /**
     * Not used in the row display. It is only forwarded in the Intent extras.
     */
    private final int Accion;

    private final int Id_Usuario;

    // constructor
    public DeudaPagadasArrayAdapter(Activity context, LinkedList<Pago> list, int Accion, String Nombre_Impresora, int Id_Usuario) {
        super(context, R.layout.reporte_deuda_pagada_item, list);

        this.Accion = Accion;
        this.Id_Usuario = Id_Usuario;

        this.context = context;
        this.list = list;
        this.Nombre_Impresora = Nombre_Impresora;
    }

    public void setActivity(ReporteVentaReponerCambiarActivity activity) {
        this.activity = activity;
    }

    static class ViewHolder_Pagos {
        public TextView tienda;
        public TextView fecha;
        public TextView total;
        public TextView estado;

        public RadioButton button_pago;

    }

    /**
     * Position of the selected row, or -1 before any tap. mSelectedRB is the radio button
     * currently showing that selection.
     */
    private int mSelectedPosition = -1;
    private RadioButton mSelectedRB;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView = view;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with no parent, so the root layout params from the XML are not applied.
            rowView = inflater.inflate(R.layout.reporte_deuda_pagada_item, null);

            // configure view holder
            ViewHolder_Pagos viewHolder = new ViewHolder_Pagos();

            viewHolder.tienda = rowView.findViewById(R.id.textViewTienda);
            viewHolder.fecha = rowView.findViewById(R.id.textViewFecha);
            viewHolder.button_pago = rowView.findViewById(R.id.radiobutton_Id);
            viewHolder.total = rowView.findViewById(R.id.textViewTotal);
            viewHolder.estado = rowView.findViewById(R.id.textViewEstado);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder_Pagos holder = (ViewHolder_Pagos) rowView.getTag();


        // The listener is set again on every bind because it captures this call's position, and a
        // recycled row may now show a different payment.
        holder.button_pago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unchecks the previously selected button when a different row is tapped, keeping
                // a single choice across the separate RadioButtons.
                if (position != mSelectedPosition && mSelectedRB != null && mSelectedRB != v) {
                    mSelectedRB.setChecked(false);
                }

                mSelectedPosition = position;
                mSelectedRB = (RadioButton)v;

                Pago pago = list.get(position);
                Intent intent = new Intent(context, DuedaPagadaActivity.class);

                intent.putExtra("Id_Usuario", pago.Id_Usuario);
                intent.putExtra("Id_Venta", pago.Id_venta);
                intent.putExtra("Id_Pago", pago.Id);
                // The date is sent with a leading space added.
                intent.putExtra("Fecha", " " + pago.Fecha_hora);
                intent.putExtra("Total", pago.Total);
                intent.putExtra("Nombre_Impresora", Nombre_Impresora);
                intent.putExtra("Razon_Social", pago.Razon_Social);
                intent.putExtra("NIT", pago.NIT);
                intent.putExtra("Tienda", pago.Tienda);
                // Always 1 here, for every payment opened from this list.
                intent.putExtra("Reimpresion", 1);
                intent.putExtra("Estado", pago.Estado);
                intent.putExtra("Accion", Accion);


                context.startActivity(intent);

            }
        });

        // A recycled row may still carry the old checked state, so it is always reset from
        // mSelectedPosition. When it is the selected row, mSelectedRB follows the view now showing
        // it.
        if(mSelectedPosition != position){
            holder.button_pago.setChecked(false);
        } else {
            holder.button_pago.setChecked(true);
            if(mSelectedRB != null && holder.button_pago != mSelectedRB){
                mSelectedRB = holder.button_pago;
            }
        }

        holder.button_pago.setText(list.get(position).Id + "");

        holder.tienda.setText(list.get(position).Tienda);
        holder.fecha.setText(list.get(position).Fecha_hora);
        holder.total.setText(list.get(position).Total + "");

        // Status 0 shows "Anulado" in red. Any other value shows "Vigente" in green.
        if(list.get(position).Estado == 0){
            holder.estado.setText("Anulado");
            holder.estado.setTextColor(context.getResources().getColor(R.color.rojo_egreso));
        } else {
            holder.estado.setText("Vigente");
            holder.estado.setTextColor(context.getResources().getColor(R.color.verde_ingreso));
        }


        return rowView;

    }
}
