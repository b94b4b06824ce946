/*
 * Three overloads check whether a portal provider session holds a logged-on user. Each returns
 * true only when the session exists and its "oracle.portal.provider.user" attribute is a
 * ServletProviderUser whose isLoggedOn is true. On failure each returns false and may first write
 * a re-login prompt to the response writer, depending on the overload's arguments.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.PrintWriter;

import oracle.portal.provider.v1.http.ServletProviderSession;
import oracle.portal.provider.v1.http.ServletProviderUser;

public class Seguridad {
	public static boolean AutenticacionValida(ServletProviderSession sps, String relogin_link, PrintWriter out, int intento, int maxintentos) {
		if (sps == null) {
			// Output is written only once intento reaches maxintentos, so a retrying caller stays
			// silent on earlier tries; e.g. intento 2 with maxintentos 3 returns false and prints
			// nothing.
			if (intento >= maxintentos ) {
				out.println("<p>Su sesión ha expirado (null sps) <p><b><a href=\"" + relogin_link + "\">Reingrese al sistema<b>.");
			}
			return(false);
		}
		ServletProviderUser sps_usuario = (ServletProviderUser)sps.getAttribute("oracle.portal.provider.user");
		// A missing attribute and a logged-off user are handled alike; the cast throws
		// ClassCastException if the attribute holds another type.
		if (sps_usuario == null || !(sps_usuario.isLoggedOn())) {
			if (intento >= maxintentos ) {
				// This calls a script function named AutenticacionInvalida, which the page
				// receiving this output has to define.
				out.println("<script language=\"Javascript\">\n"
				 + "AutenticacionInvalida('" + relogin_link + "');\n"
				 + "</script>\n");
			}
			return(false);
		}
		return(true);
	}

	public static boolean AutenticacionValida(ServletProviderSession sps, String relogin_link, PrintWriter out) {
		if (sps == null) {
			out.println("<p>Su sesión ha expirado (null sps) <p><b><a href=\"" + relogin_link + "\">Reingrese al sistema<b>.");
			return(false);
		}
		ServletProviderUser sps_usuario = (ServletProviderUser)sps.getAttribute("oracle.portal.provider.user");
		if (sps_usuario == null || !(sps_usuario.isLoggedOn())) {
			out.println("<p>Su sesión ha expirado (case two) <p><b><a href=\"" + relogin_link + "\">Reingrese al sistema<b>.");
			return(false);
		}
		return(true);
	}

	public static boolean AutenticacionValida(ServletProviderSession sps, String relogin_link, PrintWriter out, boolean admitirPublico) {
		if (sps == null) {
			// With admitirPublico true nothing is written, so a page open to anonymous visitors
			// can treat false as a guest without showing an expiry message.
			if (!(admitirPublico)) {
				out.println("<p>Su sesión ha expirado (null sps) <p><b><a href=\"" + relogin_link + "\">Reingrese al sistema<b>.");
			}
			return(false);
		}
		ServletProviderUser sps_usuario = (ServletProviderUser)sps.getAttribute("oracle.portal.provider.user");
		if (sps_usuario == null || !(sps_usuario.isLoggedOn())) {
			if (!(admitirPublico)) {
				out.println("<p>Su sesión ha expirado (case three) <p><b><a href=\"" + relogin_link + "\">Reingrese al sistema<b>.");
			}
			return(false);
		}
		return(true);
	}
}
