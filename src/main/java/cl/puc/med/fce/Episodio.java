/*
 * Holds an episode's data and builds an XML tree of the actos linked to it. getArbol gets the acto
 * numbers from getActos, which asks EpisodioDAO using Sinonimo. It makes one element per
 * correlativo, nests each acto's "ARQ"-related registros under it, and puts every element still
 * without a parent under the ACTO root. All elements come from the shared docXML field, and the
 * root joins that document only at the end.
 */
package cl.puc.med.fce;

import cl.puc.med.fce.dao.EpisodioDAO;
import cl.puc.med.isuc.Registro;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Episodio
{
  //definición de variables
  
  private Date     Fecha_apertura;
  private String    Nombre;
  private char      Estado;
	private int       Sinonimo;
	private Date      Fecha_cierre;
	private String    Usuario_cierre;
	/**
	 * Public so callers can read the tree getArbol builds, since that method returns nothing.
	 */
	public XMLDocument docXML = new XMLDocument();
	/**
	 * Created detached. It only becomes part of docXML at the last step of getArbol.
	 */
	private Element elementoRaiz = docXML.createElement("ACTO");
  // constructor
  
  public Episodio(int Sinonimo,String Nombre,Date Fecha_apertura,char Estado) {
  	 this.Sinonimo       = Sinonimo;
  	 this.Nombre         = Nombre;
  	 this.Fecha_apertura = Fecha_apertura;
  	 this.Estado         = Estado;
  }	
  
  
  public Episodio(int Sinonimo,String Nombre,Date Fecha_apertura,Date Fecha_cierre, String Usuario_cierre, char Estado) {
  	 this.Fecha_cierre   = Fecha_cierre;
  	 this.Usuario_cierre = Usuario_cierre;	 
  	 this.Sinonimo       = Sinonimo;
  	 this.Nombre         = Nombre;
  	 this.Fecha_apertura = Fecha_apertura;
  	 this.Estado         = Estado;
  }
 
  
  public Hashtable getActos()
  {
		// A new DAO is built on each call, keyed by this episode's Sinonimo.
		EpisodioDAO epDAO= new EpisodioDAO(this.Sinonimo);
	  	Hashtable hash= epDAO.getActosPorEpisodio();
	  	return hash;  			  
  }
  public void getArbol()
  {
	Hashtable hash=this.getActos();

	cl.puc.med.isuc.Configuracion config=new cl.puc.med.isuc.Configuracion();	  
	Enumeration enumActo=hash.keys();
	Element eActo;
	Element eActoHijo;
	Registro registro;
	// Maps a correlativo, as text, to its element, so an acto met both as a key and as a related
	// registro still gets one element.
	Hashtable hijos=  new Hashtable();
	int a=0;
	while(enumActo.hasMoreElements())
	{
		a++;
		// The key goes through string concatenation before parsing, so any key whose text is an
		// integer works. Non-numeric text throws NumberFormatException.
		int numero=Integer.parseInt(""+enumActo.nextElement());
		eActo=(Element) hijos.get(numero+"");
		if(eActo==null)
		{
			eActo = docXML.createElement("acto"+numero);	  				
			hijos.put(numero+"",eActo);
			eActo.setAttribute("correlativo",""+numero);
		}
		registro=new Registro(numero,config);
		Vector vecRegistro=registro.getRegistrosRelacionados("ARQ");
		for(int i=0; i<vecRegistro.size(); i++)
		{
			Registro regHijo=(Registro) vecRegistro.elementAt(i);
			int correlativo=regHijo.getCorrelativo();
			eActoHijo=(Element) hijos.get(correlativo+"");	
			if(eActoHijo==null)
			{
				eActoHijo = docXML.createElement("acto"+correlativo);
				hijos.put(correlativo+"",eActoHijo);
				eActoHijo.setAttribute("correlativo",""+correlativo);
		 	}
			// appendChild moves a node that already has a parent, so an acto related to several
			// others ends up only under the last one processed, and Hashtable key order is
			// undefined. A relation that would make an acto its own ancestor is skipped.
			if(!esAncestro(eActoHijo, eActo))
			{
				eActo.appendChild(eActoHijo);
			}
		}
  	}	
	// los actos que no quedaron como hijos de otro se cuelgan de la raíz
	Enumeration enumFinal=hijos.elements();
	Element padre;
	while(enumFinal.hasMoreElements())
	{
		padre=(Element) enumFinal.nextElement();
		// Only elements never appended have no parent. For example, if acto 5 lists 7, then 7 sits
		// under 5 and 5 goes to the root.
		if(padre.getParentNode()==null)
		{
			elementoRaiz.appendChild(padre);
		}
	}

	docXML.appendChild(elementoRaiz);
  }

  /**
   * Climbs from de through its parents and is true when nodo is de itself or above it. For
   * example, with 7 under 5, esAncestro(e5, e7) is true, so 5 is not put under 7.
   */
  private static boolean esAncestro(Node nodo, Node de)
  {
	for(Node n=de; n!=null; n=n.getParentNode())
	{
		if(n==nodo)
		{
			return true;
		}
	}
	return false;
  }
  
  // getters & setters


  public void setFecha_apertura(Date Fecha_apertura)
  {
  	this.Fecha_apertura = Fecha_apertura;
  }

  public Date getFecha_apertura()
  {
  	return this.Fecha_apertura;
  }

  public void setNombre(String Nombre)
  {
  	this.Nombre = Nombre;
  }

  public String getNombre()
  {
  	return this.Nombre;
  }

  public void setEstado(char Estado)
  {
  	this.Estado = Estado;
  }

  public char getEstado()
  {
  	return this.Estado;
  }

  public void setSinonimo(int Sinonimo)
  {
  	this.Sinonimo = Sinonimo;
  }

  public int getSinonimo()
  {
  	return this.Sinonimo;
  }
  
  public void setFecha_cierre(Date Fecha_cierre)
  {
  		this.Fecha_cierre=Fecha_cierre;
  }
  
  public Date getFecha_cierre()
  {
  	return Fecha_cierre;
  }
   
  public void setUsuario_cierre(String usuario_cierre)
  {
  	this.Usuario_cierre=usuario_cierre;
  }
  
  public String getUsuario_cierre()
  {
  	return Usuario_cierre;
  }	

}
