package cl.puc.med.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fechas desde y hacia texto con un patron de SimpleDateFormat. Un texto que no se lee da null.
 */
public class Fecha {

	public static Date parseDate(String patron, String texto) {
		try {
			return new SimpleDateFormat(patron).parse(texto);
		}
		catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	public static String parseString(String patron, Date fecha) {
		return (fecha == null) ? null : new SimpleDateFormat(patron).format(fecha);
	}

	/** Hoy como dd-MM-yyyy. */
	public static String fechaActual() {
		return parseString("dd-MM-yyyy", new Date());
	}
}
