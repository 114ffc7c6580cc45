/*
 * Holds one invoice's data and renders it as a ZPL label for a receipt printer. The string
 * constructor fills most fields from a flat JSON-like server reply by splitting it on commas and
 * cutting each value out by position. Setters fill the rest, such as the legend, the QR text and
 * the control code. Texto_Imprimir then reads these fields together with a Venta's lines and
 * totals, lays out the text rows 30 dots apart, and returns the whole ^XA…^XZ command string. It
 * also records the sale time in Fecha.
 */
package co.velvolio.breadking.Negocio;

import co.velvolio.breadking.Herramienta.NumerosLetras;

import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;

public class Factura {
    private int Id;
    private String Numero_Autorizacion;
    private String Numero_Factura;
    /**
     * Issuer NIT printed in the label header. The parser never changes it, because a reply's NIT
     * key goes to NITCI instead.
     */
    private String NIT_Emisor="316816027";
    private String NITCI;
    /**
     * Starts empty, so the control-code row prints blank rather than null until setCodigo_Control
     * is called.
     */
    private String Codigo_Control="";
    private String Fecha_Limite_Emision;
    private String Razon_Social;
    /**
     * Filled by the parser but not used in the printed label; it appears only in toString output.
     */
    private String dosageKey;
    private String Leyenda;
    private String QR;
    /**
     * Set by Texto_Imprimir from the sale, not by the parser.
     */
    private String Fecha;
    private String Tipo_Emision;
    public Factura() {
    }
    public Factura(String respuesta) {
        // Splits only at commas followed by a quote, so a comma inside a value such as
        // "Razon_Social":"A, B" stays in one piece. Each piece looks like "Key":"value", and the
        // first also starts with the opening brace. The tests below are separate ifs, not
        // else-ifs, so each piece is checked against every key.
        for(String dato: respuesta.split(",(?=\")"))// la coma de un valor no separa campos
        {
            if(dato.contains("Id_Factura"))
            {
                // A piece that contains the text null anywhere, in its key or its value, takes the
                // empty default. Here that default is -1.
                if(dato.contains("null"))
                {
                    setId(-1);
                }
                else {
                    // Skips the colon and the opening quote, then drops the closing quote. For
                    // "Id_Factura":"5" the colon is at index 12, so substring(14, 15) gives 5. A
                    // non-numeric value throws NumberFormatException out of the constructor.
                    setId(Integer.parseInt(dato.substring(dato.indexOf(':')+2,dato.length()-1)));
                }
            }
            if(dato.contains("llave_dosificacion"))
            {
                if(dato.contains("null"))
                {
                    dosageKey = "";
                }
                else {
                    dosageKey = dato.substring(dato.indexOf(':')+2,dato.length()-1);
                }
            }
            if(dato.contains("Fecha_Limite_Emision"))
            {
                if(dato.contains("null"))
                {
                    Fecha_Limite_Emision = "";
                }
                else {
                    Fecha_Limite_Emision = dato.substring(dato.indexOf(':')+2,dato.length()-1);
                    // Keeps only the text before the first space, which drops any time part after
                    // the day.
                    String[]aux=Fecha_Limite_Emision.split(" ");
                    Fecha_Limite_Emision=aux[0];
                }
            }
            if(dato.contains("Razon_Social"))
            {
                if(dato.contains("null"))
                {
                    Razon_Social = "";
                }
                else {
                    Razon_Social = dato.substring(dato.indexOf(':')+2,dato.length()-1);
                }
            }
            if(dato.contains("Numero_Factura"))
            {
                if(dato.contains("null"))
                {
                    Numero_Factura = "";
                }
                else {
                    Numero_Factura = dato.substring(dato.indexOf(':')+2,dato.length()-1);
                }
            }

            // Tests only the key, the text before the first colon, so a value that happens to
            // contain NIT does not overwrite NITCI.
            if(dato.split(":")[0].contains("NIT"))// la clave, no el valor
            {
                if(dato.contains("null"))
                {
                    NITCI = "";
                }
                else {
                    NITCI = dato.substring(dato.indexOf(':')+2,dato.length()-1);
                }
            }
            if(dato.contains("Autorizacion"))
            {
                if(dato.contains("null"))
                {
                    Numero_Autorizacion = "";
                }
                else {
                    // Drops two trailing characters instead of one. For
                    // "Numero_Autorizacion":"123"} both the quote and the brace are removed,
                    // leaving 123.
                    Numero_Autorizacion = dato.substring(dato.indexOf(':')+2,dato.length()-2);
                }
            }
            
        }
    }

