package cl.puc.med.DesarrollosXMLJavaOracle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.portal.provider.v1.http.ServletProviderSession;
import oracle.portal.provider.v1.http.ServletProviderUser;

public class UniSesion {
	private ServletProviderSession sps;
	private ServletProviderUser sps_usuario;
	private HttpSession hs;
	private String usuario;

	public UniSesion(HttpServletRequest req) {
		// After the first call, up to ten more attempts are made with the second argument false.
		// sps may still be null afterwards, and then the HTTP session serves as fallback
		// everywhere.
		sps = ServletProviderSession.getAttachedSession(req, true, 30);
		hs = req.getSession(true);
		for (int i = 1; i<=10 && sps == null; i++) {
			// Reintentamos obtener la sesion hasta diez veces
			sps = ServletProviderSession.getAttachedSession(req, false, 30);
		}
	}

	public void RefrescaSesion(HttpServletRequest req) {
		// hs is kept as is; only sps is fetched again, with the same ten retries.
		sps = ServletProviderSession.getAttachedSession(req, false, 30);
		for (int i = 1; i<=10 && sps == null; i++) {
			// Reintentamos obtener la sesion hasta diez veces
			sps = ServletProviderSession.getAttachedSession(req, false, 30);
		}
	}
	
	/**
	 * Makes at most intentos + 1 passes, each re-reading the user attribute from the same sps. A
	 * String attribute means emulation and is accepted without a logged-on check. Returns true
	 * exactly when a user name was set.
	 */
	public boolean Autenticar(int intentos) {
		Object sps_usuario_obj;
		if (sps != null) {
			sps_usuario_obj = sps.getAttribute("oracle.portal.provider.user");
			if (sps_usuario_obj == null) {
				if (intentos>0) {
					return(Autenticar(intentos-1));
				}
				else {
					// Sólo si vemos que el usuario obj es null ==> Esto indica que el AttachedSession no es válido, lo cual quiere decir que se
					// limpia el atributo de usuario!
					usuario = null;
				}
			}
			else if (sps_usuario_obj instanceof ServletProviderUser) {
				sps_usuario = (ServletProviderUser)sps.getAttribute("oracle.portal.provider.user");
				if (sps_usuario.isLoggedOn()) {
					usuario = sps_usuario.getName();
					return(true);
				}
				if (intentos>0) {
					return(Autenticar(intentos-1));
				}
				else {
					usuario = null;
				}
			}
			else if (sps_usuario_obj instanceof String) {
				// Encontramos un Usuario asociado ==> esto quiere decir que hay emulación! Se supone que los sistemas externos asociados a portal no
				// setean este valor como un objeto del tipo String. En consecuencia, este objeto emula el usuario, pero con un objeto tipo String siempre.
				usuario = (String)sps_usuario_obj;
			}
			else {
				if (intentos>0) {
					return(Autenticar(intentos-1));
				}
				else {
					usuario = null;
				}
			}
		}
		else {
			// Si sps es null, significa que utilizamos la variable de sesion (la misma variable que se puede utilizar para usuario tipo String, ie. en caso de emulacion
			usuario = (String)hs.getValue("emulacion.portal.usuario");
		}
		return(usuario != null);
	}

	public String obtenerUsuario() {
		return(usuario);
	}

	public Object obtenerValor(String nombre) {
		// Values go to sps when present and otherwise to the HTTP session. Values stored while sps
		// was null are therefore not read once it is set.
		if (sps != null) {
			return(sps.getAttribute(nombre));
		}
		else {
			return(hs.getValue(nombre));
		}
	}

	public void setearValor(String nombre, Object valor) {
		if (sps != null) {
			sps.setAttribute(nombre, valor);
		}
		else {
			hs.putValue(nombre, valor);
		}
	}
}
