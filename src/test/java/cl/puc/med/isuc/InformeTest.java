package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import cl.puc.med.isuc.dao.ActualizacionDAO;
import cl.puc.med.isuc.dao.InformeDAO;

/** Informes (010): armado, guardado, lectura, impresion PDF y TXT y actualizaciones. */
public class InformeTest {

  static Configuracion config;

  @BeforeClass
  public static void prepara() throws Exception {
    DatosInforme.prepara();
    config = DatosInforme.config;
  }

  /** 1. Informe nuevo de la plantilla 920 y el registro, guardado; con overwrite reemplaza al mismo informe. */
  @Test
  public void informeGuardado() throws Exception {
    Registro r = DatosInforme.examen("21-1", "A", null);
    Informe i = DatosInforme.informe(920, r);
    assertTrue(i.guardar(true));
    int id = i.getCorrelativo();
    assertEquals("N|INFORME010|" + r.getCorrelativo(), FormularioTest.columna("SELECT i.estado || '|' || i.usuario_creacion || '|' || "
        + "d.correlativo_datos_formulario FROM isucinfo i JOIN isuc_datos_informe d USING (correlativo_informe) WHERE correlativo_informe = " + id));
    assertTrue(FormularioTest.columna("SELECT informe_xhtml FROM isucinfo WHERE correlativo_informe = " + id)
        .contains("<p>Paciente: Ana O'Neil P\u00e9rez RUT 21-1</p>"));

    // otro informe de la misma plantilla sobre el registro, ya aprobado: reemplaza al anterior
    Registro cambiado = new Registro(r.getCorrelativo(), config);
    Informe otro = DatosInforme.informe(920, cambiado);
    otro.setEstado("A");
    otro.setConfidencial(true);
    assertTrue(otro.guardar(true));
    assertEquals(id, otro.getCorrelativo());
    assertEquals("1|A|1", FormularioTest.columna("SELECT count(*) || '|' || max(estado) || '|' || max(confidencial) FROM isucinfo i "
        + "JOIN isuc_datos_informe d USING (correlativo_informe) WHERE d.correlativo_datos_formulario = " + r.getCorrelativo()));
    // sin overwrite queda un informe nuevo
    Informe nuevo = DatosInforme.informe(920, cambiado);
    assertTrue(nuevo.guardar(false));
    assertTrue(nuevo.getCorrelativo() > id);
    // sobre una plantilla que no existe el informe no se guarda
    Plantilla sinFila = new Plantilla(0, config);
    sinFila.setXHTML(Util.getDocumentFromString("<html><body/></html>"));
    Vector v = new Vector();
    v.add(cambiado);
    assertFalse(new Informe(sinFila, v, config).guardar(false));
  }

  /** Bloques if de la plantilla: por valor, por valor distinto, solo por tener texto y recorriendo filas. */
  @Test
  public void bloquesIfDeLaPlantilla() {
    String xhtml = DatosInforme.informe(920, DatosInforme.examen("22-1", "E", null)).getXHTML().toString();
    assertTrue(xhtml.contains("<p>Examen alterado</p>"));
    assertFalse(xhtml.contains("Examen normal"));
    assertTrue(xhtml.contains("<p>Con paracetamol</p>"));
    assertTrue(xhtml.contains("<p>Hallazgos: linea 1<BR/>linea 2</p>"));
    assertFalse(xhtml.contains("<if"));
    assertTrue(xhtml.contains("<td><font size='1'> Paracetamol </font></td>"));

    Hashtable sinDatos = FormularioTest.posteo(null, "22-2");
    sinDatos.remove("hallazgos");
    sinDatos.remove("medicamentos_2_0");
    Registro r = DatosInforme.formulario(920).getDatosIngresados(sinDatos);
    Vector v = new Vector();
    v.add(r);
    xhtml = new Informe(new Plantilla(920, config), v, config).getXHTML().toString();
    assertFalse(xhtml.contains("Hallazgos"));
    assertFalse(xhtml.contains("Con paracetamol"));
  }

  /** Informe de un registro hijo: los campos "FP" se leen del registro padre. */
  @Test
  public void camposDelRegistroPadre() {
    Registro padre = DatosInforme.examen("22-3", "E", "nota del hijo");
    Registro hijo = (Registro) padre.getRegistrosRelacionados("ACT").get(0);
    Plantilla p = new Plantilla(0, config);
    p.setXHTML(Util.getDocumentFromString("<html><body><p>RUT <input id='isuc.FP.paciente.rut' type='text'/>: "
        + "<input id='isuc.F922.nota' type='text'/></p></body></html>"));
    Vector v = new Vector();
    v.add(hijo);
    v.add(padre);
    assertEquals("<html><body><p>RUT 22-3: nota del hijo</p></body></html>",
        new Informe(p, v, config, padre.getCorrelativo()).getXHTML().toString());
  }

