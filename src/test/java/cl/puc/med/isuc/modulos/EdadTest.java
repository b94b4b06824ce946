package cl.puc.med.isuc.modulos;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EdadTest {

  /** Edad a fin de mes (los meses del texto dd-MM-yyyy van de 1 a 12, los del calendario de 0 a 11). */
  @Test
  public void edadAFinDeMes() {
    assertEquals("1 mes 0 días", PacienteEstadia.calculaEdad("31-01-2000", "29-02-2000"));
    assertEquals("1 mes 0 días", PacienteEstadiaIntervencion.calculaEdad("31-01-2000", "29-02-2000"));
  }
}
