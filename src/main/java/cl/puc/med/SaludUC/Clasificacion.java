/*
 * Holds a synonym number with an optional name and code; the shorter constructors leave the
 * omitted fields null, so getNombre and getCodigo can return null.
 */
package cl.puc.med.SaludUC;

public class Clasificacion
{

    int sinonimo;
    String nombre;
    String codigo;

    public Clasificacion (int sinonimo)
    {
	this.sinonimo = sinonimo;
    }

    public Clasificacion (int sinonimo, String nombre)
    {
	this.sinonimo = sinonimo;
	this.nombre = nombre;
    }

    public Clasificacion (int sinonimo, String nombre, String codigo)
    {
	this.sinonimo = sinonimo;
	this.nombre = nombre;
	this.codigo = codigo;
    }

    public int getSinonimo()
    {
	return sinonimo;
    }

    public String getNombre()
    {
	return nombre;
    }

    public String getCodigo()
    {
	return codigo;
    }
}
