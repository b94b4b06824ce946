/*
 * A serializable value object for a centre keyed by an int, whose constructors preset
 * progressively more of its text fields. The name, code, address and TYC code accessors fall back
 * to cargaDatos whenever their field is still null, so an unset value costs one DAO lookup on
 * first access.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;

/**
 * Name, code, address and TYC code load lazily from CentroDAO by sinonimo when a getter finds its
 * field null.
 */
public class Centro implements Serializable
{
    /**
     * The only field every constructor sets, and the key passed to CentroDAO.getDatos.
     */
    private int sinonimo;
    private String NombreCentro;
    private String CodigoCentro;
    private String Direccion;
    private String CodigoTYC;

    public Centro (int sinonimo)
    {
	this.sinonimo = sinonimo;
    }

    public Centro (int sinonimo, String NombreCentro)
    {
	this.sinonimo = sinonimo;
	this.NombreCentro = NombreCentro;
    }

    public Centro (int sinonimo, String NombreCentro, String CodigoCentro)
    {
	this.sinonimo = sinonimo;
	this.NombreCentro = NombreCentro;
	this.CodigoCentro = CodigoCentro;
    }

    /**
     * Even with every argument given, CodigoTYC stays null, so a later CodigoTYC() call reloads
     * and replaces these values.
     */
    public Centro (int sinonimo, String NombreCentro, String CodigoCentro,
                   String Direccion)
    {
	this.sinonimo = sinonimo;
	this.NombreCentro = NombreCentro;
	this.CodigoCentro = CodigoCentro;
	this.Direccion = Direccion;
    }

    public int getSinonimo()
    {
	return sinonimo;
    }
    
    public String getNombre()
    {
	if (NombreCentro == null) {
	   cargaDatos();
	}
	return NombreCentro;
    }
    
    public String CodigoCentro()
    {
	if (CodigoCentro == null) {
	   cargaDatos();
	}
	return CodigoCentro;
    }

    public String getDireccion()
    {
    	if (Direccion == null) {
    	   cargaDatos();
    	}
    	return Direccion;
    }
    
    
    /**
     * One lookup fills all four fields and overwrites any values given to the constructor.
     */
    void cargaDatos()
    {
	CentroDAO centro_dao = new CentroDAO();		   
	// A null value returned here leaves its field null, so the matching getter repeats the lookup
	// on every call.
	CentroDTO centro_dto = centro_dao.getDatos(sinonimo);
	
	CodigoCentro = centro_dto.getCodigo();
	NombreCentro = centro_dto.getDescripcion();
	Direccion    = centro_dto.getDireccion();
	CodigoTYC    = centro_dto.getCodigoTYC();	
    }
        
	/**
	 * No constructor sets CodigoTYC, so the first call looks it up unless another getter has
	 * already loaded the data.
	 */
	public String CodigoTYC()
	{
		if (CodigoTYC == null) {
		   cargaDatos();
		}
		return CodigoTYC;
	}    
  
    

}
