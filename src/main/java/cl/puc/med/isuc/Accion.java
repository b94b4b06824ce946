package cl.puc.med.isuc;

public class Accion {
    // correlativo en la accion para la categoria
    public int correlativoSubCategoria;
    // identificador de la accion
    public int correlativoAccion;
    public String descripcion;
}
