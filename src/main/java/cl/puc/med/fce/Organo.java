package cl.puc.med.fce;

import java.util.Vector;

/**
 * Clase que define el Organo del Diagnostico del Paciente
 *
 */
public class Organo implements Comparable {
	private int sinonimo;
	private String codigo;
	private String descripcion;
	private Vector diagnosticos;

	public Organo(){
		this(-1,"NUEVO","ORGANO NUEVO");
	}

	/**
	 * Constructor de la clase
	 *
	 */
	public Organo(int sinonimo, String codigo, String descripcion) {
		setSinonimo(sinonimo);
		setCodigo(codigo);
		setDescripcion(descripcion);
	}

	public int getSinonimo() {
		return sinonimo;
	}

	public void setSinonimo(int sinonimo) {
		this.sinonimo = sinonimo;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	/**
	 * Compara los organos por su descripcion.
	 * 
	 * @param o
	 *            Objeto a ser Comparado
	 * @return Numero entre los Objetos
	 *
	 */
	public int compareTo(Object o) {
		Organo obj = (Organo) o;
		return getDescripcion().compareTo(obj.getDescripcion());
	}

	public Vector getDiagnosticos() {
		return diagnosticos;
	}

	public void addDiagnostico(Diagnostico diagnostico) {
		if (getDiagnosticos()==null) {
			diagnosticos = new Vector();
		}
		diagnosticos.add(diagnostico);
	}

}
