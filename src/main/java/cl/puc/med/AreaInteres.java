/*
 * Holds an area-of-interest record keyed by sinonimo and fills its two text fields lazily.
 * getCod_Flex and getDes_Flex call cargaDatos whenever their field is null, and cargaDatos hands
 * this object to AreaInteresDAO to fill in. A lookup of the list of areas by specialty is
 * forwarded to the same DAO.
 */
package cl.puc.med;

import cl.puc.med.dao.AreaInteresDAO;

import java.util.Vector;

public class AreaInteres {
    private int sinonimo;
    private int espec_sinonimo;  
    private String cod_flex;
    private String des_flex;

    public AreaInteres()
    {
    } 
    public AreaInteres(int sinonimo)
    {
        this.sinonimo = sinonimo;
    } 
    public AreaInteres(int sinonimo, int espec_sinonimo, String cod_flex, String des_flex)
    {
        this.sinonimo = sinonimo;
        this.espec_sinonimo=espec_sinonimo;
        this.cod_flex=cod_flex;
        this.des_flex=des_flex;
    }

    public void setSinonimo(int sinonimo)
    {
        this.sinonimo = sinonimo;
    }

    public int getSinonimo()
    {
        return sinonimo;
    }

    public void setEspecSinonimo(int espec_sinonimo)
    {
       this.espec_sinonimo=espec_sinonimo;
    }

    public int getEspecSinonimo()
    {
        return espec_sinonimo;
    }

    public void setCod_Flex(String cod_flex)
    {
       this.cod_flex=cod_flex; 
    }

    public String getCod_Flex()
    {
        // No loaded flag is kept, so a field that stays null after loading causes another DAO call
        // on every read.
        if (cod_flex==null) cargaDatos();
        return cod_flex;
    }
    
    public void setDes_Flex(String des_flex)
    {
       this.des_flex=des_flex; 
    }

    public String getDes_Flex()
    {
        if (des_flex==null) cargaDatos();
        return des_flex;
    }


  /**
   * Uses no state of this instance; the empty Vector created first is replaced by whatever the DAO
   * returns.
   */
  public Vector getAreasInteresPorEspecialidad(int sin_espec){
        Vector areasinteres = new Vector();
        AreaInteresDAO areainteres_dao = new AreaInteresDAO();
        areasinteres = areainteres_dao.getAreasinteresPorEspecialidad(sin_espec);
        return areasinteres;
  }

 void cargaDatos(){
        AreaInteresDAO areainteres_dao = new AreaInteresDAO();
        areainteres_dao.cargaDatos(this);
    }

}
