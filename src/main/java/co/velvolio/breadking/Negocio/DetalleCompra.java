/*
 * Holds one purchase line of a supply, with its unit, expiry date, quantity and unit cost, and
 * works out the line total.
 */
package co.velvolio.breadking.Negocio;

public class DetalleCompra {

    public int Id_Insumo;
    public String NombreInsumo;
    public int Id_Unidad_Medida;
    public String UnidadMedida;
    public String Fecha_Vencimiento;
    public double Cantidad;
    public double Costo;
    /**
     * Not set by the constructor, so it stays 0 unless assigned directly.
     */
    public int Disponible;

    public DetalleCompra(int Id_Insumo, String NombreInsumo, int Id_Unidad_Medida, String UnidadMedida,
                         String Fecha_Vencimiento, double Cantidad, double Costo) {
        this.Id_Insumo = Id_Insumo;
        this.NombreInsumo = NombreInsumo;
        this.Id_Unidad_Medida = Id_Unidad_Medida;
        this.UnidadMedida = UnidadMedida;
        this.Fecha_Vencimiento = Fecha_Vencimiento;
        this.Cantidad = Cantidad;
        this.Costo = Costo;
    }

    // Cantidad en la unidad de compra por su costo unitario
    public double getTotal() {
        // For example, 3 units at 1.5 give 4.5.
        return Cantidad * Costo;
    }
}