  /** 1. Formulario reporte recien capturado y guardado: su plantilla XSL sobre los datos de la funcion PL/SQL configurada. */
  @Test
  public void informeDeFormularioReporte() throws Exception {
    int examen1 = DatosInforme.examen("23-1", "A", null).getCorrelativo();
    int examen2 = DatosInforme.examen("23-1", "E", null).getCorrelativo();
    Hashtable h = new Hashtable();
    h.put("rut", "23-1");
    Registro r = DatosInforme.formulario(921).getDatosIngresados(h);
    assertTrue(r.guardar());

    Plantilla xsl = (Plantilla) r.getFormulario().getPlantillas().get(0);
    Vector v = new Vector();
    v.add(r);
    Informe i = new Informe(xsl, v, config);
    assertEquals("<html><body><h3>Examenes del paciente</h3><p>Registro " + examen1 + " en estado A</p>"
        + "<p>Registro " + examen2 + " en estado E</p></body></html>", i.getXHTML().toString());
    assertTrue(i.guardar(true));
    assertTrue(new Informe(i.getCorrelativo(), config).getXHTML().toString().contains("Registro " + examen2 + " en estado E"));
  }

  /** 2. Informe guardado leido por su numero y por su registro. */
  @Test
  public void informeLeido() {
    Registro r = DatosInforme.examen("24-1", "A", null);
    Informe guardado = DatosInforme.informe(920, r);
    guardado.guardar(true);
    DatosInforme.informe(920, r).guardar(false);

    Informe i = new Informe(guardado.getCorrelativo(), config);
    assertTrue(i.getXHTML().toString().contains("RUT 24-1"));
    assertEquals("html", i.getDocXHTML().getDocumentElement().getTagName());
    assertEquals("N", i.getEstado());
    assertFalse(i.getConfidencial());
    assertEquals(920, i.getPlantilla().getCorrelativo());
    assertEquals("Informe 920", i.getPlantilla().getNombre());
    assertEquals(r.getCorrelativo(), i.getRegistro().getCorrelativo());
    assertEquals("24-1", Util.registroXML(i.getRegistro().getXML(), "/data/paciente/rut"));
    assertEquals(guardado.getCorrelativo(), new Informe(r, config).getCorrelativo());
  }

  /** 3. PDF (con el cuerpo de la actualizacion aprobada) y TXT del informe. */
  @Test
  public void informeImpreso() throws Exception {
    Registro r = DatosInforme.examen("25-1", "A", "Sin cambios en el control");
    Informe i = DatosInforme.informe(920, r);
    i.guardar(true);
    Registro act = (Registro) r.getRegistrosRelacionados("ACT").get(0);
    Informe informeAct = DatosInforme.informe(922, act);
    informeAct.guardar(true);
    informeAct.setEstado("A");
    informeAct.guardar(true);

    byte[] pdf = new Informe(i.getCorrelativo(), config).getInformePDF("A");
    PdfReader lector = new PdfReader(pdf);
    // el extractor de iText no separa las palabras que FOP escribe una a una
    String texto = new PdfTextExtractor(lector).getTextFromPage(1);
    assertTrue(texto, texto.contains("Paciente:AnaO'NeilP\u00e9rezRUT25-1"));
    assertTrue(texto, texto.contains("Actualizacion:Sincambiosenelcontrol"));
    assertEquals("Examen 920", lector.getInfo().get("Title"));

    String txt = new String(new Informe(i.getCorrelativo(), config).getInformeTxt("A"));
    assertTrue(txt, txt.contains("Paracetamol"));
    // letra de ancho fijo: no se pierde ninguna letra ni espacio
    assertTrue(txt, txt.matches("(?s).*Paciente: +Ana +O'Neil +P\u00e9rez +RUT +25-1.*"));
  }

  /** 4. Actualizaciones (complementos) de un informe, guardadas, leidas y mostradas. */
  @Test
  public void actualizaciones() {
    Informe i = DatosInforme.informe(920, DatosInforme.examen("27-1", "A", null));
    i.guardar(true);
    InformeDAO dao = new InformeDAO(config);
    assertTrue(dao.addActualizacion(i, "Control normal", "Perez", "Soto", "02-03-2024 10:30"));
    assertTrue(dao.addActualizacion(i, "Linea 1\nLinea 2", "Rojas", ""));
    // un informe que no se guardo: la base rechaza la actualizacion y no se informa guardada
    assertFalse(dao.addActualizacion(DatosInforme.informe(920, DatosInforme.examen("27-2", "A", null)), "Control", "Perez", "Soto"));

    Vector v = new ActualizacionDAO(config).selectActualizaciones(i);
    assertEquals(2, v.size());
    Actualizacion a = (Actualizacion) v.get(0);
    assertEquals("Control normal", a.getTexto());
    assertEquals("Perez", a.getDrFirmante());
    assertEquals("Soto", a.getDr());
    assertEquals("02-03-2024 10:30", a.getFecha());
    StringWriter html = new StringWriter();
    ((Actualizacion) v.get(1)).imprimirHTML(2, new PrintWriter(html), false);
    assertTrue(html.toString().contains("<div id='comp2'"));
    assertTrue(html.toString().contains("Linea 1<br>Linea 2"));
    assertTrue(html.toString().contains("<br/>Dr.:Rojas"));
  }
}
