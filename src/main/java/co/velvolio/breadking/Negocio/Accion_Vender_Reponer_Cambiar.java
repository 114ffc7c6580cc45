/*
 * Holds one recorded store action that links a sale, restock or exchange by their ids and states,
 * and turns server text into a list of these actions. Cargar_AccionJSON reads only the last line
 * of the reply and cuts it into one JSON object per closing brace. For each object it builds a
 * fresh action and attaches a fully filled Venta only when Id_Venta is non-zero. The parser never
 * sets reponer, cambiar, Id_Tienda or Id_Transporte; those come only from their setters.
 */
package co.velvolio.breadking.Negocio;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Accion_Vender_Reponer_Cambiar {

    private int Id;
    private int Id_Tienda;
    private int Id_Transporte;
    private int Id_Usuario;
    private String Fecha;
    /**
     * Null unless the parser saw a non-zero Id_Venta or setVenta was called, so callers must check
     * it before reading the sale.
     */
    private Venta venta = null;
    private Reponer reponer = null;
    private Cambiar cambiar = null;
    /**
     * Raw ids from the reply; a zero Id_Venta means no sale is attached, so getVenta stays null.
     */
    private  int Id_Venta,Id_Reponer,Id_Cambiar;

    private int Estado_Reponer,Estado_Cambiar;
    private String Tienda;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getId_Tienda() {
        return Id_Tienda;
    }

    public void setId_Tienda(int id_Tienda) {
        Id_Tienda = id_Tienda;
    }

    public int getId_Transporte() {
        return Id_Transporte;
    }

    public void setId_Transporte(int id_Transporte) {
        Id_Transporte = id_Transporte;
    }

    public int getId_Usuario() {
        return Id_Usuario;
    }

    public void setId_Usuario(int id_Usuario) {
        Id_Usuario = id_Usuario;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public Venta getVenta() {
        return venta;
    }

    public void setVenta(Venta venta) {
        this.venta = venta;
    }

    public Reponer getReponer() {
        return reponer;
    }

    public void setReponer(Reponer reponer) {
        this.reponer = reponer;
    }

    public Cambiar getCambiar() {
        return cambiar;
    }

    public void setCambiar(Cambiar cambiar) {
        this.cambiar = cambiar;
    }



    /**
     * Reads nothing from the object it is called on, and each parsed row becomes a new instance.
     * On any JSONException the loop stops and the rows read so far are returned, so the list may
     * be short but is never null.
     */
    public LinkedList<Accion_Vender_Reponer_Cambiar> Cargar_AccionJSON(String respuesta) {
        LinkedList<Accion_Vender_Reponer_Cambiar> lista_Accion_Vender_Reponer_Cambiar =new LinkedList<Accion_Vender_Reponer_Cambiar>();

        System.out.println("respuesta: "+respuesta);

        String[] Row = respuesta.split("\\r?\\n");
        String json="";

        // Each pass overwrites json, so only the last line survives: for "header\n{...}{...}" the
        // objects line is kept and the earlier line is dropped.
        for (String linea : Row) {
            json=linea;
        }

        System.out.println("json: "+json);

        try {
            // Every } gets the marker -, appended, and the text is then split on that marker.
            // {"a":1}{"a":2} becomes {"a":1}-,{"a":2}-, and splits into {"a":1} and {"a":2},
            // because split drops the trailing empty piece. The objects must therefore hold no
            // nested braces and no -, inside their values.
            String json_parse=json.replace("}","}-,");
            System.out.println(json_parse);
            String [] Lineas=json_parse.split("-,");
            System.out.println(Lineas);


            for (String strLinea: Lineas) {
                System.out.println("Linea: "+strLinea);

                // An empty reply ends here: "" splits into one empty piece, JSONObject rejects it,
                // and an empty list is returned.
                final JSONObject object = new JSONObject(strLinea);

                final Accion_Vender_Reponer_Cambiar accion_vender_reponer_cambiar=new Accion_Vender_Reponer_Cambiar();

                Venta venta=new Venta();
                venta.setId(object.getInt("Id_Venta"));

                // With Id_Venta 0 the sale and invoice keys are never read, so rows without a sale
                // need not carry them.
                if(venta.getId()!=0){
                    venta.setId_Usuario(object.getInt("Id_Usuario"));
                    venta.setTienda(object.getString("Tienda"));
                    venta.setFecha_hora(object.getString("Fecha"));
                    venta.setSubTotal(object.getDouble("SubTotal"));
                    venta.setDescuento(object.getDouble("Descuento"));
                    venta.setTotal(object.getDouble("Total"));

                    venta.setFactura(new Factura());
                    venta.getFactura().setCodigo_Control(object.getString("CUF"));
                    // Stored as text, so an invoice number of 0 becomes "0", which the check below
                    // treats as not invoiced.
                    venta.getFactura().setNumero_Factura(""+object.getInt("Numero_Factura"));
                    venta.getFactura().setNITCI(object.getString("NIT"));
                    venta.getFactura().setRazon_Social(object.getString("Razon_Social"));
                    venta.setEstado(object.getInt("Estado"));
                    venta.getFactura().setLeyenda(object.getString("Leyenda"));
                    venta.getFactura().setTipo_Emision(object.getString("Tipo_Emision"));
                    venta.getFactura().setQR(object.getString("QR"));
                    // Only the value 1 counts as bonified; any other number gives false.
                    venta.setBonificado(object.getInt("Bonificado")==1);
                    if(!"0".equals(venta.getFactura().getNumero_Factura())){
                        venta.setFacturado(true);
                    }
                    accion_vender_reponer_cambiar.setVenta(venta);



                }

                accion_vender_reponer_cambiar.setId(object.getInt("Id_Accion_Vender_Reponer_Cambiar"));
                accion_vender_reponer_cambiar.setFecha(object.getString("Fecha"));
                accion_vender_reponer_cambiar.setTienda(object.getString("Tienda"));
                accion_vender_reponer_cambiar.setId_Usuario(object.getInt("Id_Usuario"));
                accion_vender_reponer_cambiar.setId_Venta(object.getInt("Id_Venta"));
                accion_vender_reponer_cambiar.setId_Reponer(object.getInt("Id_Reponer"));
                accion_vender_reponer_cambiar.setId_Cambiar(object.getInt("Id_Cambiar"));
                accion_vender_reponer_cambiar.setEstado_Reponer(object.getInt("Estado_Reponer"));
                accion_vender_reponer_cambiar.setEstado_Cambiar(object.getInt("Estado_Cambiar"));
                lista_Accion_Vender_Reponer_Cambiar.add(accion_vender_reponer_cambiar);

            }
        }catch (final JSONException e) {
            e.printStackTrace();
        }

        return lista_Accion_Vender_Reponer_Cambiar;
    }

    public int getId_Venta() {
        return Id_Venta;
    }

    public void setId_Venta(int id_Venta) {
        Id_Venta = id_Venta;
    }

    public int getId_Reponer() {
        return Id_Reponer;
    }

    public void setId_Reponer(int id_Reponer) {
        Id_Reponer = id_Reponer;
    }

    public int getId_Cambiar() {
        return Id_Cambiar;
    }

    public void setId_Cambiar(int id_Cambiar) {
        Id_Cambiar = id_Cambiar;
    }

    public String getTienda() {
        return Tienda;
    }

    public void setTienda(String tienda) {
        Tienda = tienda;
    }

    public int getEstado_Reponer() {
        return Estado_Reponer;
    }

    public void setEstado_Reponer(int estado_Reponer) {
        Estado_Reponer = estado_Reponer;
    }

    public int getEstado_Cambiar() {
        return Estado_Cambiar;
    }

    public void setEstado_Cambiar(int estado_Cambiar) {
        Estado_Cambiar = estado_Cambiar;
    }
}
