package cl.puc.med.ATA;

import java.io.Serializable;

/**
 * Esta clase representa un centro per sé y brinda los métodos necesarios para poder acceder a los datos del centro
 */
public class Centro implements Serializable {
  private int sinonimo;
  private String NombreCentro;
  private String CodigoCentro;
  private String CodigoTYC;
  private String Direccion;

  /**
   * El constructor de centro
   */
  public Centro(int sinonimo) {
    this.sinonimo=sinonimo;
  }

  /**
   * Setting the name here skips the query only for getNombre; the other getters still load.
   */
  public Centro(int sinonimo,String NombreCentro) {
    this.sinonimo=sinonimo;
    this.NombreCentro=NombreCentro;
  }
  /**
   * Retorna el sinónimo asociado al centro en la base de datos
   */
  public int getSinonimo() {
    return sinonimo;
  }

  /**
   * Retorna el nombre del centro
   */
  public String getNombre() {      
    if(NombreCentro==null) {
      cargaDatos();
    }
    return NombreCentro;
  }
  /**
   * Retorna el codigo  del centro
   */
  public String CodigoCentro(){
    if(CodigoCentro==null){
      cargaDatos();
    }
    return CodigoCentro;
  }
  /**
   * Retorna el codigoTYC del centro
   */
  public String CodigoTYC(){
    if(CodigoTYC==null){
      cargaDatos();
    }
    return CodigoTYC;
  }

  /**
   * Retorna la dirección del centro
   */
  public String getDireccion(){
    if(Direccion==null){
      cargaDatos();
    }
    return Direccion;
  }


  /**
   * Fills all four fields from one CentroDAO query. A field whose database value is null triggers
   * a new query on every getter call.
   */
  void cargaDatos(){
    CentroDAO  centro_dao    = new CentroDAO();
    CentroDTO centro_dto     = centro_dao.getDatos(sinonimo);
    CodigoCentro=centro_dto.getCodigo();
    NombreCentro=centro_dto.getDescripcion();
    Direccion   =centro_dto.getDireccion();
    CodigoTYC   =centro_dto.getCodigoTYC();
  }
}
