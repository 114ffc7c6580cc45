/*
 * Venta holds one sale: header fields, an optional Factura and a list of Detalle_Venta rows.
 * Texto_Imprimir turns that state into a ZPL label string for a receipt printer. Three paths build
 * Venta objects from server text: a constructor that picks quoted values out of one
 * comma-separated record, Cargar_VentaJSON for a line-based response, and
 * Cargar_VentaPendienteJSON for a JSON array. setSubTotal derives Total and Total_Literal from the
 * current Descuento, so the discount must be set before the subtotal. toString serializes the
 * object with Gson.
 */
package co.velvolio.breadking.Negocio;

import android.content.Context;

import co.velvolio.breadking.Herramienta.NumerosLetras;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Venta {
    private int Id = 0;
    private String Tienda = "";
    private int Id_Tienda;
    private int Id_Usuario;
    private int Id_Transporte;
    private String Vendedor = "";
    private String Fecha_hora;
    private int Estado;
    /**
     * Defaults to 0.0 so that calling setSubTotal without a discount yields Total equal to
     * SubTotal. If it is set to null, setSubTotal fails when unboxing it.
     */
    private Double Descuento = 0.0;
    private Double SubTotal = 0.0;
    private Double Total = 0.0;
    private String Total_Literal = "";
    private String Fecha;
    /**
     * Marked transient so Gson leaves it out of toString output.
     */
    private transient Context context;
    private String Numero_Factura = "";
    private String Autorizacion;
    private String Llave_Dosificacion;
    /**
     * Stays null until setFactura is called; both list loaders always attach a new Factura before
     * reading its fields.
     */
    private Factura Factura;
    private boolean Facturado;
    private boolean Bonificado;
    /**
     * Starts empty, so Texto_Imprimir prints no detail rows unless items are added or a list is
     * set.
     */
    private LinkedList<Detalle_Venta> lista_detalle_venta = new LinkedList<>();

    public String getTotal_Literal() {
        return Total_Literal;
    }

    public void setTotal_Literal(String total_Literal) {
        this.Total_Literal = total_Literal;
    }

    public Venta() {
    }
    public Venta(Context context) {
        this.context = context;
    }


    @Override
    public String toString() {
        // Gson writes every non-transient field, including the nested Factura and the detail list.
        Gson gson = new GsonBuilder().create();
        //serialización
        return gson.toJson(this, Venta.class);
    }


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTienda() {
        return Tienda;
    }

    public void setTienda(String tienda) {
        Tienda = tienda;
    }

    public String getFecha_hora() {
        return Fecha_hora;
    }

    public void setFecha_hora(String fecha_hora) {
        Fecha_hora = fecha_hora;
    }

    public int getEstado() {
        return Estado;
    }

    public void setEstado(int estado) {
        Estado = estado;
    }

    public Double getTotal() {
        return Total;
    }

    /**
     * Sets Total directly without touching SubTotal or Total_Literal, unlike setSubTotal.
     */
    public void setTotal(Double total) {
        this.Total = total;
    }

    public LinkedList<Detalle_Venta> getLista_detalle_venta() {
        return lista_detalle_venta;
    }

    public void setLista_detalle_venta(LinkedList<Detalle_Venta> lista_detalle_venta) {
        this.lista_detalle_venta = lista_detalle_venta;
    }

    public void setLlave_Dosificacion(String llave_Dosificacion) {
        Llave_Dosificacion = llave_Dosificacion;
    }

    public void setAutorizacion(String autorizacion) {
        Autorizacion = autorizacion;
    }

    /**
     * Builds the label body top to bottom while y tracks the current vertical position. The ^XA
     * header is added last because it needs the final height.
     */
    public String Texto_Imprimir( ) {
        System.out.println(" fecha hora antes de split: " + getFecha_hora());
        Fecha = getFecha_hora() ;
        NumerosLetras numerosLetras =new NumerosLetras();
        // This local variable hides the field, so the printed amount in words always comes from
        // the current Total, not from the stored Total_Literal.
        String Total_Literal = numerosLetras.convertirMontoLiterar(getTotal());
        // Always prints two decimals with no forced integer digit: 12.5 becomes "12.50" and 0.5
        // becomes ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        // x is the left margin. Each (y+=30) advances y before the field uses it, so the first
        // line lands at y=40.
        Integer x=2, y=10;
        String Contenido="";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD .^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD BK S.R.L.^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD PANADERIA^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD CASA MATRIZ^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD CALLE 2 Nro. 168, ZONA/BARRIO FAREMAFU^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD SANTA CRUZ - BOLIVIA^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD NOTA VENTA^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^GB550,2,2,B,0^FS\r\n";
        // A 60-dot step leaves extra space around the sale number and its separator bars.
        Contenido += "^FO" + x + "," + (y+=60) + "\r\n^A0,N,23,23\r\n^FD Nota de Venta No. " + Id + "^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=60) + "\r\n^GB550,2,2,B,0^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD ACTIVIDAD: ELABORACION DE PRODUCTOS DE PANADERIA^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD Fecha: " + Fecha + "^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD SR.(ES): " + Tienda + "^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=60) + "\r\n^GB550,2,2,B,0^FS\r\n";
        //Generar detalles....
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD PRODUCTO^FS\r\n^FO310,"+ y +"\r\n^A0,N,23,23\r\n^FD CANT.^FS\r\n^FO380,"+ y +"\r\n^A0,N,23,23\r\n^FD P/U^FS\r\n^FO450," + y + "\r\n^A0,N,23,23\r\n^FB600,1,0,L,0^FD IMPORTE^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^GB550,2,2,B,0^FS\r\n";
        // Moves below the separator so the first product name does not overlap it.
        y+=30; //Salto de Linea
        for (int cont = 0; cont < getLista_detalle_venta().size(); cont++) {
            Detalle_Venta detalle_venta = getLista_detalle_venta().get(cont);
            // Producto en una línea; cantidad, precio e importe en la siguiente
            Contenido +="^FO" + x + "," + y + "\r\n^A0,N,23,23\r\n^FD " + detalle_venta.getProducto() + "^FS\r\n";
            Contenido +="^FO310,"+ (y+=30) +"\r\n^A0,N,23,23\r\n^FD " + detalle_venta.getCantidad() + "^FS\r\n^FO380,"+ y +"\r\n^A0,N,23,23\r\n^FD " + df.format(detalle_venta.getPrecio()) + "^FS\r\n^FO450," + y + "\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+ df.format(detalle_venta.getTotal()) +"^FS\r\n";
            y+=30; //Salto de Linea
        }
        //Fin generar detalles
        Contenido += "^FO250," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD SUBTOTAL BS.^FS\r\n^FO450," + y + "\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+ df.format(getSubTotal()) +"^FS\r\n";
        Contenido += "^FO250," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD DESCUENTO EN BS.^FS\r\n^FO450," + y + "\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+ df.format(getDescuento()) +"^FS\r\n";
        Contenido += "^FO250," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD TOTAL BS.^FS\r\n^FO450," + y + "\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+ df.format(getTotal()) +"^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^GB550,2,2,B,0^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD SON: ^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD " + Total_Literal + "^FS\r\n";
        Contenido += "^FO" + x + "," + (y+=30) + "\r\n^A0,N,23,23\r\n^FD BOLIVIANOS. ^FS\r\n";
        // ^XZ ends the label format started by the ^XA prefix.
        Contenido += "^FO" + (0) + "," + (y+=30) + "\r\n^GB550,2,2,B,0^FS^XZ\r\n";
        // ^LL uses the final y as the label length. With no detail rows y ends at 850; each item
        // adds 60, so two items give ^LL970.
        return "^XA^PON^PW750"+"^MNN^LH0,0^LL"+y +"\r\n^FO0,10\r\n^GB550,2,2,B,0^FS\r\n" +
                Contenido;
        }

    public String getNumero_Factura() {
        return Numero_Factura;
    }

    public void setNumero_Factura(String numero_Factura) {
        Numero_Factura = numero_Factura;
    }


    /**
     * Splits the record on commas and tests each piece with contains, so a key only has to appear
     * somewhere in the piece. A piece containing "null" anywhere takes the empty branch, or -1 for
     * the id. Keys not found keep their defaults, and no context is set.
     */
    public Venta(String linea) {
        String[] Propiedades = linea.split(",");
        for (String Propiedad : Propiedades) {
            if (Propiedad.contains("Id_Venta")) {
                if (Propiedad.contains("null")){
                    this.setId(-1);
                } else {
                    // Skipping two characters after ':' and dropping the last one turns
                    // "Id_Venta":"5" into 5. This requires no space after the colon and a quoted
                    // value, or parseInt throws.
                    this.setId(Integer.parseInt(Propiedad.substring(Propiedad.indexOf(':') + 2, Propiedad.length() - 1)));
                }
            }
            if (Propiedad.contains("llave_dosificacion")) {
                if (Propiedad.contains("null")){
                    this.setLlave_Dosificacion("");
                } else {
                    this.setLlave_Dosificacion(Propiedad.substring(Propiedad.indexOf(':') + 2, Propiedad.length() - 1));
                }
            }
            if (Propiedad.contains("Numero_Factura")) {
                if (Propiedad.contains("null")){
                    this.setNumero_Factura("");
                } else {
                    this.setNumero_Factura(Propiedad.substring(Propiedad.indexOf(':') + 2, Propiedad.length() - 1));
                }
            }
            if (Propiedad.contains("Autorizacion")) {
                if (Propiedad.contains("null")){
                    this.setAutorizacion("");
                } else {
                    this.setAutorizacion(Propiedad.substring(Propiedad.indexOf(':') + 2, Propiedad.length() - 1));
                }
            }
            if (Propiedad.contains("Fecha_hora")) {
                if (Propiedad.contains("null")){
                    this.setFecha_hora("");
                } else {
                    // Cuts two trailing characters instead of one, so one extra closing character
                    // after the value's quote is removed as well.
                    this.setFecha_hora(Propiedad.substring(Propiedad.indexOf(':') + 2, Propiedad.length() - 2));
                }
            }
        }
    }

    //Método para obtener un linked list de objetos Venta
    public LinkedList<Venta> Cargar_VentaJSON(String respuesta){
        LinkedList<Venta> lista_venta = new LinkedList<>();
        System.out.println("respuesta: " + respuesta);
        // The regex accepts both \n and \r\n line endings.
        String[]lines=respuesta.split("\\r?\\n");//Separando en arreglo cada línea
        String json="";
        for ( String line:lines) {
            json=line;//Solo se usa la última línea
        }
        System.out.println("json: " + json);
        try {
            //Usuarios el método Split para separar con un caracter de separación el Array JSON - por defecto usamos "}", realmente en el JSON de respuesta separado por Coma ","
            String json_para_parsear = json.replace("}", "}-,");
            System.out.println(json_para_parsear);
            String[] Lineas = json_para_parsear.split("-,");

            System.out.println(Lineas);
            for (String Linea : Lineas)
            {
                System.out.println("Linea: " + Linea);
                JSONObject jsonRootObject = new JSONObject(Linea);
                Venta venta = new Venta();
                // Each getX throws JSONException when the key is missing or has the wrong type.
                // That exception is caught below.
                venta.setId(jsonRootObject.getInt("Id_Venta"));
                venta.setTienda(jsonRootObject.getString("Tienda"));
                venta.setFecha_hora(jsonRootObject.getString("Fecha"));
                venta.setTotal(jsonRootObject.getDouble("Total"));
                venta.setFactura(new Factura());
                // The number is read as an int and stored as text, so an uninvoiced sale is "0"
                // and the check below leaves Facturado false.
                venta.getFactura().setNumero_Factura("" + jsonRootObject.getInt("Numero_Factura"));
                venta.getFactura().setNITCI(jsonRootObject.getString("NIT"));
                venta.getFactura().setRazon_Social(jsonRootObject.getString("Razon_Social"));
                venta.setEstado(jsonRootObject.getInt("Estado"));
                // Only ever sets true. A Venta built with the no-argument constructor starts with
                // Facturado false.
                if (!"0".equals(venta.getFactura().getNumero_Factura())) {venta.setFacturado(true);}
                lista_venta.add(venta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lista_venta;
    }

    //Método para obtener un linked list de objetos Venta
    public LinkedList<Venta> Cargar_VentaPendienteJSON(String respuesta){
        LinkedList<Venta> lista_venta = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(respuesta);
            for(int i=0; i<array.length(); i++ ){
                JSONObject jsonRootObject= array.getJSONObject(i);
                Venta venta = new Venta();
                // This format uses the key "Id", not "Id_Venta". Estado is not read, so it stays
                // 0.
                venta.setId(jsonRootObject.getInt("Id"));
                venta.setId_Usuario(jsonRootObject.isNull("Id_Usuario")? 0 : jsonRootObject.getInt("Id_Usuario"));
                venta.setVendedor(jsonRootObject.isNull("Vendedor")? "" : jsonRootObject.getString("Vendedor"));
                venta.setTienda(jsonRootObject.isNull("Tienda")? "" : jsonRootObject.getString("Tienda"));
                venta.setFecha_hora(jsonRootObject.getString("Fecha"));
                venta.setTotal(jsonRootObject.getDouble("Total"));
                venta.setFactura(new Factura());
                // Null and empty values both become "0": "" gives "0" and Facturado false, while
                // "15" gives Facturado true.
                String Numero_Factura= (!jsonRootObject.isNull("Numero_Factura") && !jsonRootObject.getString("Numero_Factura").isEmpty()) ? jsonRootObject.getString("Numero_Factura") : "0"; // La factura 0 indica que no hay factura
                venta.getFactura().setNumero_Factura(Numero_Factura);
                venta.getFactura().setNITCI(jsonRootObject.isNull("NIT")? "" : jsonRootObject.getString("NIT"));
                // Razon_Social copies the store name here, whereas Cargar_VentaJSON reads it from
                // its own key.
                venta.getFactura().setRazon_Social(venta.getTienda());
                venta.setFacturado(!Numero_Factura.equals("0"));
                lista_venta.add(venta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null; // la lista no se pudo leer entera
        }
        return lista_venta;
    }

    public Factura getFactura() {
        return Factura;
    }

    public void setFactura(Factura factura) {
        Factura = factura;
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

    public String getVendedor() {
        return Vendedor;
    }

    public void setVendedor(String vendedor) {
        Vendedor = vendedor;
    }

    public boolean isFacturado() {
        return Facturado;
    }

    public void setFacturado(boolean facturado) {
        Facturado = facturado;
    }

    public Double getDescuento() {
        return Descuento;
    }

    public void setDescuento(Double descuento) {
        this.Descuento = descuento;
    }

    public Double getSubTotal() {
        return SubTotal;
    }

    /**
     * Recomputes Total from the current Descuento: SubTotal 100.0 with Descuento 10.0 gives Total
     * 90.0 and its words. Calling setDescuento afterwards does not update Total.
     */
    public void setSubTotal(Double subTotal) {
        SubTotal = subTotal;
        Total = SubTotal - Descuento;
        NumerosLetras numerosLetras =new NumerosLetras();
        Total_Literal = numerosLetras.convertirMontoLiterar(getTotal());
    }

    public boolean isBonificado() {
        return Bonificado;
    }

    public void setBonificado(boolean bonificado) {
        Bonificado = bonificado;
    }
}
