/*
 * Checks that VerificadorParametros, built from a comma-separated list of allowed names, accepts a
 * request with only listed parameters and rejects it once an unlisted one is added.
 */
package cl.puc.med.exalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cl.puc.med.DesarrollosXMLJavaOracle.PeticionPrueba;

public class VerificadorParametrosTest {

  @Test
  public void soloParametrosPermitidos() {
    VerificadorParametros v = new VerificadorParametros("proc,rut,oa_folio");
    PeticionPrueba p = new PeticionPrueba();
    p.parametros.put("proc", "ver");
    p.parametros.put("rut", "1-9");
    assertTrue(v.parametrosOK(p.peticion()));
    p.parametros.put("sql", "1");
    assertFalse(v.parametrosOK(p.peticion()));
  }
}