    public String getLeyenda() {
        return Leyenda;
    }

    public void setLeyenda(String leyenda) {
        Leyenda = leyenda;
    }

    public String getQR() {
        return QR;
    }

    public void setQR(String QR) {
        this.QR = QR;
    }

    public String getTipo_Emision() {
        return Tipo_Emision;
    }

    public void setTipo_Emision(String tipo_Emision) {
        Tipo_Emision = tipo_Emision;
    }
    /**
     * Serializes this object's fields to JSON with Gson, including the dosage key. Null fields are
     * omitted, which is Gson's default.
     */
    @Override
    public String toString()
    {
        return new GsonBuilder().create().toJson(this, Factura.class);
    }

    public String getNumero_Autorizacion() {
        return Numero_Autorizacion;
    }

    public void setNumero_Autorizacion(String numero_Autorizacion) {
        Numero_Autorizacion = numero_Autorizacion;
    }

    public String getNumero_Factura() {
        return Numero_Factura;
    }

    public void setNumero_Factura(String numero_Factura) {
        Numero_Factura = numero_Factura;
    }

    public String getNITCI() {
        return NITCI;
    }

    public void setNITCI(String NITCI) {
        this.NITCI = NITCI;
    }

    public String getDosageKey() {
        return dosageKey;
    }

