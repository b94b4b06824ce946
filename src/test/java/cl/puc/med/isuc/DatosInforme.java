/*
 * Shared setup for the report tests: prepara runs the database setup once per run, guarded by a
 * synchronized static flag. It deletes every row in the 920 to 929 range from the report tables,
 * removing reports and records before the forms, templates and categories, and inserts categories,
 * forms, relations, a report function and templates. It then creates the Configuracion and clears
 * the form and template DAO caches so the new rows are read. Tests must call prepara first,
 * because formulario, examen and informe all use the static config. examen builds a form 920
 * record, optionally embedding an update on form 922, and saves it; informe wraps one record in a
 * new report on a given template.
 */
package cl.puc.med.isuc;

import java.util.Hashtable;
import java.util.Vector;

import cl.puc.med.EntornoPrueba;
import cl.puc.med.isuc.dao.FormularioDAO;
import cl.puc.med.isuc.dao.PlantillaDAO;

/**
 * Datos de las pruebas de informes: el formulario de examen de FormularioTest como 920 (categoria y
 * subcategoria 920), su actualizacion 922 (relacion ACT), el formulario reporte 921 con su funcion
 * de datos, el formulario 923 sin datos, y las plantillas 920 (con bloques if), 921 (XSL) y 922.
 */
class DatosInforme {

  /**
   * Login used as the USUARIO parameter and as the user assigned profile 920 on subcategory 920.
   */
  static final String USUARIO = "INFORME010";

  /**
   * Template 920 fills inputs whose ids are isuc.F920 followed by a data path, and covers if
   * blocks with a value, with recur, and with no value at all.
   */
  static final String PLANTILLA_920 = "<html><head><title>Examen</title></head><body>"
      + "<h3>Informe de examen</h3>"
      + "<p>Paciente: <input id='isuc.F920.paciente.nombre_completo' type='text'/> RUT <input id='isuc.F920.paciente.rut' type='text'/></p>"
      + "<if campo='F920.resultado/text()' value='Alterado'><p>Examen alterado</p></if>"
      + "<if campo='F920.resultado/text()' value='Normal'><p>Examen normal</p></if>"
      + "<if campo='F920.medicamentos/text()' value='Paracetamol' recur='true'><p>Con paracetamol</p></if>"
      + "<if campo='F920.hallazgos/text()'><p>Hallazgos: <input id='isuc.F920.hallazgos' type='text'/></p></if>"
      + "<input id='isuc.F920.medicamentos' type='text'/>"
      + "</body></html>";

  /**
   * XSL for report 921: it loops over the registro elements produced by isuc_fn_prueba_reporte,
   * expected under a respuesta root, and prints each id and state.
   */
  static final String PLANTILLA_921 = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:template match='/'><html><body><h3>Examenes del paciente</h3>"
      + "<xsl:for-each select='respuesta/registro'><p>Registro <xsl:value-of select='@id'/> en estado <xsl:value-of select='.'/></p></xsl:for-each>"
      + "</body></html></xsl:template></xsl:stylesheet>";

  static Configuracion config;

  /**
   * Stays false until the whole setup succeeds.
   */
  private static boolean preparado = false;

