/*
 * Holds a diagnosis record and implements generaAntecedente by turning it into an Antecedente of
 * type "DIAGNOSTICO". The Antecedente's XML text is built by string appends. Only id, descripcion
 * and sinonimoDiagnostico reach that XML; codigo and numeroAtencion are kept on the bean but not
 * written. Free text goes through escaparXML before it is appended.
 */
package cl.puc.med;

public class Diagnostico implements generaAntecedente {
  
    private int id;
    private int sinonimoDiagnostico;
    private String codigo;
    private String descripcion;
    private long numeroAtencion;

    /**
     * Integer fields start at -1 and strings start empty, so a bean built with no arguments still
     * serializes without null text.
     */
    public Diagnostico(){
      id=-1;
      sinonimoDiagnostico=-1;
      codigo=new String();
      descripcion=new String();
      numeroAtencion=-1;
    }


  /**
   * this() runs first, so id and numeroAtencion keep their -1 defaults unless setters are called
   * later.
   */
  public Diagnostico(int sinonimoDiagnostico, String codigo, String descripcion) {
    
    this();
    this.sinonimoDiagnostico = sinonimoDiagnostico;
    this.codigo = codigo;
    this.descripcion=descripcion;
    }


    
   /**
    * The id is written inside the first sinonimo element, and sinonimoDiagnostico inside
    * otros_diagnosticos. For example, id 5, descripcion "A&B" and sinonimo 9 give
    * <diagnostico><sinonimo>5</sinonimo><descripcion>A&amp;B</descripcion><otros_diagnosticos><sinonimo>9</sinonimo></otros_diagnosticos></diagnostico>.
    */
   public Antecedente getAntecedenteXML(){
     StringBuffer loStrXmlSalida = new StringBuffer("<diagnostico>");
       loStrXmlSalida.append(
              new StringBuffer("<sinonimo>").append(
             getId()).append(
             "</sinonimo>").toString());
       
       
       // A null descripcion makes escaparXML return null, and StringBuffer.append then writes the
       // text "null" into the element.
       loStrXmlSalida.append(
        new StringBuffer("<descripcion>").append(
        escaparXML(getDescripcion())).append(
        "</descripcion>").toString());
     
       loStrXmlSalida.append("<otros_diagnosticos>"); 
       loStrXmlSalida.append(
              new StringBuffer("<sinonimo>").append(
              getSinonimoDiagnostico()).append(
              "</sinonimo>").toString());   
       loStrXmlSalida.append("</otros_diagnosticos>"); 
       
       
        loStrXmlSalida.append("</diagnostico>");

        // The string is not parsed here. Malformed markup only shows up when Antecedente.getXML
        // parses it.
        Antecedente loAntecedente = new Antecedente("DIAGNOSTICO", loStrXmlSalida.toString());

        return loAntecedente;
    }

	/**
	 * Replaces the five XML-special characters with entities so free text stays well-formed. For
	 * example, "A&B <1>" becomes "A&amp;B &lt;1&gt;". Null returns null.
	 */
	private static String escaparXML(String texto) {
		if (texto == null)
			return null;
		StringBuffer salida = new StringBuffer(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': salida.append("&amp;"); break;
				case '<': salida.append("&lt;"); break;
				case '>': salida.append("&gt;"); break;
				case '"': salida.append("&quot;"); break;
				case '\'': salida.append("&apos;"); break;
				default: salida.append(c);
			}
		}
		return salida.toString();
	}

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id=id;
	}

	public int getSinonimoDiagnostico() {
		return sinonimoDiagnostico;
	}

	public void setSinonimoDiagnostico(int sinonimoDiagnostico) {
		this.sinonimoDiagnostico = sinonimoDiagnostico;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public long getNumeroAtencion() {
		return numeroAtencion;
	}


	public void setNumeroAtencion(long numeroAtencion) {
		this.numeroAtencion = numeroAtencion;
	}
}
