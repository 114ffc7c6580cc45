/*
 * Holds just a product name, which stays null until setNombre is called.
 */
package co.velvolio.breadking.Negocio;

public class Producto {

    private String Nombre;

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }
}
