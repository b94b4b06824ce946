/*
 * Holds one clinical record document: its record, report and attention numbers, date, one-letter
 * status, template number, centre, specialty, physician and diagnosis names, synonym numbers and a
 * free key-value table. The constructors differ only in which status and date they set. The class
 * sorts newest first like the other dated documents.
 */
package cl.puc.med.fce;

import java.util.Date;
import java.util.Hashtable;

public class DocumentoFicha implements Comparable {
    String correlativoRegistro;
    String correlativoInforme;
    int correlativoAtencion;
    Date fechaDocumento;
    /**
     * '?' after the no-argument constructor and 'E' from the constructors without a char argument;
     * otherwise whatever the caller passes.
     */
    char estado;
    int correlativo_plantilla;
    String CentroCodigo;
    String CentroDescripcion;
    String EspecialidadCodigo;
    String EspecialidadNombre;
    String MedicoNombre;
    String DiagnosticoDescripcion;

    /**
     * These four int fields start at 0 and change only through their setters.
     */
    int EspecialidadSinonimo;
    int MedicoSinonimo;
    int DiagnosticoSinonimo;
    int PacienteSinonimo;



    String tipoDocumento;
    String descDocumento;
    Hashtable datos;
    /**
     * Leaves the date null, so compareTo against this object as argument returns -1.
     */
    public DocumentoFicha(){
	correlativoAtencion = 0;
	correlativoRegistro = null; 
	correlativoInforme = null;
	estado = '?';
	fechaDocumento = null;
	datos = new Hashtable();
    }
    /**
     * Stamps the current time as the document date.
     */
    public DocumentoFicha( int correlativoAtencion, String r, String i){
	this.correlativoAtencion = correlativoAtencion;
	correlativoRegistro = r; 
	correlativoInforme = i;
	estado = 'E'; // Esperando Firma
	fechaDocumento = new Date();
	datos = new Hashtable();
    }
    /**
     * Takes the date as given, so a null d leaves the document undated.
     */
    public DocumentoFicha( int correlativoAtencion, String r, String i, Date d){
	this.correlativoAtencion = correlativoAtencion;
	correlativoRegistro = r; 
	correlativoInforme = i;
	estado = 'E'; // Esperando Firma
	fechaDocumento = d;

	datos = new Hashtable();
    }
    public DocumentoFicha( int correlativoAtencion, String r, String i, char e){
	this.correlativoAtencion = correlativoAtencion;
	correlativoRegistro = r; 
	correlativoInforme = i;
	estado = e;
	fechaDocumento = new Date();
	datos = new Hashtable();
    }
    public DocumentoFicha( int correlativoAtencion, String r, String i, char e, Date d){
	this.correlativoAtencion = correlativoAtencion;
	correlativoRegistro = r; 
	correlativoInforme = i;
	estado = e;
	fechaDocumento = d;
	datos = new Hashtable();
    }

    /**
     * Newest first: when this date is earlier than otro's, the result is positive and this sorts
     * after. A null otro or a null date on otro gives -1.
     */
    public int compareTo(Object o){
	DocumentoFicha otro = (DocumentoFicha) o;
	if( otro != null && otro.fechaDocumento != null ){
	    return otro.fechaDocumento.compareTo( fechaDocumento );
	}
	return -1;
    }
    public Date getFecha(){
	return fechaDocumento;
    }
    public void setFecha(Date fecha){
	this.fechaDocumento = fecha;
    }
    public String getCorrelativo(){
	return correlativoRegistro;
    }
   
    public String getCorrelativoInforme(){
	return correlativoInforme;
    }
    /**
     * Hashtable rejects nulls, so a null key or value throws NullPointerException.
     */
    public void addDato( String key, String value ){
	datos.put( key, value );
    }
    public String getDato( String key ){
	return (String) datos.get( key );
    }
    /**
     * Swaps in the caller's table by reference, dropping any entries added before.
     */
    public void addDatos( Hashtable datos ){
	this.datos = datos;
    }
    public void setTipoDocumento( String tipoDocumento ){
	this.tipoDocumento = tipoDocumento;
    }
    public String getTipoDocumento(){
	return tipoDocumento;
    }
    public void setCorrelativoPlantilla(int n){
	correlativo_plantilla = n;
    }
    public int getCorrelativoPlantilla(){
	return correlativo_plantilla;
    }
    public void setDescDocumento(String descDocumento){
	this.descDocumento = descDocumento;
    }
    public String getDescDocumento(){
	return descDocumento;
    }
    public void setEstado( char estado){
	this.estado = estado;
    }
    public char getEstado(){
	return this.estado;
    }
    /**
     * Prints only the data table, not the fields, so two documents with the same table print
     * alike.
     */
    public String toString(){
	return datos.toString();
    }
    public void setCentroCodigo(String CentroCodigo){
	this.CentroCodigo = CentroCodigo;
    }

    public String getCentroCodigo(){
	return this.CentroCodigo;
    }
    public void setCentroDescripcion(String CentroDescripcion){
	this.CentroDescripcion = CentroDescripcion;
    }

    public String getCentroDescripcion(){
	return this.CentroDescripcion;
    }

    public void setEspecialidadCodigo(String EspecialidadCodigo){
	this.EspecialidadCodigo = EspecialidadCodigo;
    }
    public String getEspecialidadCodigo(){
	return this.EspecialidadCodigo;
    }

    public void setEspecialidadNombre(String EspecialidadNombre){
	this.EspecialidadNombre = EspecialidadNombre;
    }
    public String getEspecialidadNombre(){
	return this.EspecialidadNombre;
    }

    public void setMedicoNombre(String MedicoNombre){
	this.MedicoNombre = MedicoNombre;
    }
    public String getMedicoNombre(){
	return this.MedicoNombre;
    }



   public void setEspecialidadSinonimo(int EspecialidadSinonimo){
	this.EspecialidadSinonimo = EspecialidadSinonimo;
    }    

     public int getEspecialidadSinonimo(){
	return this.EspecialidadSinonimo;
    }    
  public void setMedicoSinonimo(int MedicoSinonimo){
	this.MedicoSinonimo = MedicoSinonimo;
    }    

     public int getMedicoSinonimo(){
	return this.MedicoSinonimo;
    }

public void setDiagnosticoDescripcion(String DiagnosticoDescripcion){
	this.DiagnosticoDescripcion = DiagnosticoDescripcion;
    }    

     public String getDiagnosticoDescripcion(){
	return this.DiagnosticoDescripcion;
    }    

  public void setDiagnosticoSinonimo(int DiagnosticoSinonimo){
	this.DiagnosticoSinonimo = DiagnosticoSinonimo;
    }    

     public int getDiagnosticoSinonimo(){
	return this.DiagnosticoSinonimo;
    }

public void setPacienteSinonimo(int PacienteSinonimo){
	this.PacienteSinonimo = PacienteSinonimo;
    }    

     public int getPacienteSinonimo(){
	return this.PacienteSinonimo;
    }
}
