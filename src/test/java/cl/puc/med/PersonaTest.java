/*
 * Checks Persona and PersonaDAO against the PersonaWeb2 pool. It covers lookup by sinonimo and by
 * rut, HTML escaping of surnames, sex and comuna descriptions, one-time registration per rut, the
 * email change, and age text built from the birth date.
 */
package cl.puc.med;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.dao.PersonaDAO;
import cl.puc.med.dto.PersonaDTO;

public class PersonaTest {

  @BeforeClass
  public static void prepara() throws Exception {
    // Both test ruts are deleted so the registration test can rerun. O''Brien is SQL quoting for
    // one apostrophe, and materno stays NULL.
    EntornoPrueba.sql("jdbc/cached/PersonaWeb2_CachedPoolDS",
        "DELETE FROM med_persona WHERE sinonimo = 900001 OR rut IN ('900001-1', '900002-K')",
        "INSERT INTO med_persona (sinonimo, rut, paterno, materno, nombres, sin_sexo, fecha_nacimiento, calle, sin_comuna) "
        + "VALUES (900001, '900001-1', 'O''Brien', NULL, 'Juan', 1, '1980-03-05', 'Los Alamos', 2)");
  }

  @Test
  public void buscaPorSinonimoYPorRut() {
    Persona p = new Persona(900001);
    // The apostrophe comes back as &#39;. sin_sexo 1 maps to "Masculino" and sin_comuna 2 to
    // "Providencia".
    assertEquals("O&#39;Brien", p.getApellidoPaterno());
    assertEquals("Masculino", p.getDesSexo());
    assertEquals("Providencia", p.getDesComuna());
    // The rut is found despite the surrounding spaces. With materno NULL, the full name ends in a
    // single trailing space.
    Persona r = new Persona(" 900001-1 ");
    assertEquals(900001, r.getSinonimo());
    assertEquals("Juan O&#39;Brien ", r.getNombreCompleto());
    // un rut que no esta deja la persona vacia
    Persona n = new Persona("1-9");
    assertEquals("", n.getNombres());
    assertEquals(0, n.getSinonimo());
  }

  @Test
  public void inscribePersonaYCambiaSuMail() {
    PersonaDTO dto = new PersonaDTO();
    // The rut is sent with a lowercase k, and the later lookup with an uppercase K must find the
    // same person.
    dto.carga(0, "900002-k", "Soto", "Rojas", "María", 2, null, 0, null, new java.util.Date(631152000000L), 0, null,
        "Lira", "40", null, null, 1, null, 1, null, 13, null, "555", null, null, 0, null, "F-2");
    Hashtable r = new PersonaDAO().crearNuevaPersona(dto);
    assertEquals("OK", r.get("mensaje"));
    assertEquals("N", r.get("existe_rut"));
    // persona_sin comes back as a String and must be parsed.
    int sinonimo = Integer.parseInt((String) r.get("persona_sin"));
    Persona p = new Persona("900002-K");
    assertEquals(sinonimo, p.getSinonimo());
    assertEquals("Femenino", p.getDesSexo());
    // el mismo rut no se inscribe dos veces
    r = new PersonaDAO().crearNuevaPersona(dto);
    // The second registration reports "S" and returns the existing sinonimo instead of creating a
    // new one.
    assertEquals("S", r.get("existe_rut"));
    assertEquals(String.valueOf(sinonimo), r.get("persona_sin"));

    assertEquals("OK", new PersonaDAO().setEmail(sinonimo, "maria@uc.cl"));
    assertEquals("maria@uc.cl", new Persona(sinonimo).getEmail());
  }

  @Test
  public void edadComoTexto() {
    // la fecha de nacimiento se carga a pedido; el dia del cumpleanos, a medianoche, ya cuenta el año
    assertEquals("40 años 0 meses", new Persona(900001).getEdad(new GregorianCalendar(2020, 2, 5).getTime()));
    Persona p = new Persona(900001);
    // The birth date is 05/03/1980. 05/03/2020 gives exactly 40 years, 05/04/1980 gives one month,
    // and 10/03/1980 10:00 gives 5 days. A date before birth is expected to give "0 días".
    assertEquals("40 años 0 meses", p.getEdad("05/03/2020"));
    assertEquals("1 mes 0 días", p.getEdad("05/04/1980"));
    assertEquals("5 días", p.getEdad("10/03/1980 10:00"));
    assertEquals("0 días", p.getEdad("01/01/1980"));
    // sin fecha de nacimiento no hay edad
    assertEquals("", new Persona(900021).getEdad());
  }
}
