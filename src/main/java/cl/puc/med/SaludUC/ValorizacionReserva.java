/*
 * Holds the priced result for one Reserva: the amount to pay, a Fonasa code, and the agreement and
 * insurance plan, given either as int identifiers or as descriptions depending on the constructor
 * used; nothing in the class changes these values afterward.
 */
package cl.puc.med.SaludUC;

public class ValorizacionReserva {
	private Reserva reserva;
	private int totalAPagar;
	private int sinonimoPrevision;
	private int sinonimoConvenio;
	private String codigoFonasa;
	private String descConvenio;
	private String descPrevision;
	
	public ValorizacionReserva(){
		totalAPagar=0;
		sinonimoPrevision=0;
		sinonimoConvenio=0;
		codigoFonasa="";
		reserva=null;
		descConvenio=null;
		descPrevision=null;
	}
	
	/**
	 * The description fields are not set here, so they stay null and getConvenio and getPrevision
	 * return null.
	 */
	public ValorizacionReserva(int sinonimoConvenio, int sinonimoPrevision, int total, String codigofonasa, Reserva reserva){
		this.totalAPagar=total;
		this.sinonimoPrevision=sinonimoPrevision;
		this.sinonimoConvenio=sinonimoConvenio;
		this.codigoFonasa=codigofonasa;
		this.reserva=reserva;
		
	}
	
	/**
	 * The sinonimo fields are not set here, so they keep Java's default of 0.
	 */
	public ValorizacionReserva(String descConvenio, String descPrevision, int total, String codigofonasa, Reserva reserva){
		this.totalAPagar=total;
		this.descConvenio=descConvenio;
		this.descPrevision=descPrevision;
		this.codigoFonasa=codigofonasa;
		this.reserva=reserva;
		
	}
	
	public int getSinonimoConvenio(){
		return this.sinonimoConvenio;
	}
	public int getSinonimoPrevision(){
		return this.sinonimoPrevision;
	}
	
	public String getConvenio(){
	return this.descConvenio;
	}
	
	public String getPrevision(){
		return this.descPrevision;
	}
	public int getTotal(){
		return this.totalAPagar;
		}
	public String getCodigoFonasa(){
		return this.codigoFonasa;
	}
	public Reserva getReserva(){
		return this.reserva;
	}

}
