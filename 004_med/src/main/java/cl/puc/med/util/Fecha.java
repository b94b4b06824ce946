package cl.puc.med.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates to and from text with a SimpleDateFormat pattern. Text that does not parse gives null.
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

	/** Today as dd-MM-yyyy. */
	public static String fechaActual() {
		return parseString("dd-MM-yyyy", new Date());
	}
}