    public void setDosageKey(String dosageKey) {
        this.dosageKey = dosageKey;
    }
    /**
     * Builds the ZPL in stages. Rows are appended to datos, then carried into cadena for the rest
     * of the body. The ^XA header is prepended only at the end, because its ^LL label length must
     * equal the final posicion_y. Fields that are still null, such as Leyenda, print as the word
     * null through string concatenation.
     */
    public String Texto_Imprimir(Venta unaVenta)
    {
        System.out.println("Texto_Imprimir :"+unaVenta.getFecha_hora());
        // Stores the sale time on this invoice, so Fecha stays set after the call returns.
        Fecha = unaVenta.getFecha_hora();
        String datos = "";
        NumerosLetras unNumLet = new NumerosLetras();
        String Total_Literal = unNumLet.convertirMontoLiterar(unaVenta.getTotal());
        // Always prints two decimals but forces no integer digit. So 5 prints as 5.00, 0.5 as .50,
        // and 1234.567 rounds to 1234.57.
        DecimalFormat formato = new DecimalFormat("#.00");
        // Each text row moves y down 30 dots. The x position stays at 10 except for the column
        // fields, which are placed at fixed x values.
        Integer posicion_x=10,posicion_y=10;
        posicion_y += 30;
        // Each row consists of a ^FO origin, an ^A0 font at 23 dots, an optional ^FB block (600
        // wide, up to 2 lines, C for centred) and ^FD data closed by ^FS.
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD .^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD FACTURA^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD CON DERECHO A CREDITO FISCAL^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD EJEMPLO S.R.L. ^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD CASA MATRIZ^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^^FB600,2,0,C,0^FD No. PUNTO DE VENTA 1^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD AV. EJEMPLO Nro. 100, ZONA/BARRIO NORTE^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD SANTA CRUZ - BOLIVIA^FS\r\n";
        posicion_y += 30;
        // ^GB draws a 550-dot horizontal rule, 2 dots thick, as a separator.
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD NIT: "+NIT_Emisor+" ^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD FACTURA No. "+Numero_Factura+"^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD COD. AUTORIZACION: ^FS\r\n";
        posicion_y += 30;
        datos+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB550,2,0 ^FD "+Codigo_Control+"^FS\r\n";
        posicion_y += 30;
        // The second step leaves an empty row, giving room for the second line the two-line ^FB
        // block above may wrap into. The same is done after the name row below.
        posicion_y += 30;
        String cadena=datos+"^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB550,2,0 ^FD NOMBRE/RAZON SOCIAL: "+Razon_Social+"^FS\r\n";
        posicion_y += 30;
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD NIT/CI/CEX: "+NITCI+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD COD. CLIENTE: "+NITCI+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD FECHA DE EMISION: "+Fecha+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        // Column headers at x 10, 310, 380 and 450 line up with the quantity, unit price and
        // amount fields printed in the loop.
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB570,2,0 ^FD COD PRODUCTO^FS\r\n^FO310,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD CANT.^FS\r\n^FO380,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD P/U^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,1,0,L,0^FD IMPORTE^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        // Each detail takes two rows (60 dots): product id and name, then quantity, unit price and
        // line total. Three details add 180 dots. An empty list prints only the rules around it.
        for (int cont=0; cont<unaVenta.getLista_detalle_venta().size(); cont++)
        {
            Detalle_Venta detalle_v = unaVenta.getLista_detalle_venta().get(cont);
            cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD "+detalle_v.getId()+" - "+detalle_v.getProducto()+" (Bienes)^FS\r\n";
            posicion_y += 30;
            cadena+="^FO310,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD "+detalle_v.getCantidad()+"^FS\r\n^FO380,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD "+formato.format(detalle_v.getPrecio())+"^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(detalle_v.getTotal())+"^FS\r\n";
            posicion_y += 30;
        }
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD SUBTOTAL BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(unaVenta.getSubTotal())+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD DESCUENTO EN BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(unaVenta.getDescuento())+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD TOTAL BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(unaVenta.getTotal())+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD MONTO GIFT CARD BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD 0.00 ^FS\r\n";
        posicion_y += 30;
        // The amount to pay and the tax-credit base both reuse the sale total, so they print the
        // same figure as TOTAL.
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD MONTO A PAGAR BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(unaVenta.getTotal())+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO10,"+posicion_y+"\r\n^A0,N,23,23\r\n^FD IMPORTE BASE CREDITO FISCAL BS.^FS\r\n^FO450,"+posicion_y+"\r\n^A0,N,23,23\r\n^FB700,2,0,L,0^FD "+formato.format(unaVenta.getTotal())+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD SON: ^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD "+Total_Literal+"^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FD BOLIVIANOS. ^FS\r\n";
        posicion_y += 30;
        // This rule starts at x 0, not at posicion_x.
        cadena+="^FO0,"+posicion_y+"\r\n^GB550,2,2,B,0^FS\r\n";
        posicion_y += 10;
        // Remembers the y where the QR image will go, then skips 310 dots (10 plus 300) of space
        // for it before the footer.
        int posYQr = posicion_y;
        posicion_y += 300;
        posicion_y += 10;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD ESTA FACTURA CONTIBUYE AL DESARROLLO^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD DEL PAIS, EL USO ILICITO DE ESTA SERA^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB600,2,0,C,0^FD SANCIONADO DE ACUERDO A LEY^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB570,3,0,C,0^FD "+Leyenda+" ^FS\r\n";
        // The legend block allows three lines, so y advances 90 instead of 30.
        posicion_y += 90;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB580,3,0,C,0^FD ESTE DOCUMENTO ES LA REPRESENTACION GRAFICA DE " +
                "UNDOCUMENTO FISCAL DEIGITAL EMITIDO EN UNA MODALIDAD DE FACTURACION EN LINEA ^FS\r\n";
        posicion_y += 90;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB580,2,0,C,0^FD Sistema Desarroolado por Ejemplo Sistemas ^FS\r\n";
        posicion_y += 30;
        cadena+="^FO"+posicion_x+","+posicion_y+"\r\n^A0,N,23,23\r\n^FB580,2,0,C,0^FD Ing. Juan Perez +591-70000000 ^FS\r\n";
        posicion_y += 30;
        // ^XGR:IMAGE.GRF recalls a graphic stored on the printer's R: device and places it at x
        // 130 in the gap saved at posYQr. ^XZ ends the format.
        cadena+="^FO130,"+posYQr+"^FB600,2,0,C,0^XGR:IMAGE.GRF^XZ";
        // The final y is 1710 plus 60 per detail. With three details, ^LL is 1890 and the QR sits
        // at y 1250. ^PW750 sets the print width, ^LH0,0 the label home and ^MNN continuous media.
        datos = "^XA^PON^PW750^MNN^LH0,0^LL"+posicion_y+"\r\n"+"^FO0,10\r\n^GB550,2,2,B,0^FS\r\n"+cadena;
        return datos;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCodigo_Control() {
        return Codigo_Control;
    }

    public void setCodigo_Control(String codigo_Control) {
        Codigo_Control = codigo_Control;
    }

    public String getRazon_Social() {
        return Razon_Social;
    }

    public void setRazon_Social(String razon_Social) {
        Razon_Social = razon_Social;
    }

    public String getFecha_Limite_Emision() {
        return Fecha_Limite_Emision;
    }

    public void setFecha_Limite_Emision(String fecha_Limite_Emision) {
        Fecha_Limite_Emision = fecha_Limite_Emision;
    }
    /**
     * Reads the QR of the invoice attached to the sale, not this object's own QR field. Appending
     * it to an empty string turns a null QR into the text null.
     */
    public String Texto_QR(Venta unaVenta)
    {
        String datos="";
        datos+=unaVenta.getFactura().getQR();
        return datos;
    }
}
