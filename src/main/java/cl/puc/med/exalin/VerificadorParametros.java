/*
 * Checks a request's parameter names against a whitelist built once from a comma-separated string;
 * parametrosOK can then be called per request.
 */
package cl.puc.med.exalin;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class VerificadorParametros {
	Vector parametros_permitidos=new Vector();
	public VerificadorParametros(String pars_permitidos){
		// Names are not trimmed, so "id, rut" allows " rut", not "rut".
		String[] pars=pars_permitidos.split(",");
		for(int i=0;i<pars.length;i++){
			parametros_permitidos.addElement(pars[i]);
		}		
	} 
	
	public boolean parametrosOK(HttpServletRequest request){		
		// -------------------------------------------------------------------------------------
		// verifica que sólo se hayan recibido los parámetros esperados 
		Enumeration eParametros = request.getParameterNames();				
		while(eParametros.hasMoreElements()){
			String param=(String)eParametros.nextElement();
			// Stops at the first unknown name; a request without parameters passes.
			if(!parametros_permitidos.contains(param)){
				System.err.println("EXALIN: VerificadorParametros, parametro no esperado:"+param);			
				return false;
			}
		}
		return true;				
	}

}
