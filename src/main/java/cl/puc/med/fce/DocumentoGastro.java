/*
 * Plain holder for a procedure record: an int slide id plus string procedure id, date and type.
 * The date stays an unparsed string.
 */
package cl.puc.med.fce;

public class DocumentoGastro {
	
	private int idDataSlide;
	private String fecha,idProc, tipoP;
	
	/**
	 * The arguments go id, procedure id, date, type, which differs from the field declaration
	 * order, so check positions when calling.
	 */
	public DocumentoGastro(int idDataSlide, String idProc, String fecha, String tipoP){
		this.setIdDataSlide(idDataSlide);
		this.setIdProc(idProc);
		this.setFecha(fecha);
		this.setTipoP(tipoP);
	}

	public int getIdDataSlide() {
		return idDataSlide;
	}

	public void setIdDataSlide(int idDataSlide) {
		this.idDataSlide = idDataSlide;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getIdProc() {
		return idProc;
	}

	public void setIdProc(String idProc) {
		this.idProc = idProc;
	}

	public String getTipoP() {
		return tipoP;
	}

	public void setTipoP(String tipoP) {
		this.tipoP = tipoP;
	}
}
