/*
 * Covers the contract lifecycle through Contrato: create, load, update, delete, searches through
 * Contrato_DAO, and the validation messages for rejected data. Form input is a Map of String
 * parameters wrapped as a fake request whose cookie carries the user name, and each result comes
 * back as a MsgValidacion with a state, a message and a value. The contrato helper fills a base
 * parameter set, and each test overrides single keys. Contracts created under providers 7003 and
 * 7005 are either deleted or left in place, and the rejection cases rely on the seeded contract of
 * provider 7001.
 */
package cl.puc.med.SaludUC;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** Contratos de prestadores: crear, cargar, actualizar, eliminar y buscar (007). */
public class ContratoTest {

  @BeforeClass
  public static void datos() throws Exception {
    EntornoPrueba.enlazaJNDI();
  }

  /**
   * All values are Strings as a form would send them; the multi-valued keys take comma-separated
   * ids, and rutCobroComo is left empty.
   */
  private static Map<String, String> contrato(String prestador, String inicio, String termino, String tipo) {
    Map<String, String> p = new HashMap<String, String>();
    p.put("fecha_inicio", inicio);
    p.put("fecha_termino", termino);
    p.put("especialidad", "71");
    p.put("subEspecialidades_sinonimo", "711");
    p.put("areasInteres_sinonimo", "712");
    p.put("disponibilidad", "true");
    p.put("rutCobroComo", "");
    p.put("mas_10_anhos", "SI");
    p.put("tipoContrato", tipo);
    p.put("prestador_sinonimo", prestador);
    p.put("depto", "71");
    return p;
  }

  @Test
  public void creaCargaActualizaYEliminaUnContrato() throws Exception {
    Map<String, String> p = contrato("7003", "01/01/2031", "31/12/2031", "71");
    p.put("subEspecialidades_sinonimo", "711,799"); // 799 no existe: se omite y el resto se guarda
    MsgValidacion msg = new Contrato().guardaContrato(DatosSaludUC.peticion(p, "jperez"), null);
    assertTrue(msg.getMensaje(), msg.getEstado());
    // On success the value holds the new correlativo as a String, which is then used to reload,
    // update and delete the contract.
    int correlativo = Integer.parseInt(msg.getValor());

    Contrato c = new Contrato(correlativo);
    assertEquals(7003, c.getPrestador().getSinonimo());
    assertEquals(DatosSaludUC.fecha("31/12/2031"), c.getFechaTermino());
    assertEquals("71", c.getEspecialidades().elementAt(0));
    assertEquals("[711]", c.getSubespecialidades().toString());
    assertEquals("[712]", c.getAreasDeInteres().toString());
    assertEquals("Medicina Interna", c.getDepartamento().getNombre());
    assertEquals("Planta", c.getTipoContrato().getDescripcion());
    assertTrue(c.isDisponible() && c.tieneMasDeDiezAnhos());
    // Looking up provider 7003 on a date inside the period finds the same contract.
    assertEquals(correlativo, new Contrato(new Prestador(7003), DatosSaludUC.fecha("15/06/2031")).getCorrelativo());

    // The update is keyed by correlativoContrato, and the cookie user given here becomes the
    // modification user read back below.
    p.put("correlativoContrato", "" + correlativo);
    p.put("fecha_termino", "30/06/2031");
    p.put("especialidad", "72");
    p.put("subEspecialidades_sinonimo", "");
    p.put("areasInteres_sinonimo", "");
    p.put("especialidad", "99,72"); // la especialidad 99 no existe
    // Unlike an unknown subspecialty, which is dropped, an unknown specialty makes the whole
    // update fail.
    assertFalse(new Contrato().actualizarContrato(DatosSaludUC.peticion(p, "mrojas"), null).getEstado());
    p.put("especialidad", "72");
    msg = new Contrato().actualizarContrato(DatosSaludUC.peticion(p, "mrojas"), null);
    assertTrue(msg.getMensaje(), msg.getEstado());
    c = new Contrato(correlativo);
    assertEquals(DatosSaludUC.fecha("30/06/2031"), c.getFechaTermino());
    assertEquals("[72]", c.getEspecialidades().toString());
    assertEquals("mrojas", c.getUsuarioModificacion());

    Map<String, String> e = new HashMap<String, String>();
    e.put("correlativo", "" + correlativo);
    // Deletion reads the id from the correlativo parameter and returns a boolean; afterwards
    // provider 7003 has no contracts.
    assertTrue(new Contrato().eliminarContrato(DatosSaludUC.peticion(e, "jperez"), null));
    assertEquals(0, new Contrato_DAO().getDatos(new Prestador(7003)).size());
  }

