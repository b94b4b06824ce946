/*
 * SUSTITUTO (stand-in): common base of the stand-ins for the generated web-service clients
 * (cl.puc.med.ServiciosWebStub.*Stub), whose remote services cannot be had here. Each business
 * method of a stand-in is one line on this class: it sends
 * GET <endpoint>?invoke=<metodo>&par1=..&parN=.. (the form the program itself uses) to the
 * stand-in service server (sustitutos.ws.ServidorServicios) and returns the answer as a
 * namespace-aware parsed Element, or as a String. An HTTP error becomes an Exception.
 */
package cl.puc.med.ServiciosWebStub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public abstract class ClienteWS
{
  private String endpoint;

  public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

  /** Llama el metodo remoto y devuelve el texto de su respuesta. */
  protected String texto(String metodo, Object... parametros) throws Exception
  { StringBuilder url = new StringBuilder(endpoint).append("?invoke=").append(URLEncoder.encode(metodo, "UTF-8"));
    for (int i = 0; i < parametros.length; i++) {
      String valor = (parametros[i] == null) ? "" : String.valueOf(parametros[i]);
      url.append("&par").append(i + 1).append('=').append(URLEncoder.encode(valor, "UTF-8"));
    }
    HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
    int estado = c.getResponseCode();
    InputStream in = (estado < 400) ? c.getInputStream() : c.getErrorStream();
    String respuesta = (in == null) ? "" : new String(in.readAllBytes(), "UTF-8");
    if (estado != 200) {
      throw new Exception("Servicio " + endpoint + " metodo " + metodo + ": HTTP " + estado + " " + respuesta);
    }
    return respuesta;
  }

  /** Llama el metodo remoto y devuelve su respuesta XML como elemento. */
  protected Element elemento(String metodo, Object... parametros) throws Exception
  { DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(texto(metodo, parametros).getBytes("UTF-8"))).getDocumentElement();
  }
}
