/*
 * Measures wall-clock time between successive calls: each MuestraSegmento reports the milliseconds
 * since the previous call, or since construction, and then moves the mark forward.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import java.util.Date;

public class Crono {

	private Date ultimo_instante;


	public Crono() {
		
		ultimo_instante = new Date();
		
	}
	
	
	public String MuestraSegmento(String rotulo){

		Date ahora = new Date();
		long duracion = ahora.getTime() - ultimo_instante.getTime();
		ultimo_instante = ahora;
		return new StringBuffer("Duracion Segmento (").append(rotulo).append("): ").append(duracion).append("[ms]  <br>\n").toString();

	}


}
