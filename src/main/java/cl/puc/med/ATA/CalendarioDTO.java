package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Vector;

/*Esta clase se ocupa para poder poner en un vector una lista de fechas*/

 public class CalendarioDTO implements Serializable {

  Vector  tuplas=new Vector();

  public CalendarioDTO(){};
  
  /**
   * Reemplaza el vector de tuplas por el vector de fechas entregado
   */
   public void AgregarTuplas(Vector fechas){
     // Keeps a reference to the caller's vector, so later changes to it show here.
     tuplas= fechas;
   }

   public Vector getTuplas(){
   return tuplas;
   }

 }
