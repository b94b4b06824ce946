package cl.puc.med;

/**
 * Implemented by entities that can render themselves as an Antecedente, as Diagnostico does.
 */
public interface generaAntecedente {

    /**
     * Gets the AntecedenteXML attribute of the generaAntecedente object
     *
     * @return       The AntecedenteXML value
     */
    public Antecedente getAntecedenteXML();


}
