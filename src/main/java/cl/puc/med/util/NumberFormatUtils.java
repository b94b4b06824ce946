package cl.puc.med.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

	/** El numero escrito con un patron de DecimalFormat, p. ej. "00,000,000". */
	public static String formatearNumeroConPatron(String patron, double numero) {
		return new DecimalFormat(patron).format(numero);
	}
}
