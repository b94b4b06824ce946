/*
 * Drives the search servlets through JettyPrueba, an HTTP client that holds the test user's
 * session. Each test opens a search page, lets the person-search stub redirect back, then follows
 * the link the page would open in the form window and checks that the form comes back filled.
 * Transfer, intervention and medical-team choices are posted to SvltProcesaModulo the way their
 * pages' scripts would post them. The setup deletes and reinserts people, stays, occupations, one
 * intervention with two services and a team member, and biopsies. The proxy test checks which URLs
 * SvltProxy accepts.
 */
package cl.puc.med.isuc.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/**
 * Las ventanas de busqueda de los modulos: cada una encuentra lo pedido y lo devuelve, por
 * SvltProcesaModulo, al formulario (SvltISUC) que la abrio. Formularios de ejemplo 20 a 24.
 */
public class BuscadoresTest {

  /**
   * Login given profile 1 on subcategories 1, 20 and 21; the records it creates are deleted by the
   * setup, so the saved stay record does not pile up across runs.
   */
  static final String USUARIO = "PRUEBA009";

  /** Paciente 77777777-7 (Rosa), profesional 88888888-8 (Juan), estadia 6001, intervencion 7101, biopsia 60001; paciente 14141414-3 (Tomas Bravo Nunez, con tildes), estadia 6002, biopsia 60002. */
  @BeforeClass
  public static void datos() throws Exception {
    // Deletes remove dependent rows (biopsies, team, services, occupations) before the
    // intervention, stays and persons. A person's sinonimo is not given in its insert, so stay,
    // team and biopsy rows take it by a subquery on rut. Biopsy 59000 exists so that 60001 lists
    // it as a previous biopsy, and stay 6002 has no end.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM isucdatoform WHERE usuario_creacion = '" + USUARIO + "'",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = '" + USUARIO + "'",
        "DELETE FROM isuc_biopsia WHERE numero_biopsia IN (59000, 60001, 60002)",
        "DELETE FROM isuc_equipo_medico WHERE correlativo_intervencion = 7101",
        "DELETE FROM isuc_prestacion_intervencion WHERE correlativo_intervencion = 7101",
        "DELETE FROM isuc_intervencion WHERE correlativo_intervencion = 7101",
        "DELETE FROM isuc_ocupacion WHERE correlativo_estadia = 6001",
        "DELETE FROM isuc_estadia WHERE correlativo_estadia IN (6001, 6002)",
        "DELETE FROM med_persona WHERE rut IN ('77777777-7', '88888888-8', '14141414-3')",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('" + USUARIO + "', 1, 1), ('" + USUARIO + "', 20, 1), ('" + USUARIO + "', 21, 1)",
        "INSERT INTO med_persona (rut, paterno, materno, nombres, sin_sexo, fecha_nacimiento, calle, nro, sin_comuna)"
            + " VALUES ('77777777-7', 'Fuentes', 'Vidal', 'Rosa', 2, '1990-05-10', 'Los Robles', '77', 2), ('88888888-8', 'Mora', 'Silva', 'Juan', 1, '1965-01-02', NULL, NULL, NULL),"
            + " ('14141414-3', 'Bravo', 'N\u00fa\u00f1ez', 'Tom\u00e1s', 1, '1950-03-04', NULL, NULL, NULL)",
        "INSERT INTO isuc_estadia SELECT 6001, sinonimo, '2024-05-01 08:00', '2024-05-09 11:00' FROM med_persona WHERE rut = '77777777-7'",
        "INSERT INTO isuc_estadia SELECT 6002, sinonimo, '2024-06-01 08:00', NULL FROM med_persona WHERE rut = '14141414-3'",
        "INSERT INTO isuc_ocupacion VALUES (9101, 6001, 11, 'M-310', '2024-05-01 08:00', '2024-05-03 10:00'), (9102, 6001, 21, 'P-4', '2024-05-03 10:00', '2024-05-09 11:00')",
        "INSERT INTO isuc_intervencion VALUES (7101, 6001, '2024-05-04 09:00', 'FI-88', 'R', 'Raquidea', 'ASA1', 'ASA I')",
        "INSERT INTO isuc_prestacion_intervencion VALUES (8101, 7101, '1802001'), (8102, 7101, '1802002')",
        "INSERT INTO isuc_equipo_medico SELECT 7101, sinonimo, 1 FROM med_persona WHERE rut = '88888888-8'",
        "INSERT INTO isuc_biopsia (numero_biopsia, correlativo_ingreso, paciente_sinonimo, numero_estadia, fecha_muestra, lugar, med_referencia, muestra, doctor_staff)"
            + " SELECT n, i, sinonimo, 6001, '2024-05-04', 'Pabellon', 'Dr. Mora', m, 'Dra. Vera' FROM med_persona,"
            + " (VALUES (59000, 590, 'Piel'), (60001, 600, 'Apendice cecal')) AS b(n, i, m) WHERE rut = '77777777-7'",
        "INSERT INTO isuc_biopsia (numero_biopsia, correlativo_ingreso, paciente_sinonimo) SELECT 60002, 602, sinonimo FROM med_persona WHERE rut = '14141414-3'");
  }

  /** Un navegador con la sesion del usuario de prueba. */
  static JettyPrueba navegador() throws Exception {
    JettyPrueba n = new JettyPrueba();
    // Requesting SvltISUC with u= starts the session as the test user; every test begins here.
    n.get("SvltISUC?u=" + USUARIO);
    return n;
  }

  /**
   * La ventana del formulario abre lo que la busqueda le manda con abrirEnOpenerParent("url"); el
   * navegador codifica las letras del enlace en ISO-8859-1, la codificacion de la pagina.
   */
  static HttpResponse<String> abreEnFormulario(JettyPrueba n, String pagina, String enlace) throws Exception {
    // Finds abrirEnOpenerParent("url") followed by the link text, after an optional quote and >;
    // an empty enlace takes the first such link.
    Matcher m = Pattern.compile("abrirEnOpenerParent\\(\"([^\"]*)\"\\)'?>?" + enlace).matcher(pagina);
    assertTrue(pagina, m.find());
    // Each character outside printable ASCII, space included, becomes % and its code in two hex
    // digits. So á becomes %E1 and a space becomes %20, the bytes an ISO-8859-1 page would send.
    return n.get(Pattern.compile("[^!-~]").matcher(m.group(1)).replaceAll(c -> String.format("%%%02X", (int) c.group().charAt(0))));
  }

  /** La busqueda remota de personas (stubs) encuentra el RUT y vuelve al servlet de la cookie _SVLT. */
  static HttpResponse<String> buscaPersona(JettyPrueba n, String remota, String rut) throws Exception {
    // The stub is called with a Referer naming SvltBuscaPersona and must answer 302; following its
    // Location gives the page the search sends back to.
    HttpResponse<String> r = n.get(remota + "?rut=" + rut, "Referer", JettyPrueba.base() + "SvltBuscaPersona");
    assertEquals(302, r.statusCode());
    return n.get(r.headers().firstValue("Location").get());
  }

  static String iframe(String pagina) {
    // Takes the src of the iframeBusquedaPorPaciente frame, the remote search the page embeds.
    Matcher m = Pattern.compile("<iframe id='iframeBusquedaPorPaciente'[^>]* src='([^']*)'").matcher(pagina);
    assertTrue(pagina, m.find());
    return m.group(1);
  }

  static void contiene(String pagina, String... partes) {
    for (String parte : partes)
      assertTrue(parte + " en\n" + pagina, pagina.contains(parte));
  }

  @Test
  public void persona() throws Exception {
    JettyPrueba n = navegador();
    // The person search has no iframe and redirects straight to the remote search.
    HttpResponse<String> r = n.get("SvltBuscaPersona?form=24&subc=20");
    assertEquals(302, r.statusCode());
    String remota = r.headers().firstValue("Location").get();
    r = buscaPersona(n, remota, "77777777-7");
    // The form receives the full name, the birth date as dd-MM-yyyy and a hidden sinonimo; the
    // second person checks that accented letters survive the link encoding.
    contiene(abreEnFormulario(n, r.body(), "").body(), "value='Rosa Fuentes Vidal'", "value='10-05-1990'",
        "name='paciente.sinonimo'  id='paciente.sinonimo' type='hidden' value='");
    contiene(abreEnFormulario(n, buscaPersona(n, remota, "14141414-3").body(), "").body(), "value='Tom\u00e1s Bravo N\u00fa\u00f1ez'");
  }

  @Test
  public void estadia() throws Exception {
    JettyPrueba n = navegador();
    String remota = iframe(n.get("SvltBuscaPersonaEstadia?form=20&subc=20").body());
    // Once the person is found, the page sends its parent to the stays list, which is requested
    // next.
    contiene(buscaPersona(n, remota, "77777777-7").body(), "parent.location.href='SvltBuscaPersonaEstadia?proc=buscaEstadiasDePaciente'");
    HttpResponse<String> r = n.get("SvltBuscaPersonaEstadia?proc=buscaEstadiasDePaciente");
    contiene(r.body(), "ESTAD\u00cdAS DE ROSA FUENTES VIDAL", ">6001<", "01-05-2024", "09-05-2024");
    String formulario = abreEnFormulario(n, r.body(), "CREAR").body();
    contiene(formulario, "value='Rosa Fuentes Vidal'", "value='Medicina 3er piso'", "value='Pabellon central'", "value='6001'");
    // guardado el registro de la estadia, la busqueda por numero ofrece editarlo
    r = n.post("SvltISUC", "proc=guardar&form=20&subc=20&re=&estadia.correlativo_estadia=6001&paciente.nombre_completo=Rosa");
    // Saving a record for stay 6001 makes the search by number offer EDITAR, while an unknown
    // number gives a message.
    contiene(n.get("SvltBuscaPersonaEstadia?proc=buscxestadia&nesta=6001").body(), "proc=editar&form=20&subc=20\")'>EDITAR");
    contiene(n.get("SvltBuscaPersonaEstadia?proc=buscxestadia&nesta=999").body(), "Estad\u00eda 999 no existe");
    // Finding the second person replaces the one held in the session, so CREAR now fills stay
    // 6002.
    buscaPersona(n, remota, "14141414-3");
    contiene(abreEnFormulario(n, n.get("SvltBuscaPersonaEstadia?proc=buscaEstadiasDePaciente").body(), "CREAR").body(),
        "value='Tom\u00e1s Bravo N\u00fa\u00f1ez'", "value='6002'");
  }

  @Test
  public void traslado() throws Exception {
    JettyPrueba n = navegador();
    String remota = iframe(n.get("SvltBuscaTraslado?form=21&subc=20").body());
    buscaPersona(n, remota, "77777777-7");
    // Each stay of the found person links to its transfers by stay number.
    contiene(n.get("SvltBuscaTraslado?proc=buscaEstadiasDePaciente").body(), "SvltBuscaTraslado?proc=buscaTraslados&nesta=6001");
    HttpResponse<String> r = n.get("SvltBuscaTraslado?proc=buscaTraslados&nesta=6001");
    contiene(r.body(), "traslado('10','Medicina','11','Medicina 3er piso','01-05-2024','08:00','03-05-2024','10:00','9101')\">CREAR",
        "<form action='SvltProcesaModulo' name='formProcesaModulo' method='post'", "renombraOpener('frame_");
    // la funcion traslado() de la pagina llena el formulario formProcesaModulo con la ocupacion y lo envia
    r = n.post("SvltProcesaModulo", "proc=modulo&modulo=traslado&form=21&subc=20&sinonimo_origen_servicio=10&origen_servicio=Medicina"
        + "&sinonimo_origen_subservicio=11&origen_subservicio=Medicina%203er%20piso&fecha_ingreso=01-05-2024&hora_ingreso=08:00"
        + "&fecha_salida=03-05-2024&hora_salida=10:00&correlativo_ocupacion=9101&correlativo_estadia=6001&sinonimo=1&nombres=Rosa"
        + "&apaterno=Fuentes&amaterno=Vidal&rut=77777777-7&fecha_nacimiento=10-05-1990&fecha_hospitalizacion=01-05-2024");
    // The form comes back with occupation 9101's number, subservice, end date and time.
    contiene(r.body(), "value='Rosa Fuentes Vidal'", "value='9101'", "value='Medicina 3er piso'", "value='03-05-2024'", "value='10:00'");
  }

  @Test
  public void intervenciones() throws Exception {
    JettyPrueba n = navegador();
    // Form 20 is opened before searching; int_8102=x in the query comes back as that service being
    // checked.
    n.get("SvltISUC?form=20&subc=20");
    HttpResponse<String> r = n.get("SvltBuscaIntervenciones?form=20&subc=20&estadia.correlativo_estadia=6001&int_8102=x");
    contiene(r.body(), "Intervenciones Estad\u00eda # 6001", "name='int_8101' value='04-05-2024 1802001 Colecistectomia'/>",
        "name='int_8102' value='04-05-2024 1802002 Drenaje' checked='1'/>", "<form action='SvltProcesaModulo' method='post'");
    // A stay without interventions shows a message and a form posting back to SvltISUC instead of
    // SvltProcesaModulo.
    contiene(n.get("SvltBuscaIntervenciones?estadia.correlativo_estadia=999").body(), "No  hay  intervenciones", "<form action='SvltISUC'");
    // elegidas las dos y luego solo la primera, el formulario queda con la primera
    String elegidas = "proc=modulo&modulo=intervenciones&form=20&subc=20&int_8101=04-05-2024%201802001%20Colecistectomia";
    n.post("SvltProcesaModulo", elegidas + "&int_8102=04-05-2024%201802002%20Drenaje");
    // Posting a smaller choice after a larger one leaves only the latest selection in the form.
    r = n.post("SvltProcesaModulo", elegidas);
    contiene(r.body(), " - 04-05-2024 1802001 Colecistectomia", "<input type='hidden' name='int_8101' value='04-05-2024 1802001 Colecistectomia'/>");
    assertFalse(r.body().contains("Drenaje"));
  }

  @Test
  public void estadiaIntervenciones() throws Exception {
    JettyPrueba n = navegador();
    String remota = iframe(n.get("SvltBuscaPersonaEstadiaIntervencion?form=22&subc=20").body());
    // The stays link carries the person's sinonimo, captured from the page because the setup never
    // fixes its value.
    Matcher estadias = Pattern.compile("parent.location.href='(SvltBuscaPersonaEstadiaIntervencion\\?proc=buscaEstadiasDePaciente&persona_sinonimo=\\d+)'")
        .matcher(buscaPersona(n, remota, "77777777-7").body());
    assertTrue(estadias.find());
    contiene(n.get(estadias.group(1)).body(), "SvltBuscaPersonaEstadiaIntervencion?proc=buscaIntervenciones&nesta=6001");
    HttpResponse<String> r = n.get("SvltBuscaPersonaEstadiaIntervencion?proc=buscaIntervenciones&nesta=6001");
    // The intervention's services are listed joined by a comma and a space.
    contiene(r.body(), "Colecistectomia, Drenaje");
    String formulario = abreEnFormulario(n, r.body(), "CREAR").body();
    // The form gets the intervention number, its services and anaesthesia, and the team as tabular
    // rows of name and function.
    contiene(formulario, "value='Rosa Fuentes Vidal'", "value='7101'", "value='Colecistectomia, Drenaje'", "value='Raquidea'",
        "value='MEDICINA'", "var celda = 'Juan Mora Silva';", "var celda = 'PRIMER CIRUJANO';", "value='Juan Mora Silva'");

    // el equipo medico del formulario crece con el profesional elegido en la busqueda de personas
    remota = iframe(n.get("SvltBuscaProfesionalEquipoMedico?form=22&subc=20").body().replace("iframePaciente", "iframeBusquedaPorPaciente"));
    // The team page calls its iframe iframePaciente, so the id was renamed above to reuse
    // iframe(). Finding a person then sends the page on to assigning a function.
    contiene(buscaPersona(n, remota, "77777777-7").body(), "SvltBuscaProfesionalEquipoMedico?proc=asignaFuncionAProfesional");
    r = n.get("SvltBuscaProfesionalEquipoMedico?proc=asignaFuncionAProfesional");
    contiene(r.body(), "Fuentes Vidal Rosa", "var celdas = 'Juan Mora Silva,PRIMER CIRUJANO';", " onChange='validaFuncion(this)'",
        "<option value='AYUDANTE'>AYUDANTE</option>");
    String ayudante = "SvltBuscaProfesionalEquipoMedico?proc=abreProcesaModulo&nombreCompleto=Fuentes%20Vidal%20Rosa&rut=77777777-7&funcion=AYUDANTE&form=22&subc=20";
    r = n.get(ayudante);
    contiene(abreEnFormulario(n, r.body().replace("\\u0020", " "), "").body(), "var celda = 'Juan Mora Silva';", "var celda = 'Fuentes Vidal Rosa';",
        "var celda_hidden = '77777777-7';", "var celda = 'AYUDANTE';");
    // en un formulario nuevo, sin intervencion elegida, el equipo empieza con el profesional
    n.get("SvltISUC?form=22&subc=20");
    // Opening form 22 anew leaves no intervention chosen, yet the team must still start with the
    // chosen professional.
    contiene(abreEnFormulario(n, n.get(ayudante).body().replace("\\u0020", " "), "").body(), "var celda = 'Fuentes Vidal Rosa';");
  }

  @Test
  public void biopsia() throws Exception {
    JettyPrueba n = navegador();
    n.get("SvltISUC?form=23&subc=21");
    // The search by biopsy number answers with a redirect to the filled form, which lists 59000 as
    // a previous biopsy of the same patient.
    HttpResponse<String> r = n.get("SvltBuscaPersonaBiopsia?proc=buscaxbiopsia&form=23&subc=21&nbiops=60001");
    assertEquals(302, r.statusCode());
    contiene(n.get(r.headers().firstValue("Location").get()).body(), "value='Fuentes Vidal Rosa'", "value='Apendice cecal'",
        "value='Biopsias Previas : 59000'", "value='P-4'", "value='Dra. Vera'");
    // The search by intake number 600 redirects to biopsy 60001, and an unknown biopsy number
    // gives a message.
    r = n.get("SvltBuscaPersonaBiopsia?proc=buscaxcorring&form=23&subc=21&corring=600");
    assertTrue(r.headers().firstValue("Location").get().contains("numero_biopsia=60001"));
    contiene(n.get("SvltBuscaPersonaBiopsia?proc=buscaxbiopsia&form=23&subc=21&nbiops=1").body(), "Biopsia 1 no existe");
  }

  @Test
  public void proxy() throws Exception {
    JettyPrueba n = navegador();
    // The web-service port comes from the isuc.ws.puerto system property, 8089 by default; the
    // proxied answer must keep the text/xml ISO-8859-1 type.
    HttpResponse<String> r = n.get("SvltProxy?url=" + java.net.URLEncoder.encode("http://localhost:" + Integer.getInteger("isuc.ws.puerto", 8089)
        + "/Antecedentes?invoke=getTiposAntecedentes", "UTF-8"));
    assertEquals("text/xml;charset=iso-8859-1", r.headers().firstValue("Content-Type").get().toLowerCase());
    contiene(r.body(), "<tipo tipo_codigo=\"MED\" tipo_descripcion=\"Medicos\"/>");
    // A file: URL is refused with 400.
    assertEquals(400, n.get("SvltProxy?url=file:///etc/passwd").statusCode());
    // una direccion fuera de proxy_destinos no se abre
    assertEquals(400, n.get("SvltProxy?url=" + java.net.URLEncoder.encode("http://127.0.0.1:" + Integer.getInteger("isuc.ws.puerto", 8089)
        + "/Antecedentes?invoke=getTiposAntecedentes", "UTF-8")).statusCode());
  }
}
