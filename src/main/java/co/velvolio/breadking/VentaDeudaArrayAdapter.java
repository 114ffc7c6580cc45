/*
 * Lists sales as rows whose radio button shows the sale id, with the date, the total and an
 * optional seller line. Tapping a row's button selects it and, for the reprint or debt-collection
 * action codes, opens ReimprimirVentaReponeCambiaActivity or PagarActivity with the sale's fields
 * and invoice data. Respuesta_Agregar_Pago takes the server's answer for a payment and, on
 * success, removes that sale from the list, which is also the ArrayAdapter's backing list.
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
import android.widget.Toast;

import co.velvolio.breadking.Negocio.Venta;

import java.util.LinkedList;

public class VentaDeudaArrayAdapter extends ArrayAdapter<Venta> {
    /**
     * Selection state for the view buttons; -1 means nothing is selected.
     */
    private int mSelectedPosition_Ver = -1;
    private RadioButton mSelectedRB_Ver;
    private RadioButton mSelectedRB_Pagar;
    private int mSelectedPosition_Pagar = -1;

    private final int Accion;
    private final Activity context;
    private final LinkedList<Venta> list;
    private String Nombre_Impresora;
    private final int Id_Usuario;
    private ReporteVentaReponerCambiarActivity activity;
    private DeudasActivity deudasactivity;

    static class ViewHolder_Ventas {

        RadioButton button_ver_venta;
        TextView fecha;
        TextView total;        // total venta
        TextView vendedor;
    }

    public VentaDeudaArrayAdapter(DeudasActivity deudasactivity, Activity context, LinkedList<Venta> list, int Accion, String Nombre_Impresora, int Id_Usuario) {
        // The base class uses this layout id only in its own getView, which is replaced here; rows
        // are inflated from reporte_venta_deuda_item instead.
        super(context, R.layout.reporte_venta_reponer_cambio_item, list);
        this.Accion = Accion;
        this.Id_Usuario = Id_Usuario;
        this.context = context;
        this.list = list;
        // reporte Pagos Deudores
        this.Nombre_Impresora = Nombre_Impresora;
        this.deudasactivity = deudasactivity;
    }
    public void setActivity(ReporteVentaReponerCambiarActivity activity) {
        this.activity = activity;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder_Ventas viewHolder;
        // reuse views
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.reporte_venta_deuda_item, null);
            // configure view holder
            viewHolder = new ViewHolder_Ventas();
            viewHolder.fecha = view.findViewById(R.id.textViewFecha);
            viewHolder.button_ver_venta = view.findViewById(R.id.radiobutton_ver_Id);

            viewHolder.total = view.findViewById(R.id.textViewTotal);
            viewHolder.vendedor = view.findViewById(R.id.textViewVendedor);

            // etiqueta de la vista para el viewHolder
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder_Ventas) view.getTag();
        }

        // Bound on every call because it captures this position; a recycled row would otherwise
        // open the sale it showed before.
        viewHolder.button_ver_venta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (position != mSelectedPosition_Ver && mSelectedRB_Ver != null && mSelectedRB_Ver != view) {
                    mSelectedRB_Ver.setChecked(false);
                }
                mSelectedPosition_Ver = position;
                mSelectedRB_Ver = (RadioButton) view;
                Venta venta = list.get(position);
                Intent intent = null;
                // Imprimir Venta Especifica
                if (Accion == Constantes.REIMPRIMIR_VENTA_REPONE_CAMBIA) {
                    intent = new Intent(context, ReimprimirVentaReponeCambiaActivity.class);

                }
                // Reporte de Pagar Deudas
                if (Accion == Constantes.COBROS_DEUDAS) {
                    intent = new Intent(context, PagarActivity.class);

                }

                // Both targets receive the same extras, including invoice number, control code,
                // business name and tax id from getFactura, which must be non-null here;
                // Reimpresion is 1 on this path.
                if (intent != null) {
                    intent.putExtra("Id_Usuario", Id_Usuario);
                    intent.putExtra("Id_Venta", venta.getId());
                    intent.putExtra("Fecha", " " + venta.getFecha_hora());
                    intent.putExtra("Total", venta.getTotal());
                    intent.putExtra("Nombre_Impresora", Nombre_Impresora);

                    intent.putExtra("Numero_Factura", venta.getFactura().getNumero_Factura());
                    intent.putExtra("Codigo_Control", venta.getFactura().getCodigo_Control());
                    intent.putExtra("Razon_Social", venta.getFactura().getRazon_Social());
                    intent.putExtra("NIT", venta.getFactura().getNITCI());

                    intent.putExtra("Tienda", venta.getTienda());
                    intent.putExtra("Reimpresion", 1);
                    intent.putExtra("Estado", venta.getEstado());
                    intent.putExtra("Accion", Accion);
                    context.startActivity(intent);
                }

            }
        });

        // Logica para mantener el RadioButton seleccionado
        if (mSelectedPosition_Ver != position) {
            viewHolder.button_ver_venta.setChecked(false);
        } else {
            viewHolder.button_ver_venta.setChecked(true);
            if (mSelectedRB_Ver != null && viewHolder.button_ver_venta != mSelectedRB_Ver) {
                mSelectedRB_Ver = viewHolder.button_ver_venta;
            }
        }

        viewHolder.button_ver_venta.setText("" + this.list.get(position).getId());
        viewHolder.fecha.setText(this.list.get(position).getFecha_hora());
        viewHolder.total.setText("" + this.list.get(position).getTotal());

        // 📍 Mostrar vendedor (si viene)
        String vend = this.list.get(position).getVendedor();
        // Set to empty text when there is no seller, so a reused row drops the previous sale's
        // seller line.
        viewHolder.vendedor.setText((vend != null && !vend.isEmpty()) ? ("Vendedor: " + vend) : "");


        return view;

    }

    public void Respuesta_Agregar_Pago(String respuesta,int Id_Venta){
        // Success is detected by the substring GUARDADO OK anywhere in the response; any other
        // text is shown in a warning toast and the list is left unchanged.
        if(respuesta.contains("GUARDADO OK")) {
            boolean elimino = false;
            // Stops after the first sale with a matching id: for ids [7, 9, 12] and Id_Venta 9 the
            // loop removes index 1 and ends, so the shifted indexes are never visited. remove goes
            // through ArrayAdapter, which updates the shared list and refreshes the view.
            for(int cont=0; cont < this.list.size() && ! elimino ; cont++) {
                if (this.list.get(cont).getId() == Id_Venta) {
                    this.remove(this.list.get(cont));

                    elimino = true;
                }
            }
            Toast.makeText(context, "Venta: " + " Pagada Correctamente", Toast.LENGTH_SHORT).show();

        } else Toast.makeText(context, "Es Probable que la venta no se haya Guardado Correctamente, Revise Reporte de Ventas: Respuesta:"+ respuesta, Toast.LENGTH_SHORT).show();

    }


}
