/*
 * Orders day codes by a fixed rank, with LAV first and then LUN through DOM in the listed order,
 * so sorting a list of codes gives that sequence.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;
import java.util.Hashtable;

public class ComparadorDias implements Comparator 
{
	Hashtable hDias = new Hashtable();
	
	public ComparadorDias()
	{
		// LAV, LUN, MAR, MIE, JUE, VIE, SAB, DOM 
		hDias.put("LAV","0");
		hDias.put("LUN","1");
		hDias.put("MAR","2");
		hDias.put("MIE","3");
		hDias.put("JUE","4");
		hDias.put("VIE","5");
		hDias.put("SAB","6");
		hDias.put("DOM","7");
	}
	
	public int compare(Object dia1,Object dia2)
    {
		// A code missing from the table gives null and parseInt then throws NumberFormatException,
		// so only the eight listed codes can be compared.
		int idia1 = Integer.parseInt((String)hDias.get((String)dia1));
		int idia2 = Integer.parseInt((String)hDias.get((String)dia2));
	
		if (idia1<idia2) {
		    return -1;
		}
		if (idia1>idia2) {
		    return 1;
		}
		if (idia1==idia2) {
			return 0;
		}
		return 0;
    }	
	

}
