package cl.puc.med.isuc.funciones;

/**
 * Esta excepción se usa para indicar que no se encontró cierta función.
 */

public class FunctionNotFoundException extends Exception
{

    /** Constructor
      * @param msg una descripción
      */
    public FunctionNotFoundException(String msg)
    { super(msg);
    }
}
