-- SUSTITUTO (stand-in): the hospital data that the pages and modules of part 009 read, on
-- PostgreSQL: stays and their transfers, newborns, biopsies, interventions and their medical team
-- (jdbc/INFORMESCoreDS), relatives and their history (jdbc/ComunDS), and the data of the remote
-- Antecedentes web service (ws_antecedentes_*, through the stand-in service server). Persons are
-- the rows of med_persona (04_med.sql). Each PL/SQL function returns a refcursor, as Oracle's
-- SYS_REFCURSOR, and does its work on the tables.

------------------------------------------------------------------------------------------------
-- Personas

-- Datos de una persona. Las columnas 4, 5 y 6 son apaterno, amaterno y nombres (el codigo arma el
-- nombre con ellas por posicion); fechas dd-mm-aaaa, como las lee calculaEdad.
CREATE FUNCTION isuc_fn_datos_persona(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT p.sinonimo, p.rut, p.ficha, p.paterno AS apaterno, p.materno AS amaterno, p.nombres,
           to_char(p.fecha_nacimiento, 'DD-MM-YYYY')::varchar AS fecha_nacimiento,
           CASE p.sin_sexo WHEN 1 THEN 'M' WHEN 2 THEN 'F' END::varchar AS sexo,
           med_des_codigo('SEXO', p.sin_sexo) AS des_sexo, p.fono,
           p.calle, p.nro AS numero, p.dpto AS departamento, p.compl_dir AS complemento,
           med_des_codigo('COMUNA', p.sin_comuna) AS comuna, med_des_codigo('CIUDAD', p.sin_ciudad) AS ciudad,
           med_des_codigo('REGION', p.sin_region) AS region
      FROM med_persona p
     WHERE p.sinonimo = p_sinonimo;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Registros del formulario (tablas de 10_isuc.sql)

-- Registros del formulario y subcategoria que tienen el dato de la ruta (por ejemplo
-- 'estadia/correlativo_estadia'): registro, estado y valor del dato.
CREATE FUNCTION isuc_fn_registrospk(p_formulario numeric, p_subcategoria numeric, p_ruta varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT correlativo_datos_formulario, estado, valor
      FROM (SELECT correlativo_datos_formulario, estado,
                   (xpath('/data/' || p_ruta || '/text()', datos_formulario_xml))[1]::varchar AS valor
              FROM isucdatoform WHERE correlativo_estr_formulario = p_formulario AND correlativo_subcategoria = p_subcategoria) r
     WHERE valor IS NOT NULL ORDER BY correlativo_datos_formulario;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Estadias, ocupaciones de camas por servicio (traslados) y recien nacidos

CREATE TABLE isuc_servicio (
  sinonimo numeric PRIMARY KEY,
  nombre   varchar(100) NOT NULL,
  servicio numeric REFERENCES isuc_servicio   -- el servicio de un subservicio
);
CREATE TABLE isuc_estadia (
  correlativo_estadia   numeric PRIMARY KEY,
  persona_sinonimo      numeric NOT NULL,
  fecha_hospitalizacion timestamp NOT NULL,
  fecha_egreso          timestamp
);
CREATE TABLE isuc_ocupacion (
  correlativo_ocupacion numeric PRIMARY KEY,
  correlativo_estadia   numeric NOT NULL REFERENCES isuc_estadia,
  subservicio           numeric NOT NULL REFERENCES isuc_servicio,
  cama                  varchar(20),
  ingreso               timestamp NOT NULL,
  egreso                timestamp
);
CREATE TABLE isuc_recien_nacido (
  correlativo_estadia numeric NOT NULL REFERENCES isuc_estadia,   -- estadia de la madre
  nacimiento          timestamp NOT NULL,
  peso                varchar(20),
  talla               varchar(20),
  sexo                varchar(20),
  apgar_1min          integer,
  apgar_5min          integer
);

CREATE FUNCTION isuc_fn_datos_nroest(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT persona_sinonimo, correlativo_estadia,
           to_char(fecha_hospitalizacion, 'DD-MM-YYYY')::varchar AS fecha_hospitalizacion,
           to_char(fecha_egreso, 'DD-MM-YYYY')::varchar AS fecha_egreso
      FROM isuc_estadia WHERE correlativo_estadia = p_estadia;
  RETURN c;
END $$;

-- Estadias de un paciente, la mas reciente primero.
CREATE FUNCTION isuc_fn_datos_estadia_alta(p_persona numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT correlativo_estadia,
           to_char(fecha_hospitalizacion, 'DD-MM-YYYY')::varchar AS fecha_hospitalizacion,
           to_char(fecha_egreso, 'DD-MM-YYYY')::varchar AS fecha_egreso
      FROM isuc_estadia WHERE persona_sinonimo = p_persona
     ORDER BY fecha_hospitalizacion DESC;
  RETURN c;
END $$;

-- Unidad (subservicio) de la primera ocupacion de la estadia.
CREATE FUNCTION isuc_fn_unidad_ingreso(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT s.nombre FROM isuc_ocupacion o JOIN isuc_servicio s ON s.sinonimo = o.subservicio
     WHERE o.correlativo_estadia = p_estadia ORDER BY o.ingreso LIMIT 1;
  RETURN c;
END $$;

-- Unidad de la ultima ocupacion, solo si la estadia ya tiene egreso.
CREATE FUNCTION isuc_fn_unidad_egreso(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT s.nombre FROM isuc_ocupacion o JOIN isuc_servicio s ON s.sinonimo = o.subservicio
      JOIN isuc_estadia e ON e.correlativo_estadia = o.correlativo_estadia
     WHERE o.correlativo_estadia = p_estadia AND e.fecha_egreso IS NOT NULL
     ORDER BY o.ingreso DESC LIMIT 1;
  RETURN c;
END $$;

-- Ocupaciones de la estadia: servicio, subservicio, ingreso y egreso (fecha y hora), ocupacion.
CREATE FUNCTION isuc_fn_traslados_estadia(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT sv.sinonimo, sv.nombre, ss.sinonimo, ss.nombre,
           to_char(o.ingreso, 'DD-MM-YYYY')::varchar, to_char(o.ingreso, 'HH24:MI')::varchar,
           to_char(o.egreso, 'DD-MM-YYYY')::varchar, to_char(o.egreso, 'HH24:MI')::varchar, o.correlativo_ocupacion
      FROM isuc_ocupacion o JOIN isuc_servicio ss ON ss.sinonimo = o.subservicio
      LEFT JOIN isuc_servicio sv ON sv.sinonimo = ss.servicio
     WHERE o.correlativo_estadia = p_estadia ORDER BY o.ingreso;
  RETURN c;
END $$;

-- Cama de la ultima ocupacion de la estadia.
CREATE FUNCTION isuc_fn_cama_biopsia(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT cama FROM isuc_ocupacion WHERE correlativo_estadia = p_estadia ORDER BY ingreso DESC LIMIT 1;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_datos_nacido(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT to_char(nacimiento, 'DD-MM-YYYY')::varchar AS fecha_nac, to_char(nacimiento, 'HH24:MI')::varchar AS hora_nac,
           peso, talla, sexo, apgar_1min, apgar_5min
      FROM isuc_recien_nacido WHERE correlativo_estadia = p_estadia ORDER BY nacimiento;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Biopsias (anatomia patologica)

CREATE TABLE isuc_biopsia (
  numero_biopsia      numeric PRIMARY KEY,
  correlativo_ingreso numeric NOT NULL,
  paciente_sinonimo   numeric NOT NULL,
  numero_estadia      numeric,
  fecha_ingreso       date NOT NULL DEFAULT current_date,
  fecha_muestra       date,
  lugar               varchar(100),
  med_referencia      varchar(200),
  muestra             text,
  antecedentes        text,
  doctor_staff        varchar(200),
  doctor_becado       varchar(200)
);

-- La tercera columna es el sinonimo del paciente (el codigo la lee por posicion).
CREATE FUNCTION isuc_fn_datos_biopsia(p_biopsia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT numero_biopsia, correlativo_ingreso, paciente_sinonimo, numero_estadia,
           to_char(fecha_muestra, 'DD-MM-YYYY')::varchar AS fecha_muestra, lugar, med_referencia, muestra,
           antecedentes, doctor_staff, doctor_becado, to_char(fecha_ingreso, 'DD-MM-YYYY')::varchar AS fecha_ingr
      FROM isuc_biopsia WHERE numero_biopsia = p_biopsia;
  RETURN c;
END $$;

-- Biopsia de un ingreso (la de menor numero si el ingreso trae varias).
CREATE FUNCTION isuc_fn_biopsia_ingreso(p_ingreso numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT numero_biopsia FROM isuc_biopsia WHERE correlativo_ingreso = p_ingreso ORDER BY numero_biopsia LIMIT 1;
  RETURN c;
END $$;

-- Biopsias anteriores del mismo paciente.
CREATE FUNCTION isuc_fn_biopsias_previas(p_paciente numeric, p_biopsia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT numero_biopsia::varchar FROM isuc_biopsia
     WHERE paciente_sinonimo = p_paciente AND numero_biopsia < p_biopsia ORDER BY numero_biopsia;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Intervenciones de una estadia, sus prestaciones y el equipo medico

CREATE TABLE isuc_prestacion (
  phoscactu varchar(20) PRIMARY KEY,   -- codigo de la prestacion
  phosdescr varchar(200) NOT NULL,     -- nombre
  des_flex  varchar(100)               -- tipo de prestacion
);
CREATE TABLE isuc_intervencion (
  correlativo_intervencion numeric PRIMARY KEY,
  correlativo_estadia      numeric NOT NULL REFERENCES isuc_estadia,
  fecha_intervencion       timestamp NOT NULL,
  nro_form_ingreso         varchar(20),
  cod_anestesia            varchar(20),
  des_anestesia            varchar(100),
  cod_riesgo               varchar(20),
  des_riesgo               varchar(100)
);
CREATE TABLE isuc_prestacion_intervencion (
  correlativo_prestacion   numeric PRIMARY KEY,
  correlativo_intervencion numeric NOT NULL REFERENCES isuc_intervencion,
  phoscactu                varchar(20) NOT NULL REFERENCES isuc_prestacion
);
CREATE TABLE isuc_funcion_eqmed (
  correlativo_funcion numeric PRIMARY KEY,
  codigo              varchar(10) NOT NULL,
  descripcion         varchar(100) NOT NULL
);
INSERT INTO isuc_funcion_eqmed VALUES
  (1, 'C1', 'PRIMER CIRUJANO'), (2, 'C2', 'SEGUNDO CIRUJANO'), (3, 'AN', 'ANESTESISTA'),
  (4, 'AY', 'AYUDANTE'), (5, 'AR', 'ARSENALERA');
CREATE TABLE isuc_equipo_medico (
  correlativo_intervencion numeric NOT NULL REFERENCES isuc_intervencion,
  profesional_sinonimo     numeric NOT NULL,
  correlativo_funcion      numeric NOT NULL REFERENCES isuc_funcion_eqmed
);

-- Prestaciones de las intervenciones de la estadia. Las columnas 1 a 7 se leen por posicion; las
-- siguientes (anestesia y riesgo de la intervencion) las lee el buscador de intervenciones de
-- estadia.
CREATE FUNCTION isuc_fn_prest_hospitalarias(p_estadia numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT i.correlativo_intervencion, pi.correlativo_prestacion, p.phoscactu, p.phosdescr, p.des_flex,
           to_char(i.fecha_intervencion, 'DD-MM-YYYY')::varchar AS fecha_intervencion, i.nro_form_ingreso,
           i.cod_anestesia, i.des_anestesia, i.cod_riesgo, i.des_riesgo
      FROM isuc_intervencion i JOIN isuc_prestacion_intervencion pi ON pi.correlativo_intervencion = i.correlativo_intervencion
      JOIN isuc_prestacion p ON p.phoscactu = pi.phoscactu
     WHERE i.correlativo_estadia = p_estadia
     ORDER BY i.fecha_intervencion, i.correlativo_intervencion, pi.correlativo_prestacion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_lov_funcion_eqmed() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_funcion, codigo, descripcion FROM isuc_funcion_eqmed ORDER BY correlativo_funcion;
  RETURN c;
END $$;

-- Equipo medico de una intervencion: profesional (sinonimo y nombre) y su funcion.
CREATE FUNCTION isuc_fn_equipo_medico(p_intervencion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT e.profesional_sinonimo AS sinonimo_profesional,
           trim(coalesce(p.nombres, '') || ' ' || coalesce(p.paterno, '') || ' ' || coalesce(p.materno, ''))::varchar AS nombre_profesional,
           f.codigo AS codigo_funcion, f.descripcion AS descripcion_funcion
      FROM isuc_equipo_medico e JOIN isuc_funcion_eqmed f ON f.correlativo_funcion = e.correlativo_funcion
      LEFT JOIN med_persona p ON p.sinonimo = e.profesional_sinonimo
     WHERE e.correlativo_intervencion = p_intervencion ORDER BY f.correlativo_funcion;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Antecedentes familiares (jdbc/ComunDS): parentescos por grupo, antecedentes relevantes de
-- cada grupo, parientes de un paciente y sus antecedentes.

CREATE TABLE nuc_parentesco (
  sinonimo    numeric PRIMARY KEY,
  descripcion varchar(100) NOT NULL,
  grupo       varchar(100) NOT NULL
);
INSERT INTO nuc_parentesco VALUES
  (1, 'Padre', 'Padres'), (2, 'Madre', 'Padres'), (3, 'Hermano(a)', 'Hermanos'),
  (4, 'Abuelo(a) paterno(a)', 'Abuelos'), (5, 'Abuelo(a) materno(a)', 'Abuelos'), (6, 'Hijo(a)', 'Hijos');
CREATE SEQUENCE nuc_sec_antecedente START 100;
CREATE TABLE nuc_antecedente_grupo (
  sinonimo    numeric PRIMARY KEY DEFAULT nextval('nuc_sec_antecedente'),
  grupo       varchar(100) NOT NULL,
  descripcion varchar(200) NOT NULL,
  usuario     varchar(100)
);
INSERT INTO nuc_antecedente_grupo (sinonimo, grupo, descripcion)
SELECT row_number() OVER (), g.grupo, a.descripcion
  FROM (SELECT DISTINCT grupo FROM nuc_parentesco) g,
       (VALUES ('Diabetes'), ('Hipertension arterial'), ('Cancer')) a(descripcion)
 ORDER BY g.grupo, a.descripcion;
CREATE SEQUENCE nuc_sec_pariente START 1;
CREATE TABLE nuc_pariente (
  sinonimo          numeric PRIMARY KEY DEFAULT nextval('nuc_sec_pariente'),
  paciente_sinonimo numeric NOT NULL,
  parentesco        numeric NOT NULL REFERENCES nuc_parentesco,
  nombre            varchar(200),
  usuario           varchar(100)
);
CREATE TABLE nuc_antec_pariente (
  pariente         numeric NOT NULL REFERENCES nuc_pariente ON DELETE CASCADE,
  antecedente      numeric NOT NULL,   -- 0: otro antecedente, descrito en otro_antecedente
  otro_antecedente varchar(200),
  observacion      varchar(2000),
  usuario          varchar(100),
  PRIMARY KEY (pariente, antecedente)
);

CREATE FUNCTION nuc_fn_get_parentescos() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, descripcion, grupo FROM nuc_parentesco ORDER BY sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_get_parientes(p_paciente numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT p.sinonimo, p.parentesco AS sinonimo_parentesco, lower(r.descripcion)::varchar AS descripcion_parentesco, p.nombre
      FROM nuc_pariente p JOIN nuc_parentesco r ON r.sinonimo = p.parentesco
     WHERE p.paciente_sinonimo = p_paciente ORDER BY p.sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_get_antec_pariente(p_pariente numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT antecedente AS sinonimo_antecedente, otro_antecedente, observacion
      FROM nuc_antec_pariente WHERE pariente = p_pariente ORDER BY antecedente;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_set_parentesco(p_paciente numeric, p_parentesco numeric, p_nombre varchar, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_sin numeric;
BEGIN
  INSERT INTO nuc_pariente (paciente_sinonimo, parentesco, nombre, usuario)
  VALUES (p_paciente, p_parentesco, p_nombre, p_usuario) RETURNING sinonimo INTO v_sin;
  OPEN c FOR SELECT v_sin AS r_pariente_sinonimo;
  RETURN c;
END $$;

-- Agrega un antecedente relevante al grupo del parentesco; devuelve su sinonimo.
CREATE FUNCTION nuc_fn_add_ante_grupo(p_parentesco varchar, p_descripcion varchar, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_sin numeric;
BEGIN
  INSERT INTO nuc_antecedente_grupo (grupo, descripcion, usuario)
  SELECT grupo, p_descripcion, p_usuario FROM nuc_parentesco WHERE sinonimo = p_parentesco::numeric
  RETURNING sinonimo INTO v_sin;
  OPEN c FOR SELECT v_sin::varchar AS sinonimo WHERE v_sin IS NOT NULL;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_del_parentesco(p_pariente numeric, p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_n integer;
BEGIN
  DELETE FROM nuc_pariente WHERE sinonimo = p_pariente;
  GET DIAGNOSTICS v_n = ROW_COUNT;
  OPEN c FOR SELECT v_n AS borrados;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_del_antec_pariente(p_antecedente numeric, p_pariente numeric, p_usuario varchar, p_descripcion varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_n integer;
BEGIN
  DELETE FROM nuc_antec_pariente WHERE antecedente = p_antecedente AND pariente = p_pariente;
  GET DIAGNOSTICS v_n = ROW_COUNT;
  OPEN c FOR SELECT v_n AS borrados;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_set_antec_pariente(p_antecedente numeric, p_pariente numeric, p_usuario varchar,
    p_otro varchar, p_observacion varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO nuc_antec_pariente (pariente, antecedente, otro_antecedente, observacion, usuario)
  VALUES (p_pariente, p_antecedente, p_otro, p_observacion, p_usuario)
  ON CONFLICT (pariente, antecedente) DO UPDATE
     SET otro_antecedente = excluded.otro_antecedente, observacion = excluded.observacion, usuario = excluded.usuario;
  OPEN c FOR SELECT p_pariente AS pariente, p_antecedente AS antecedente;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Servicio web de antecedentes (/Antecedentes?invoke=<metodo>): tipos y catalogo de antecedentes
-- personales, antecedentes declarados por cada paciente; los relevantes por parentesco son los
-- del grupo de ese parentesco (tablas nuc_* de arriba).

CREATE TABLE ws_ante_tipo (
  codigo      varchar(10) PRIMARY KEY,
  descripcion varchar(100) NOT NULL
);
INSERT INTO ws_ante_tipo VALUES ('MED', 'Medicos'), ('QUI', 'Quirurgicos'), ('ALE', 'Alergias'), ('HAB', 'Habitos');
CREATE TABLE ws_ante_catalogo (
  codigo      numeric PRIMARY KEY,
  tipo        varchar(10) NOT NULL REFERENCES ws_ante_tipo,
  descripcion varchar(200) NOT NULL
);
INSERT INTO ws_ante_catalogo VALUES
  (1, 'MED', 'Diabetes mellitus'), (2, 'MED', 'Hipertension arterial'), (3, 'MED', 'Asma'),
  (4, 'QUI', 'Apendicectomia'), (5, 'QUI', 'Colecistectomia'), (6, 'ALE', 'Penicilina'),
  (7, 'ALE', 'Aines'), (8, 'HAB', 'Tabaquismo'), (9, 'HAB', 'Alcohol');
CREATE SEQUENCE ws_sec_ante_pers START 1;
CREATE TABLE ws_ante_paciente (
  sinonimo_ante_pers numeric PRIMARY KEY DEFAULT nextval('ws_sec_ante_pers'),
  paciente           numeric NOT NULL,
  antecedente        numeric NOT NULL REFERENCES ws_ante_catalogo,
  fecha_declaracion  varchar(20),
  complemento        varchar(400),
  ip                 varchar(50)
);

CREATE FUNCTION ws_antecedentes_gettiposantecedentes() RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name tipos,
            (SELECT xmlagg(xmlelement(name tipo, xmlattributes(codigo AS tipo_codigo, descripcion AS tipo_descripcion))
                           ORDER BY descripcion) FROM ws_ante_tipo))::text $$;

CREATE FUNCTION ws_antecedentes_getantecedentesportipo(p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name antecedentes,
            (SELECT xmlagg(xmlelement(name antecedente, xmlattributes(codigo, descripcion)) ORDER BY descripcion)
               FROM ws_ante_catalogo WHERE tipo = p_tipo))::text $$;

-- Antecedentes declarados por el paciente, agrupados por tipo.
CREATE FUNCTION ws_antecedentes_getantecedentespaciente(p_paciente text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name antecedentes,
            (SELECT xmlagg(xmlelement(name antecedente,
                             xmlattributes(a.sinonimo_ante_pers, t.descripcion AS tipo, c.descripcion,
                                           coalesce(a.complemento, '') AS complemento,
                                           coalesce(a.fecha_declaracion, '') AS fecha_declaracion))
                           ORDER BY t.descripcion, a.sinonimo_ante_pers)
               FROM ws_ante_paciente a JOIN ws_ante_catalogo c ON c.codigo = a.antecedente
               JOIN ws_ante_tipo t ON t.codigo = c.tipo
              WHERE a.paciente = nullif(p_paciente, '')::numeric))::text $$;

-- Declara un antecedente del paciente y devuelve el antecedente declarado.
CREATE FUNCTION ws_antecedentes_agregarantecedentepaciente(p_paciente text, p_antecedente text, p_fecha text,
    p_complemento text, p_ip text) RETURNS text LANGUAGE plpgsql AS $$
DECLARE v_sin numeric;
BEGIN
  INSERT INTO ws_ante_paciente (paciente, antecedente, fecha_declaracion, complemento, ip)
  VALUES (p_paciente::numeric, p_antecedente::numeric, p_fecha, p_complemento, p_ip) RETURNING sinonimo_ante_pers INTO v_sin;
  RETURN (SELECT xmlelement(name antecedente,
                   xmlattributes(a.sinonimo_ante_pers, t.descripcion AS tipo, c.descripcion,
                                 coalesce(a.complemento, '') AS complemento, coalesce(a.fecha_declaracion, '') AS fecha_declaracion))::text
            FROM ws_ante_paciente a JOIN ws_ante_catalogo c ON c.codigo = a.antecedente JOIN ws_ante_tipo t ON t.codigo = c.tipo
           WHERE a.sinonimo_ante_pers = v_sin);
END $$;

CREATE FUNCTION ws_antecedentes_getantecedentesrelevantesporparentesco(p_parentesco text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name antecedentes,
            (SELECT xmlagg(xmlelement(name antecedente, xmlattributes(a.sinonimo AS codigo, a.descripcion)) ORDER BY a.sinonimo)
               FROM nuc_antecedente_grupo a JOIN nuc_parentesco p ON p.grupo = a.grupo
              WHERE lower(p.descripcion) = lower(p_parentesco)))::text $$;

-- El servicio sustituto lee siempre las tablas: no guarda cache que vaciar.
CREATE FUNCTION ws_antecedentes_vaciarcache() RETURNS text LANGUAGE sql AS $$ SELECT ''::text $$;

------------------------------------------------------------------------------------------------
-- Configuracion de las paginas (parametros ISUC,<clave con comas>): busqueda remota de personas,
-- ventana de busqueda de cada modulo y clase de cada modulo.

INSERT INTO ws_parametro (clave, valor)
SELECT 'ISUC,' || m || ',personaweb,URL', 'http://localhost:' || :'ws_puerto' || '/PersonaWeb'
  FROM (VALUES ('personaweb'), ('paciente-estadia'), ('traslado'), ('profesional-equipo-medico'),
               ('paciente-estadia-intervenciones')) AS e(m);
INSERT INTO ws_parametro (clave, valor)
SELECT 'ISUC,' || m || ',' || c, v
  FROM (VALUES ('personaweb', 'SvltBuscaPersona'), ('paciente-estadia', 'SvltBuscaPersonaEstadia'),
               ('traslado', 'SvltBuscaTraslado'), ('paciente-estadia-intervenciones', 'SvltBuscaPersonaEstadiaIntervencion'),
               ('profesional-equipo-medico', 'SvltBuscaProfesionalEquipoMedico'), ('intervenciones', 'SvltBuscaIntervenciones'),
               ('paciente-apa', 'SvltBuscaPersonaBiopsia')) AS e(m, s),
       LATERAL (VALUES ('URL', s), ('estilo', 'width=560,height=420,scrollbars=yes,resizable=yes')) AS p(c, v);
INSERT INTO ws_parametro (clave, valor)
SELECT 'ISUC,modulo,' || m, 'cl.puc.med.isuc.modulos.' || c
  FROM (VALUES ('personaweb', 'PersonaWeb'), ('paciente-estadia', 'PacienteEstadia'), ('paciente-apa', 'PacienteAPA'),
               ('traslado', 'Traslado'), ('paciente-estadia-intervenciones', 'PacienteEstadiaIntervencion'),
               ('profesional-equipo-medico', 'ProfesionalEquipoMedico'), ('intervenciones', 'Intervenciones'),
               ('antecedentes-paciente', 'AntecedentesPaciente'), ('antecedentes-familiares', 'AntecedentesFamiliares'),
               ('formulario-embebido', 'FormularioEmbebido')) AS e(m, c);

------------------------------------------------------------------------------------------------
-- Datos de ejemplo, para usar el programa: personas, una estadia con sus traslados, una
-- intervencion con su equipo, biopsias, y formularios con los modulos de 009 (usuario MEDICO1 de
-- 11_isuc_ejemplo.sql).

INSERT INTO med_persona (rut, ficha, paterno, materno, nombres, sin_sexo, fecha_nacimiento, calle, nro, sin_comuna, sin_ciudad, sin_region, fono)
VALUES ('10000001-9', 'F-1001', 'Soto', 'Rojas', 'Ana', 2, '1980-03-15', 'Av. Uno', '123', 2, 1, 13, '225551234'),
       ('10000002-7', 'F-1002', 'Perez', 'Lagos', 'Pedro', 1, '1970-06-01', 'Calle Dos', '45', 1, 1, 13, '225554321'),
       ('10000003-5', 'F-1003', 'Diaz', 'Mena', 'Maria', 2, '1975-09-20', 'Pasaje Tres', '6', 1, 1, 13, '225550000');
INSERT INTO isuc_servicio VALUES (10, 'Medicina', NULL), (11, 'Medicina 3er piso', 10), (20, 'Cirugia', NULL), (21, 'Pabellon central', 20);
INSERT INTO isuc_estadia SELECT 5001, sinonimo, '2024-03-01 08:00', '2024-03-10 12:00' FROM med_persona WHERE rut = '10000001-9';
INSERT INTO isuc_ocupacion VALUES (9001, 5001, 11, 'M-301', '2024-03-01 08:00', '2024-03-04 10:00'),
                                  (9002, 5001, 21, 'P-2', '2024-03-04 10:00', '2024-03-10 12:00');
INSERT INTO isuc_prestacion VALUES ('1802001', 'Colecistectomia', 'Cirugia abdominal'), ('1802002', 'Drenaje', 'Cirugia abdominal');
INSERT INTO isuc_intervencion VALUES (7001, 5001, '2024-03-05 09:30', 'FI-77', 'G', 'General', 'ASA2', 'ASA II');
INSERT INTO isuc_prestacion_intervencion VALUES (8001, 7001, '1802001'), (8002, 7001, '1802002');
INSERT INTO isuc_equipo_medico SELECT 7001, sinonimo, 1 FROM med_persona WHERE rut = '10000002-7';
INSERT INTO isuc_equipo_medico SELECT 7001, sinonimo, 3 FROM med_persona WHERE rut = '10000003-5';
INSERT INTO isuc_biopsia (numero_biopsia, correlativo_ingreso, paciente_sinonimo, numero_estadia, fecha_ingreso, fecha_muestra,
                          lugar, med_referencia, muestra, antecedentes, doctor_staff, doctor_becado)
SELECT n, i, sinonimo, 5001, '2024-03-05', '2024-03-05', 'Pabellon central', 'Dr. Pedro Perez', m, 'Colelitiasis', 'Dra. Laura Vera', NULL
  FROM med_persona, (VALUES (39000, 290, 'Piel'), (40001, 300, 'Vesicula biliar')) AS b(n, i, m) WHERE rut = '10000001-9';

INSERT INTO isuccate (correlativo_categoria, descripcion, usuario_creacion) VALUES (20, 'Hospitalizacion', 'ADMIN');
INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion, dueno)
VALUES (20, 20, 'Medicina', 'ADMIN'), (21, 20, 'Anatomia patologica', 'ADMIN');
INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('MEDICO1', 20, 1), ('MEDICO1', 21, 1);
INSERT INTO ws_parametro (clave, valor) VALUES ('ISUC,modulo,apa,form', '23'), ('ISUC,modulo,apa,subc', '21');

INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, xmldb, columnxml) VALUES
(20, 'Epicrisis', '1', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="epicrisis">
<isuc:modulo name="paciente-estadia" type="PK" textoBoton="Buscar estadia" botonx="460px">
<table>
<tr><td>Estadia</td><td><isuc:text name="estadia.correlativo_estadia" data="estadia/correlativo_estadia" label="Estadia" searchable="true"/></td></tr>
<tr><td>Paciente</td><td><isuc:text name="paciente.nombre_completo" data="paciente/nombre_completo" label="Paciente" size="40" obligatorioPreAprobacion="true"/>
 RUT <isuc:text name="paciente.rut" data="paciente/rut" label="RUT" size="12" searchable="true"/>
 Edad <isuc:text name="paciente.edad" data="paciente/edad" label="Edad" size="16"/></td></tr>
<tr><td>Ingreso</td><td><isuc:text name="estadia.fecha_ingreso" data="estadia/fecha_ingreso" label="Ingreso" size="12"/>
 <isuc:text name="estadia.unidad_ingreso" data="estadia/unidad_ingreso" label="Unidad de ingreso"/></td></tr>
<tr><td>Egreso</td><td><isuc:text name="estadia.fecha_egreso" data="estadia/fecha_egreso" label="Egreso" size="12"/>
 <isuc:text name="estadia.unidad_egreso" data="estadia/unidad_egreso" label="Unidad de egreso"/></td></tr>
</table>
<isuc:hidden name="paciente.sinonimo" data="paciente/sinonimo"/>
</isuc:modulo>
<p>Intervenciones y procedimientos</p>
<isuc:modulo name="intervenciones" data="intervenciones" textoBoton="Buscar intervenciones" rows="4" cols="60"/>
<p>Evolucion</p><isuc:textarea name="evolucion" data="evolucion" label="Evolucion" advertenciaPreAprobacion="true"/>
<p>Indicaciones al alta</p><isuc:textarea name="indicaciones_alta" data="indicaciones_alta" label="Indicaciones al alta"/>
</isuc:form></body></html>$xml$),
(21, 'Informe de traslado', '1', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="traslado">
<isuc:modulo name="traslado" type="PK" textoBoton="Buscar traslado" botonx="460px">
<table>
<tr><td>Paciente</td><td><isuc:text name="paciente.nombre_completo" data="paciente/nombre_completo" label="Paciente" size="40"/>
 RUT <isuc:text name="paciente.rut" data="paciente/rut" label="RUT" size="12"/></td></tr>
<tr><td>Estadia</td><td><isuc:text name="estadia.correlativo_estadia" data="estadia/correlativo_estadia" label="Estadia" size="8"/>
 Ocupacion <isuc:text name="estadia.correlativo_ocupacion" data="estadia/correlativo_ocupacion" label="Ocupacion" size="8"/></td></tr>
<tr><td>Origen</td><td><isuc:text name="origen.servicio" data="origen/servicio/item" label="Servicio de origen"/>
 <isuc:text name="origen.subservicio" data="origen/subservicio/item" label="Subservicio de origen"/></td></tr>
<tr><td>Ingreso</td><td><isuc:text name="origen.ingreso.fecha" data="origen/ingreso/fecha" label="Fecha de ingreso" size="12"/>
 <isuc:text name="origen.ingreso.hora" data="origen/ingreso/hora" label="Hora de ingreso" size="6"/></td></tr>
<tr><td>Salida</td><td><isuc:text name="origen.salida.fecha" data="origen/salida/fecha" label="Fecha de salida" size="12"/>
 <isuc:text name="origen.salida.hora" data="origen/salida/hora" label="Hora de salida" size="6"/></td></tr>
</table>
<isuc:hidden name="paciente.sinonimo" data="paciente/sinonimo"/>
</isuc:modulo>
<p>Motivo del traslado</p><isuc:textarea name="motivo" data="motivo" label="Motivo"/>
</isuc:form></body></html>$xml$),
(22, 'Protocolo operatorio', '1', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="protocolo">
<isuc:modulo name="paciente-estadia-intervenciones" type="PK" textoBoton="Buscar intervencion" botonx="460px">
<table>
<tr><td>Paciente</td><td><isuc:text name="paciente.nombre_completo" data="paciente/nombre_completo" label="Paciente" size="40"/>
 RUT <isuc:text name="paciente.rut" data="paciente/rut" label="RUT" size="12"/>
 Edad <isuc:text name="paciente.edad" data="paciente/edad" label="Edad" size="16"/></td></tr>
<tr><td>Estadia</td><td><isuc:text name="estadia.correlativo_estadia" data="estadia/correlativo_estadia" label="Estadia" size="8"/></td></tr>
</table>
</isuc:modulo>
<table>
<tr><td>Intervencion</td><td><isuc:text name="intervencion" data="intervencion/correlativo_intervencion" label="Intervencion" size="8" searchable="true"/>
 Fecha <isuc:text name="fecha_cirugia" data="intervencion/fecha_cirugia" label="Fecha" size="12"/></td></tr>
<tr><td>Departamento</td><td><isuc:text name="departamento" data="departamento" label="Departamento"/></td></tr>
<tr><td>Cirugia</td><td><isuc:text name="cirugia_practicada" data="cirugia_practicada" label="Cirugia practicada" size="60"/></td></tr>
<tr><td>Anestesia</td><td><isuc:text name="anestesia" data="anestesia/item" label="Anestesia"/> ASA <isuc:text name="asa" data="asa/item" label="ASA"/></td></tr>
</table>
<isuc:modulo name="profesional-equipo-medico" textoBoton="Agregar profesional" botonx="460px"/>
<isuc:tabular name="equipo_medico" data="equipo_medico" label="Equipo medico">
  <isuc:text name="profesional" data="profesional" label="Nombre Profesional" visible="false"/>
  <isuc:text name="funcion" data="funcion" label="Funcion" visible="false"/>
</isuc:tabular>
<p>Medico informante <isuc:text name="medico_informante" data="medico_informante" label="Medico informante" size="40" obligatorioPreAprobacion="true"/></p>
<p>Descripcion</p><isuc:textarea name="descripcion" data="descripcion" label="Descripcion"/>
</isuc:form></body></html>$xml$),
(23, 'Informe de biopsia', '1', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="biopsia" documentGeneration="enabled_always">
<isuc:modulo name="paciente-apa" type="PK">
<table>
<tr><td>Paciente</td><td><isuc:text name="paciente.nombre_completo" data="paciente/nombre_completo" label="Paciente" size="40"/>
 RUT <isuc:text name="paciente.rut" data="paciente/rut" label="RUT" size="12"/> Edad <isuc:text name="paciente.edad" data="paciente/edad" label="Edad" size="16"/></td></tr>
<tr><td>Procedencia</td><td><isuc:text name="paciente.procedencia" data="paciente/procedencia" label="Procedencia"/>
 Cama <isuc:text name="paciente.cama" data="paciente/cama" label="Cama" size="8"/></td></tr>
</table>
</isuc:modulo>
<table>
<tr><td>Biopsia</td><td><isuc:text name="numero_biopsia" data="numero_biopsia" label="Biopsia" size="10" searchable="true"/>
 Ingreso <isuc:text name="fecha_ingreso" data="fecha_ingreso" label="Ingreso" size="12"/></td></tr>
<tr><td>Medico</td><td><isuc:text name="medico" data="medico/nombre" label="Medico" size="40"/></td></tr>
<tr><td>Muestra</td><td><isuc:text name="fecha_muestra" data="fecha_muestra" label="Fecha de muestra" size="12"/>
 <isuc:text name="muestra" data="muestra" label="Muestra" size="40"/></td></tr>
<tr><td>Antecedentes</td><td><isuc:text name="antecedentes" data="antecedentes" label="Antecedentes" size="40"/></td></tr>
<tr><td>Previas</td><td><isuc:text name="informe" data="informe" label="Biopsias previas" size="60"/></td></tr>
<tr><td>Patologo</td><td><isuc:text name="doctor" data="doctor" label="Patologo"/> <isuc:text name="doctor2" data="doctor2" label="Becado"/></td></tr>
</table>
<p>Diagnostico</p><isuc:textarea name="diagnostico" data="diagnostico" label="Diagnostico" obligatorioPreAprobacion="true"/>
</isuc:form></body></html>$xml$),
(24, 'Ficha del paciente', '1', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="ficha">
<isuc:modulo name="personaweb" type="PK" textoBoton="Buscar paciente" botonx="460" botony="40">
<table>
<tr><td>Paciente</td><td><isuc:text name="paciente.nombre_completo" data="paciente/nombre_completo" label="Paciente" size="40"/>
 RUT <isuc:text name="paciente.rut" data="paciente/rut" label="RUT" size="12" searchable="true"/></td></tr>
<tr><td>Nacimiento</td><td><isuc:text name="paciente.fecha_nacimiento" data="paciente/fecha_nacimiento" label="Nacimiento" size="12"/>
 Edad <isuc:text name="paciente.edad" data="paciente/edad" label="Edad" size="16"/> Sexo <isuc:text name="paciente.sexo" data="paciente/sexo" label="Sexo" size="2"/></td></tr>
</table>
<isuc:hidden name="paciente.sinonimo" data="paciente/sinonimo"/>
</isuc:modulo>
<p>Antecedentes personales</p><isuc:modulo name="antecedentes-paciente" data="antecedentes-paciente"/>
<p>Antecedentes familiares</p><isuc:modulo name="antecedentes-familiares" data="antecedentes-familiares"/>
<isuc:modulo name="formulario-embebido" data="formulario-embebido">
<param name="formularios" value="25"/><param name="plantillas" value="25"/><param name="informes" value="EMBEDDED"/>
<param name="seleccion_tipo" value="LOV"/><param name="seleccion_lov_texto" value="Notas"/>
</isuc:modulo>
</isuc:form></body></html>$xml$),
(25, 'Nota', '0', $xml$<html xmlns:isuc="http://www.med.puc.cl/2005/informes"><body>
<isuc:form name="nota"><p>Nota <isuc:text name="nota" data="nota" label="Nota" size="60"/></p></isuc:form></body></html>$xml$);
INSERT INTO isucclfo VALUES (20, 20), (20, 21), (20, 22), (21, 23), (20, 24);
INSERT INTO isucrelform VALUES (24, 25, 'EMB');

INSERT INTO isucplantilla (correlativo_plantilla, nombre, usuario_creacion, columnxml) VALUES
(20, 'ISUC:Epicrisis', 'ADMIN', $xml$<html><body><h3>Epicrisis</h3>
<p>Paciente: <input id="isuc.F20.paciente.nombre_completo" type="text"/> (RUT <input id="isuc.F20.paciente.rut" type="text"/>)</p>
<p>Estadia <input id="isuc.F20.estadia.correlativo_estadia" type="text"/>: <input id="isuc.F20.estadia.fecha_ingreso" type="text"/> a <input id="isuc.F20.estadia.fecha_egreso" type="text"/></p>
<p>Intervenciones:<br/><input id="isuc.F20.intervenciones" type="text"/></p>
<p>Evolucion: <input id="isuc.F20.evolucion" type="text"/></p>
<p>Indicaciones: <input id="isuc.F20.indicaciones_alta" type="text"/></p>
</body></html>$xml$),
(23, 'ISUC:Informe de biopsia', 'ADMIN', $xml$<html><body><h3>Informe de biopsia <input id="isuc.F23.numero_biopsia" type="text"/></h3>
<p>Paciente: <input id="isuc.F23.paciente.nombre_completo" type="text"/> (RUT <input id="isuc.F23.paciente.rut" type="text"/>)</p>
<p>Muestra: <input id="isuc.F23.muestra" type="text"/></p>
<p>Diagnostico: <input id="isuc.F23.diagnostico" type="text"/></p>
</body></html>$xml$),
(24, 'ISUC:Ficha del paciente', 'ADMIN', $xml$<html><body><h3>Ficha de <input id="isuc.F24.paciente.nombre_completo" type="text"/></h3>
<p>Antecedentes personales:<br/><input id="isuc.F24.antecedentes-paciente" type="text"/></p>
<p>Antecedentes familiares:<br/><input id="isuc.F24.antecedentes-familiares" type="text"/></p>
<p>Notas:<br/><input id="isuc.F24.formulario-embebido" type="text"/></p>
</body></html>$xml$),
(25, 'ISUC:Nota', 'ADMIN', $xml$<html><body><p>Nota: <input id="isuc.F25.nota" type="text"/></p></body></html>$xml$);
INSERT INTO isucplfo VALUES (20, 20), (23, 23), (24, 24), (25, 25);
