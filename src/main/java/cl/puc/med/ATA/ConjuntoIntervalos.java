/*
 * Holds a list of IntervaloAgenda objects in a Vector, with a separate counter kept in step by the
 * add, remove and clear methods, all synchronized on that Vector. The filtering methods copy
 * matching interval references into new sets selected by date or by hour. getMinutos sums their
 * durations. An optional date range is tested by contieneFecha.
 */
package cl.puc.med.ATA;

import java.util.Date;
import java.util.Vector;

public class ConjuntoIntervalos {
    /**
     * Also acts as the lock for every change and scan; getVector returns this same live Vector, so
     * callers see later changes.
     */
    private Vector intervalos;
    /**
     * Mirrors the Vector's size; it is changed only by agregar, borrar and limpiar.
     */
    private int cantidad;
    /**
     * Inclusive bounds for contieneFecha. They stay null unless set, so they must be set before
     * contieneFecha is called.
     */
    private Date fechaInicio, fechaTermino;

    public ConjuntoIntervalos() {
        intervalos = new Vector(30);
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFechaTermino(Date fechaTermino) {
        this.fechaTermino = fechaTermino;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void limpiar() {
        synchronized (intervalos) {
            intervalos.clear();
            cantidad = 0;
        }
    }

    public void borrar(IntervaloAgenda i) {
        synchronized (intervalos) {
            // The count drops only when an element was really removed. Vector.remove matches with
            // equals and drops just the first match, so a duplicate added twice needs two calls.
            if (intervalos.remove(i)) {
                cantidad--;
            }
        }
    }

    public void agregar(IntervaloAgenda i) {
        synchronized (intervalos) {
            intervalos.add(i);
            cantidad++;
        }
    }

    public IntervaloAgenda getIntervalo(int indice) {
        synchronized (intervalos) {
            // An index at or past the count yields null instead of throwing; a negative index
            // still reaches Vector.get and throws.
            if (indice < cantidad) {
                return (IntervaloAgenda) intervalos.get(indice);
            }
        }
        return null;
    }

    /**
     * The result's range is the single instant fecha, so its own contieneFecha is true only for a
     * Date with exactly the same milliseconds.
     */
    public ConjuntoIntervalos getIntervalosPorFecha(Date fecha) {
        ConjuntoIntervalos subconjunto = new ConjuntoIntervalos();
        subconjunto.setFechaInicio(fecha);
        subconjunto.setFechaTermino(fecha);
        synchronized (intervalos) {
            // getIntervalo takes the same monitor again, which works because Java monitors are
            // reentrant.
            for (int j = 0; j < cantidad; j++) {
                IntervaloAgenda i = getIntervalo(j);
                if (i.contieneFecha(fecha)) {
                    subconjunto.agregar(i);
                }
            }
        }
        return subconjunto;
    }

    /**
     * Keeps the intervals whose contieneHora accepts hora; the result's date range is left unset.
     */
    public ConjuntoIntervalos getIntervalos(Hora hora) {
        ConjuntoIntervalos subconjunto = new ConjuntoIntervalos();
        synchronized (intervalos) {
            for (int j = 0; j < cantidad; j++) {
                IntervaloAgenda i = getIntervalo(j);
                if (i.contieneHora(hora)) {
                    subconjunto.agregar(i);
                }
            }
        }
        return subconjunto;
    }

    public ConjuntoIntervalos restar(ConjuntoIntervalos sustraendo) {
        ConjuntoIntervalos resta = new ConjuntoIntervalos();
        resta.setFechaInicio(fechaInicio);
        resta.setFechaTermino(fechaTermino);


        return resta;
    }

    /**
     * Adds each interval's getMinutosIntervalo; an empty set gives 0.
     */
    public int getMinutos() {
        int total = 0;
        synchronized (intervalos) {
            for (int j = 0; j < cantidad; j++) {
                IntervaloAgenda i = getIntervalo(j);
                total += i.getMinutosIntervalo();
            }
        }
        return total;
    }

    /**
     * Both ends are inclusive: a date equal to fechaInicio or to fechaTermino counts as inside.
     */
    public boolean contieneFecha(Date fecha) {
        return (fechaInicio.compareTo(fecha) <= 0) && (fechaTermino.compareTo(fecha) >= 0);
    }

    public Vector getVector() {
        return intervalos;
    }

    /**
     * Concatenates each interval's toString with no separator between them.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        for (int k = 0; k < intervalos.size(); k++) {
            s.append(intervalos.get(k));
        }
        return s.toString();
    }
}
