/*
 * Fetches biopsy reports from a remote web service. Each method reads "config_endpoint" from the
 * ConfiguracionWebServices singleton, asks a ConfiguracionStub there for the biopsy service
 * address, and points a BiopsiasStub at it. Single reports come back as HTML or PDF by
 * registration number. The patient list turns each informe element into a path-keyed Hashtable
 * through the recursive agregaDatos, adds a payment status and wraps the result in
 * DocumentoBiopsia.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.BiopsiasStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Biopsias {
    /**
     * Set only by the Paciente constructor; getListaBiopcias, and so getBiopsiasPagadas, reads its
     * RUT and needs it set.
     */
    private Paciente paciente;


    /**
     * Set only by the int constructor and 0 otherwise; it is the key that getInforme and
     * getInformePDF send.
     */
    int correlativoRegistro;
    public Biopsias( Paciente paciente ){
	this.paciente =  paciente;
    }
    public Biopsias( int correlativoRegistro ){
	this.correlativoRegistro =  correlativoRegistro;
    }

    /**
     * A failure of the final service call is only printed, so the caller gets an empty string
     * rather than an exception.
     */
    public String getInforme(){
	ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	String endpoint = cws.getConfiguracion( "config_endpoint" );
	
	ConfiguracionStub ws = new ConfiguracionStub();
	ws.setEndpoint(endpoint);
	
	String wsBiopsias_endpoint = null;
	// A failed endpoint lookup is only printed and the stub is still built with whatever value
	// remains, possibly null.
	try{
	    wsBiopsias_endpoint = ws.getParametro("WS_ENDPOINTS,BIOPSIAS");
	}catch( Exception e){
	    e.printStackTrace();
	}
	BiopsiasStub stub = new BiopsiasStub();
	stub.setEndpoint( wsBiopsias_endpoint );	
	Element informes = null;
	String s = "";
	try{
	    s = stub.RecuperarBiopsiaHTML(new Integer(correlativoRegistro));
	}catch( Exception e){
	    e.printStackTrace();	
	}
	return s;
    }
    /**
     * Same chain as getInforme, but requests the PDF with the fixed second argument "C".
     */
    public String getInformePDF(){
	ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	String endpoint = cws.getConfiguracion( "config_endpoint" );
	
	ConfiguracionStub ws = new ConfiguracionStub();
	ws.setEndpoint(endpoint);
	
	String wsBiopsias_endpoint = null;
	try{
	    wsBiopsias_endpoint = ws.getParametro("WS_ENDPOINTS,BIOPSIAS");
	}catch( Exception e){
	    e.printStackTrace();
	}
	BiopsiasStub stub = new BiopsiasStub();
	stub.setEndpoint( wsBiopsias_endpoint );	
	String s = "";
	try{
	    s = stub.RecuperarBiopsiaPDF(new Integer(correlativoRegistro), "C");
	}catch( Exception e){
	    e.printStackTrace();	
	}
	return s;
    }
    /**
     * Unlike the report getters, this method lets exceptions escape. A failed lookup, a
     * non-numeric biopsy number or an unparseable creation date aborts the whole list.
     */
    public Vector getListaBiopcias( boolean soloMetadata, boolean TraeApa) throws Exception{
	Vector biopsias = new Vector();
	ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	String endpoint = cws.getConfiguracion("config_endpoint");
	
	ConfiguracionStub ws = new ConfiguracionStub();
	ws.setEndpoint(endpoint);
	
	String wsBiopsias_endpoint = null;
	wsBiopsias_endpoint = ws.getParametro("WS_ENDPOINTS,BIOPSIAS");

	

	BiopsiasStub stub = new BiopsiasStub();	
        stub.setEndpoint( wsBiopsias_endpoint );	
	Element informes = null;
	informes = stub.ListarBiopsias( paciente.getRut(), new Boolean( soloMetadata),new Boolean(TraeApa));
	NodeList nl = informes.getElementsByTagName("informe");
		
	for (int i=0; i<nl.getLength(); i++) {
	    Hashtable datos = new Hashtable();
	    Element inf = (Element)nl.item(i);
	    String correlativoAtencion = "";
			
	    String estadoBiopcia = inf.getAttribute("estado");
	    
	    NodeList nlf = inf.getElementsByTagName("formulario");
	    // The id is kept only when exactly one formulario descendant exists. A missing id
	    // attribute reads as an empty string and is still stored.
	    if( nlf.getLength() == 1){
		Element el_f = (Element) nlf.item(0);
		String value = el_f.getAttribute("id");
		if( value != null){
		    datos.put( "formulario", value);
		}
	    }
	    NodeList nls = inf.getElementsByTagName("subcategoria");
	    if( nls.getLength() == 1){
		Element el_s = (Element) nls.item(0);
		String value = el_s.getAttribute("id");
		if( value != null){
		    datos.put( "subcategoria", value);
		}
	    }
	    // This runs after the ids are stored, and agregaDatos never overwrites a key, so a child
	    // named formulario cannot replace them. For example,
	    // <data><numero_biopsia>12</numero_biopsia></data> gives "data/numero_biopsia" = "12".
	    agregaDatos( datos, inf, "" );
	  
	    String Pago = "";
	    // Pago stays empty when there is no biopsy number, and getBiopsiasPagadas then keeps the
	    // entry.
	    if ( datos.containsKey("data/numero_biopsia") )
	    {	
		String numeroBiopsia = (String)datos.get("data/numero_biopsia");
		String estadoPago = stub.ObtenerEstadoPago(new Integer( numeroBiopsia ));
		Pago = estadoPago;
	    }
	    
	    String correlativoRegistro = inf.getAttribute("idreg");
	    String correlativoInforme = inf.getAttribute("id");
	    Date fechaCreacion = null;
	    String sFechaCreacion = null;
	    NodeList nlfecha = inf.getElementsByTagName( "fecha_creacion");
	    // With no single fecha_creacion element the date stays null; otherwise it must match the
	    // day-month-year hours:minutes pattern.
	    if( nlfecha.getLength() == 1){
		Element fecha = (Element) nlfecha.item(0);		
		Text txtFechaCreacion = (Text) fecha.getFirstChild();
		sFechaCreacion = txtFechaCreacion.getNodeValue();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		fechaCreacion = sdf.parse( sFechaCreacion );		
	    }
	    
	    DocumentoBiopsia docficha = null;
	    docficha = new DocumentoBiopsia( correlativoRegistro, correlativoInforme, fechaCreacion, estadoBiopcia, Pago ); 
	    docficha.addDatos( datos );
	    biopsias.add( docficha );
	}
	

	return biopsias;    
    }
    /**
     * Walks the subtree depth first and maps each element's path, its local names joined by "/",
     * to its direct non-blank text. The first element seen for a path wins, and elements with only
     * blank text add no key.
     */
    private void agregaDatos( Hashtable datos, Element data, String ruta ){
	NodeList nl = data.getChildNodes();
	for( int i = 0; i<nl.getLength(); i++){
	    Node n = nl.item(i);
	    if( n.getNodeType() == Node.ELEMENT_NODE ){
		String nruta = ruta + n.getLocalName();
		if( datos.containsKey( nruta ) == false ){
		    String kvalue = "";
		    NodeList textos = n.getChildNodes(); 
		    for( int j=0; j<textos.getLength(); j++){
			Node elemTexto = textos.item(j);
			if( elemTexto.getNodeType() == Node.TEXT_NODE ){
			    String t = elemTexto.getNodeValue();
			    if( t != null){
				t = t.trim();
				if( t.length() > 0){			
				    // The untrimmed text is appended; trimming only decides whether a piece
				    // counts. Text split by a child element is joined, so <x>a<y/>b</x> gives
				    // "ab".
				    kvalue += elemTexto.getNodeValue();
				}
			    }
			}
		    }
		    if( kvalue.length() > 0){
			datos.put( nruta, kvalue);
		    }
		}
		// Recurses even when the path was already taken, so children of a repeated element can
		// still add new paths.
		agregaDatos( datos, (Element) n, nruta + "/" );		
	    }
	}

    }
    public Vector getBiopsiasPagadas()  throws Exception
    {
	Vector biopsiasPagadas = new Vector();
	biopsiasPagadas = getListaBiopcias(false,false);
	DocumentoBiopsia d;
	for (int i=0; i< biopsiasPagadas.size(); i++)
	{
	    d = (DocumentoBiopsia) biopsiasPagadas.get(i);
	    if (d.Pago.startsWith("IMPAGO"))
	    {
		biopsiasPagadas.removeElementAt(i); //Se quitan de la lista las biopsias impagas
		// Stepping back re-checks the slot the next element shifted into; without it, the second
		// of two adjacent unpaid entries would stay.
		i--;
	    }
	}    
	return biopsiasPagadas;

    }
}
