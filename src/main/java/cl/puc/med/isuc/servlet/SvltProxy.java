package cl.puc.med.isuc.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;

/**
 * Clase para que el java pueda abrir URLs de distinto dominio
 * desde el javascript.
 *
 */
public class SvltProxy extends HttpServlet {
    private static final String CONTENT_TYPE = "text/xml; charset=ISO-8859-1";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Obtiene la URL desde los parametros:'url' de la peticion y 
     * la imprime por el output al usuario.
     */
    public void doGet(
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            String s=request.getParameter("url");
            //Traducir los espacios a + para que sea entendible
            s=s.replaceAll(" ","+");
            URL u=new URL(s);
            String protocolo=u.getProtocol();
            if(!"http".equalsIgnoreCase(protocolo)&&!"https".equalsIgnoreCase(protocolo) || !esDestinoPermitido(s)){
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            InputStream is = null;

                is = u.openStream();
                BufferedReader dis = null;
                try {
          
                    dis=new BufferedReader(new InputStreamReader(is,"ISO-8859-1"));
                
                while((s=dis.readLine())!=null){
                    out.println(s);
                    
                }
                } finally {
                    if(dis!=null){
                        dis.close();
                    } else {
                        is.close();
                    }
                }
                out.close();
    }

    /**
     * Solo se abren las direcciones que empiezan con uno de los destinos de 'proxy_destinos'
     * (configuracion_ws.properties, separados por coma): los servidores de los servicios web.
     */
    private static boolean esDestinoPermitido(String url) {
        String destinos = ConfiguracionWebServices.getSingletonObject().getConfiguracion("proxy_destinos");
        for (String destino : (destinos == null ? "" : destinos).split(","))
            if (destino.trim().length() > 0 && url.startsWith(destino.trim()))
                return true;
        return false;
    }


}
