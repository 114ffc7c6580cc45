/*
 * Reads only id_usuario from a response text into Id, splitting on commas instead of using a JSON
 * parser; detalle_transporte is set separately.
 */
package co.velvolio.breadking.Negocio;

public class Colocar {

    private int Id;
    private Detalle_Transporte detalle_transporte;



    public Colocar(String respuesta){
        final String[] data = respuesta.split(",");

        for(String item:data) {

            if (item.contains("id_usuario")) {
                // Any piece containing "null" gives -1; without an id_usuario piece Id stays 0.
                if (item.contains("null")) {
                    this.setId(-1);

                } else {
                    // For "id_usuario":"15" the colon plus two skips the colon and quote, and
                    // length minus one drops the closing quote, giving 15.
                    this.setId(
                            Integer.parseInt(
                                    item.substring(
                                            item.indexOf(':') + 2, item.length() - 1
                                    )
                            )
                    );

                }
            }

        }

    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Detalle_Transporte getDetalle_transporte() {
        return detalle_transporte;
    }

    public void setDetalle_transporte(Detalle_Transporte detalle_transporte) {
        this.detalle_transporte = detalle_transporte;
    }

}
