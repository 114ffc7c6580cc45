/*
 * Binds each store to a row with a radio button showing its name, its address, a map button and a
 * visit button, and lets the list be narrowed by a text filter. A radio tap records a single
 * selection across recycled rows and, depending on the action code, opens the sales or the debts
 * screen for that store. The map button opens MapsActivity with the store's name and coordinates,
 * and the visit button hands the store to TiendaActivity for the distance check. The constructor's
 * list is also the ArrayAdapter's backing list, so the filter works from its own copy taken on
 * first use.
 */
package co.velvolio.breadking;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import co.velvolio.breadking.Negocio.Tienda;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.LinkedList;

public class TiendaArrayAdapter extends ArrayAdapter<Tienda> {
    private Filter filter;
    /**
     * Position of the checked radio button, or -1 when none; getView checks that row and unchecks
     * every other bound row.
     */
    private int mSelectedPosition = -1;
    /**
     * Button last clicked, or rebound for the selected row, so the next click can uncheck it
     * directly.
     */
    private RadioButton mSelectedRB;

    private int Accion;
    private final Activity context;
    private final LinkedList<Tienda> list;
    private String Nombre_Impresora;
    private int Id_Usuario;
    private TiendaActivity activity;

    public void setActivity(TiendaActivity activity) {
        this.activity = activity;
    }

    static class ViewHolder {
        TextView tienda;
        RadioButton button_tienda;
        TextView direccion;
        MaterialCardView imageButtonVisita;
        MaterialCardView imageButtonMaps;
    }
    public TiendaArrayAdapter(Activity context, LinkedList<Tienda> list,int Accion,String Nombre_Impresora,int Id_Usuario) {
        // ArrayAdapter keeps this same list as its storage, so the filter's clear and add calls
        // change the list that getView and getCount read.
        super(context, R.layout.tienda_item, list);
        this.Accion = Accion;
        this.Id_Usuario = Id_Usuario;
        System.out.println("TiendaArrayAdapter Id_Usuario="+Id_Usuario);
        this.context = context;
        this.list = list;
        this.Nombre_Impresora = Nombre_Impresora;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder is created only for a new view, and the listeners and values
        // below are reset on each call so a reused row shows and acts on the current store.
        View view = convertView;
        ViewHolder viewHolder;
        // reuse views
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.tienda_item, null);
            // configure view holder
            viewHolder = new ViewHolder();
            viewHolder.tienda = view.findViewById(R.id.Buscar);
            viewHolder.direccion = view.findViewById(R.id.textView_direccion);
            viewHolder.button_tienda = view.findViewById(R.id.radiobutton_tienda);

            // etiqueta de la vista para el viewHolder
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The listener captures this call's position, which is why it is set again on every bind
        // instead of only when the view is created.
        viewHolder.button_tienda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Desmarcar la selección anterior
                if (position != mSelectedPosition && mSelectedRB != null && mSelectedRB != view) {
                    mSelectedRB.setChecked(false);
                }
                mSelectedPosition = position;
                mSelectedRB = (RadioButton) view;
                Tienda tiendacont = list.get(position);

                // para enviar información del registro a las otras vistas
                if (Accion == Constantes.TRANSPORTAR_VENDER) {
                    Intent intent = new Intent(context, VenderReponerCambiarActivity.class);
                    intent.putExtra("Id_Usuario", Id_Usuario);
                    intent.putExtra("Tienda", " " + tiendacont.getNombre());
                    intent.putExtra("Id_Tienda", tiendacont.getId());
                    intent.putExtra("Nombre_Impresora", Nombre_Impresora);
                    intent.putExtra("Reimpresion", 0);
                    context.startActivity(intent);

                }


                if (Accion == Constantes.COBROS_DEUDAS)
                // Reporte de Pagar Deudas
                {
                    Intent intent = new Intent(context, DeudasActivity.class);
                    intent.putExtra("Id_Usuario", Id_Usuario);
                    intent.putExtra("Tienda", tiendacont.getNombre());
                    intent.putExtra("Id_Tienda", tiendacont.getId());
                    context.startActivity(intent);

                }
            }
        });

        viewHolder.imageButtonVisita = view.findViewById(R.id.imageButtonVisita);
        viewHolder.imageButtonMaps = view.findViewById(R.id.imageButtonMaps);
        viewHolder.imageButtonMaps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tienda tiendacont = list.get(position);
                Intent intent = new Intent(context, MapsActivity.class);
                intent.putExtra("tienda", "" + tiendacont.getNombre());
                intent.putExtra("coordenadas", "" + tiendacont.getCoordenadas());
                context.startActivity(intent);

            }
        });
        viewHolder.imageButtonVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tienda tiendacont = list.get(position);

                // The instanceof check means the visit button does nothing when the adapter is
                // hosted by any other activity.
                if (context instanceof TiendaActivity) {
                    ((TiendaActivity) context).obtenerUbicacionYComparar(tiendacont);
                }

            }
        });
        // fill data

        // Lógica para mantener el RadioButton seleccionado
        if (mSelectedPosition != position) {
            viewHolder.button_tienda.setChecked(false);
        } else {
            viewHolder.button_tienda.setChecked(true);
            if (mSelectedRB != null && viewHolder.button_tienda != mSelectedRB) {
                mSelectedRB = viewHolder.button_tienda;
            }
        }

        viewHolder.direccion.setText(this.list.get(position).getDireccion());
        viewHolder.button_tienda.setText(this.list.get(position).getNombre());
        return view;
    }
    @Override
    public int getCount() {
        return this.list.size();
    }
    @Override
    public Tienda getItem(int position) {
        return this.list.get(position);
    }
    @Override
    public long getItemId(int position) {

        // Item ids are the store ids, not list positions.
        return this.list.get(position).getId();
    }
    @Override
    public Filter getFilter() {
        // Created lazily, so the snapshot is taken on the first getFilter call; TiendaActivity
        // makes that call right after building the adapter, while the list still holds every
        // store.
        if (filter == null) {
            filter = new AppFilter<Tienda>(this.list);
        }
        return filter;
    }

    private class AppFilter<T> extends Filter {
        private ArrayList<T> sourceObjects;

        /**
         * Copies the store list because publishResults clears the backing list; filtering the
         * shared list directly would lose stores after the first search.
         */
        public AppFilter(LinkedList<T> objects) {
            sourceObjects = new ArrayList<T>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Matching is a case-insensitive substring test on name or address, so "pan" keeps a
            // store whose name or address contains "Pan". This runs on a worker thread, while
            // publishResults runs on the main thread.
            String filterSeq = charSequence.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (filterSeq != null && filterSeq.length() > 0) {
                ArrayList<T> filter = new ArrayList<>();

                for (T object : sourceObjects) {
                    // the filtering itself:
                    Tienda registro = (Tienda) object;
                    if (registro.getNombre().toLowerCase().contains(filterSeq) ||registro.getDireccion().toLowerCase().contains(filterSeq) )
                        filter.add(object);
                }
                result.count = filter.size();
                result.values = filter;
            } else {
                // add all objects
                synchronized (this) {
                    // An empty query returns the snapshot itself, which publishResults copies back
                    // in full.
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Rebuilds the adapter contents from the result: clear empties the shared list, each
            // add appends one store, and the final invalidation makes the list view redraw from
            // the new contents.
            ArrayList<T> filtered = (ArrayList<T>) filterResults.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++) {
                add((Tienda) filtered.get(i));
            }
            notifyDataSetInvalidated();
        }

    }
}
