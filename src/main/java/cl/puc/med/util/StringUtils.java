package cl.puc.med.util;

/**
 * Lee valores de texto (parametros, atributos XML, columnas) con un valor por omision: null, "" y
 * un texto que no se lee dan ese valor.
 */
public class StringUtils {

	public static String parseString(String s, String def) {
		if (s == null || s.length() == 0) {
			return def;
		}
		return s;
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s);
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDouble(String s, double def) {
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException | NullPointerException e) {
			return def;
		}
	}

	public static boolean parseBoolean(String s, boolean def) {
		if (s == null || s.length() == 0) {
			return def;
		}
		return Boolean.valueOf(s).booleanValue();
	}
}
