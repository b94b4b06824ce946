package cl.puc.med.isuc;

import cl.puc.med.isuc.dao.UsuarioDAO;

import java.util.Vector;

/**
 * El usuario de la configuracion (parametro USUARIO) y las acciones que sus perfiles le dan en
 * cada subcategoria. Las acciones se leen una vez, la primera vez que se consultan.
 */
public class Usuario
{
  private Configuracion config;
  private Vector acciones = null;

  public Usuario(Configuracion config)
  {
    this.config = config;
  }

  private Vector getAcciones()
  {
    if (acciones == null)
      acciones = new UsuarioDAO(config).selectAccionesUsuario(config.getParameter("USUARIO"));
    return acciones;
  }

  /** Indica si el usuario tiene la accion en la subcategoria del formulario. */
  public boolean autorizadoA(Formulario f, int correlativoAccion)
  {
    int subCategoria = f.getSubCategoria().getCorrelativo();
    for (int i = 0; i < getAcciones().size(); i++) {
      Accion a = (Accion) getAcciones().get(i);
      if (a.correlativoSubCategoria == subCategoria && a.correlativoAccion == correlativoAccion)
        return true;
    }
    return false;
  }

  /** Indica si el usuario tiene la accion en alguna subcategoria. */
  public boolean autorizadoA(int correlativoAccion)
  {
    for (int i = 0; i < getAcciones().size(); i++)
      if (((Accion) getAcciones().get(i)).correlativoAccion == correlativoAccion)
        return true;
    return false;
  }

  /** Las acciones del usuario en la subcategoria, separadas por coma ("1,4,13"); null si no tiene. */
  public String getObtieneAccionesSubCategoria(int correlativoSubCategoria)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < getAcciones().size(); i++) {
      Accion a = (Accion) getAcciones().get(i);
      if (a.correlativoSubCategoria == correlativoSubCategoria)
        sb.append(sb.length() > 0 ? "," : "").append(a.correlativoAccion);
    }
    return sb.length() > 0 ? sb.toString() : null;
  }
}
