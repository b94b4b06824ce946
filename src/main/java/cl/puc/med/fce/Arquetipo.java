package cl.puc.med.fce;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * Es un arquetipo de formularios.
  * id_formulario: es el codigo con que se identifica un formulario dentro del arquetipo.
  * definicion: representa el xml con la informacion de los formularios.
 */


public class Arquetipo {



	public Arquetipo(int sinonimo,String nombre,Document definicion){
		this.definicion=definicion;
		this.nombre=nombre;
		this.sinonimo=sinonimo;
	}

	 public Arquetipo(int sinonimo,String nombre,Document definicion,int Subcategoria){
		this.definicion=definicion;
		this.Subcategoria=Subcategoria;
		this.nombre=nombre;
		this.sinonimo=sinonimo;
	 }

	 //TODOS LOS METODOS RELACIONADOS CON LOS FORMULARIOS
	 //*************************************************************************************************
	  public Vector getPadres(){
	  	Vector respuesta=new Vector();
	  	NodeList nodoArquetipo=definicion.getElementsByTagName("arquetipo");
	  	if(nodoArquetipo.item(0).hasChildNodes()){
	  		NodeList nodosPadres=nodoArquetipo.item(0).getChildNodes();
	  		for(int i=0;i<nodosPadres.getLength();i++){
	  			if(nodosPadres.item(i).getNodeType()==Node.ELEMENT_NODE){
	  				Element e=(Element)nodosPadres.item(i);
	  				// A missing or non-numeric id makes parseInt throw NumberFormatException,
	  				// which is not caught here.
	  				int idHijo=Integer.parseInt(e.getAttribute("id"));
	  				String tipoHijo=e.getAttribute("name");
	  				// The lookup searches only "formulario" elements, so a child with another tag
	  				// name adds an empty Hashtable.
	  				Hashtable hshPadre=atributosFormulario(idHijo,tipoHijo);
	  				respuesta.add(hshPadre);
	  			}

	  		}
	  	}
	  	return respuesta;
	  }
	  
      //funcion que retorna todos los formularios dentro del arquetipo
	  //con ellos puedo construir el arbol completo de este arquetipo
	  public Vector getTodoFormulario(){
		  	Vector respuesta=new Vector();
		  	// getElementsByTagName also returns nested formularios, so the whole tree comes back
		  	// flat, in document order. Each entry rescans the document in atributosFormulario, so
		  	// the cost grows with the square of the number of formularios.
		  	NodeList nodos=definicion.getElementsByTagName("formulario");
		  		for(int i=0;i<nodos.getLength();i++){
		  				Element e=(Element)nodos.item(i);
		  				int idHijo=Integer.parseInt(e.getAttribute("id"));
		  				String tipoHijo=e.getAttribute("name");
		  				Hashtable hshHijo=atributosFormulario(idHijo,tipoHijo);
		  				respuesta.add(hshHijo);
		  		}
		  	return respuesta;
		  } 

	  //se necesita el id del formulario y el name para poder localizar que hijos tiene
	 public Vector hijosFormulario(int id_formulario,String tipo){
	   	// retorna un vector con todos los hijos dependientes
	 	// de un formulario padre.
	   	// en cada posicion del vector hay un Hastable con los atributos 
	    //de los formularios hijos
	   	 Vector respuesta=new Vector();
	   	try{
		   	 Element def=definicion.getDocumentElement();
		   	 NodeList nodo=def.getElementsByTagName("formulario");
		   	 for(int i=0;i<nodo.getLength();i++){
		   	 	Element e=(Element)nodo.item(i);
		   	 	// Ids are compared as text, so an attribute "07" does not match 7. Names are
		   	 	// compared ignoring case.
		   	 	if(e.getAttribute("id").equalsIgnoreCase(id_formulario+"")&&e.getAttribute("name").equalsIgnoreCase(tipo)){
		   	 		NodeList hijos=e.getChildNodes();
		   	 		// Only direct children are returned, not grandchildren.
		   	 		for(int a=0;a<hijos.getLength();a++){
		   	 			if(hijos.item(a).getNodeType()==Node.ELEMENT_NODE){
		   	 				Element eHijo=(Element)hijos.item(a);
		   	 				int idHijo=Integer.parseInt(eHijo.getAttribute("id"));
		   	 				String tipoHijo=eHijo.getAttribute("name");
		   	 				Hashtable hshHijo=atributosFormulario(idHijo,tipoHijo);
		   	 				respuesta.add(hshHijo);
		   	 			} //el if que evalua que sea un elemento
		   	 		} //fin recorrido hijos
		   	 	}//fin if evalua el id del formulario
		   	 } //fin for recorro todos los formularios
	   	} catch(Exception e)
	   	{ throw new IllegalStateException("formulario hijo con id no valido", e);}
	   	 return respuesta;
	   } 

	 /**
	  * Returns an empty Hashtable when no formulario matches. If several match, a later element's
	  * attributes overwrite same-named ones from earlier matches.
	  */
	 public Hashtable atributosFormulario(int id, String tipo){
	   	Hashtable hsh= new Hashtable();
	   	String valor="";
	   	String nombreAtr="";
	   	NodeList nodList= definicion.getElementsByTagName("formulario");
	   	for(int i=0; i<nodList.getLength();i++){
	   		Element e=(Element)nodList.item(i);
	   		if(e.getAttribute("id").equalsIgnoreCase(id+"")&&e.getAttribute("name").equalsIgnoreCase(tipo)){
	   			NamedNodeMap atributos=e.getAttributes();
	   			for(int b=0; b<atributos.getLength();b++){
	   				nombreAtr=atributos.item(b).getNodeName();
	   				valor=atributos.item(b).getNodeValue();
	   				hsh.put(nombreAtr,valor);
	   			}
	   		}
	   	}
	   	return hsh;
	   }
	 //*************************************************************************************************
	 //fin todos los métodos relacionados con los formularios*******************************************
	 //*************************************************************************************************


	 public void setSinonimo(int sinonimo){
		this.sinonimo=sinonimo;
	 }
	 //getters to ensure encapsulated coding
	 public int getSinonimo(){
		return sinonimo;
	 }

	 public void setNombre(String nombre){
		this.nombre=nombre;
	 }
	 //getters to ensure encapsulated coding
	 public String getNombre(){
		return nombre;
	 }


	 public void setDefinicion(Document definicion){
		this.definicion=definicion;
	 }
	 //getters to ensure encapsulated coding
	 public Document getDefinicion(){
		return definicion;
	 }

	 /**
	  * Same field as setSinonimo; the underscore accessors and the camel-case ones read and write
	  * the same fields.
	  */
	 public void set_sinonimo(int sinonimo){
		this.sinonimo=sinonimo;
	 }
	 //getters to ensure encapsulated coding
	 public int get_sinonimo(){
		return sinonimo;
	 }

	 public void set_nombre(String nombre){
		this.nombre=nombre;
	 }
	 //getters to ensure encapsulated coding
	 public String get_nombre(){
		return nombre;
	 }


	 public void set_definicion(Document definicion){
		this.definicion=definicion;
	 }
	 //getters to ensure encapsulated coding
	 public Document get_definicion(){
		return definicion;
	 }

	 public void setSubcategoria(int Subcategoria){
		this.Subcategoria=Subcategoria;
	 }
	 //getters to ensure encapsulated coding
	 public int getSubcategoria(){
		return Subcategoria;
	 }




	 private int sinonimo;
	 private String nombre;
	 private Document definicion;
	 private int Subcategoria; 
}
