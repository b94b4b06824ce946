/*
 * Holds the care-modality schedule as six parallel Vectors plus two per-patient-type tables. Each
 * AgregarModalidad call appends one value to every vector, so index i across them describes the
 * i-th validity date, with numbers stored as their decimal text. GetModalidadAtencion returns a
 * new Hashtable whose values are the internal collections themselves, so changes made through it
 * alter the DTO.
 */
package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ModalidadAtencionDTO implements Serializable {

	private Vector fechavigencia;	
	private Vector vigencia= new Vector();
	private Vector tienesobrecupo;
	private Vector numsobrecupos;
	private Vector numpaxub;
	private Vector ub_min= new Vector();	
	private Hashtable ubxtippac;
	private Hashtable descxtipo;
	
	public ModalidadAtencionDTO(){
		numsobrecupos = new Vector();
	    fechavigencia = new Vector();
	    tienesobrecupo=new Vector();
	    numpaxub = new Vector();
	    ubxtippac=new Hashtable();
	    descxtipo=new Hashtable();
	}
	
	public void AgregarModalidad(Date fechavigencia, String tienesobrecupo, int numsobrecupo,String vigencia, int ubasica,int numpaxub){
		this.fechavigencia.addElement(fechavigencia);
		this.tienesobrecupo.addElement(tienesobrecupo);
		numsobrecupos.addElement(""+numsobrecupo);
		ub_min.addElement(""+ubasica);
		this.vigencia.addElement(vigencia);	
		this.numpaxub.add(""+numpaxub);		
	}
	
	public void setearUBxTipo(Hashtable UBxTipo){
		this.ubxtippac=UBxTipo;		
	}
	public void setearDescTipos(Hashtable DescxTipo){
		this.descxtipo=DescxTipo;		
	}
	/**
	 * These key names are what callers look values up by. Note that the key numsobrecupo holds the
	 * numsobrecupos vector and the key ubmin holds ub_min.
	 */
	public Hashtable GetModalidadAtencion(){
		Hashtable modalidad=new Hashtable();
		modalidad.put("fechavigencia", fechavigencia);		
		modalidad.put("tienesobrecupo", tienesobrecupo);
		modalidad.put("numsobrecupo", numsobrecupos);
		modalidad.put("ubmin", ub_min);
		modalidad.put("vigencia", vigencia);
		modalidad.put("ubxtippac", ubxtippac);
		modalidad.put("numpaxub", numpaxub);
		modalidad.put("descxtipo", descxtipo);
		return modalidad;
	}	
}
