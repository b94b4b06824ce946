package cl.puc.med.isuc.dto;

import cl.puc.med.isuc.ConfiguracionFormulario;
import cl.puc.med.isuc.Util;

import org.w3c.dom.Document;

/**
 * Datos de un formulario leidos de la base: su estructura XHTML, nombre, indicadores y, para los
 * formularios reporte, la configuracion de su origen de datos.
 */
public class FormularioDTO
{
  private int correlativoFormulario;
  private Document docXHTML;
  private String nombre;
  private boolean XMLDBEnabled;
  private boolean esReporte;
  private boolean permiteAprobacionRapida;
  private ConfiguracionFormulario configuracionOrigen = new ConfiguracionFormulario();

  /** Lee el XHTML como documento con espacios de nombres (null si no es XML). */
  public void setStringXML(String stringXML)
  {
    this.docXHTML = Util.getDocumentFromString(stringXML);
  }

  public Document getDocXHTML() { return docXHTML; }

  public void setNombre(String nombre) { this.nombre = nombre; }

  public String getNombre() { return nombre; }

  public void setXMLDBEnabled(boolean v) { XMLDBEnabled = v; }

  public boolean getXMLDBEnabled() { return XMLDBEnabled; }

  public void setEsReporte(boolean esReporte) { this.esReporte = esReporte; }

  public boolean isEsReporte() { return esReporte; }

  public void setPermiteAprobacionRapida(boolean v) { permiteAprobacionRapida = v; }

  public boolean permiteAprobacionRapida() { return permiteAprobacionRapida; }

  public ConfiguracionFormulario getConfiguracionOrigen() { return configuracionOrigen; }

  public void setCorrelativoFormulario(int correlativo) { correlativoFormulario = correlativo; }

  public int getCorrelativoFormulario() { return correlativoFormulario; }
}
