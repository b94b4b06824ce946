package cl.puc.med.isuc.funciones;

/**
 * Esta clase define un contenedor para los metadatos de una función.
 * Los atributos son suficientemente explicativos.
 */

class FunctionMetadata
{

  public String nombreFunction;

  public String nombreDataSource;

  public String querySQL;

  public String funcionSQL;

  /**
   * Class to instantiate. When null, getFunction builds a PLSQLFunction.
   */
  public String nombreClase;

  /**
   * When true, getFunction refuses this entry.
   */
  public boolean cache;

}
