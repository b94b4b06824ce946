/*
 * Loads one act (Acto) for the registry number given to the constructor. recuperaActo takes the
 * configuration endpoint from the ConfiguracionWebServices singleton and asks the configuration
 * service for the episodes endpoint. It then calls getActoPorRegistro and copies the attributes of
 * the returned element into a new Acto. Any failure along the way is printed and the method
 * returns null.
 */
package cl.puc.med.fce.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.EpisodiosStub;
import cl.puc.med.fce.Acto;
import cl.puc.med.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class ActoDAO {
  /**
   * Registry number used only as the argument of getActoPorRegistro.
   */
  private int sinonimo_registro;
  
  public ActoDAO(int sinonimo_registro) {
    super();
    this.sinonimo_registro=sinonimo_registro;
  }

  public Acto recuperaActo() {
    Acto acto=null;

    try {

      ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
      String endpoint = cws.getConfiguracion("config_endpoint");

      //Conectarse al servicio web de configuración
      ConfiguracionStub ws = new ConfiguracionStub();
      ws.setEndpoint(endpoint);
      String wsActo_endpoint=null;

      //Recuperar el endpoint del servicio web de episodios
      wsActo_endpoint = ws.getParametro("WS_ENDPOINTS,EPISODIO");

      //Conectarse al servicio web de episodios
      EpisodiosStub stub = new EpisodiosStub();
      stub.setEndpoint(wsActo_endpoint);
      

      //Recuperar el acto asociado a ese registro
      Element eActo=stub.getActoPorRegistro(new Integer(sinonimo_registro));

      String tipo=eActo.getAttribute("tipo");
      // Each numeric attribute goes through StringUtils.parseInt with 0 as its fallback value.
      int sinonimo_episodio=StringUtils.parseInt(eActo.getAttribute("sinonimo_episodio"),0);
      // This local hides the field, so the Acto is given the registry number from the response
      // rather than the requested one.
      int sinonimo_registro=StringUtils.parseInt(eActo.getAttribute("sinonimo_registro"),0);
      int formulario=StringUtils.parseInt(eActo.getAttribute("formulario"),0);
      int sinonimo_prestador=StringUtils.parseInt(eActo.getAttribute("sinonimo_prestador"),0);
      int sinonimo_especialidad=StringUtils.parseInt(eActo.getAttribute("sinonimo_especialidad"),0);
      String _fecha=eActo.getAttribute("fecha_creacion");
      Date fecha_creacion=null;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // An empty fecha_creacion leaves the date null. A non-empty one must match the 24-hour
      // pattern above, or parse throws.
      if (!_fecha.equalsIgnoreCase(""))
        fecha_creacion=sdf.parse(_fecha);
      // An empty estado makes charAt(0) throw, which the catch below turns into a null result.
      char estado=eActo.getAttribute("estado").charAt(0);
      acto=new Acto(sinonimo_episodio, sinonimo_registro, formulario, sinonimo_prestador, sinonimo_especialidad,
                    estado, fecha_creacion, tipo);
      
    } catch (Exception e) {
      // Catching Exception covers the network calls, date parsing and the charAt failure, so
      // callers must check for null.
      e.printStackTrace();
    }
    return acto;
  
  }
}