  /** Prepara los datos una vez; el usuario (parametro comun a todo el proceso) en cada llamada. */
  static synchronized void prepara() throws Exception {
    // On later calls only the user parameter is set again, with the same arguments as the first
    // call.
    if (preparado) {
      config.setParameter("USUARIO", USUARIO, -1);
      return;
    }
    EntornoPrueba.serviciosWeb();
    // Dollar quoting ($f$, $p$, $$) lets the XML and the function body carry quotes without
    // escaping. The report function returns the 920 records whose XML rut equals the argument,
    // ordered by the generated text.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM isucinfo WHERE correlativo_plantilla BETWEEN 920 AND 929",
        "DELETE FROM isucdatoform WHERE correlativo_estr_formulario BETWEEN 920 AND 929",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = '" + USUARIO + "'",
        "DELETE FROM isucrelform WHERE correlativo_estr_formulario_1 BETWEEN 920 AND 929",
        "DELETE FROM isucconfestrform WHERE correlativo_estr_formulario BETWEEN 920 AND 929",
        "DELETE FROM isucclfo WHERE correlativo_subcategoria BETWEEN 920 AND 929",
        "DELETE FROM isucplfo WHERE correlativo_plantilla BETWEEN 920 AND 929",
        "DELETE FROM isucplantilla WHERE correlativo_plantilla BETWEEN 920 AND 929",
        "DELETE FROM isucestrform WHERE correlativo_estr_formulario BETWEEN 920 AND 929",
        "DELETE FROM isucsubcate WHERE correlativo_categoria BETWEEN 920 AND 929",
        "DELETE FROM isuccate WHERE correlativo_categoria BETWEEN 920 AND 929",
        "INSERT INTO isuc_accion VALUES (1, 'Crear'), (4, 'Ver informe') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_perfil VALUES (920, 'Informes 010') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_arma_perfil VALUES (920, 1), (920, 4) ON CONFLICT DO NOTHING",
        "INSERT INTO isuccate (correlativo_categoria, descripcion) VALUES (920, 'Informes 010')",
        "INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion) VALUES (920, 920, 'Examenes 010')",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('" + USUARIO + "', 920, 920)",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, xmldb, columnxml) VALUES (920, 'Examen 920', '1', $f$"
            + FormularioTest.FORM + "$f$)",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, es_reporte, columnxml) VALUES (921, 'Reporte 921', 'S', "
            + "$f$<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><isuc:form name='r'><isuc:text name='rut' data='rut'/></isuc:form></html>$f$)",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, columnxml) VALUES (922, 'Actualizacion 922', "
            + "$f$<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><isuc:form name='a'><isuc:text name='nota' data='nota'/></isuc:form></html>$f$), "
            + "(923, 'Formulario 923', $f$<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><isuc:form name='b'/></html>$f$)",
        "INSERT INTO isucclfo VALUES (920, 920), (920, 921)",
        "INSERT INTO isucrelform VALUES (920, 922, 'ACT')",
        "INSERT INTO isucconfestrform VALUES (921, 'PLSQL', 'FUNCION', 'isuc_fn_prueba_reporte'), "
            + "(921, 'PLSQL', 'DATASOURCE', 'jdbc/cached/INFORMES_CachedPoolDS')",
        // datos del formulario reporte: los registros del examen 920 del RUT dado
        "CREATE OR REPLACE FUNCTION isuc_fn_prueba_reporte(p_rut varchar) RETURNS refcursor LANGUAGE plpgsql AS $$ "
            + "DECLARE c refcursor; BEGIN OPEN c FOR SELECT '<registro id=\"' || correlativo_datos_formulario || '\">' || estado || '</registro>' resultado "
            + "FROM isucdatoform WHERE correlativo_estr_formulario = 920 "
            + "AND (xpath('/data/paciente/rut/text()', datos_formulario_xml))[1]::text = p_rut ORDER BY 1; RETURN c; END $$",
        "INSERT INTO isucplantilla (correlativo_plantilla, nombre, columnxml) VALUES (920, 'ISUC:Informe 920', $p$" + PLANTILLA_920 + "$p$), "
            + "(921, 'ISUC:Reporte 921', $p$" + PLANTILLA_921 + "$p$), "
            + "(922, 'ISUC:Actualizacion', $p$<html><body><p>Actualizacion: <input id='isuc.F922.nota' type='text'/></p></body></html>$p$)",
        "INSERT INTO isucplfo VALUES (920, 920), (921, 921), (922, 922)");
    // Configuracion is created only after the inserts, and both caches are cleared, so definitions
    // cached earlier in the same run are read again.
    config = new Configuracion();
    config.setParameter("USUARIO", USUARIO, -1);
    new FormularioDAO(config).clearCache();
    new PlantillaDAO(config).clearCache();
    // Set last, so a setup that throws is retried on the next call.
    preparado = true;
  }

  static Formulario formulario(int id) {
    // Every form, whatever its id, is placed under subcategory 920.
    return new Formulario(id, new SubCategoria(920, config), config);
  }

  /** Guarda un examen 920 del RUT dado, con una actualizacion 922 embebida si se da su nota. */
  static Registro examen(String rut, String estado, String nota) {
    Formulario f = formulario(920);
    // The embedded form 922 record is added before the form 920 data are read from the post.
    if (nota != null) {
      Hashtable h = new Hashtable();
      h.put("nota", nota);
      f.addRegistroEmbebido(formulario(922).getDatosIngresadosEmbebidos(h));
    }
    Registro r = f.getDatosIngresados(FormularioTest.posteo(null, rut));
    // The state is set before guardar so that it is stored with the record.
    r.setEstado(estado);
    r.guardar();
    return r;
  }

  /** Informe nuevo de la plantilla dada sobre el registro. */
  static Informe informe(int plantilla, Registro r) {
    Vector v = new Vector();
    v.add(r);
    // The template is bound to the record's own form, and the report covers a vector holding just
    // this record.
    return new Informe(new Plantilla(plantilla, config, r.getFormulario()), v, config);
  }
}
