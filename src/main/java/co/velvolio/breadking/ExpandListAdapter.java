/*
 * Feeds a two-level expandable menu. Each Group in the list passed in becomes a header row, and
 * the Integer codes in its items list become that group's child rows. Header rows get their label
 * and icon by matching the group's id against the Constantes group codes. Child rows match the
 * group's id first and then the child code within that group, so a child code only has meaning
 * inside its own group. Rows are inflated once and then reused through convertView, and their text
 * and icon are rewritten on every bind.
 */
package co.velvolio.breadking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExpandListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Held by reference, and the group and child counts are read from it again on each call, so
	 * the list passed in must not be null.
	 */
	private ArrayList<Group> groups;
	private LayoutInflater inflater;


	public ExpandListAdapter(Context context, ArrayList<Group> groups) {
		this.context = context;
		this.groups = groups;
        // Resolved once here so that every call to getGroupView and getChildView reuses the same
        // inflater.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the group's items list, and an out-of-range groupPosition
		// throws from ArrayList.get.
		return groups.get(groupPosition).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the raw entry from items, which getChildView casts to Integer, so items must
		// hold Integer codes.
		return groups.get(groupPosition).items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and every child reports id 0, so ids cannot tell rows apart, and
		// hasStableIds returns false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A null convertView means there is no recycled row to reuse; otherwise the old row is
		// kept and only its text and icon are rewritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group, null);
		}
		
		Group group = (Group) getGroup(groupPosition);
		
		TextView text = convertView
				.findViewById(R.id.textView_group);
		
		ImageView image = convertView.findViewById(R.id.imageView_group);

        int id = group.id;

        // The chained checks pick the label and icon from the group code. An id that matches none
        // of them leaves the row's earlier text and image in place, which matters when the row is
        // recycled.
        if(id == Constantes.TRANSPORTAR){
            text.setText("Transportar");
            image.setImageResource(R.drawable.ic_menu_transportar);
        }else if(id == Constantes.COBROS){
            text.setText("Cobros");
            image.setImageResource(R.drawable.ic_menu_cobros);
        }else if(id == Constantes.CUENTA){
            text.setText("Cuenta");
            image.setImageResource(R.drawable.ic_menu_cuenta);
        }else if(id == Constantes.CONFIGURACION){
            text.setText("Configuración");
            image.setImageResource(R.drawable.ic_menu_configuracion);
        }else if (id == Constantes.GASTOS) {
            text.setText("Gastos");
            image.setImageResource(R.drawable.ic_menu_gastos);
        }else if (id == Constantes.COMPRAS) {
            text.setText("Compras");
            image.setImageResource(R.drawable.ic_menu_compras);
        }

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item, null);
		}
		
		// Unboxes the child code, so a null or non-Integer entry in items throws here.
		int child = (Integer) getChild(groupPosition, childPosition);
		
		
		TextView text = convertView
				.findViewById(R.id.textView_item);
		ImageView image = convertView.findViewById(R.id.imageView_item);

        Group group = (Group) getGroup(groupPosition);

        // The group code decides which set of child codes applies. For example, a child equal to
        // Constantes.COBROS_REPORTE is only labelled when the group id is Constantes.COBROS.
        int id = group.getId();

        if(id == Constantes.TRANSPORTAR){
            if(child == Constantes.TRANSPORTAR_RUTAS){
                image.setImageResource(R.drawable.rutas);
                text.setText("Rutas/Vender");
            }else if(child == Constantes.TRANSPORTAR_VENDER){
                image.setImageResource(R.drawable.vender);
                text.setText("Vender - Reponer - Cambiar");
            }else if(child == Constantes.VENTA_REPORTE){
                image.setImageResource(R.drawable.reporte);
                text.setText("Reporte Ventas - Reposición - Cambios");
            }else if(child == Constantes.TRANSPORTAR_REPONER){
                image.setImageResource(R.drawable.reponer);
                text.setText("Reponer");
            }
            else if(child == Constantes.TRANSPORTAR_CAMBIAR){
                image.setImageResource(R.drawable.cambiar);
                text.setText("Cambiar");
            }
            else if(child == Constantes.REPONER_REPORTE){
                image.setImageResource(R.drawable.reporte);
                text.setText("Reporte Reponer");
            }
            else if(child == Constantes.CAMBIAR_REPORTE){
                image.setImageResource(R.drawable.reporte);
                text.setText("Reporte");
            }
            else if(child == Constantes.TRANSPORTAR_ARQUEO_CAJA){
                // Both cash rows reuse the cobrar icon, and an unmatched child code leaves the
                // recycled row's earlier content.
                image.setImageResource(R.drawable.cobrar);
                text.setText("Arqueo de Caja");
            }
            else if(child == Constantes.TRANSPORTAR_INGRESOS_PENDIENTES){
                image.setImageResource(R.drawable.cobrar);
                text.setText("Ingresos por Aceptar");
            }
        }else if(id == Constantes.COBROS){
            if (child == Constantes.COBROS_DEUDAS) {
                image.setImageResource(R.drawable.cobrar);
                text.setText("Cobrar");
            } else if (child == Constantes.COBROS_REPORTE) {
                image.setImageResource(R.drawable.reporte);
                text.setText("Reporte");
            }
        }else if(id == Constantes.CUENTA){
            if(child == Constantes.CUENTA_PERFIL_USUARIO){
                image.setImageResource(R.drawable.perfil);
                text.setText("Perfil de usuario");
            }else if(child == Constantes.CUENTA_CAMBIAR_CLAVE){
                image.setImageResource(R.drawable.password);
                text.setText("Cambiar clave");
            }
        }else if(id == Constantes.CONFIGURACION){
            if(child == Constantes.SELECCIONAR_IMPRESORA){
                image.setImageResource(R.drawable.impresora);
                text.setText("Seleccionar Impresora");
            }
            else if(child == Constantes.PRUEBA_IMPRESORA){
                image.setImageResource(R.drawable.impresora);
                text.setText("Prueba Impresora");
            }
        } else if (id == Constantes.GASTOS) {
            if (child == Constantes.GASTOS_LISTAR) {
                image.setImageResource(R.drawable.reporte);
                text.setText("Listar");
            } else if (child == Constantes.GASTOS_REGISTRAR) {
                image.setImageResource(R.drawable.vender);
                text.setText("Registrar");
            }
        } else if (id == Constantes.COMPRAS) {
            if (child == Constantes.COMPRAS_LISTA) {
                image.setImageResource(R.drawable.reporte);
                text.setText("Lista");
            } else if (child == Constantes.COMPRAS_CREAR) {
                image.setImageResource(R.drawable.vender);
                text.setText("Crear");
            }
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so child clicks reach the list's click handling.
		return true;
	}
}
