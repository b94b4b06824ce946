package cl.puc.med.SaludUC;

import java.util.Date;

public class IntervaloDisponible extends IntervaloAgenda
{
	/*Esta clase es usada unicamente para determinar los intervalos disponibles*/
	
	/*inicio_vigencia_asociada es la fecha asociada al intervalo que
	 * se instancia*/
	public IntervaloDisponible(Date inicio_vigencia_asociada,Hora hrInicio,Hora hrTermino, int unidad_basica)
	{
		// Superclass takes the hours before the date; the last two arguments are always null and
		// -1 here.
		super(hrInicio,hrTermino,inicio_vigencia_asociada,null,-1);
	}
	
}
