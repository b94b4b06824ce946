package cl.puc.med.ATA;

/**
 * Clase DTO de la entidad Especialidad
 */
public class EspecialidadDTO {

    /**
     * Valor por defecto del sinonimo de la especialidad
     */
    int sin_especialidad;
    /**
     * Valor por defecto del codigo flex de la especialidad a la cual se debe transformar 
     * este DTO
     */
    String cod_flex;
    /**
     * Descripcion Flex de la especialidad a la cual se debe transformar este DTO
     */
    String des_flex;

    public EspecialidadDTO() {
    }

    /**
     * All three fields are set together and returned as given, nulls included.
     */
    public void carga(int sin_especialidad, String cod_flex, String des_flex) {
	this.sin_especialidad = sin_especialidad;
	this.cod_flex = cod_flex;
	this.des_flex = des_flex;
    }

    public int getSin_Especialidad() {
	return sin_especialidad;
    }

    public String getCodigo() {
	return cod_flex;
    }

    public String getDescripcion() {
	return des_flex;
    }
}
