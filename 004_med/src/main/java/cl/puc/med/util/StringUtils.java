package cl.puc.med.util;

/**
 * Reads text values (request parameters, XML attributes, columns) with a default: null, "" and
 * text that does not parse all give the default.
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
