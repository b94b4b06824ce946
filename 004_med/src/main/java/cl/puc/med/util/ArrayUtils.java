package cl.puc.med.util;

import java.util.Collection;

public class ArrayUtils {

	/** True for a null or empty list. */
	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
}
