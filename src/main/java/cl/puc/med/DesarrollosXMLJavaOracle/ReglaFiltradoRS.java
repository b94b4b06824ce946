package cl.puc.med.DesarrollosXMLJavaOracle;

/**
 * Una regla de filtrado de filas del servicio de perfiles: "operando1 operador operando2",
 * comparados como STR, INT o DATE segun tipoOperandos.
 */
public class ReglaFiltradoRS {

	private String operando1;
	private String operando2;
	private String operador;
	private String tipoOperandos;

	public ReglaFiltradoRS(String operando1, String operando2, String operador, String tipoOperandos) {
		this.operando1 = operando1;
		this.operando2 = operando2;
		this.operador = operador;
		this.tipoOperandos = tipoOperandos;
	}

	public String getOperando1() { return operando1; }

	public String getOperando2() { return operando2; }

	public String getOperador() { return operador; }

	public String getTipoOperandos() { return tipoOperandos; }
}
