/*
 * Writes a money amount in Spanish capital words followed by its cents as NN/100, working in whole
 * cents so that rounding happens once. The public method splits cents from units. The recursive
 * converter breaks the units into millions, thousands, hundreds and tens, and shortens a trailing
 * UNO to UN before MILLONES and MIL.
 */
package co.velvolio.breadking.Herramienta;

/**
 * Monto en letras como se escribe en recibos y facturas: "CIENTO VEINTICINCO 50/100".
 */
public class NumerosLetras {

    private static final String[] UNIDADES = {"CERO", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE",
            "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE",
            "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO",
            "VEINTICINCO", "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA",
            "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
            "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    public String convertirMontoLiterar(Double monto) {
        // The sign is dropped and the amount is rounded to cents: 125.5 gives 12550, written as
        // CIENTO VEINTICINCO 50/100, and 0 gives CERO 00/100.
        long centavos = Math.round(Math.abs(monto) * 100);
        return convertir(centavos / 100) + " " + String.format("%02d", centavos % 100) + "/100";
    }

    private String convertir(long numero) {
        if (numero >= 1000000) {
            long millones = numero / 1000000;
            // For example, 21000000 converts 21 to VEINTIUNO, which is shortened to VEINTIUN
            // MILLONES, while exactly one million reads UN MILLON.
            String texto = millones == 1 ? "UN MILLON" : apocope(convertir(millones)) + " MILLONES";
            return numero % 1000000 == 0 ? texto : texto + " " + convertir(numero % 1000000);
        }
        if (numero >= 1000) {
            long miles = numero / 1000;
            String texto = miles == 1 ? "MIL" : apocope(convertir(miles)) + " MIL";
            return numero % 1000 == 0 ? texto : texto + " " + convertir(numero % 1000);
        }
        // Only exactly 100 is CIEN; 101 goes through CENTENAS and reads CIENTO UNO.
        if (numero == 100) {
            return "CIEN";
        }
        if (numero > 100) {
            return numero % 100 == 0 ? CENTENAS[(int) (numero / 100)]
                    : CENTENAS[(int) (numero / 100)] + " " + convertir(numero % 100);
        }
        // Every value below 30 has its own word, which is why DECENAS leaves its first three slots
        // empty; 31 reads TREINTA Y UNO.
        if (numero < 30) {
            return UNIDADES[(int) numero];
        }
        return numero % 10 == 0 ? DECENAS[(int) (numero / 10)]
                : DECENAS[(int) (numero / 10)] + " Y " + UNIDADES[(int) (numero % 10)];
    }

    // "VEINTIUNO MIL" se dice "VEINTIUN MIL"
    private String apocope(String texto) {
        return texto.endsWith("UNO") ? texto.substring(0, texto.length() - 1) : texto;
    }
}
