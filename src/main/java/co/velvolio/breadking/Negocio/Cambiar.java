/*
 * Data object for an exchange record tying store, transport and user ids to a date, a status code
 * and a list of Detalle_Cambiar rows. toString turns the whole object, nested rows included, into
 * JSON with Gson, which takes its keys straight from the declared field names.
 */
package co.velvolio.breadking.Negocio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedList;

public class Cambiar {

    private int Id;
    private int Id_Tienda;
    private int Id_Transporte;
    private int Id_Usuario;
    private Date Fecha;
    /**
     * Starts empty so a new object serializes as an empty array instead of omitting the key.
     */
    private LinkedList<Detalle_Cambiar> lista_detalle_cambiar= new LinkedList<Detalle_Cambiar>();
    private int Estado;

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

    public Date getFecha() {
        return Fecha;
    }

    public void setFecha(Date fecha) {
        Fecha = fecha;
    }
    public String toString(){
        Gson gson=new GsonBuilder().create();
        // Keys come out as declared, e.g. "Id_Tienda"; a null Fecha is left out because default
        // Gson skips null fields.
        return gson.toJson(this, Cambiar.class);
    }

    public LinkedList<Detalle_Cambiar> getLista_detalle_cambiar() {
        // Returns the live list, so rows a caller adds change this object and its JSON.
        return lista_detalle_cambiar;
    }

    public void setLista_detalle_cambiar(LinkedList<Detalle_Cambiar> lista_detalle_cambiar) {
        this.lista_detalle_cambiar = lista_detalle_cambiar;
    }

    public int getEstado() {
        return Estado;
    }

    public void setEstado(int estado) {
        Estado = estado;
    }
}
