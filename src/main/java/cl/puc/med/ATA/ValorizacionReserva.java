package cl.puc.med.ATA;

/**
 * Valorización de una reserva es el objeto que encapsula el precio
 * de un servicio o acto médico.
 * El precio no es fijo porque varía de acuerdo al tipo de seguro, sistema de
 * previsión al que este inscrita la persona, etc.  
 *
 */
public class ValorizacionReserva {

	/**
	 * Convenio and prevision are identified either by ATA sinónimos (int) or by Flexline codes
	 * (String). Each constructor fills one pair, and the other pair keeps its default of 0 or
	 * null. Nothing here checks that the reserva's valorizacion points back to this object.
	 */
	private Reserva reserva;
	private int totalAPagar;
	private int sinonimoPrevision;
	private int sinonimoConvenio;
	private String codigoFonasa;
	private String descConvenio;
	private String descPrevision;
	
	public ValorizacionReserva() {
		// An empty valorizacion has total 0 and a codigoFonasa of "" rather than null, and both
		// descriptions are null.
		this.totalAPagar = 0;
		this.sinonimoPrevision = 0;
		this.sinonimoConvenio = 0;
		this.codigoFonasa = "";
		this.reserva = null;
        this.descConvenio = null;
        this.descPrevision = null;
	}

	/**
	 * Instancia uun objeto que valoriza una reserva en base a los sinonimos propios de la
	 * aplicacion ATA.
	 * @param sinonimoConvenio
	 * @param sinonimoPrevision
	 * @param total Total a pagar de la reserva
	 * @param codigofonasa Codigo fonasa con el que se valoriza la reserva
	 * @param reserva Reserva valorizada
	 */
	public ValorizacionReserva(int sinonimoConvenio, int sinonimoPrevision, int total,
			String codigofonasa, Reserva reserva){
		// Leaves descConvenio and descPrevision null, so getConvenio and getPrevision return null.
		// The total is stored unchecked.
		this.totalAPagar = total;
		this.sinonimoPrevision = sinonimoPrevision;
		this.sinonimoConvenio = sinonimoConvenio;
		this.codigoFonasa = codigofonasa;
		this.reserva = reserva;
	}

	/**
	 * Instancia uun objeto que valoriza una reserva en base al CODIGO LEGADO utilizado por el sistema flexline
	 * @param descConvenio Código Legado
	 * @param descPrevision Código Legado 
	 * @param total Total a pagar de la reserva
	 * @param codigofonasa Codigo fonasa con el que se valoriza la reserva
	 * @param reserva Reserva valorizada
	 */
    public ValorizacionReserva(String descConvenio, String descPrevision, int total,
            String codigofonasa, Reserva reserva){
        // Leaves sinonimoConvenio and sinonimoPrevision at 0. ReservaDAO builds its valorizaciones
        // with this constructor.
        this.totalAPagar = total;
        this.descConvenio = descConvenio;
        this.descPrevision = descPrevision;
        this.codigoFonasa = codigofonasa;
        this.reserva = reserva;
    }
    
    /**
	 * Obtiene el sinonimo del Convenio válido para la valorización.
	 * El sinonimo devuelto corresponde al utilizado por la aplicación ATA.
	 * @return sinónimo ATA
	 */
	public int getSinonimoConvenio(){
		return sinonimoConvenio;
	}
	/**
	 * Obtiene el sinonimo de la prevision asociada a la valorización.
	 * El sinonimo corresponde al de la aplicación ATA
	 * @return sinonimo ATA
	 */
	public int getSinonimoPrevision(){
		return sinonimoPrevision;
	}
	
    /**
     * Obtiene el código legado del convenio en el sistema Flexline.
     * @return CODIGO legado sistema flexline
     */
    public String getConvenio(){
        return descConvenio;
    }
    /**
     * Obtiene el código legado de la previsión en el sistema Flexline.
     * @return CODIGO legado sistema flexline
     */
    public String getPrevision(){
        return descPrevision;
    }
    
	/**
	 * Obtiene el total valorizado por la reserva
	 * @return
	 */
	public int getTotal (){
		return totalAPagar;
	}
	
	/**
	 * Obtiene el código FONASA asociado a la reserva.
	 * @return
	 */
	public String getCodigoFonasa(){
		return codigoFonasa;
	}
	
	public Reserva getReserva(){
		return reserva;
	}

	

}
