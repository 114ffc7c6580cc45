/*
 * Mutable record of a restock holding a date, user, store, transport, state code and a list of
 * detail lines. Its string form is its JSON, produced by Gson.
 */
package co.velvolio.breadking.Negocio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.LinkedList;

public class Reponer {

    private int Id;
    private Date Fecha;
    private int Id_Usuario;
    private int Id_Tienda;
    private int Id_Transporte;
    private int Estado;
    /**
     * Starts empty so the getter returns a usable list before any setter call.
     */
    private LinkedList<Detalle_Reponer> lista_detalle_reponer =  new LinkedList<Detalle_Reponer>();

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

    public LinkedList<Detalle_Reponer> getLista_detalle_reponer() {
        return lista_detalle_reponer;
    }

    /**
     * Keeps the given list itself, so later changes made through the caller's reference show up
     * here too.
     */
    public void setLista_detalle_reponer(LinkedList<Detalle_Reponer> lista_detalle_reponer) {
        this.lista_detalle_reponer = lista_detalle_reponer;
    }

    @Override
    public String toString(){
        // Gson writes every field, the detail list included. By default it leaves out fields that
        // are null, such as an unset Fecha.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, Reponer.class);
    }

    public int getEstado() {
        return Estado;
    }

    public void setEstado(int estado) {
        Estado = estado;
    }
}
