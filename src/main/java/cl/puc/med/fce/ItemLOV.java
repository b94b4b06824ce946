package cl.puc.med.fce;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contiene toda la informacion concerniente un item de una lista de valores.
 * 
 */
public class ItemLOV
	implements Comparable
{
	private String id;
	private String codigo;
	private String descripcion;
	private Hashtable relaciones=new Hashtable();
	private String usuarioCreacion;
	private int parentid;

	public ItemLOV()
	{
	}

	/**
	 * Agrega una relacion al objeto.
	 * @param nombreRelacion Nombre de la relacion.
	 * @return Vector vacio asociado a la relacion.
	 */
	public synchronized Vector addRelacion(String nombreRelacion)
	{
		// Replaces any Vector already stored under this name, so its items are dropped.
		Vector v=new Vector();
		relaciones.put(nombreRelacion, v);
		return v;
	}
	/**
	 * Anexa un item a la relacion solicitada.
	 * @param nombreRelacion Nombre de la relacion
	 * @param item Item que se desea anexar.
	 */
	public synchronized void addToRelacion(String nombreRelacion,ItemLOV item)
	{
		// Creates the relation on first use; the nested synchronized call reenters the same lock.
		Vector v=(Vector)relaciones.get(nombreRelacion);
		if(v==null)
		{
			v=addRelacion(nombreRelacion);
		}
		v.add(item);
	}
	/**
	 * Obtiene las relaciones del item.
	 * @param nombreRelacion Nombre de la relacion
	 * @return Vector que contiene todas las relaciones.
	 */
	public synchronized Vector getRelacion(String nombreRelacion)
	{
		// Returns null for an unknown name, and otherwise the stored Vector itself, so changes
		// made to it show up in the item.
		Vector v=(Vector)relaciones.get(nombreRelacion);
		return v;
	}
	/**
	 * Asigna el identificador del item en la lista de valores.
	 * @param id Identificador del item
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	/**
	 * Obtiene el identificador del item de la lista de valores.
	 * @return Identificador del item.
	 */
	public String getId()
	{
		return id;
	}
	/**
	 * Asigna el codigo del item.  El codigo es unico dentro de la lista:
	 * @param codigo Codigo unico del item.
	 */
	public void setCodigo(String codigo)
	{
		this.codigo = codigo;
	}
	/**
	 * Obtiene el codigo del item.  El codigo es unico dentro de la lista:
	 * @return codigo unico del item.
	 */
	public String getCodigo()
	{
		return codigo;
	}
	/**
	 * Asigna la descripcion del item.  La descripcion se utiliza para ser mostrada en la tabla:
	 * @param descripcion Descripcion del item.
	 */
	public void setDescripcion(String descripcion)
	{
		this.descripcion = descripcion;
	}
	/**
	 * Obtiene la descripcion del item.  La descripcion se utiliza para ser mostrada en la tabla:
	 * @return Descripcion del item.
	 */
	public String getDescripcion()
	{
		return descripcion;
	}
	/**
	 * Metodo compareTo para ser utilizado por Collection.sort o java.util.Arrays.sort
	 * @param o Objeto con el que se compara.
	 * @return negativo si es menor, 0 si es igual y positivo si es mayor.
	 */
	public int compareTo(Object o)
	{
		// Orders by descripcion with case-sensitive String.compareTo. It throws ClassCastException
		// for non-ItemLOV arguments and NullPointerException if either descripcion is null. Equal
		// descriptions compare as 0.
		ItemLOV obj=(ItemLOV)o;
		return descripcion.compareTo(obj.getDescripcion());
	}
	/**
	 * Asigna el usuario que creo este item.
	 * @param usuarioCreacion Usuario que creo este item.
	 */
	public void setUsuarioCreacion(String usuarioCreacion)
	{
		this.usuarioCreacion = usuarioCreacion;
	}
	/**
	 * Obtiene que  usuario creo este item.
	 * @return Usuario que creo este item.
	 */
	public String getUsuarioCreacion()
	{
		return usuarioCreacion;
	}
	/**
	 * Asigna las relaciones.
	 * @param relaciones Relaciones.
	 */
	public void setRelaciones(Hashtable relaciones)
	{
		// The relation methods dereference this table, so it must not be null; the table is
		// stored, not copied.
		this.relaciones = relaciones;
	}
	/**
	 * Obtiene un Hashtable con las relaciones del item.
	 * @return Relaciones.
	 */
	public Hashtable getRelaciones()
	{
		// Returns the internal table itself, so changes made through it affect this item.
		return relaciones;
	}

	public void setParentid(int parentid)
	{
		this.parentid = parentid;
	}

	public int getParentid()
	{
		return parentid;
	}
}
