/*
 * Builds, for one user, the table of forms they may open. It asks the configuration web service
 * for the profile service endpoint and reads the user's actions from that service. From each
 * ISUC_VER_SUBCATEGORIA condition on $SUBCATEGORIA_CORRELATIVO it collects subcategory numbers,
 * then loads each subcategory's forms. Three fields hold the results for the getters: correlativo
 * to name, subcategory to form keys, and the favourite form key. Loading runs in the constructor,
 * and the getters reload only while the form table is empty.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Prestador;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.PerfilesStub;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.SubCategoria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Personalizacion {
	/**
	 * Used as a set: keys are subcategory numbers as strings, and every value is "1".
	 */
	Hashtable hSubcategoriasAutorizadas =  new Hashtable();
	/**
	 * Form correlativo to form name, merged across all authorized subcategories.
	 */
	Hashtable formularios= new Hashtable();
	/**
	 * Stays null unless the subcategory chosen as favourite yields at least one form.
	 */
	String keyFormFav= null;

	String usuario;
	Prestador prestador;
	/**
	 * Subcategory number as a string, mapped to a Vector of form correlativos in the order
	 * getFormularios returned them.
	 */
	Hashtable formularios_x_categoria;

	public Personalizacion(Prestador prestador, String usuario) {
		this.prestador=prestador;
		this.usuario = usuario;
		formularios_x_categoria= new Hashtable();
		load();
	}

	/**
	 * Carga los formularios habilitados para el usuario
	 */
	private void load() {		

		int idCategoria = 0;
		
		// FORM FAVORITO
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		try {
			// WEB SERVICE DE PERFILES
			String wsPerfiles_endpoint = ws.getParametro("WS_ENDPOINTS,PERFILES");
			PerfilesStub perfiles_stub = new PerfilesStub();
			perfiles_stub.setEndpoint(wsPerfiles_endpoint);

			// OBTENER ACCIONES DE USUARIO
			Element eAcciones = perfiles_stub.obtenerAccionesUsuario("FCE2", usuario);
			NodeList nl = eAcciones.getElementsByTagName("ACCION");
			
			// LEER ACCIONES, Y BUSCAR ISUC_VER_SUBCATEGORIA
			int vecindad_minima= -1;
			Hashtable condiciones_minimas = new Hashtable();
			int subcategoria_favorita = -1;
	
			// Any parse failure below throws NumberFormatException, which lands in the outer catch
			// and leaves only what was stored so far.
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				String cod = e.getAttribute("codigo");
				if (cod.equalsIgnoreCase("ISUC_VER_SUBCATEGORIA")) {
					NodeList nl_condiciones= e.getElementsByTagName("CONDICION");
					for (int j=0;j<nl_condiciones.getLength();j++){
						Element e_condicion= (Element)nl_condiciones.item(j);
						String operando1 = e_condicion.getAttribute("operando1");
						int vecindad = Integer.parseInt(e_condicion.getAttribute("vecindad"));
						String operando2 = e_condicion.getAttribute("operando2");
						if (operando1.equalsIgnoreCase("$SUBCATEGORIA_CORRELATIVO")){
							String [] subcategorias= operando2.split(",");
							for (int k=0;k<subcategorias.length;k++){
								// Almacenar subcategoría autorizada
								String subcat_k= subcategorias[k];
								if (!hSubcategoriasAutorizadas.containsKey(subcat_k)){
									hSubcategoriasAutorizadas.put(subcat_k,"1");
								}
							}
							// The favourite is the first number listed in the condition with the
							// lowest vecindad, and ties keep the earlier one because the test is
							// strict. For example, "5,7" with vecindad 3 followed by "9" with
							// vecindad 1 makes 9 the favourite.
							if (vecindad_minima==-1){
								// Tomar la primera condición encontrada
								vecindad_minima= vecindad;
								subcategoria_favorita= Integer.parseInt(subcategorias[0]);
							}
							else if (vecindad< vecindad_minima){
								// Si la vecindad de la actual condición es menor a la vecindad guardada
								vecindad_minima= vecindad;
								subcategoria_favorita= Integer.parseInt(subcategorias[0]);
							}
						}
					}
				}
			}

			// Llenar hashtable de formularios
			cl.puc.med.isuc.Configuracion configISUC = new cl.puc.med.isuc.Configuracion();

			// Recorer las subcategorias autorizadas
			Enumeration enumSA= hSubcategoriasAutorizadas.keys();
			while (enumSA.hasMoreElements()){
				String subcat_ii = (String)enumSA.nextElement();
				
				// Obtener formularios de subcategoria
				SubCategoria subc= new SubCategoria(Integer.parseInt(subcat_ii), configISUC);
				Vector forms = subc.getFormularios(configISUC);
				for (int j=0;j<forms.size();j++){
					Formulario form= (Formulario)forms.get(j);
					String key= form.getCorrelativo();
					String value= form.getNombre();
					
					// Determinar formulario favorito
					if (j==0 && subcat_ii.equalsIgnoreCase(""+subcategoria_favorita)){
						keyFormFav= key;
					}
					
					// Agregar el formulario leído
					formularios.put(key,value);
					// Agrupar formularios por subcategoria
					if (formularios_x_categoria.containsKey(subcat_ii)){
						((Vector)formularios_x_categoria.get(subcat_ii)).addElement(key);
					}
					else{
						Vector v= new Vector();
						v.addElement(key);
						formularios_x_categoria.put(subcat_ii,v);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getFormulariosHabilitados() {
		// An empty table also covers a user with no authorized forms, so each call then retries
		// the web service calls.
		if (formularios.size()==0){
			load();	
		}
		return formularios;
	}
	
	public Hashtable getFormulariosHabilitados(String patron_nombre){
		if (formularios.size()==0){
			load();	
		}
		Hashtable formularios_respuesta= new Hashtable();
		Enumeration eFrms= formularios.keys();
		while (eFrms.hasMoreElements()){
			String frm_correlativo= (String)eFrms.nextElement();
			String frm_nombre= (String)formularios.get(frm_correlativo);
			// Case-insensitive substring match on the name. An empty pattern matches every form
			// because indexOf("") returns 0. The result is a new table, so the cached one is not
			// altered.
			if (frm_nombre.toLowerCase().indexOf(patron_nombre.toLowerCase())>-1)
				formularios_respuesta.put(frm_correlativo, frm_nombre);
		}
		return formularios_respuesta;
	}
	
	
	/**
	 * Correlativo del formulario marcado como favorito
	 * 
	 * @return Clave
	 */
	public String getFormularioFavorito() {
		return keyFormFav;
	}
	
	public String getFormularioFavorito(int subcategoria){
		// Falls back to the first key of whichever subcategory the Hashtable iterator yields
		// first, and returns null when no subcategory has forms.
		Vector v= (Vector)formularios_x_categoria.get(""+subcategoria);
		if (v!=null)
			return (String)v.elementAt(0);
		else{
			if (formularios_x_categoria.size()>0)
				return (String)((Vector)formularios_x_categoria.values().iterator().next()).elementAt(0);
		}
		return null;
	}

	/**
	 * Actualiza las subcategorías autorizadas
	 * 
	 * @param hSubcategoriasAutorizadas Nuevas subcategorías autorizadas
	 */
	public void setHSubcategoriasAutorizadas(Hashtable hSubcategoriasAutorizadas) {
		// Replaces only the set. Forms already loaded and the favourite are not recomputed.
		this.hSubcategoriasAutorizadas = hSubcategoriasAutorizadas;
	}

	/**
	 * Recupera la lista de subcategorías autorizadas
	 * 
	 * @return Subcategorías autorizadas
	 */
	public Hashtable getHSubcategoriasAutorizadas() {
		return hSubcategoriasAutorizadas;
	}
}
