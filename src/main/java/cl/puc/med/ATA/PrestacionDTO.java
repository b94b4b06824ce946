/*
 * Holds one prestación's codigo, descripcion, sinonimo and cant_ub, set together by the
 * constructor and read through getters; the empty-string defaults are overwritten, so null
 * arguments are stored as null.
 */
package cl.puc.med.ATA;

/**
 * Prestacion valor utilizado para encapsular
 * la información de una Prestacion.
 * 
 *
 */

public class PrestacionDTO {
   String codigo = "";
   int sinonimo;
   String descripcion= "";
   int cant_ub;

   public PrestacionDTO(String cod, String des, int sin, int ub) {
        codigo = cod;
        descripcion = des;
        sinonimo = sin;
        cant_ub = ub;
   }

   public String getCodigo() {
     return codigo;
   }

   public String getDescripcion() {
   return descripcion;
   }
   public int getSinonimo() {
   return sinonimo;
   }
   public int getCantUb() {
    return cant_ub;
   }


}
