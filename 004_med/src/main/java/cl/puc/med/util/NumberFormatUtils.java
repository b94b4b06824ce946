package cl.puc.med.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

	/** The number written with a DecimalFormat pattern, e.g. "00,000,000". */
	public static String formatearNumeroConPatron(String patron, double numero) {
		return new DecimalFormat(patron).format(numero);
	}
}
