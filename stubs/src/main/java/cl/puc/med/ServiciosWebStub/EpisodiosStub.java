/* SUSTITUTO (stand-in) for the generated client of the episodes web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class EpisodiosStub extends ClienteWS
{
  public Element getActosPorEpisodio(Integer sinonimoEpisodio) throws Exception { return elemento("getActosPorEpisodio", sinonimoEpisodio); }

  public Element creaEpisodio(Integer sinonimoPaciente, String nombre, String usuario) throws Exception { return elemento("creaEpisodio", sinonimoPaciente, nombre, usuario); }

  public Element setNombreEpisodio(Integer sinonimoEpisodio, String nombre) throws Exception { return elemento("setNombreEpisodio", sinonimoEpisodio, nombre); }

  public Element agregarActoAEpisodio(Integer episodio, Integer registro, Integer folioReserva, String estado, Integer prestador, Integer especialidad, Integer formulario, String tipo) throws Exception { return elemento("agregarActoAEpisodio", episodio, registro, folioReserva, estado, prestador, especialidad, formulario, tipo); }

  public Element getPrimeraAtencion(Integer sinonimoEpisodio) throws Exception { return elemento("getPrimeraAtencion", sinonimoEpisodio); }

  public Element getActoPorRegistro(Integer sinonimoRegistro) throws Exception { return elemento("getActoPorRegistro", sinonimoRegistro); }
}
