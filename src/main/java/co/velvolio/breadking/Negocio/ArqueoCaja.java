/*
 * Holds a cash-count summary, a date string and eight monetary totals, filled by cargarJSON from a
 * JSON text. Each snake_case key maps to one field, with "" or 0 used when the key is absent or
 * JSON null. The totals are stored exactly as received: nothing here computes Saldo or checks that
 * the totals agree. A malformed response yields null instead of an object, so callers must test
 * the result.
 */
package co.velvolio.breadking.Negocio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resumen del arqueo de caja.
 */
public class ArqueoCaja {
    /**
     * Kept as the raw text from the response, not parsed into a date; empty when missing.
     */
    private String Fecha;
    private double TotalCobros;
    private double TotalVentas;
    private double TotalIngresosExtra;
    private double TotalGastos;
    private double TotalCompras;
    private double TotalIngresos;
    private double TotalEgresos;
    private double Saldo;

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public double getTotalCobros() {
        return TotalCobros;
    }

    public void setTotalCobros(double totalCobros) {
        TotalCobros = totalCobros;
    }

    public double getTotalVentas() {
        return TotalVentas;
    }

    public void setTotalVentas(double totalVentas) {
        TotalVentas = totalVentas;
    }

    public double getTotalIngresosExtra() {
        return TotalIngresosExtra;
    }

    public void setTotalIngresosExtra(double totalIngresosExtra) {
        TotalIngresosExtra = totalIngresosExtra;
    }

    public double getTotalGastos() {
        return TotalGastos;
    }

    public void setTotalGastos(double totalGastos) {
        TotalGastos = totalGastos;
    }

    public double getTotalCompras() {
        return TotalCompras;
    }

    public void setTotalCompras(double totalCompras) {
        TotalCompras = totalCompras;
    }

    public double getTotalIngresos() {
        return TotalIngresos;
    }

    public void setTotalIngresos(double totalIngresos) {
        TotalIngresos = totalIngresos;
    }

    public double getTotalEgresos() {
        return TotalEgresos;
    }

    public void setTotalEgresos(double totalEgresos) {
        TotalEgresos = totalEgresos;
    }

    public double getSaldo() {
        return Saldo;
    }

    public void setSaldo(double saldo) {
        Saldo = saldo;
    }

    public static ArqueoCaja cargarJSON(String respuesta) {
        try {
            // Throws JSONException when the text is not a JSON object, which sends control to the
            // catch.
            JSONObject o = new JSONObject(respuesta);
            ArqueoCaja a = new ArqueoCaja();
            // isNull is true both for a missing key and for an explicit null, so either case gives
            // "".
            a.setFecha(o.isNull("Fecha") ? "" : o.getString("Fecha"));
            // getDouble also accepts numeric strings, so "12.5" becomes 12.5, but a non-numeric
            // value throws and the whole object is lost.
            a.setTotalCobros(o.isNull("Total_Cobros") ? 0 : o.getDouble("Total_Cobros"));
            a.setTotalVentas(o.isNull("Total_Ventas") ? 0 : o.getDouble("Total_Ventas"));
            a.setTotalIngresosExtra(o.isNull("Total_Ingresos_Extra") ? 0 : o.getDouble("Total_Ingresos_Extra"));
            a.setTotalGastos(o.isNull("Total_Gastos") ? 0 : o.getDouble("Total_Gastos"));
            a.setTotalCompras(o.isNull("Total_Compras") ? 0 : o.getDouble("Total_Compras"));
            a.setTotalIngresos(o.isNull("Total_Ingresos") ? 0 : o.getDouble("Total_Ingresos"));
            a.setTotalEgresos(o.isNull("Total_Egresos") ? 0 : o.getDouble("Total_Egresos"));
            // Saldo is taken from the response, not derived from TotalIngresos and TotalEgresos.
            a.setSaldo(o.isNull("Saldo") ? 0 : o.getDouble("Saldo"));
            return a;
        } catch (JSONException e) {
            e.printStackTrace();
            // Partial results are discarded; callers get null rather than an object with some
            // fields set.
            return null;
        }
    }
}
