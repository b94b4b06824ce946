package cl.puc.med;

/**
 * Plain holder pairing a numeric sinonimo with a description, with no loading; the fields read 0
 * and null until set.
 */
public class CentroResultado {
 
public void setSinonimo(int sinonimo)
{
   this.sinonimo=sinonimo;           
}
              
public int  getSinonimo()
{
   return sinonimo;           
}

public void setDescripcion(String descripcion)
{
   this.descripcion=descripcion;           
}
              
public String  getDescripcion()
{
   return descripcion;           
}

private int sinonimo;
private String descripcion;
}
