/*
 * Carries one absence between callers and AusenciaDAO: obtenerAusencia fills it from the rows of a
 * creation, and crearAusencia reads it to write new rows. A null centros means the single centre-0
 * case, and the getters return the stored Vector and Hashtable references themselves.
 */
package cl.puc.med.SaludUC;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class AusenciaDTO {

	/**
	 * Sinonimos of the individual stored rows, one per centre row, filled only when read through
	 * obtenerAusencia.
	 */
	private Vector sinonimos;
	/**
	 * Groups all rows of one absence; eliminarAusencia removes by this value.
	 */
	private int sinonimo_creacion;
	private Vector centros = null;//vector de Centro
	private int prestador_sinonimo = 0;//prestador de la ausencia
	/**
	 * obtenerAusencia never sets this, so read objects keep 0; together with es_bloqueo, a value
	 * <= 0 makes crearAusencia reuse the start date as the end date.
	 */
	private int recurso_sinonimo;
	private Date fecha_inicio;
	private Date fecha_termino;
	private Hora hora_inicio;
	private Hora hora_termino;
	/**
	 * 0 means no motive and is written as NULL.
	 */
	private int motivo_ausencia_sinonimo;
	private boolean es_bloqueo;
	/**
	 * A null or empty value is written as NULL.
	 */
	private String origen_bloqueo;
	/**
	 * Maps Integer centre sinonimo to Integer replacement sinonimo; when null, crearAusencia adds
	 * no replacements.
	 */
	private Hashtable reemplazantes_sinonimos;

	public AusenciaDTO() {
	}
	
	//setters
	
	public void setSinonimos(Vector sinonimos) {
		this.sinonimos = sinonimos;
	}
	public void setSinonimoCreacion(int sinonimo_creacion) {
		this.sinonimo_creacion = sinonimo_creacion;
	}
	public void setCentros(Vector centros) {
		this.centros = centros;
	}
	public void setPrestadorSinonimo(int prestador_sinonimo) {
		this.prestador_sinonimo = prestador_sinonimo;
	}	
	public void setRecursoSinonimo(int recurso_sinonimo) {
			this.recurso_sinonimo = recurso_sinonimo;
	}	
	public void setMotivoSinonimo(int motivo_ausencia_sinonimo) {
		this.motivo_ausencia_sinonimo = motivo_ausencia_sinonimo;
	}
	public void setReemplazantesSinonimos(Hashtable reemplazantes_sinonimos) {
		this.reemplazantes_sinonimos = reemplazantes_sinonimos;
	}	
	public void setFechaInicio(Date fecha_inicio) {
		this.fecha_inicio = fecha_inicio;
	}
	public void setFechaTermino(Date fecha_termino) {
		this.fecha_termino = fecha_termino;
	}	
	public void setHoraInicio(Hora hora_inicio) {
		this.hora_inicio = hora_inicio;
	}
	public void setHoraTermino(Hora hora_termino) {
		this.hora_termino = hora_termino;
	}
	public void setEsBloqueo(boolean es_bloqueo) {
		this.es_bloqueo = es_bloqueo;
	}
	public void setOrigenBloqueo(String origen_bloqueo) {
		this.origen_bloqueo = origen_bloqueo;
	}
	//getters
	public Vector getSinonimos() {
		return this.sinonimos;
	}
	public Vector getCentros() {
		return this.centros;
	}
	public int getPrestadorSinonimo() {
		return this.prestador_sinonimo;
	}
	public int getRecursoSinonimo() {
		return this.recurso_sinonimo;
	}
	public int getMotivoSinonimo() {
		return this.motivo_ausencia_sinonimo;
	}
	public Hashtable getReemplazantesSinonimos() {
		return this.reemplazantes_sinonimos;
	}
	public Date getFechaInicio() {
		return this.fecha_inicio;
	}
	public Date getFechaTermino() {
		return this.fecha_termino;
	}
	public Hora getHoraInicio() {
		return this.hora_inicio;
	}
	public Hora getHoraTermino() {
		return this.hora_termino;
	}
	public boolean getEsBloqueo() {
		return this.es_bloqueo;
	}
	public String getOrigenBloqueo() {
		return this.origen_bloqueo;
	}
	public int getSinonimoCreacion() {
		return this.sinonimo_creacion;
	}
	
}
