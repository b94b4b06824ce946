/*
 * Holds one center's key number, code, description and address, filled by carga; the TYC code is
 * separate and is set only through setCodigoTYC, so it stays null until then.
 */
package cl.puc.med.SaludUC;

public class CentroDTO 
{
	int sin_centro;
	String cod_tyc;
	String cod_flex;
	String des_flex;
	String direccion;
	
	public void carga(int sin_centro, String cod_flex, String des_flex, String direccion)
	{
		this.sin_centro = sin_centro;
		this.cod_flex = cod_flex;
		this.des_flex = des_flex;
		this.direccion = direccion;
	}
	
	public int getSin_Centro()
	{
		return sin_centro;
	}
	
	public String getCodigo()
	{
		return cod_flex;
	}
	
	public String getDescripcion()
	{
		return des_flex;
	}
	
	public String getDireccion()
	{
		return direccion;
	}
	
	 public void setCodigoTYC(String codigo) 
	 {
		this.cod_tyc = codigo;
	 }	
	
	 public String getCodigoTYC() 
	 {
	 	return cod_tyc;
	 }
	
}
