package cl.puc.med.util;

import java.util.Collection;

public class ArrayUtils {

	/** true para una lista nula o vacia. */
	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
}
