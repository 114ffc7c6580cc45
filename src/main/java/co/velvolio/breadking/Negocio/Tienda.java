/*
 * Holds one store record (id, name, NIT, address, coordinates, phone, contact) and turns a server
 * response string into a list of such records. Cargar_Tienda parses the text by hand, splitting on
 * braces and on commas that precede a quote. Cargar_TiendaJSON takes the response's last line,
 * cuts it into one chunk per object and reads each chunk with org.json. Both parsers build new
 * Tienda objects and never read the receiver's fields, so any instance can call them.
 */
package co.velvolio.breadking.Negocio;

import android.content.Context;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Tienda {

    private int Id;
    private String Nombre;
    private String NIT;
    private String Direccion;
    private String Coordenadas;
    private String Telefono;
    private String Contacto;

    private Context context;

    /**
     * The parsers create stores with this constructor, so their context stays null.
     */
    public Tienda(){}

    public Tienda(Context context){
        this.context = context;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }

    public String getNIT() {
        return NIT;
    }

    public void setNIT(String NIT) {
        this.NIT = NIT;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getCoordenadas() {
        return Coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        Coordenadas = coordenadas;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public String getContacto() {
        return Contacto;
    }

    public void setContacto(String contacto) {
        Contacto = contacto;
    }

    public LinkedList<Tienda> Cargar_Tienda(String respuesta){
        System.out.print(respuesta);
        // Each chunk after a "{" holds one object's fields; the text before the first brace, such
        // as a lone "[", has length 1 and is skipped by the length check below.
        String[] Lineas = respuesta.split("\\{");

        LinkedList<Tienda> lista_tienda = new LinkedList<Tienda>();
        Tienda tienda = null;

        for(String Linea:Lineas){
            if(Linea.length()>1) {
                tienda = new Tienda();
                String[] propiedades;
                propiedades = Linea.split(",(?=\")"); // la coma de un valor (Coordenadas "lat,lon") no separa campos
                for (String item : propiedades) {
                    if(item.length()>1) {
                        // A store with no Id key keeps the default 0.
                        if (item.split(":")[0].contains("Id")) { // la clave, no el valor
                            if (item.contains("null")) {
                                tienda.setId(-1);
                            } else {
                                // The offset +2 skips the colon and the opening quote, and length
                                // - 1 drops the closing quote; for example "Id":"5" has its colon
                                // at index 4, so substring(6, 7) yields 5.
                                tienda.setId(Integer.parseInt(item.substring(item.indexOf(':') + 2, item.length() - 1)));
                            }
                        }
                        if (item.contains("Nombre")) {
                            tienda.setNombre(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                        if (item.split(":")[0].contains("NIT")) {
                            tienda.setNIT(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                        if (item.contains("Direccion")) {
                            tienda.setDireccion(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                        if (item.contains("Coordenadas")) {
                            tienda.setCoordenadas(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                        if (item.contains("Telefono")) {
                            tienda.setTelefono(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                        if (item.contains("Contacto")) {
                            tienda.setContacto(item.substring(item.indexOf(':') + 2, item.length() - 1));
                        }
                    }
                }
                // Only positive ids are kept, which drops null ids (set to -1) and objects that
                // had no Id key.
                if(tienda.getId() > 0){
                    lista_tienda.add(tienda);
                }
            }
        }


        return lista_tienda;
    }

    public LinkedList<Tienda> Cargar_TiendaJSON(String respuesta){
        LinkedList<Tienda> lista_tienda = new LinkedList<Tienda>();
        String value = "";
        // The pattern accepts both \n and \r\n line endings.
        String [] lines = respuesta.split("\\r?\\n");
        // only the last line of the response is parsed
        for(String line:lines){
            value = line;
        }
        try {
            // Each "}" becomes a split point, so every chunk ends at a closing brace; String.split
            // discards the trailing empty chunk.
            String [] Lineas = value.replace("}","}-,").split("-,");
            JSONObject jsonObject;
            for(String Linea:Lineas){
                // A chunk that is not a JSON object, or a missing key below, throws JSONException
                // and ends the loop, so the stores parsed before it are still returned. An empty
                // response gives one empty chunk, which throws at once, so the result is an empty
                // list.
                jsonObject = new JSONObject(Linea);
                Tienda tienda = new Tienda();
                tienda.setId(jsonObject.getInt("Id"));
                tienda.setNombre(jsonObject.getString("Nombre"));
                tienda.setNIT(jsonObject.getString("NIT"));
                tienda.setDireccion(jsonObject.getString("Direccion"));
                tienda.setCoordenadas(jsonObject.getString("Coordenadas"));
                tienda.setTelefono(jsonObject.getString("Telefono"));
                tienda.setContacto(jsonObject.getString("Contacto"));

                lista_tienda.add(tienda);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lista_tienda;
    }

    @Override
    public String toString() {
        // Gives the store's name as its string form, or null if no name was set.
        return Nombre;
    }
}
