package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Date;

/**
 * Clase para guardar una determinada hora. Sirve como también para
 * almacenar la duración de una intervalo 
 *
 */
public class Hora implements Serializable {

    private int hora;
    private int minutos;

    /**
     *
     * @param hora
     * @param minutos
     * 
     * <p><b>pre:</b> hora, minutos >0</p>
     * <p><b>pos:</b> la hora queda en un formato correcto. </p>
     * <p><b>heredar:</b> Obvio</p>
     */
    public Hora(int hora, int minutos) {
	this.hora = hora;
	this.minutos = minutos;
    }

    /**
     *
     * @param enMinutos
     * 
     * <p><b>pre:</b> enMinutos > 0 </p>
     * <p><b>pos:</b> Se transforman los minutos en hora</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Hora(int enMinutos) {
	// For example, 135 gives hora 2 and minutos 15. A negative input gives negative parts, because
	// -75 gives -1 and -15.
	hora = enMinutos / 60;
	minutos = enMinutos - (60 * hora);
    }

    /**
     *
     * @param hora
     * 
     * <p><b>pre:</b>hora tiene el siguiente formato HH:MM</p>
     * <p><b>pos:</b> se extrae las hora y minutos de la cadena</p>
     * <p><b>heredar:</b> OBVIO</p>
     */
    public Hora(String hora) {
	// A null string, one without exactly one ':', or non-numeric parts leave the fields at 0.
	// "09:xx" leaves 00:00 too, and prints a message.
	if (hora != null) {
	    String[] arr = hora.split(":");
	    if (arr.length == 2) {
		try {
		    int h = Integer.parseInt(arr[0]);
		    this.minutos = Integer.parseInt(arr[1]);
		    this.hora = h;
		} catch (NumberFormatException e) {
		    System.err.println("No es una hora válida:" + hora);
		}
	    }
	}
    }

    public void setHora(int h) {
	hora = h;
    }

    public void setMinutos(int m) {
	minutos = m;
    }

    public int getHora() {
	return hora;
    }

    public int getMinutos() {
	return minutos;
    }

    public Hora parseHora(Date fecha) {
	return null;
    }

    /**
     * Pads each part to two digits, so 9 and 5 give "09:05". Values above 99 are printed in full.
     */
    public String toString() {
	return "" + (hora < 10 ? "0" : "") + hora + ":" +
		(minutos < 10 ? "0" : "") + minutos;
    }

    /**
     * This is an overload, not an override of Object.equals.
     */
    public boolean equals(Hora hora) {
	int min = hora.getMinutos();
	int hor = hora.getHora();
	return (this.getHora() == hor && this.getMinutos() == min);
    }

    /**
     *
     * 
     * <p><b>pre:</b> hora > 0 y minutos > 0 </p>
     * <p><b>pos:</b> se transforma la hora y los minutos en minutos</p>
     * <p><b>heredar:</b> Sí</p>
     */
    public int toMinutos() {
	// For example, 09:05 gives 545.
	return 60 * hora + minutos;
    }
}
