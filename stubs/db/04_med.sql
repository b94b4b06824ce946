-- SUSTITUTO (stand-in): tables and PL/SQL functions of the shared medical domain (part 004 and the
-- diagnoses of part 003) on PostgreSQL, in schema public. Persons on PersonaWeb2_CachedPoolDS,
-- bookings and OMI of patients and the providers on Ataweb_CachedPoolDS, the catalogues and the
-- diagnoses on Comun_CachedPoolDS. Each function returns a refcursor, as Oracle's SYS_REFCURSOR.
-- The functions called on Ataweb_CachedPoolDS (search path ataweb, public) fix their own search
-- path, so that tables of schema ataweb never stand in for these.

-- Codigos de personas: SEXO, ESTCIVIL, NACIONALIDAD, COMUNA, CIUDAD, REGION, PROFESION.
CREATE TABLE med_codigo (
  tipo        varchar(20) NOT NULL,
  sinonimo    integer NOT NULL,
  descripcion varchar(200) NOT NULL,
  PRIMARY KEY (tipo, sinonimo)
);
INSERT INTO med_codigo VALUES
  ('SEXO', 1, 'Masculino'), ('SEXO', 2, 'Femenino'),
  ('ESTCIVIL', 1, 'Soltero'), ('ESTCIVIL', 2, 'Casado'), ('ESTCIVIL', 3, 'Viudo'),
  ('NACIONALIDAD', 1, 'Chilena'), ('NACIONALIDAD', 2, 'Extranjera'),
  ('REGION', 13, 'Metropolitana'), ('REGION', 5, 'Valparaiso'),
  ('CIUDAD', 1, 'Santiago'), ('CIUDAD', 2, 'Valparaiso'),
  ('COMUNA', 1, 'Santiago'), ('COMUNA', 2, 'Providencia'), ('COMUNA', 3, 'Valparaiso'),
  ('PROFESION', 1, 'Medico'), ('PROFESION', 2, 'Enfermera'), ('PROFESION', 3, 'Ingeniero');

CREATE TABLE med_persona (
  sinonimo         serial PRIMARY KEY,
  rut              varchar(20) UNIQUE,
  ficha            varchar(30),
  paterno          varchar(100),
  materno          varchar(100),
  nombres          varchar(100),
  sin_sexo         integer,
  sin_estcivil     integer,
  fecha_nacimiento date,
  sin_nacionalidad integer,
  calle            varchar(200),
  nro              varchar(20),
  dpto             varchar(20),
  compl_dir        varchar(200),
  sin_comuna       integer,
  sin_ciudad       integer,
  sin_region       integer,
  sin_prof         integer,
  fono             varchar(50),
  fax              varchar(50),
  mail             varchar(200),
  usuario          varchar(100),
  ip               varchar(50)
);

CREATE FUNCTION med_des_codigo(p_tipo varchar, p_sinonimo integer) RETURNS varchar LANGUAGE sql STABLE AS
$$ SELECT descripcion FROM med_codigo WHERE tipo = p_tipo AND sinonimo = p_sinonimo $$;

