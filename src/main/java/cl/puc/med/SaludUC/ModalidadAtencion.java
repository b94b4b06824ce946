package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Attention modality of a cupo: validity range, maximum UB, and UB and description tables by
 * patient type and prestation. The Hashtable fields stay null until their setters are called.
 */
public class ModalidadAtencion implements Serializable
{
  private java.lang.String Vigencia;
  private java.util.Date FechaInicio, FechaTermino;
  private int UB;                                // UB maxima por cupo de atencion.
  private Hashtable ub_x_tipo_paciente;          // UB por tipo de paciente.
  private Hashtable ub_x_prestacion;             // UB por prestacion.
  private Hashtable desc_tipo_paciente;
  private Hashtable desc_prestacion;
  private int sinonimo_capacidad;

  public ModalidadAtencion(){
  }

  /**
  * Este metodo crea un Objeto de tipo ModalidadAtencion
  *
  * @param  sinonimo sinonimo de la capacidad de atencion
  */
  public ModalidadAtencion(int sinonimo){
    this.sinonimo_capacidad = sinonimo;
  }

  /**
  * Este metodo setea la UB maxima que puede ser atendida en un cupo.
  * 
  */
  public void setUb(int ubm){
    this.UB = ubm;
  }

  /**
  * Este metodo entrega infomración de la ubm de un cupo de atencion.
  * 
  * @return UB maxima para un cupo de atencion, o 1 si no es positiva.
  */
  public int getUb(){
    // A zero or negative UB, including the unset default 0, reads as 1; setUb(0) then getUb()
    // gives 1.
    return (UB > 0)?(UB):(1);
  }
  
  /**
  * Este metodo entrega información de la modalidad de atención en términos de UB's utilizadas por tipo de paciente.
  * 
  * @return Un objeto de tipo Hashtable con información de la modalidad de atención de este cupo.
  */
  public Hashtable getDuracionPacientes(){
    return ub_x_tipo_paciente;
  }
  
  /**
  * Este metodo entrega informacion de una modalidad de atencion en terminos de UB's utilizadas por prestacion.
  * 
  * @return Un objeto de tipo Hashtable con información.
  */
  public Hashtable getDuracionPrestaciones(){
    return ub_x_prestacion;
  }  
  
  /**
  * Este metodo setea la fecha de inicio de vigencia de la modalidad de atencion.
  *
  * @param java.util.Date
  */
  public void setFechaInicio(java.util.Date f_v){
    this.FechaInicio = f_v;
  }
  
  /**
  * Este metodo entrega la fecha de inicio de vigencia de la modalidad de atencion.
  *
  * @return Fecha de Inicio.
  */
  public java.util.Date getFechaInicio(){
    return FechaInicio;
  }
  
  /**
  * Este metodo setea la fecha en que termina la vigencia de la modalidad de atencion.
  *
  * @param java.util.Date
  */
  public void setFechaTermino(java.util.Date f_t){
    this.FechaTermino = f_t; 
  }

  /**
  * Este metodo entrega la fecha en que termina la vigencia de la modalidad de atencion.
  *
  */
  public java.util.Date getFechaTermino(){
    return FechaTermino;
  } 
  
  /**
  * Este metodo indica si la fecha esta dentro de la vigencia de la modalidad.
  *
  * @return Verdadero o Falso si la modalidad esta vigente en la fecha.
  */
  public boolean estaFechaEnModalidad(java.util.Date fecha){
    // Without a start date the modality is never in force. fecha must not be null.
    if(FechaInicio==null)
      return false;
    // Start is inclusive, end exclusive, and a null end has no upper limit. With start 1 March and
    // end 1 April, 31 March is inside and 1 April is not. Date.compareTo includes the time of day.
    boolean inicio_menor_igual_que_fecha = (FechaInicio.compareTo(fecha) <= 0)?true:false;
    boolean final_mayor_que_fecha = (FechaTermino!=null)?(FechaTermino.compareTo(fecha)>0):(true);
    if(inicio_menor_igual_que_fecha && final_mayor_que_fecha){
      return true;
    }
    else return false;
  }

  /**
   * Este metodo setea la informacion de ub's utilizadas por tipo de paciente para la modalidad de atencion
   * asociada al cupo.
   *
   * @param Hashtable
   */
  public void setDuracionPacientes(Hashtable h){
    ub_x_tipo_paciente = h;
  }

  /**
   * Este metodo setea la informacion de ub's utilizadas por prestacion para la modalidad de atencion
   * asociada al cupo.
   *
   * @param Hashtable
   */
  public void setDuracionPrestaciones(Hashtable h){
    ub_x_prestacion = h;
  } 

  /**
  * Este metodo setea las descripciones que contienen la informacion de los tipos de pacientes.
  *
  * @param Hashtable 
  */
  public void setDescripcionPacientes(Hashtable h){
    this.desc_tipo_paciente = h;
  }

  /**
  * Este metodo setea las descripciones que contienen la informacion de las prestaciones.
  *
  * @param Hashtable
  */  
  public void setDescripcionPrestaciones(Hashtable h){
    this.desc_prestacion = h;
  }

  /**
  * Este metodo entrega las descripciones de los tipos de pacientes.
  *
  * @return Un objeto del tipo Hashtable.
  */ 
  public Hashtable getDescripcionPacientes(){
    return this.desc_tipo_paciente;
  } 
  
  /**
  * Este metodo entrega las descripciones de las prestaciones.
  *
  * @return Un objeto del tipo Hashtable
  */  
  public Hashtable getDescripcionPrestaciones(){
    return this.desc_prestacion;
  } 
  
  /**
  * Este metodo setea el valor del sinonimo. Por definicion el sinonimo es clave.
  *
  * @param Int
  */
  public void setSinonimo(int sinonimo){
    this.sinonimo_capacidad = sinonimo;
  }    
  
  /**
  * Este metodo entrega el valor del sinonimo. Por definicion el sinonimo es clave.
  *
  * @return Int
  */
  public int getSinonimo(){
    return this.sinonimo_capacidad;
  }  
}
