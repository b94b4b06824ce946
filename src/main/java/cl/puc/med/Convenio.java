/*
 * Holds an agreement's code, description, CSF and IMED flags and type. Each constructor that takes
 * a code chains to the descriptive constructor and then sets the code.
 */
package cl.puc.med;

public class Convenio
{
    /**
     * Fields are package-private, so classes in cl.puc.med can read and write them without the
     * setters.
     */
    long codigo;
    String descripcion;
    boolean CSF;
    boolean IMED;
    String tipo; 
    
    public Convenio()
    {
        // Defaults: code -1, empty description and type, and both flags false.
        this(-1, "", false, false, "");
    }
    
    /**
     * The IMED flag comes before the CSF flag in the argument list, the reverse of the field
     * declaration order.
     */
    public Convenio(int codigo, String descripcion, boolean esIMED, boolean esCSF, String tipo) 
    {
        this(descripcion, esIMED, esCSF, tipo);
        this.setCodigo(codigo);
    }
    
    public Convenio(long codigo, String descripcion, boolean esIMED, boolean esCSF, String tipo) 
    {
        this(descripcion, esIMED, esCSF, tipo);
        this.setCodigo(codigo);
    }
    
    public Convenio(String descripcion, boolean esIMED, boolean esCSF, String tipo) 
    {
        this.descripcion = descripcion;
        this.CSF = esCSF;
        this.IMED = esIMED;
        this.tipo = tipo;
        
    }
    
    public void setCodigo(int codigo)
    {
        // Boxing into Long and unwrapping gives the same value as plain widening; for example, 42
        // is stored as 42L.
        Long loCodigo = new Long(codigo);
        this.setCodigo(loCodigo.longValue());
    }

    public void setCodigo(long codigo)
    {
        this.codigo = codigo;
    }
    
    public long getCodigo()
    {
        return this.codigo;
    }
    
    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }
    
    public String getDescripcion()
    {
        return this.descripcion;
    }
    
    public void setCSF(boolean CSF)
    {
        this.CSF = CSF;
    }
    
    public boolean isCSF()
    {
        return this.CSF;
    }
    
    public void setIMED(boolean IMED)
    {
        this.IMED = IMED;
    }
    
    public boolean isIMED()
    {
        return this.IMED;
    }
    
    public void setTipo(String tipo)
    {
        this.tipo = tipo;
    }
    
    public String getTipo()
    {
        return this.tipo;
    }
}