-- Datos de una persona por sinonimo (p_rut NULL) o por rut (p_sinonimo NULL). Por sinonimo, una
-- persona inexistente no da filas; por rut da una fila de una sola columna.
CREATE FUNCTION datos_persona(p_sinonimo numeric, p_rut varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  IF p_sinonimo IS NULL AND NOT EXISTS (SELECT 1 FROM med_persona WHERE rut = p_rut) THEN
    OPEN c FOR SELECT 'NO EXISTE'::varchar AS mensaje;
    RETURN c;
  END IF;
  OPEN c FOR
    SELECT p.sinonimo, p.rut, coalesce(p.paterno, '') AS paterno, coalesce(p.materno, '') AS materno,
           coalesce(p.nombres, '') AS nombres,
           p.sin_sexo, med_des_codigo('SEXO', p.sin_sexo) AS des_sexo,
           p.sin_estcivil, med_des_codigo('ESTCIVIL', p.sin_estcivil) AS des_estcivil,
           to_char(p.fecha_nacimiento, 'DD/MM/YYYY') AS fecha_nacimiento,
           p.sin_nacionalidad, med_des_codigo('NACIONALIDAD', p.sin_nacionalidad) AS des_nacionalidad,
           p.calle, p.nro, p.dpto, p.compl_dir,
           p.sin_comuna, med_des_codigo('COMUNA', p.sin_comuna) AS des_comuna,
           p.sin_ciudad, med_des_codigo('CIUDAD', p.sin_ciudad) AS des_ciudad,
           p.sin_region, med_des_codigo('REGION', p.sin_region) AS des_region,
           p.fono, p.fax, p.mail,
           p.sin_prof, med_des_codigo('PROFESION', p.sin_prof) AS des_prof, p.ficha
      FROM med_persona p
     WHERE (p_sinonimo IS NOT NULL AND p.sinonimo = p_sinonimo)
        OR (p_sinonimo IS NULL AND p.rut = p_rut);
  RETURN c;
END $$;

-- Inscribe una persona; un rut ya inscrito no se repite y devuelve el sinonimo que tiene.
CREATE FUNCTION inserta_persona(p_rut varchar, p_ficha varchar, p_paterno varchar, p_materno varchar,
    p_nombres varchar, p_sexo numeric, p_estcivil numeric, p_fecha_nac varchar, p_nacionalidad numeric,
    p_calle varchar, p_nro varchar, p_dpto varchar, p_complemento varchar, p_comuna numeric,
    p_ciudad numeric, p_region numeric, p_profesion numeric, p_fono varchar, p_fax varchar,
    p_email varchar, p_usuario varchar, p_ip varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_sin integer;
BEGIN
  SELECT sinonimo INTO v_sin FROM med_persona WHERE rut = p_rut;
  IF FOUND THEN
    OPEN c FOR SELECT 'El rut ya esta inscrito'::varchar AS mensaje, v_sin AS persona_sin, 'S'::varchar AS existe_rut;
    RETURN c;
  END IF;
  INSERT INTO med_persona (rut, ficha, paterno, materno, nombres, sin_sexo, sin_estcivil, fecha_nacimiento,
                           sin_nacionalidad, calle, nro, dpto, compl_dir, sin_comuna, sin_ciudad, sin_region,
                           sin_prof, fono, fax, mail, usuario, ip)
  VALUES (p_rut, p_ficha, p_paterno, p_materno, p_nombres, p_sexo, p_estcivil, to_date(p_fecha_nac, 'DD/MM/YYYY'),
          p_nacionalidad, p_calle, p_nro, p_dpto, p_complemento, p_comuna, p_ciudad, p_region,
          p_profesion, p_fono, p_fax, p_email, p_usuario, p_ip)
  RETURNING sinonimo INTO v_sin;
  OPEN c FOR SELECT 'OK'::varchar AS mensaje, v_sin AS persona_sin, 'N'::varchar AS existe_rut;
  RETURN c;
END $$;

CREATE FUNCTION nuc_fn_pers_actualiza_mail(p_sinonimo numeric, p_mail varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE med_persona SET mail = p_mail WHERE sinonimo = p_sinonimo;
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'OK' ELSE 'ERROR: no existe la persona' END::varchar AS estado;
  RETURN c;
END $$;

-- Catalogos: centros, especialidades de cada centro, subespecialidades y areas de interes.
CREATE TABLE med_centro (
  sinonimo       integer PRIMARY KEY,
  nombre         varchar(200) NOT NULL,
  codigo         varchar(20) NOT NULL,
  codigo_tyc     varchar(20),
  direccion      varchar(200),
  fce_habilitado char(1) NOT NULL DEFAULT 'N'
);
CREATE TABLE med_especialidad (
  sinonimo        integer PRIMARY KEY,
  nombre          varchar(200) NOT NULL,
  codigo          varchar(20) NOT NULL,
  centro_sinonimo integer REFERENCES med_centro
);
CREATE TABLE med_subespecialidad (
  sinonimo              integer PRIMARY KEY,
  nombre                varchar(200) NOT NULL,
  codigo                varchar(20) NOT NULL,
  especialidad_sinonimo integer REFERENCES med_especialidad
);
CREATE TABLE med_area_interes (
  sinonimo              integer PRIMARY KEY,
  especialidad_sinonimo integer REFERENCES med_especialidad,
  cod_flex              varchar(20) NOT NULL,
  des_flex              varchar(200) NOT NULL
);

CREATE FUNCTION centro_fn_get_centros() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, nombre, codigo, codigo_tyc, direccion, fce_habilitado FROM med_centro ORDER BY nombre;
  RETURN c;
END $$;

CREATE FUNCTION centro_fn_get_datos(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, nombre, codigo, codigo_tyc, direccion, fce_habilitado FROM med_centro WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

-- Especialidades: todas (p_centro NULL) o las de un centro, con el codigo del centro.
CREATE FUNCTION especialidad_fn_get_especialidades(p_centro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT e.sinonimo, e.nombre, e.codigo, ce.codigo AS codigo_centro
      FROM med_especialidad e LEFT JOIN med_centro ce ON ce.sinonimo = e.centro_sinonimo
     WHERE p_centro IS NULL OR e.centro_sinonimo = p_centro
     ORDER BY e.nombre;
  RETURN c;
END $$;

CREATE FUNCTION especialidad_fn_get_datos(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT e.sinonimo, e.nombre, e.codigo, ce.codigo AS codigo_centro
      FROM med_especialidad e LEFT JOIN med_centro ce ON ce.sinonimo = e.centro_sinonimo
     WHERE e.sinonimo = p_sinonimo;
  RETURN c;
END $$;

-- Subespecialidades: todas (p_especialidad NULL) o las de una especialidad.
CREATE FUNCTION subespecialidad_fn_get_subespecialidades(p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT sinonimo, nombre, codigo, especialidad_sinonimo FROM med_subespecialidad
     WHERE p_especialidad IS NULL OR especialidad_sinonimo = p_especialidad
     ORDER BY nombre;
  RETURN c;
END $$;

CREATE FUNCTION subespecialidad_fn_get_datos(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, nombre, codigo, especialidad_sinonimo FROM med_subespecialidad WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION areainteres_fn_get_areas(p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT sinonimo, especialidad_sinonimo, cod_flex, des_flex FROM med_area_interes
     WHERE especialidad_sinonimo = p_especialidad ORDER BY des_flex;
  RETURN c;
END $$;

CREATE FUNCTION areainteres_fn_get_datos(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, especialidad_sinonimo, cod_flex, des_flex FROM med_area_interes WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

-- Prestadores: en que centro atiende cada uno y en que especialidad, y sus agendas con vigencia.
CREATE TABLE med_prestador_centro (
  prestador_sinonimo    integer NOT NULL,
  centro_sinonimo       integer NOT NULL REFERENCES med_centro,
  especialidad_sinonimo integer NOT NULL REFERENCES med_especialidad,
  PRIMARY KEY (prestador_sinonimo, centro_sinonimo, especialidad_sinonimo)
);
CREATE TABLE med_agenda (
  correlativo        serial PRIMARY KEY,
  prestador_sinonimo integer NOT NULL,
  centro_sinonimo    integer NOT NULL REFERENCES med_centro,
  fecha_inicio       date NOT NULL,
  fecha_termino      date
);

CREATE FUNCTION ataweb_fn_prestador_centros(p_prestador numeric) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT ce.sinonimo AS centro_sinonimo, ce.nombre AS centro_nombre,
           e.sinonimo AS especialidad_sinonimo, e.nombre AS especialidad_nombre
      FROM med_prestador_centro pc
      JOIN med_centro ce ON ce.sinonimo = pc.centro_sinonimo
      JOIN med_especialidad e ON e.sinonimo = pc.especialidad_sinonimo
     WHERE pc.prestador_sinonimo = p_prestador
     ORDER BY ce.nombre, ce.sinonimo, e.nombre;
  RETURN c;
END $$;

-- Agenda vigente a la fecha dd/mm/yyyy: una agenda que empezo y no ha terminado.
CREATE FUNCTION ataweb_fn_prestador_agenda_vigente(p_prestador numeric, p_fecha varchar) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT CASE WHEN EXISTS (SELECT 1 FROM med_agenda
                              WHERE prestador_sinonimo = p_prestador
                                AND fecha_inicio <= to_date(p_fecha, 'DD/MM/YYYY')
                                AND (fecha_termino IS NULL OR fecha_termino >= to_date(p_fecha, 'DD/MM/YYYY')))
                THEN 'S' ELSE 'N' END::varchar AS existe;
  RETURN c;
END $$;

-- Reservas de horas de los pacientes, las que reserva 005 (ataweb.atarese, 05_ata.sql); fecha u
-- hora NULL no filtran.
CREATE FUNCTION ataweb_fn_get_rsv_fec_hora(p_sinonimo numeric, p_fecha varchar, p_hora varchar) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT r.paciente_sinonimo, r.folio, to_char(r.fecha, 'DD/MM/YYYY') AS fecha_reserva, to_char(r.hora, 'HH24:MI') AS hora_reserva,
           r.medico_sinonimo, trim(concat_ws(' ', m.nombres, m.paterno, m.materno)) AS medico_nombre
      FROM ataweb.atarese r LEFT JOIN med_persona m ON m.sinonimo = r.medico_sinonimo
     WHERE r.paciente_sinonimo = p_sinonimo
       AND (p_fecha IS NULL OR r.fecha = to_date(p_fecha, 'DD/MM/YYYY'))
       AND (p_hora IS NULL OR r.hora = p_hora::time)
     ORDER BY r.fecha, r.hora, r.folio;
  RETURN c;
END $$;

-- Pacientes inscritos en OMI, sus interconsultas y sus ordenes medicas.
CREATE TABLE med_omi_paciente (
  sinonimo integer PRIMARY KEY
);
CREATE TABLE med_omi_interconsulta (
  n_orden            serial PRIMARY KEY,
  paciente_sinonimo  integer NOT NULL,
  especialidad       varchar(200),
  nombre_medico      varchar(200),
  medico_solicitante varchar(200),
  ciap               varchar(20),
  fecha_solicitud    date,
  fecha_episodio     date
);
CREATE TABLE med_omi_orden (
  n_orden            serial PRIMARY KEY,
  paciente_sinonimo  integer NOT NULL,
  tipo_prestacion    varchar(100),
  prestacion         varchar(200),
  medico_solicitante varchar(200),
  ciap               varchar(20),
  fecha_solicitud    date,
  fecha_episodio     date
);

CREATE FUNCTION ataweb_fn_es_omi(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT CASE WHEN EXISTS (SELECT 1 FROM med_omi_paciente WHERE sinonimo = p_sinonimo)
                         THEN 'S' ELSE 'N' END::varchar AS existe;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_interconsultas(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT n_orden, especialidad, nombre_medico, medico_solicitante, ciap, fecha_solicitud, fecha_episodio
      FROM med_omi_interconsulta WHERE paciente_sinonimo = p_sinonimo ORDER BY fecha_solicitud, n_orden;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_omedicas(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql
SET search_path = public AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT n_orden, tipo_prestacion, prestacion, medico_solicitante, ciap, fecha_solicitud, fecha_episodio
      FROM med_omi_orden WHERE paciente_sinonimo = p_sinonimo ORDER BY fecha_solicitud, n_orden;
  RETURN c;
END $$;

-- Diagnosticos, sus sinonimos (otras formas de nombrarlos) y los diagnosticos de cada paciente
-- por atencion.
CREATE TABLE med_diagnostico (
  sinonimo    integer PRIMARY KEY,
  codigo      varchar(20) NOT NULL UNIQUE,
  descripcion varchar(300) NOT NULL
);
CREATE TABLE med_diagnostico_sinonimo (
  sinonimo             integer PRIMARY KEY,
  sinonimo_diagnostico integer NOT NULL REFERENCES med_diagnostico,
  descripcion          varchar(300) NOT NULL
);
CREATE TABLE med_paciente_diagnostico (
  paciente_sinonimo             integer NOT NULL,
  tipo_atencion                 varchar(30),
  numero_atencion               numeric,
  sinonimo_diagnostico          integer NOT NULL REFERENCES med_diagnostico,
  sinonimo_sinonimo_diagnostico integer REFERENCES med_diagnostico_sinonimo,
  usuario                       varchar(100),
  ip                            varchar(50),
  fecha                         timestamp NOT NULL DEFAULT now()
);

-- Tipo o numero de atencion NULL no filtran.
CREATE FUNCTION diagn_fn_get_diags_xpaciente(p_paciente numeric, p_tipo varchar, p_numero numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT pd.sinonimo_diagnostico, pd.sinonimo_sinonimo_diagnostico, pd.numero_atencion,
           coalesce(s.descripcion, d.descripcion) AS descripcion_diagnostico
      FROM med_paciente_diagnostico pd
      JOIN med_diagnostico d ON d.sinonimo = pd.sinonimo_diagnostico
      LEFT JOIN med_diagnostico_sinonimo s ON s.sinonimo = pd.sinonimo_sinonimo_diagnostico
     WHERE pd.paciente_sinonimo = p_paciente
       AND (p_tipo IS NULL OR pd.tipo_atencion = p_tipo)
       AND (p_numero IS NULL OR pd.numero_atencion = p_numero)
     ORDER BY pd.fecha;
  RETURN c;
END $$;

CREATE FUNCTION diagn_fn_add_diags_xpaciente(p_paciente numeric, p_tipo varchar, p_numero numeric, p_diagnostico numeric,
    p_sinonimo numeric, p_usuario varchar, p_ip varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_mensaje varchar;
BEGIN
  IF NOT EXISTS (SELECT 1 FROM med_diagnostico WHERE sinonimo = p_diagnostico) THEN
    v_mensaje := 'ERROR: no existe el diagnostico ' || coalesce(p_diagnostico::text, 'NULL');
  ELSIF p_sinonimo IS NOT NULL
        AND NOT EXISTS (SELECT 1 FROM med_diagnostico_sinonimo WHERE sinonimo = p_sinonimo AND sinonimo_diagnostico = p_diagnostico) THEN
    v_mensaje := 'ERROR: el sinonimo ' || p_sinonimo || ' no es del diagnostico ' || p_diagnostico;
  ELSIF EXISTS (SELECT 1 FROM med_paciente_diagnostico
                 WHERE paciente_sinonimo = p_paciente AND tipo_atencion IS NOT DISTINCT FROM p_tipo
                   AND numero_atencion IS NOT DISTINCT FROM p_numero AND sinonimo_diagnostico = p_diagnostico) THEN
    v_mensaje := 'ERROR: el diagnostico ya esta registrado en la atencion';
  ELSE
    INSERT INTO med_paciente_diagnostico (paciente_sinonimo, tipo_atencion, numero_atencion, sinonimo_diagnostico,
                                          sinonimo_sinonimo_diagnostico, usuario, ip)
    VALUES (p_paciente, p_tipo, p_numero, p_diagnostico, p_sinonimo, p_usuario, p_ip);
  END IF;
  OPEN c FOR SELECT CASE WHEN v_mensaje IS NULL THEN 'OK' ELSE 'ERROR' END::varchar AS resultado, v_mensaje AS mensaje;
  RETURN c;
END $$;

CREATE FUNCTION diagn_fn_del_diags_xpaciente(p_paciente numeric, p_tipo varchar, p_numero numeric, p_diagnostico numeric,
    p_sinonimo numeric, p_usuario varchar, p_ip varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  DELETE FROM med_paciente_diagnostico
   WHERE paciente_sinonimo = p_paciente AND tipo_atencion IS NOT DISTINCT FROM p_tipo
     AND numero_atencion IS NOT DISTINCT FROM p_numero AND sinonimo_diagnostico = p_diagnostico
     AND (p_sinonimo IS NULL OR sinonimo_sinonimo_diagnostico = p_sinonimo);
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'OK' ELSE 'ERROR' END::varchar AS resultado,
                    CASE WHEN FOUND THEN NULL ELSE 'ERROR: el diagnostico no esta registrado en la atencion' END::varchar AS mensaje;
  RETURN c;
END $$;

-- Datos de ejemplo (el ejemplo de 003/004 del README y las pruebas): la paciente 900031 y el
-- prestador 900021, con sus centros, especialidades y agenda.
INSERT INTO med_persona (sinonimo, rut, paterno, materno, nombres, sin_sexo, fecha_nacimiento, calle, fono, sin_comuna)
VALUES (900031, '900031-5', 'Mora', 'Paz', 'Sofia', 2, '2010-01-01', 'Lira', '555', 1),
       (900021, NULL, 'Rojas', 'Soto', 'Ana', 2, NULL, NULL, NULL, NULL);
INSERT INTO med_centro VALUES (9001, 'Centro San Joaquin', 'CSJ', 'TYC1', 'Vicuña Mackenna 4686', 'S'), (9002, 'Centro Lira', 'CLI', NULL, 'Lira 85', 'N');
INSERT INTO med_especialidad VALUES (9101, 'Cardiologia', 'CAR', 9001), (9102, 'Pediatria', 'PED', 9002), (9103, 'Neurologia', 'NEU', 9001);
INSERT INTO med_prestador_centro VALUES (900021, 9001, 9101), (900021, 9001, 9103), (900021, 9002, 9102);
INSERT INTO med_agenda (prestador_sinonimo, centro_sinonimo, fecha_inicio, fecha_termino) VALUES (900021, 9001, '2024-01-01', '2024-12-31');
