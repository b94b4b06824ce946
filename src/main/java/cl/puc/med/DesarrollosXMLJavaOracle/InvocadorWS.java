package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

/**
 * Invoca por HTTP GET un metodo de un servicio web sin cliente tipado:
 * endpoint?invoke=metodo&par1=..&parN=..
 */
public class InvocadorWS
{
    /**
     * Llama el metodo "method" del servicio "name" con los argumentos "par1".."parN".
     * @return la respuesta como Element cuando es XML, si no como String.
     * @throws Exception si el servicio no contesta o contesta con un error.
     */
    public static Object invocaWS(Hashtable parametros) throws Exception
    {
        StringBuffer url = new StringBuffer(getEndpoint(((String)parametros.get("name")).toUpperCase()));
        url.append("?invoke=").append(URLEncoder.encode((String)parametros.get("method"), "UTF-8"));
        for (int i = 1; parametros.containsKey("par" + i); i++) {
            url.append("&par").append(i).append("=").append(URLEncoder.encode((String)parametros.get("par" + i), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection)new URL(url.toString()).openConnection();
        int estado;
        String respuesta;
        try {
            estado = con.getResponseCode();
            try (InputStream in = (estado < 400) ? con.getInputStream() : con.getErrorStream()) {
                respuesta = (in == null) ? "" : new String(in.readAllBytes(), "UTF-8");
            }
        } finally {
            con.disconnect();
        }
        if (estado != HttpURLConnection.HTTP_OK) {
            throw new Exception("Error " + estado + " al invocar " + url + ": " + respuesta);
        }
        if (respuesta.trim().startsWith("<")) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(respuesta.getBytes("UTF-8"))).getDocumentElement();
        }
        return respuesta;
    }

    /** La direccion del servicio NOMBRE, que da el parametro WS_ENDPOINTS,NOMBRE. */
    public static String getEndpoint(String NOMBRE) throws Exception
    {
        ConfiguracionStub ws = new ConfiguracionStub();
        ws.setEndpoint(ConfiguracionWebServices.getSingletonObject().getConfiguracion("config_endpoint"));
        return ws.getParametro("WS_ENDPOINTS," + NOMBRE);
    }
}
