/*
 * Menu option codes and their display labels, kept as constants in one interface so that any class
 * implementing it can use the names without qualification, since interface fields are implicitly
 * public, static and final. Top-level sections take codes 1 to 6, and every submenu code here puts
 * its parent's code in the tens digit. For example, COMPRAS_CREAR is 62: the tens digit 6 is
 * COMPRAS, and the unit digit 2 marks its second entry. Labels share their code's name with an M_
 * prefix.
 */
package co.velvolio.breadking;

/**
 * GENERAL
 * 4: configuracion
 *
 */
public interface Constantes {
    /**
     * Top-level section codes. COMPRAS (6) is declared further down, while its submenu code 62
     * sits here.
     */
    public final int TRANSPORTAR = 1;
    public final int COBROS = 2;
    public final int CUENTA = 3;
    public final int CONFIGURACION = 4;
    public final int GASTOS = 5;
    public final int COMPRAS_CREAR = 62;

    /**
     * Labels for the top-level sections, matched to codes only by name.
     */
    public final String M_TRANSPORTAR = "Transportar";
    public final String M_COBROS = "Cobros";
    public final String M_CUENTA = "Cuenta";
    public final String M_CONFIGURACION = "Configuración";
    public final String M_GASTOS = "Gastos";
    public final int COMPRAS = 6;

    public final String M_COMPRAS_CREAR = "Crear";

    public final String M_COBROS_COBRAR = "Cobrar";


    /**
     * TRANSPORTAR
     * 11: TRANSPORTAR_RUTAS
     * 12: TRANSPORTAR_VENDER
     * 13: VENTA_REPORTE
     * 14: TRANSPORTAR_REPONER
     * 15: TRANSPORTAR_CAMBIAR
     * 16:REPONER_REPORTE
     * 17:CAMBIAR_REPORTE
     * 18 : TRANSPORTAR_ARQUEO_CAJA
     * 19 : TRANSPORTAR_INGRESOS_PENDIENTES
     *
     */
    public final int TRANSPORTAR_RUTAS = 11;
    /**
     * The Transportar submenu runs from 11 to 19, so each code in it starts with the digit 1.
     */
    public final int TRANSPORTAR_VENDER = 12;
    public final int VENTA_REPORTE = 13;
    public final int TRANSPORTAR_REPONER = 14;
    public final int TRANSPORTAR_CAMBIAR = 15;
    public final int REPONER_REPORTE = 16;
    public final int CAMBIAR_REPORTE = 17;
    /**
     * This has the same value, 17, as CAMBIAR_REPORTE, so any check on the number treats the two
     * options alike.
     */
    public final int REIMPRIMIR_VENTA_REPONE_CAMBIA = 17;
    public final int TRANSPORTAR_ARQUEO_CAJA = 18;
    public final int TRANSPORTAR_INGRESOS_PENDIENTES = 19;

    public final String M_TRANSPORTAR_RUTAS = "Rutas/Vender";
    public final String M_TRANSPORTAR_VENDER = "Vender - Reponer - Cambiar";
    public final String M_VENTA_REPORTE = "Reporte Ventas - Reposición - Cambios";
    public final String M_TRANSPORTAR_REPONER = "Reponer";
    public final String M_TRANSPORTAR_CAMBIAR = "Cambiar";
    public final String M_REPONER_REPORTE = "Reporte Reponer";
    /**
     * This holds the same text as M_COBROS_REPORTE, so the label alone does not show which menu it
     * belongs to.
     */
    public final String M_CAMBIAR_REPORTE = "Reporte";
    public final String M_TRANSPORTAR_ARQUEO_CAJA = "Arqueo de Caja";
    public final String M_TRANSPORTAR_INGRESOS_PENDIENTES = "Ingresos por Aceptar";



    /**
     * COBROS
     *
     * 21 : COBROS_DEUDAS
     * 22 : COBROS_REPORTE
     *
     */
    public final int COBROS_DEUDAS = 21;
    public final int COBROS_REPORTE = 22;

    public final String M_COBROS_REPORTE = "Reporte";



    /**
     * CUENTA
     * 31 : CUENTA_PERFIL_USUARIO
     * 32 : CUENTA_CAMBIAR_CLAVE
     *
     */
    public final int CUENTA_PERFIL_USUARIO = 31;
    public final int CUENTA_CAMBIAR_CLAVE = 32;

    public final String M_CUENTA_PERFIL_USUARIO = "Perfil de usuario";
    public final String M_CUENTA_CAMBIAR_CLAVE = "Cambiar clave";



    /**
     *
     * CONFIGURACION
     * 41 : SELECCIONAR_IMPRESORA
     * 42 : PRUEBA_IMPRESORA
     *
     */
    public final int SELECCIONAR_IMPRESORA = 41;
    public final int PRUEBA_IMPRESORA = 42;

    public final String M_SELECCIONAR_IMPRESORA = "Seleccionar Impresora";
    public final String M_PRUEBA_IMPRESORA = "Prueba Impresora";


    /**
     * Gastos
     * 51 : GASTOS_LISTAR
     * 52 : GASTOS_REGISTRAR
     */
    public final int GASTOS_LISTAR = 51;
    public final int GASTOS_REGISTRAR = 52;

    public final String M_GASTOS_LISTAR = "Listar";
    public final String M_GASTOS_REGISTRAR = "Registrar";

    /**
     * Compras
     * 61 : COMPRAS_LISTA
     * 62 : COMPRAS_CREAR
     */
    public final int COMPRAS_LISTA = 61;

    /**
     * The other Compras code, COMPRAS_CREAR (62), and its label are declared near the top of the
     * interface.
     */
    public final String M_COMPRAS_LISTA = "Lista";
}
