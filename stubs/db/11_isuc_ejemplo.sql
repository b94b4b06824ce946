-- SUSTITUTO (stand-in): sample data of the forms engine, so that the program can be started and
-- used: one user with a profile, one category and subcategory, one XMLDB form using the field kinds
-- of the engine (text, textarea, fecha, lov static and plsql:, hidden, label, tabular, form) and one
-- template for it.

-- Acciones que el codigo revisa (1 crear, 4 ver informe, 13 editar) y las de consulta (1 a 4).
INSERT INTO isuc_accion VALUES (1, 'Crear registro'), (2, 'Modificar registro'), (3, 'Aprobar registro'),
                               (4, 'Ver informe'), (13, 'Editar registro existente');
INSERT INTO isuc_perfil VALUES (1, 'Medico informante');
INSERT INTO isuc_arma_perfil VALUES (1, 1), (1, 2), (1, 3), (1, 4), (1, 13);

INSERT INTO isuccate (correlativo_categoria, descripcion, usuario_creacion) VALUES (1, 'Examenes', 'ADMIN');
INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion, dueno) VALUES (1, 1, 'Endoscopia', 'ADMIN');
INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('MEDICO1', 1, 1);

-- Lista de valores de la base para el campo prevision (lov plsql:).
CREATE TABLE isuc_ejemplo_prevision (sinonimo numeric PRIMARY KEY, descripcion varchar(100) NOT NULL);
INSERT INTO isuc_ejemplo_prevision VALUES (1, 'FONASA'), (2, 'ISAPRE'), (3, 'Particular');
CREATE FUNCTION isuc_fn_lov_prevision() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, descripcion FROM isuc_ejemplo_prevision ORDER BY sinonimo;
  RETURN c;
END $$;

INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, xmldb, columnxml) VALUES (1, 'Examen de ejemplo', '1',
$xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes">
<body>
<isuc:form name="examen" documentGeneration="enabled">
<isuc:page name="paciente" index="1" searchable="true" label="Paciente">
<table>
<tr><td>RUT</td><td><isuc:text name="rut" data="paciente/rut" label="RUT" size="12" searchable="true" copiable="true" obligatorioPreAprobacion="true"/></td></tr>
<tr><td>Nombre</td><td><isuc:text name="nombre_completo" data="paciente/nombre_completo" label="Nombre" size="40" searchable="true"/></td></tr>
</table>
</isuc:page>
<table>
<tr><td>Fecha</td><td><isuc:fecha name="fecha" data="fecha_examen" label="Fecha del examen" default="hoy" obligatorioPreAprobacion="true"/></td></tr>
<tr><td>Prevision</td><td><isuc:lov name="prevision" data="prevision" label="Prevision" display="dropdown" firstElement="Seleccione"
  databind="plsql:ISUC_FN_LOV_PREVISION" datasource="jdbc/INFORMESCoreDS" valueColumn="sinonimo" textColumn="descripcion" shownColumn="descripcion"/></td></tr>
<tr><td>Resultado</td><td><isuc:lov name="resultado" data="resultado" label="Resultado" display="radiobutton" advertenciaPreAprobacion="true">
  <isuc:data><isuc:item value="N" text="Normal"/><isuc:item value="A" text="Alterado"/></isuc:data></isuc:lov></td></tr>
<tr><td>Hallazgos</td><td><isuc:textarea name="hallazgos" data="hallazgos" label="Hallazgos" rows="4" cols="60" enplantilla="si" advertenciaPreAprobacion="true"/></td></tr>
<tr><td colspan="2"><isuc:tabular name="medicamentos" data="medicamentos" label="Medicamentos">
  <isuc:text name="medicamento" data="medicamento" label="Medicamento" visible="false"/>
  <isuc:text name="dosis" data="dosis" label="Dosis" visible="false"/>
</isuc:tabular></td></tr>
</table>
<isuc:hidden name="origen" data="origen"/>
<isuc:label name="pie" text="Informe sujeto a aprobacion del medico"/>
</isuc:form>
</body>
</html>$xml$);
INSERT INTO isucclfo VALUES (1, 1);

INSERT INTO isucplantilla (correlativo_plantilla, nombre, usuario_creacion, columnxml) VALUES (1, 'ISUC:Informe de examen', 'ADMIN',
$xml$<html>
<body>
<h3>Informe de examen</h3>
<p>Paciente: <input id="isuc.F1.paciente.nombre_completo" type="text"/> (RUT <input id="isuc.F1.paciente.rut" type="text"/>)</p>
<p>Fecha: <input id="isuc.F1.fecha_examen" type="text"/> Prevision: <input id="isuc.F1.prevision" type="text"/></p>
<p>Resultado: <input id="isuc.F1.resultado" type="text"/></p>
<p>Hallazgos: <input id="isuc.F1.hallazgos" type="text"/></p>
<input id="isuc.F1.medicamentos" type="text"/>
</body>
</html>$xml$);
INSERT INTO isucplfo VALUES (1, 1);