  private static Vector correlativos(Vector contratos) {
    Vector v = new Vector();
    // getCorrelativo values are boxed to Integer, so contains(7001) below matches by value.
    for (int i = 0; i < contratos.size(); i++) v.addElement(((Contrato) contratos.elementAt(i)).getCorrelativo());
    return v;
  }

  @Test
  public void buscaContratosPorEspecialidadYVigencia() throws Exception {
    Contrato_DAO dao = new Contrato_DAO();
    // Contract 7001 is found for specialty 71 and type 71 with the filter "0", but not with "1"
    // and not for specialty 72.
    assertTrue(correlativos(dao.getDatos(new Especialidad(71), new TipoContrato(71), "0")).contains(7001));
    assertFalse(correlativos(dao.getDatos(new Especialidad(71), null, "1")).contains(7001));
    assertFalse(correlativos(dao.getDatos(new Especialidad(72), null, "")).contains(7001));

    Vector medicos = new Vector();
    medicos.addElement(new Prestador(7001));
    // The vigencia search takes a date and a Vector of providers and returns Contrato_DTO rows.
    Vector vigentes = dao.getDatos(DatosSaludUC.fecha("03/03/2031"), medicos);
    assertEquals(7001, ((Contrato_DTO) vigentes.elementAt(0)).getcorrelativo());
  }

  @Test
  public void rechazaLoQueNoSePuedeGuardar() throws Exception {
    // el tipo de contrato no existe: la insercion falla y no se informa "OK"
    MsgValidacion msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7004", "01/01/2031", "31/12/2031", "99"), "jperez"), null);
    assertFalse(msg.getEstado());
    assertTrue(msg.getMensaje(), msg.getMensaje().startsWith("No se pudo crear el contrato"));
    // una especialidad que no existe, aunque la siguiente si
    Map<String, String> p = contrato("7006", "01/01/2031", "31/12/2031", "71");
    p.put("especialidad", "99,72");
    assertFalse(new Contrato().guardaContrato(DatosSaludUC.peticion(p, "jperez"), null).getEstado());

    // termino antes del inicio, traslapo con un contrato existente, contrato indefinido
    msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7001", "01/01/2032", "31/12/2031", "71"), "jperez"), null);
    assertFalse(msg.getEstado());
    // This period starts inside the existing 2031 contract of 7001, so the start-date message is
    // returned.
    msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7001", "01/06/2031", "31/03/2032", "71"), "jperez"), null);
    assertEquals("La Fecha de Inicio esta contenida en algún Contrato Existente", msg.getMensaje());
    // el mismo periodo de un contrato existente, y una fecha vacia
    msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7001", "01/01/2031", "31/12/2031", "71"), "jperez"), null);
    // The same period as the existing contract is reported with the end-date message, not the
    // start-date one.
    assertEquals("La Fecha Término esta contenida en algún Contrato Existente", msg.getMensaje());
    msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7006", "", "31/12/2031", "71"), "jperez"), null);
    assertEquals("Fecha de Inicio o Fecha de Termino no valida.", msg.getMensaje());
    // An end date of 31/12/9999 is accepted, and this contract stays in place, so any later
    // contract for 7005, even in 2040, is refused.
    assertTrue(new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7005", "01/01/2031", "31/12/9999", "71"), "jperez"), null).getEstado());
    msg = new Contrato().guardaContrato(DatosSaludUC.peticion(contrato("7005", "01/01/2040", "31/12/2040", "71"), "jperez"), null);
    assertEquals("Ya existe un contrato indefinido para este Prestador", msg.getMensaje());
  }
}
