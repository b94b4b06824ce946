package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modality data kept as parallel Vectors, where the same index describes one modality, plus tables
 * by patient type and prestation. Every collection starts empty, so the getters return null only
 * after a setter is given null.
 */
public class ModalidadAtencionDTO implements Serializable
{
  private Vector sinonimo_capacidad;
  private Vector fechavigencia;
  private Vector vigencia;
  private Vector ub_min;
  
  private Hashtable ub_x_tipo_pacientes;
	
  private Hashtable ub_x_prestaciones;
	
  private Hashtable descxtipo;
	
  private Hashtable descxprestacion;

  private int correlativo_contrato;
	
  private int recurso_sinonimo;
	
  public ModalidadAtencionDTO(){
		
    sinonimo_capacidad = new Vector();
    vigencia = new Vector();
    ub_min = new Vector();
    fechavigencia = new Vector();
		
    ub_x_tipo_pacientes = new Hashtable();
    ub_x_prestaciones = new Hashtable();
		
    descxtipo = new Hashtable();
    descxprestacion = new Hashtable();
		
  }

  /**
   * Same as the empty constructor, but also sets the contract correlativo.
   */
  public ModalidadAtencionDTO(int correlativo_contrato){
	
    this.correlativo_contrato = correlativo_contrato;
    sinonimo_capacidad = new Vector();
    vigencia = new Vector();
    ub_min = new Vector();
    fechavigencia = new Vector();
		
    ub_x_tipo_pacientes = new Hashtable();
    ub_x_prestaciones = new Hashtable();
		
    descxtipo = new Hashtable();
    descxprestacion = new Hashtable();
		
  }
	
  /**
   * Este metodo agrega la fecha de vigencia y la ub basica de una modalidad de atencion a este DTO.
	 *
	 * @param java.util.Date,int.
   */
  public void AgregarModalidad(java.util.Date fechavigencia, int ubasica){
		
    // This form adds no capacity sinonimo, so mixing it with the three-argument form leaves
    // sinonimo_capacidad shorter and its indexes no longer match fechavigencia and ub_min.
    this.fechavigencia.addElement(fechavigencia);
    // Numbers are stored as Strings, so 15 is kept as "15" and readers must parse it back.
    this.ub_min.addElement(new StringBuffer("").append(ubasica).toString());
		
  }
	
  /**
   * Este metodo agrega los valores basicos de la modalidad de atencion al objeto que es DTO.
   * 
   * @param Sinonimo de la capacidad de atencion, fecha de vigencia de la modalidad, ub minima de la modalidad.
	 * @return: No retorna ningun valor.
   **/
  public void AgregarModalidad(int sinonimo_capacidad, java.util.Date fechavigencia, int ubasica){
		
    this.sinonimo_capacidad.addElement(new StringBuffer("").append(sinonimo_capacidad).toString());

    this.fechavigencia.addElement(fechavigencia);
    this.ub_min.addElement(new StringBuffer("").append(ubasica).toString());
		
  }
	
  /**
   * Setea la Hashtable con las ub por tipo de paciente.
   * 
   * @param Hashtable de las ubxtipopac.
	 * 
	 * @return No retorna ningun valor.
   **/
  public void setDuracionPacientes(Hashtable UBxTipoPaciente){
    ub_x_tipo_pacientes = UBxTipoPaciente;
  }
	
  /**
   * Setea la Hashtable con las ub por prestacion.
   * 
   * @param Hashtable de las ubxprestacion.
	 *
	 * @return No retorna ningun valor.
   **/
  public void setDuracionPrestaciones(Hashtable UBxPrestacion){
    ub_x_prestaciones = UBxPrestacion;
  }
	
  /**
   * @param Hashtable de DescripcionxTipo
   */
  public void setearDescTipos(Hashtable DescxTipo){
		
    this.descxtipo = DescxTipo;
		
  }
	
  /**
   * @param Hashtable de DescripcionxPrestacion
   */
  public void setearDescPrestaciones(Hashtable DescxPrestacion){
		
    this.descxprestacion = DescxPrestacion;
		
  }

  /**
   * Este metodo setea el correlativo del contrato.
 	*
 	* @param El correlativo del contrato. 
	*/  
  public void setCorrelativoContrato(int correlativo){
    correlativo_contrato = correlativo;
  }
	
  /**
	* Este metodo setea el valor del sinonimo del recurso.
	*
	*@param Entero que es el valor del sinonimo.
	*/  
	public void setRecursoSinonimo(int recurso_sinonimo){
		this.recurso_sinonimo = recurso_sinonimo;
  }

  /**
	 * @return el sinonimo del Recurso
	 */
  public int getRecursoSinonimo(){
    return recurso_sinonimo;
  }
	
  /**
   * Replaces the Vector itself, so later AgregarModalidad calls add into the Vector passed here.
   */
  public void setSinonimosCapacidadAtencion(Vector sinonimos){
    this.sinonimo_capacidad = sinonimos;
  }
	
  public int getCorrelativoContrato(){
    return correlativo_contrato;
  }
	
  public Vector getSinonimosCapacidadAtencion(){
    return sinonimo_capacidad;
  }
	
  /**
   * @return Hashtable con las ub por tipo de paciente.
   **/
  public Hashtable getDuracionPacientes(){
    return ub_x_tipo_pacientes;
  }
	  
  /**
   * @return Hashtable con las ub por prestacion.
   **/
  public Hashtable getDuracionPrestaciones(){
    return ub_x_prestaciones;
  }
	
	
	
  public Hashtable getDescripcionTiposPaciente(){
    return descxtipo;
  }
	
  public Hashtable getDescripcionPrestaciones(){
    return descxprestacion;
  }
	
  /**
   * @return Hashtable que contiene Sinonimos de capacidad de atencion y las ubs de cada capacidad, pero por tipo de
   * paciente o prestacion
   */
  public Hashtable GetModalidadAtencion(){
		
    // The map values are the live collections, not copies. The vigencia Vector and the contract
    // and resource numbers are not included. Readers look values up by these exact key strings.
    Hashtable modalidad = new Hashtable();
		
    modalidad.put("sinonimo_capacidad",sinonimo_capacidad);
    modalidad.put("fechavigencia",fechavigencia);
    modalidad.put("ubmin",ub_min);
    modalidad.put("ubxtippac",ub_x_tipo_pacientes);
    modalidad.put("ubxprestacion",ub_x_prestaciones);
		
    modalidad.put("descxtipo",descxtipo);
    modalidad.put("descxprestacion",descxprestacion);
		
		
    return modalidad;
		
  }
	
	
}
