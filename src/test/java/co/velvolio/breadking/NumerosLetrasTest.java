/*
 * Checks NumerosLetras.convertirMontoLiterar on amounts chosen to hit each wording rule. These
 * cover zero, teens, compound tens joined with Y, the split between CIEN and CIENTO, and MIL
 * without a leading UN. They also cover VEINTIUN before MIL and singular versus plural millions.
 * Cents are always written as two digits over 100, and 0.005 rounds up to 01.
 */
package co.velvolio.breadking;

import static org.junit.Assert.assertEquals;

import co.velvolio.breadking.Herramienta.NumerosLetras;

import org.junit.Test;

public class NumerosLetrasTest {

    @Test
    public void elMontoEnLetrasCubreUnidadesDecenasCentenasMilesYMillones_conLosCentavosSobre100() {
        NumerosLetras letras = new NumerosLetras();
        assertEquals("CERO 00/100", letras.convertirMontoLiterar(0.0));
        assertEquals("CERO 01/100", letras.convertirMontoLiterar(0.005));
        assertEquals("QUINCE 50/100", letras.convertirMontoLiterar(15.5));
        assertEquals("VEINTIUNO 00/100", letras.convertirMontoLiterar(21.0));
        assertEquals("CUARENTA Y CINCO 05/100", letras.convertirMontoLiterar(45.05));
        assertEquals("NOVENTA 00/100", letras.convertirMontoLiterar(90.0));
        assertEquals("CIEN 00/100", letras.convertirMontoLiterar(100.0));
        assertEquals("CIENTO UNO 00/100", letras.convertirMontoLiterar(101.0));
        assertEquals("NOVECIENTOS NOVENTA Y NUEVE 99/100", letras.convertirMontoLiterar(999.99));
        assertEquals("MIL 00/100", letras.convertirMontoLiterar(1000.0));
        assertEquals("VEINTIUN MIL CUATROCIENTOS 00/100", letras.convertirMontoLiterar(21400.0));
        assertEquals("UN MILLON QUINIENTOS MIL 00/100", letras.convertirMontoLiterar(1500000.0));
        assertEquals("DOS MILLONES UNO 00/100", letras.convertirMontoLiterar(2000001.0));
    }
}
