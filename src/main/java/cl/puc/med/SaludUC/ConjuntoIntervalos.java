package cl.puc.med.SaludUC;

import java.util.Date;
import java.util.Vector;

/**
 * Intervals for a date range. Every change to intervals and cantidad happens inside
 * synchronized(intervalos).
 */
public class ConjuntoIntervalos
{
	private Vector intervalos;
	/**
	 * Must equal intervalos.size(), because getIntervalo and every loop are bounded by it rather
	 * than by the Vector.
	 */
	private int cantidad;
	
	// Rango de fechas que definen el conjunto de intervalos
	private Date fechaInicio;
	private Date fechaTermino;
	
	public ConjuntoIntervalos()
	{
		intervalos = new Vector(30);
	}

	/**
	 * Define la fecha de inicio para la cual se desea recuperar los intervalos.
	 * @param fechaInicio Fecha
	 */
	public void setFechaInicio(Date fechaInicio)
	{
		this.fechaInicio = fechaInicio;
	}
	
	/**
	 * Define la fecha de termino para la cual se desea recuperar los intervalos.
	 * @param fechaTermino Fecha
	 */
	public void setFechaTermino(Date fechaTermino)
	{
		this.fechaTermino = fechaTermino;
	}	
	
	public int getCantidad()
	{
		return cantidad;
	}

	public void limpiar()
	{
		synchronized(intervalos)
		{
			intervalos.clear();
			cantidad = 0;
		}
	}
	
	/**
	 * Permite borrar un intervalo desde el vector de intervalos.
	 * @param i Interval
	 */
	public void borrar(IntervaloAgenda i)
	{
		synchronized(intervalos)
		{
			// Vector.remove drops only the first element equal to i.
			if (intervalos.remove(i))
				cantidad--;
		}
	}	
	
	/**
	 * Permite agregar intervalos al vector de intervalos.
	 * @param i Interval
	 */
	public void agregar(IntervaloAgenda i)
	{
		synchronized(intervalos)
		{
			intervalos.add(i);
			cantidad++;
		}
	}
	
	/**
	* Devuelve el intervalo en la posición indicada dentro del vector.
	*/
	public IntervaloAgenda getIntervalo(int indice)
	{
		synchronized(intervalos)
		{
			// An index at or past cantidad returns null instead of throwing.
			if (indice<cantidad)
				return (IntervaloAgenda)intervalos.get(indice);
			else
				return null;
		}
	}		
	/**
	* Devuelve un conjunto de intervalos para una fecha determinada, si no existen entrega
	* una conjunto de intervalo vacío.
	*/	
	public ConjuntoIntervalos getIntervalosPorFecha(Date fecha)
	{
		// Start and end are both set to fecha, so the result's contieneFecha accepts only that
		// exact Date instant.
		int j;
		ConjuntoIntervalos subconjunto;
		
		subconjunto = new ConjuntoIntervalos();
		subconjunto.setFechaInicio(fecha);
		subconjunto.setFechaTermino(fecha);
		
		synchronized(intervalos)
		{
			// getIntervalo takes the same monitor again. Java locks are reentrant, so this does
			// not block.
			for (j=0;j<cantidad;j++)	
			{
				IntervaloAgenda i = getIntervalo(j);
				if ( i.contieneFecha(fecha))
					subconjunto.agregar(i);
			}
		}
		
		return subconjunto; 
	}
	
	/**
	* Devuelve un conjunto de intervalos para una hora determinada, si no existen entrega
	* una conjunto de intervalo vacío.
	*/	
	public ConjuntoIntervalos getIntervalos(Hora hora)
	{
		int j;
		ConjuntoIntervalos subconjunto;
		
		// No date range is set on this result.
		subconjunto = new ConjuntoIntervalos();
		
		synchronized(intervalos)
		{
			for (j=0;j<cantidad;j++)	
			{
				IntervaloAgenda i = getIntervalo(j);
				if ( i.contieneHora(hora))
					subconjunto.agregar(i);
			}
		}
		
		return subconjunto; 
	}	
	
	public ConjuntoIntervalos restar(ConjuntoIntervalos sustraendo)
	{
		// Solo devuelve un conjunto vacío con el mismo rango de fechas
		ConjuntoIntervalos resta = new ConjuntoIntervalos();
		resta.setFechaInicio(fechaInicio);
		resta.setFechaTermino(fechaTermino);
		
		return resta;
	}
	

	/**
	 * Obtiene la cantidad total de minutos de los intervalos del conjunto.
	 */
	public int getMinutos()
	{
		int total = 0;
		
		synchronized(intervalos)
		{
			for (int j=0;j<cantidad;j++)	
			{
				IntervaloAgenda i = getIntervalo(j);
				total += i.getMinutosIntervalo();
			}
		}
		
		return total;
	}
	
	/**
	 * Both ends are inclusive, and fechaInicio and fechaTermino must be set before this is called.
	 */
	public boolean contieneFecha(Date fecha)
	{
		if ((fechaInicio.compareTo(fecha)<=0) && (fechaTermino.compareTo(fecha)>=0))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the live Vector. Changes made through it do not update cantidad.
	 */
	public Vector getVector()
	{
		return intervalos;
	}	
	
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		// Appends each interval's toString with no separator.
		for (int k=0;k<intervalos.size();k++)
		{
			s.append(intervalos.get(k));
		}	
		return s.toString();
	}

}
