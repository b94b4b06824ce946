/*
 * Serializable holder for one contract row that ContratoATA_DAO fills from the stored function's
 * result. SeteaValores sets all seven values in one call, and separate getters and setters read or
 * change them one at a time. Until something is set, the int fields hold 0 and the object fields
 * hold null.
 */
package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Date;

import javax.ejb.SessionContext;

public class ContratoATA_DTO
implements
Serializable
{
  private SessionContext context;
  /**
   * tipo_contrato and numero_sobrecupo are private and reachable only through their methods, while
   * the other row fields are also public.
   */
  private int tipo_contrato;
  private int numero_sobrecupo;
  public  int correlativo;
  public  int cantidad_pacientes;
  public  Date fecha_termino;
  public  Date fecha_inicio;
  public String sobrecupo;
  public ContratoATA_DTO()
  {
  }
  
  /**
   * The order of the parameters matches the order in which ContratoATA_DAO passes the columns,
   * with sobrecupo as the only String among them.
   */
  public void SeteaValores(int correlativo,int tipo_contrato,String sobrecupo,int numero_sobrecupo, Date fecha_inicio, Date fecha_termino, int cantidad_pacientes)
  {
  	this.correlativo = correlativo;
    this.tipo_contrato = tipo_contrato;
	this.sobrecupo = sobrecupo;
	this.numero_sobrecupo = numero_sobrecupo;
	this.fecha_inicio = fecha_inicio;
	this.fecha_termino = fecha_termino; 
	this.cantidad_pacientes = cantidad_pacientes;
  }
  public int getcorrelativo()
   {
    return correlativo;
   }
  public int gettipocontrato()
   {
    return tipo_contrato;
   }
  public String getsobrecupo()
   {
    return sobrecupo;
   }
  public Date getfecha_inicio()
   {
    return fecha_inicio;
   }
  public Date getfecha_termino()
   {
    return fecha_termino;
   }
  public int getcantidad_pacientes()
  {
    return cantidad_pacientes;
  }
  public int getnumerosobrecupo()
  {
    return numero_sobrecupo;
  }
  public void setCantidad_pacientes(int c_p)
  {
  		cantidad_pacientes=c_p;
  }
  public void setCorrelativo(int i)
  {
  		correlativo=i;
  }
  public void setFecha_inicio(Date f)
  {
  		fecha_inicio=f;
  }
  public void setFecha_termino(Date f)
  {
  		fecha_termino=f;
  }
  public void setNumerosobrecupo(int i)
  {
  		numero_sobrecupo=i;
  }
  public void setSobrecupo(String s)
  {
  		sobrecupo=s;
  }
  public void setTipocontrato(int tc)
  {
  		tipo_contrato=tc;
  }
}
