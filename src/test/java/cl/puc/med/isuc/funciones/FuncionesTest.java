/*
 * Runs the database call helpers against INFORMESCoreDS: a PL/SQL function returning a cursor, a
 * plain update and select, and a function looked up by id in an isuc_funciones.xml file. It also
 * checks the error for an unknown id. Each call returns an OracleCachedRowSet whose rows are read
 * after the call.
 */
package cl.puc.med.isuc.funciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

public class FuncionesTest {

  @BeforeClass
  public static void prepara() throws Exception {
    // Grants PRUEBA011 action 901 through profile 901 on subcategory 77, the single row
    // funcionConCursor expects back.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = 'PRUEBA011'",
        "INSERT INTO isuc_accion VALUES (901, 'Ver prueba') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_perfil VALUES (901, 'Perfil prueba') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_arma_perfil VALUES (901, 901) ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('PRUEBA011', 77, 901)");
  }

  /** Llama una funcion que devuelve un cursor y lee sus filas con la conexion ya cerrada. */
  @Test
  public void funcionConCursor() throws Exception {
    PLSQLFunction plsql = new PLSQLFunction();
    plsql.init("ISUC", "jdbc/INFORMESCoreDS");
    plsql.setFunction("ISUC_FN_ACCIONES_USUARIO");
    plsql.setTipos("VARCHAR");
    // The login is passed in lower case, yet the row stored in upper case is expected. The columns
    // come back as subcategory, then action, then an upper-case DESCRIPCION label.
    plsql.setParametros(1, "prueba011");
    OracleCachedRowSet rs = plsql.execute();
    assertTrue(rs.next());
    assertEquals(77, rs.getInt(1));
    assertEquals(901, rs.getInt(2));
    assertEquals("Ver prueba", rs.getString("DESCRIPCION"));
    assertFalse(rs.next());
  }

  @Test
  public void consultaYModificacionSQL() throws Exception {
    GenericSQLQuery gsql = new GenericSQLQuery();
    gsql.init("ISUC", "jdbc/INFORMESCoreDS");
    gsql.setQuerySQL("UPDATE isuc_accion SET descripcion = 'Ver prueba' WHERE correlativo_accion = 901");
    // executeUpdate returns the count of changed rows, one for action 901, and sets the
    // description the other tests expect.
    assertEquals(1, gsql.executeUpdate());
    gsql.setQuerySQL("SELECT correlativo_accion, descripcion FROM isuc_accion WHERE correlativo_accion = 901");
    OracleCachedRowSet rs = gsql.execute();
    assertTrue(rs.next());
    assertEquals("Ver prueba", rs.getString("DESCRIPCION"));
  }

  /** Busca una funcion por su id en isuc_funciones.xml. */
  @Test
  public void funcionPorId() throws Exception {
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "CREATE OR REPLACE FUNCTION fn_prueba_lov() RETURNS refcursor LANGUAGE plpgsql AS "
        + "$$ DECLARE c refcursor; BEGIN OPEN c FOR SELECT descripcion FROM isuc_accion WHERE correlativo_accion = 901; RETURN c; END $$");
    // The function file goes to a new temporary directory, and setPath is called on the object
    // getSingletonObject returns, the same call funcionInexistente makes.
    File dir = Files.createTempDirectory("funciones").toFile();
    FileWriter w = new FileWriter(new File(dir, "isuc_funciones.xml"));
    w.write("<funciones><funcion id=\"lovPrueba\"><dataSource>jdbc/INFORMESCoreDS</dataSource>"
        + "<FUNCIONSQL>FN_PRUEBA_LOV</FUNCIONSQL></funcion></funciones>");
    w.close();
    FunctionManager fm = FunctionManager.getSingletonObject();
    fm.setPath(dir.getPath());
    OracleCachedRowSet rs = fm.getFunction("lovPrueba").execute();
    assertTrue(rs.next());
    assertEquals("Ver prueba", rs.getString(1));
  }

  @Test(expected = FunctionNotFoundException.class)
  public void funcionInexistente() throws Exception {
    // An id absent from the function file makes getFunction throw FunctionNotFoundException.
    FunctionManager.getSingletonObject().getFunction("noExiste");
  }
}
