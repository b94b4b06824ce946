package cl.puc.med.fce;

import cl.puc.med.AreaInteres;
import cl.puc.med.Centro;
import cl.puc.med.Especialidad;
import cl.puc.med.Paciente;
import cl.puc.med.SubEspecialidad;
import cl.puc.med.fce.dao.AtencionDAO;

import java.util.Vector;

/**
 *   Informacion almacenada respecto de una atencion vigente del paciente
 */
public class Atencion {

	/**
	 * Correlativo interno de la atencion
	 */
	private int correlativo;
	private Centro centro;
	private Especialidad especialidad;
	private SubEspecialidad subespecialidad;
	private AreaInteres areainteres;
	private Paciente paciente;
	private Ficha ficha;
	private boolean fichaCargada = false;
	private String tipoAnamnesisEnEdicion = null;
	private DocumentoFicha anamnesisAtencion = null;
	private Vector vDocumentosAtencion = null; // datos de todos los docs de la cita


    /**
     * Agrega una nueva atencion para el paciente indicado
     * @param correlativo
     * @param sinonimoCentro
     * @param sinonimoEspecialidad
     * @param paciente
     *
     */
	public Atencion( int correlativo, int sinonimoCentro, int sinonimoEspecialidad, Paciente paciente) {
	    // subespecialidad and areainteres stay null with this constructor.
	    this.correlativo = correlativo;
        this.centro = new Centro(sinonimoCentro);
        this.especialidad= new Especialidad(sinonimoEspecialidad);
        this.paciente = paciente;
        this.ficha = new Ficha(this.paciente);
        this.vDocumentosAtencion = new Vector();
	}
	
	
	public Atencion( int correlativo, int sinonimoCentro, int sinonimoEspecialidad, Paciente paciente, int sinonimoSubespecialidad, int sinonimoAreaInteres) {
	    this.correlativo = correlativo;
        this.centro = new Centro(sinonimoCentro);
        this.especialidad= new Especialidad(sinonimoEspecialidad);
        this.subespecialidad= new SubEspecialidad(sinonimoSubespecialidad); 
        this.areainteres = new AreaInteres(sinonimoAreaInteres);
        this.paciente = paciente;
        this.ficha = new Ficha(this.paciente);
        this.vDocumentosAtencion = new Vector();
	}

	/**
	 * With no correlativo or centro, this atencion uses 0 as its correlativo when documents are
	 * looked up in the ficha.
	 */
	public Atencion(Paciente paciente) {
	    this.correlativo = 0;
        this.centro = null;
        this.especialidad= null;
        this.paciente = paciente;
        this.ficha = new Ficha(this.paciente);
        this.vDocumentosAtencion = new Vector();
	}



	/**
	 * Recupera la anamnesis asociada a la atencion vigente o null si no existe.
	 * @return DocumentoFicha
	 */
	public DocumentoFicha getAnamnesisAtencion() throws Exception {
	    // A found anamnesis is cached. A null result is not cached, so each call queries the ficha
	    // again until a document exists.
	    if(this.anamnesisAtencion != null)
	        return this.anamnesisAtencion;
	    // Goes through the setter so that tipoAnamnesisEnEdicion follows the loaded document's
	    // type.
	    this.setAnamnesisAtencion(this.ficha.getDocumentoAtencionPorDescripcion("ANAMNESIS", this.correlativo));
	    if(this.anamnesisAtencion == null)
	        return null;
       	return this.anamnesisAtencion;
	}


	/**
	 * Setea la  anamnesis en el objeto Atencion.
	 * @param doc
	 */
	public void setAnamnesisAtencion(DocumentoFicha doc) {
	    this.anamnesisAtencion = doc;
	    // A null doc leaves the previous tipoAnamnesisEnEdicion in place.
	    if( doc != null) this.tipoAnamnesisEnEdicion = doc.getTipoDocumento();
	}



    /**
        Setea un vector con informacion de todos los documentos de la cita
    */
	public void setDocumentosAtencion(Vector v){
	    // v must not be null: getDocumentosAtencion calls size() on it.
	    this.vDocumentosAtencion = v;
	}

	public Vector getDocumentosAtencion() throws Exception {
	    // Only a non-empty list counts as loaded. An atencion with no documents asks the ficha
	    // again on every call.
	    if(this.vDocumentosAtencion.size() > 0)
	        return  this.vDocumentosAtencion;
        this.setDocumentosAtencion(this.ficha.getDocumentosAtencion(this.correlativo));
	    return this.vDocumentosAtencion;
	}


	public Vector getAnamnesisAnteriores() throws Exception {
        // Not cached; each call goes to the ficha.
        return this.ficha.getDocumentosPorDescripcion("ANAMNESIS");
	}

	public void marcaAtendida(int correlativoInforme){
	    AtencionDAO dao = new AtencionDAO();
        dao.marcaAtendida(this, correlativoInforme);
	}



    public int getCorrelativo(){
        return this.correlativo;
    }

    public Centro getCentro(){
        return this.centro;
    }

    public Paciente getPaciente(){
        return paciente;
    }

    public Especialidad getEspecialidad(){
        return especialidad;
    }
    
    public SubEspecialidad getSubEspecialidad(){
        return subespecialidad;
    }
    
    public AreaInteres getAreaInteres(){
    	return areainteres;
    }
    

	public void setTipoAnamnesisEnEdicion(String tipoAnamnesis) {
	    // Solo se setea cuando en la atencion no se ha recuperado un documento anamnesis
	    if(this.anamnesisAtencion == null) this.tipoAnamnesisEnEdicion = tipoAnamnesis;
	}


	public String getTipoAnamnesisEnEdicion() {
	    return this.tipoAnamnesisEnEdicion;
	}

	public void setPaciente(Paciente paciente) {
		this.paciente=paciente;
	}



}
