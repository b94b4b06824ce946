/*
 * Wraps the episodes web service: reads an episode's acts, creates and renames episodes, stores an
 * act and gets an episode's first attention. Each call reaches the service the same way. The
 * configuration endpoint comes from the ConfiguracionWebServices singleton, the configuration
 * service supplies the EPISODIO endpoint, and a new EpisodiosStub is pointed at it.
 * getActosPorEpisodio does these steps inline, and the other methods use recuperaStubServicio.
 * Write operations read the reply element and throw a checked Exception when it signals failure.
 * The instance field is read only by getActosPorEpisodio.
 */
package cl.puc.med.fce.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.EpisodiosStub;
import cl.puc.med.fce.Acto;
import cl.puc.med.util.StringUtils;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpisodioDAO {
  private int sinonimo_episodio;

  public EpisodioDAO(int sinonimo_episodio) {
    super();
    this.sinonimo_episodio=sinonimo_episodio;
  }

  /**
   * Permite recuperar los actos asociados a un episodio invocando a un
   * servicio web y retornando la información dentro de un Hashtable
   * @return actos del episodio indexados por sinonimo de registro
   */
  public Hashtable getActosPorEpisodio() {
    // Keys are registry numbers as strings. An act whose registry repeats an earlier one replaces
    // it.
    Hashtable hash = new Hashtable();

    try {

      ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
      String endpoint = cws.getConfiguracion("config_endpoint");

      //Conectarse al servicio web de configuración
      ConfiguracionStub ws = new ConfiguracionStub();
      ws.setEndpoint(endpoint);
      String wsEpisodio_endpoint=null;

      //Recuperar el endpoint del servicio web de episodios
      wsEpisodio_endpoint = ws.getParametro("WS_ENDPOINTS,EPISODIO");

      //Conectarse al servicio web de episodios
      EpisodiosStub stub = new EpisodiosStub();
      stub.setEndpoint(wsEpisodio_endpoint);

      //Recuperar los actos asociados a ese episodio
      Element element=stub.getActosPorEpisodio(new Integer(sinonimo_episodio));
      NodeList nl=element.getElementsByTagName("acto");
      Element eActo;
      // Integer.parseInt has no fallback here, so an empty or non-numeric attribute aborts the
      // whole read through the catch below.
      for (int i=0;i<nl.getLength();i++) {
        eActo=(Element)nl.item(i);

        //Iterar sobre los actos
        int sinonimo_episodio=Integer.parseInt(eActo.getAttribute("sinonimo_episodio"));
        int sinonimo_registro=Integer.parseInt(eActo.getAttribute("sinonimo_registro"));
        int sinonimo_formulario=Integer.parseInt(eActo.getAttribute("formulario"));
        char estado=eActo.getAttribute("estado").charAt(0);
        Acto acto=new Acto(sinonimo_episodio, sinonimo_registro, sinonimo_formulario, estado);
        //Guardo dentro del hash el acto en cuestion
        hash.put(sinonimo_registro+"",acto);
      }
    } catch (Exception e) {
      // Unlike ActoDAO, failures propagate as an unchecked exception. The message uses the field,
      // since the loop locals are out of scope here.
      throw new RuntimeException("No se pudieron recuperar los actos del episodio " + sinonimo_episodio, e);
    }
    return hash;
  }

  /**
   * Sends the patient number, name and user to creaEpisodio and returns the sinonimo of the first
   * episodio element. The estado argument is not passed to the service.
   */
  public int crearEpisodio(Paciente inPaciente, String inStrNombreEpisodio,String inStrEstadoEpisodio, String inStrUsuarioConectado) throws Exception {
    // -1 marks "no number obtained". It survives when the reply has no episodio element or its
    // sinonimo falls back to -1, and either case throws below.
    int sinonimoEpisodio = -1;

    EpisodiosStub loEpisodiosStub = recuperaStubServicio();

    // Invocamos el servicio web
    Element loEleResultado = loEpisodiosStub.creaEpisodio(new Integer(inPaciente.getSinonimo()), inStrNombreEpisodio, inStrUsuarioConectado);

    // Obtenemos el resultado de la llamada
    NodeList loNodoRespuesta = loEleResultado.getElementsByTagName("episodio");

    if (loNodoRespuesta.getLength() > 0) {
      Element loEleEpisodio = (Element) loNodoRespuesta.item(0);
      sinonimoEpisodio = StringUtils.parseInt(loEleEpisodio.getAttribute("sinonimo"), -1);

    }

    if (sinonimoEpisodio == -1) {
	  throw new Exception("Servicio de episodio no pudo efectuar el registro del episodio.");
	}

    return sinonimoEpisodio;
  }

  /**
   * Renames the episode through setNombreEpisodio. Success is judged only by the mensaje attribute
   * of the first episodio element.
   */
  public void modificarEpisodio(Paciente inPaciente, int inIntSinonimoEpisodio, String inStrNombreEpisodio,String inStrEstadoEpisodio, String inStrUsuarioConectado) throws Exception {
    // Preset to "ERROR" so that a reply with no episodio element is treated as a failure.
    String loStrRespuesta = "ERROR";

    EpisodiosStub loEpisodiosStub = recuperaStubServicio();

    // Invocamos el servicio web
    Element loEleResultado = loEpisodiosStub.setNombreEpisodio(new Integer(inIntSinonimoEpisodio), inStrNombreEpisodio);

    // Obtenemos el resultado de la llamada
    NodeList loNodoRespuesta = loEleResultado.getElementsByTagName("episodio");

    if (loNodoRespuesta.getLength() > 0) {
      Element loEleRespuesta = (Element) loNodoRespuesta.item(0);
      loStrRespuesta = StringUtils.parseString(loEleRespuesta.getAttribute("mensaje"), "ERROR");
    }

    // Any message beginning with "ERROR", for example "ERROR: no existe", counts as a failure. Any
    // other text counts as success.
    if (loStrRespuesta.startsWith("ERROR")) {
      throw new Exception("Servicio de episodio no pudo efectuar el registro del episodio.");
    }
  }

  public void guardarActo(Acto inActo) throws Exception{
    String loStrRespuesta = "ERROR";

    EpisodiosStub loEpisodiosStub = recuperaStubServicio();
    // Invocamos el servicio web
    Element loEleResultado = loEpisodiosStub.agregarActoAEpisodio(new Integer(inActo.getSinonimo_episodio()),
                                 new Integer(inActo.getSinonimo_registro()),new Integer(inActo.getFolio_reserva()),
                                 inActo.getEstado()+"",new Integer(inActo.getSinonimo_prestador()),
                                 new Integer(inActo.getSinonimo_especialidad()),
                                 new Integer(inActo.getSinonimo_formulario()),inActo.getTipo());
    // Obtenemos el resultado de la llamada
    NodeList loNodoRespuesta = loEleResultado.getElementsByTagName("acto");

    if (loNodoRespuesta.getLength() > 0) {
      Element loEleRespuesta = (Element) loNodoRespuesta.item(0);
      loStrRespuesta = StringUtils.parseString(loEleRespuesta.getAttribute("mensaje"), "ERROR");
    }

    if (loStrRespuesta.startsWith("ERROR")) {
      throw new Exception("Servicio de episodio no pudo efectuar el registro del acto.");
    }
  }

  /**
   * Static, so it does not use the instance field. The loop overwrites acto on each pass, so only
   * the last acto element is returned, and null if there is none.
   */
  public static Acto obtenerPrimeraAtencion(int inIntSinonimoEpisodio)throws Exception {
    EpisodiosStub loEpisodiosStub = recuperaStubServicio();
    Acto acto=null;
    Element loEleResultado = loEpisodiosStub.getPrimeraAtencion(new Integer(inIntSinonimoEpisodio));
    NodeList loNodosActos=loEleResultado.getElementsByTagName("acto");
    Element eActo;
    int sinonimo_registro;
    int sinonimo_formulario;
    char estado;
    for (int i=0;i<loNodosActos.getLength();i++) {
      eActo=(Element)loNodosActos.item(i);
      sinonimo_registro=Integer.parseInt(eActo.getAttribute("sinonimo_registro"));
      sinonimo_formulario=Integer.parseInt(eActo.getAttribute("formulario"));
      estado=eActo.getAttribute("estado").charAt(0);
      // The episode number comes from the argument, not from the response.
      acto=new Acto(inIntSinonimoEpisodio, sinonimo_registro, sinonimo_formulario, estado);
    }
    return acto;
  }
  
  /**
   * Builds new configuration and episodes stubs on every call, so each operation also makes a
   * configuration request.
   */
  private static EpisodiosStub recuperaStubServicio() throws Exception {
    EpisodiosStub stub = null;

    ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
    String endpoint = cws.getConfiguracion("config_endpoint");

    //Conectarse al servicio web de configuración
    ConfiguracionStub ws = new ConfiguracionStub();
    ws.setEndpoint(endpoint);
    String wsEpisodio_endpoint=null;

    //Recuperar el endpoint del servicio web de episodios
    wsEpisodio_endpoint = ws.getParametro("WS_ENDPOINTS,EPISODIO");

    //Conectarse al servicio web de episodios
    stub = new EpisodiosStub();
    stub.setEndpoint(wsEpisodio_endpoint);

    return stub;
  }
}
