SET search_path = atawebv2, public;
-- SUSTITUTO (stand-in): tables and PL/SQL functions of the Oracle user behind
-- jdbc/cached/AtawebV2_CachedPoolDS, used by part 007 (contracts, agendas of professionals
-- and resources, attention modality, absences, bookings, catalogues). Each function returns a
-- refcursor with the columns the Java reads. Persons (DATOS_PERSONA), centres, specialties,
-- sub-specialties, areas of interest and the OMI data of patients (ATAWEB_FN_ES_OMI,
-- ATAWEB_FN_GET_INTERCONSULTAS, ATAWEB_FN_GET_OMEDICAS) are those of schema public (04_med.sql).

-- Catalogos
CREATE TABLE servicio (sinonimo integer PRIMARY KEY, codigo varchar(30), descripcion varchar(200));
CREATE TABLE tipo_paciente (sinonimo integer PRIMARY KEY, cod_flex varchar(30), des_flex varchar(200));
CREATE TABLE prestacion (sinonimo integer PRIMARY KEY, codigo varchar(30), descripcion varchar(200));
CREATE TABLE departamento (sinonimo integer PRIMARY KEY, nombre varchar(200));
CREATE TABLE tipo_contrato (sinonimo integer PRIMARY KEY, anhos integer, descripcion varchar(200),
                            descripcion_plazo varchar(200), codigo_plazo varchar(30),
                            autorizado_varios_pac_x_ub varchar(1) DEFAULT 'N');
CREATE TABLE tipo_recurso (sinonimo integer PRIMARY KEY, codigo varchar(30), descripcion varchar(200));
CREATE TABLE recurso (sinonimo integer PRIMARY KEY, codigo varchar(30), descripcion varchar(200),
                      tipo_sinonimo integer REFERENCES tipo_recurso, centro_sinonimo integer REFERENCES med_centro,
                      servicio_sinonimo integer REFERENCES servicio);
CREATE TABLE recurso_prestacion (recurso_sinonimo integer REFERENCES recurso,
                                 prestacion_sinonimo integer REFERENCES prestacion,
                                 PRIMARY KEY (recurso_sinonimo, prestacion_sinonimo));
CREATE TABLE motivo_ausencia (sinonimo integer PRIMARY KEY, des_flex varchar(200));
CREATE TABLE feriado (fecha date PRIMARY KEY);

-- Contratos de prestadores (ATACONV) y sus especialidades (ATACOES), subespecialidades y areas
CREATE TABLE contrato (
  correlativo            serial PRIMARY KEY,
  prestador_sinonimo     integer NOT NULL,
  tipo_contrato_sinonimo integer NOT NULL REFERENCES tipo_contrato,
  departamento_sinonimo  integer REFERENCES departamento,
  fecha_inicio           date NOT NULL,
  fecha_termino          date NOT NULL,
  cobro_como             varchar(20),
  estado_disponible      integer NOT NULL,
  mas_de_diez_anhos      varchar(2),
  fechacrea timestamp, usuariocrea varchar(100), fechamod timestamp, usuariomod varchar(100));
CREATE TABLE contrato_especialidad (
  correlativo_contrato  integer REFERENCES contrato,
  especialidad_sinonimo integer REFERENCES med_especialidad,
  usuario               varchar(100),
  PRIMARY KEY (correlativo_contrato, especialidad_sinonimo));
CREATE TABLE contrato_subespecialidad (
  correlativo_contrato integer, especialidad_sinonimo integer,
  subespecialidad_sinonimo integer REFERENCES med_subespecialidad, usuario varchar(100),
  FOREIGN KEY (correlativo_contrato, especialidad_sinonimo) REFERENCES contrato_especialidad);
CREATE TABLE contrato_area_interes (
  correlativo_contrato integer, especialidad_sinonimo integer,
  area_interes_sinonimo integer REFERENCES med_area_interes, usuario varchar(100),
  FOREIGN KEY (correlativo_contrato, especialidad_sinonimo) REFERENCES contrato_especialidad);

-- Modalidad de atencion: UB (minutos por cupo) vigente desde una fecha, y UB que ocupa una
-- reserva por tipo de paciente o por prestacion; de un contrato o de un recurso.
CREATE TABLE capacidad_atencion (
  sinonimo             serial PRIMARY KEY,
  correlativo_contrato integer REFERENCES contrato,
  recurso_sinonimo     integer REFERENCES recurso,
  fecha_vigencia       date NOT NULL,
  unidad_basica        integer NOT NULL,
  usuario              varchar(100));
CREATE TABLE duracion_paciente (
  correlativo_contrato   integer REFERENCES contrato,
  tipo_paciente_sinonimo integer REFERENCES tipo_paciente,
  ubasicas               integer NOT NULL,
  PRIMARY KEY (correlativo_contrato, tipo_paciente_sinonimo));
CREATE TABLE duracion_prestacion (
  correlativo_contrato integer REFERENCES contrato,
  recurso_sinonimo     integer REFERENCES recurso,
  prestacion_sinonimo  integer NOT NULL REFERENCES prestacion,
  ubasicas             integer NOT NULL,
  UNIQUE (correlativo_contrato, recurso_sinonimo, prestacion_sinonimo));

-- Agendas: de un contrato en un centro y servicio, o de un recurso; sus intervalos por dia
-- ('PAC' consulta, otro tipo prestacion) y los prestadores asociados a un intervalo.
CREATE TABLE agenda (
  sinonimo                  serial PRIMARY KEY,
  correlativo_contrato      integer REFERENCES contrato,
  recurso_sinonimo          integer REFERENCES recurso,
  centro_sinonimo           integer NOT NULL REFERENCES med_centro,
  servicio_sinonimo         integer NOT NULL REFERENCES servicio,
  fecha_inicio              date NOT NULL,
  fecha_termino             date NOT NULL,
  tiene_sobrecupo           varchar(1) NOT NULL DEFAULT 'N',
  num_sobrecupo             integer NOT NULL DEFAULT 0,
  pacientes_x_ub_consulta   integer NOT NULL DEFAULT 1,
  pacientes_x_ub_prestacion integer NOT NULL DEFAULT 1);
CREATE TABLE agenda_intervalo (
  sinonimo            serial PRIMARY KEY,
  agenda_sinonimo     integer NOT NULL REFERENCES agenda ON DELETE CASCADE,
  dia_sinonimo        integer NOT NULL,
  hora_inicio         time NOT NULL,
  hora_termino        time NOT NULL,
  fecha_inicio        date NOT NULL,
  fecha_termino       date NOT NULL,
  tipo_atencion       varchar(10) NOT NULL,
  prestacion_sinonimo integer REFERENCES prestacion);
CREATE TABLE agenda_intervalo_prestador (
  intervalo_sinonimo integer REFERENCES agenda_intervalo ON DELETE CASCADE,
  prestador_sinonimo integer NOT NULL);

-- Ausencias y bloqueos: una fila por centro (0 = todos) o por recurso, agrupadas por creacion
CREATE SEQUENCE ausencia_creacion_seq;
CREATE TABLE ausencia (
  sinonimo                 serial PRIMARY KEY,
  sinonimo_creacion        integer NOT NULL,
  centro_sinonimo          integer NOT NULL,
  prestador_sinonimo       integer NOT NULL,
  recurso_sinonimo         integer NOT NULL,
  fecha_inicio             date NOT NULL,
  fecha_termino            date NOT NULL,
  hora_inicio              time NOT NULL,
  hora_termino             time NOT NULL,
  motivo_ausencia_sinonimo integer REFERENCES motivo_ausencia,
  es_bloqueo               varchar(1) NOT NULL,
  origen_bloqueo           varchar(100),
  usuario                  varchar(100));
CREATE TABLE ausencia_reemplazo (
  sinonimo_creacion     integer NOT NULL,
  centro_sinonimo       integer NOT NULL,
  reemplazante_sinonimo integer NOT NULL);

-- Reservas; las que una ausencia afecta pasan a la lista por reubicar
CREATE TABLE reserva (
  folio                 serial PRIMARY KEY,
  paciente_sinonimo     integer NOT NULL,
  prestador_sinonimo    integer,
  recurso_sinonimo      integer REFERENCES recurso,
  centro_sinonimo       integer NOT NULL REFERENCES med_centro,
  servicio_sinonimo     integer NOT NULL REFERENCES servicio,
  especialidad_sinonimo integer REFERENCES med_especialidad,
  fecha                 date NOT NULL,
  hora                  time NOT NULL,
  tipo_paciente         integer NOT NULL REFERENCES tipo_paciente,
  sobrecupo_sinonimo    integer NOT NULL DEFAULT 0,
  prestacion_sinonimo   integer REFERENCES prestacion,
  confirma_sinonimo     integer NOT NULL DEFAULT 0,
  usuario_creacion      varchar(100),
  observacion           varchar(400),
  obs_reserva           varchar(400),
  atendido_por          varchar(100),
  anulada               varchar(1) NOT NULL DEFAULT 'N',
  total_a_pagar         integer NOT NULL DEFAULT -1,
  codigofonasa          varchar(30),
  convenio              varchar(100),
  prevision             varchar(100));
CREATE TABLE reserva_por_reubicar (
  folio             integer PRIMARY KEY REFERENCES reserva,
  sinonimo_creacion integer);

-- Datos de una persona segun DATOS_PERSONA (por sinonimo o por rut); nulos si no existe.
CREATE FUNCTION datos_de_persona(p_sinonimo numeric, p_rut varchar, OUT sinonimo numeric, OUT rut text,
    OUT paterno text, OUT materno text, OUT nombres text) LANGUAGE plpgsql AS $$
DECLARE c refcursor; r record; j jsonb;
BEGIN
  IF p_sinonimo IS NULL AND p_rut IS NULL THEN RETURN; END IF;
  c := datos_persona(p_sinonimo, p_rut);
  FETCH c INTO r;
  IF FOUND THEN
    j := to_jsonb(r);
    sinonimo := coalesce((j->>'sinonimo')::numeric, p_sinonimo);
    rut := j->>'rut'; paterno := j->>'paterno'; materno := j->>'materno'; nombres := j->>'nombres';
  END IF;
  CLOSE c;
END $$;

-- Nombre "nombres paterno materno" de una persona
CREATE FUNCTION nombre_persona(p_sinonimo numeric) RETURNS text LANGUAGE sql AS $$
  SELECT trim(nombres || ' ' || paterno || ' ' || coalesce(materno, '')) FROM datos_de_persona(p_sinonimo, NULL) $$;

-- Catalogos
CREATE FUNCTION ataweb_fn_get_centro(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT codigo AS cod_flex, nombre AS des_flex, direccion, codigo_tyc FROM med_centro WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_servicio(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT codigo, descripcion FROM servicio WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_especialidad(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT codigo AS cod_flex, nombre AS des_flex FROM med_especialidad WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_subespecialidades(p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT sinonimo, codigo AS cod_flex, nombre AS des_flex FROM med_subespecialidad
              WHERE especialidad_sinonimo = p_especialidad ORDER BY sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_areas_interes(p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT sinonimo, cod_flex, des_flex FROM med_area_interes
              WHERE especialidad_sinonimo = p_especialidad ORDER BY sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_tipo_paciente(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT cod_flex, des_flex FROM tipo_paciente WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_prestacion(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT codigo, descripcion FROM prestacion WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_departamento(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT nombre FROM departamento WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_tipo_contrato(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT anhos, descripcion, descripcion_plazo, codigo_plazo, autorizado_varios_pac_x_ub
               FROM tipo_contrato WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_recurso(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT r.codigo, r.descripcion, r.tipo_sinonimo, t.descripcion AS tipo_descripcion,
                    t.codigo AS tipo_codigo, r.centro_sinonimo, r.servicio_sinonimo
               FROM recurso r LEFT JOIN tipo_recurso t ON t.sinonimo = r.tipo_sinonimo
              WHERE r.sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_prest_recurso(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT p.sinonimo AS prestacion_sinonimo, p.descripcion
               FROM recurso_prestacion rp JOIN prestacion p ON p.sinonimo = rp.prestacion_sinonimo
              WHERE rp.recurso_sinonimo = p_sinonimo ORDER BY p.sinonimo;
  RETURN c; END $$;

-- Feriados del año: dia y nombre del mes en mayusculas
CREATE FUNCTION ataweb_fn_cargaferiados(p_anho numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT extract(day FROM fecha)::integer AS feriado,
                    (ARRAY['ENERO','FEBRERO','MARZO','ABRIL','MAYO','JUNIO','JULIO','AGOSTO','SEPTIEMBRE',
                           'OCTUBRE','NOVIEMBRE','DICIEMBRE'])[extract(month FROM fecha)::integer] AS mes
               FROM feriado WHERE extract(year FROM fecha) = p_anho ORDER BY fecha;
  RETURN c; END $$;

-- Personas
CREATE FUNCTION ataweb_fn_getpersona_rut(p_rut varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT sinonimo, materno AS a_materno, paterno AS a_paterno, nombres
               FROM datos_de_persona(NULL, p_rut) WHERE sinonimo IS NOT NULL AND sinonimo <> 0;
  RETURN c; END $$;

-- Contratos
CREATE FUNCTION ataweb_fn_ins_prestador(p_persona numeric, p_tipo numeric, p_depto numeric, p_fecha_ini varchar,
    p_fecha_fin varchar, p_cobro varchar, p_usuario varchar, p_disponible numeric, p_mas_10 varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; v_correlativo integer;
BEGIN
  INSERT INTO contrato (prestador_sinonimo, tipo_contrato_sinonimo, departamento_sinonimo, fecha_inicio,
                        fecha_termino, cobro_como, estado_disponible, mas_de_diez_anhos, fechacrea, usuariocrea)
  VALUES (p_persona, p_tipo, p_depto, to_date(p_fecha_ini, 'DD-MM-YYYY'), to_date(p_fecha_fin, 'DD-MM-YYYY'),
          p_cobro, p_disponible, p_mas_10, now(), p_usuario)
  RETURNING correlativo INTO v_correlativo;
  OPEN c FOR SELECT 'S' AS valido, v_correlativo::text AS secuencia, 'Contrato ' || v_correlativo || ' creado' AS msg;
  RETURN c;
EXCEPTION WHEN foreign_key_violation OR not_null_violation THEN
  OPEN c FOR SELECT 'N' AS valido, NULL::text AS secuencia, 'No se pudo crear el contrato: ' || SQLERRM AS msg;
  RETURN c;
END $$;

-- Actualiza el contrato; sus especialidades, subespecialidades y areas se vuelven a ingresar.
CREATE FUNCTION ataweb_fn_upd_prestador(p_correlativo numeric, p_tipo numeric, p_depto numeric, p_fecha_ini varchar,
    p_fecha_fin varchar, p_cobro varchar, p_usuario varchar, p_disponible numeric, p_mas_10 varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE contrato SET tipo_contrato_sinonimo = p_tipo, departamento_sinonimo = p_depto,
         fecha_inicio = to_date(p_fecha_ini, 'DD/MM/YYYY'), fecha_termino = to_date(p_fecha_fin, 'DD/MM/YYYY'),
         cobro_como = p_cobro, estado_disponible = p_disponible, mas_de_diez_anhos = p_mas_10,
         fechamod = now(), usuariomod = p_usuario
   WHERE correlativo = p_correlativo;
  IF NOT FOUND THEN
    OPEN c FOR SELECT 'N' AS valido, 'No existe el contrato ' || p_correlativo AS msg;
    RETURN c;
  END IF;
  DELETE FROM contrato_subespecialidad WHERE correlativo_contrato = p_correlativo;
  DELETE FROM contrato_area_interes WHERE correlativo_contrato = p_correlativo;
  DELETE FROM contrato_especialidad WHERE correlativo_contrato = p_correlativo;
  OPEN c FOR SELECT 'S' AS valido, 'Contrato ' || p_correlativo || ' actualizado' AS msg;
  RETURN c;
EXCEPTION WHEN foreign_key_violation OR not_null_violation THEN
  OPEN c FOR SELECT 'N' AS valido, 'No se pudo actualizar el contrato: ' || SQLERRM AS msg;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_ins_contesp(p_correlativo numeric, p_especialidad numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO contrato_especialidad VALUES (p_correlativo, p_especialidad, p_usuario);
  OPEN c FOR SELECT 'S' AS valido, 'Especialidad ' || p_especialidad || ' agregada' AS msg;
  RETURN c;
EXCEPTION WHEN foreign_key_violation OR unique_violation OR not_null_violation THEN
  OPEN c FOR SELECT 'N' AS valido, 'No se pudo agregar la especialidad ' || p_especialidad || ': ' || SQLERRM AS msg;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_ins_contsubesp(p_correlativo numeric, p_especialidad numeric, p_subesp numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO contrato_subespecialidad VALUES (p_correlativo, p_especialidad, p_subesp, p_usuario);
  OPEN c FOR SELECT 'S' AS valido;
  RETURN c;
EXCEPTION WHEN foreign_key_violation OR unique_violation OR not_null_violation THEN
  OPEN c FOR SELECT 'N' AS valido, 'No se pudo agregar la subespecialidad ' || p_subesp || ': ' || SQLERRM AS msg;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_ins_contareainteres(p_correlativo numeric, p_especialidad numeric, p_area numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO contrato_area_interes VALUES (p_correlativo, p_especialidad, p_area, p_usuario);
  OPEN c FOR SELECT 'S' AS valido;
  RETURN c;
EXCEPTION WHEN foreign_key_violation OR unique_violation OR not_null_violation THEN
  OPEN c FOR SELECT 'N' AS valido, 'No se pudo agregar el area de interes ' || p_area || ': ' || SQLERRM AS msg;
  RETURN c;
END $$;

-- Filas de contrato con las columnas que leen los getDatos de Contrato_DAO
CREATE VIEW contrato_datos AS
SELECT correlativo AS correlativo_contrato, prestador_sinonimo, tipo_contrato_sinonimo, departamento_sinonimo,
       to_char(fecha_inicio, 'DD/MM/YYYY') AS fecha_inicio_contrato,
       to_char(fecha_termino, 'DD/MM/YYYY') AS fecha_termino_contrato,
       estado_disponible::text AS estado_disponible, cobro_como, mas_de_diez_anhos,
       to_char(fechacrea, 'DD/MM/YYYY HH24:MI') AS fechacrea, usuariocrea,
       to_char(fechamod, 'DD/MM/YYYY HH24:MI') AS fechamod, usuariomod,
       fecha_inicio, fecha_termino
  FROM contrato;

CREATE FUNCTION ataweb_fn_obtener_contratos(p_prestador numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT * FROM contrato_datos WHERE prestador_sinonimo = p_prestador ORDER BY fecha_inicio;
  RETURN c; END $$;

CREATE FUNCTION ataweb_fn_obtener_contrato_fec(p_prestador numeric, p_fecha varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT * FROM contrato_datos WHERE prestador_sinonimo = p_prestador
                AND to_date(p_fecha, 'DD-MM-YYYY') BETWEEN fecha_inicio AND fecha_termino ORDER BY fecha_inicio;
  RETURN c; END $$;

CREATE FUNCTION ataweb_fn_obtener_contrato(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT * FROM contrato_datos WHERE correlativo_contrato = p_correlativo;
  RETURN c; END $$;

CREATE FUNCTION ataweb_fn_obtener_espec_cont(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT especialidad_sinonimo FROM contrato_especialidad
              WHERE correlativo_contrato = p_correlativo ORDER BY especialidad_sinonimo;
  RETURN c; END $$;

CREATE FUNCTION ataweb_fn_obtener_subesp_cont(p_correlativo numeric, p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT subespecialidad_sinonimo AS subespec_sinonimo FROM contrato_subespecialidad
              WHERE correlativo_contrato = p_correlativo AND especialidad_sinonimo = p_especialidad
              ORDER BY subespecialidad_sinonimo;
  RETURN c; END $$;

CREATE FUNCTION ataweb_fn_obtener_areas_cont(p_correlativo numeric, p_especialidad numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT area_interes_sinonimo AS areaint_sinonimo FROM contrato_area_interes
              WHERE correlativo_contrato = p_correlativo AND especialidad_sinonimo = p_especialidad
              ORDER BY area_interes_sinonimo;
  RETURN c; END $$;

-- Busqueda general: un contrato por fila, de una especialidad y/o tipo de contrato
-- (NULL = todos). El filtro por vigencia lo hace el llamador.
CREATE FUNCTION ataweb_fn_getprest_busqgral(p_especialidad numeric, p_tipo numeric, p_vigentes varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR
    SELECT k.correlativo AS correlativo_contrato, k.prestador_sinonimo AS persona_sinonimo,
           (SELECT string_agg(e.nombre, ', ' ORDER BY e.sinonimo) FROM contrato_especialidad ce
              JOIN med_especialidad e ON e.sinonimo = ce.especialidad_sinonimo
             WHERE ce.correlativo_contrato = k.correlativo) AS descripcion_especialidad,
           t.descripcion AS tipo_prestador, nombre_persona(k.prestador_sinonimo) AS nombre_prestador,
           k.fecha_inicio AS fecha_inicio_contrato, k.fecha_termino AS fecha_termino_contrato
      FROM contrato k JOIN tipo_contrato t ON t.sinonimo = k.tipo_contrato_sinonimo
     WHERE (p_tipo IS NULL OR k.tipo_contrato_sinonimo = p_tipo)
       AND (p_especialidad IS NULL OR EXISTS (SELECT 1 FROM contrato_especialidad ce
             WHERE ce.correlativo_contrato = k.correlativo AND ce.especialidad_sinonimo = p_especialidad))
     ORDER BY k.correlativo;
  RETURN c; END $$;

-- Termina el contrato hoy
CREATE FUNCTION ataweb_fn_terminar_cont(p_correlativo numeric, p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  UPDATE contrato SET fecha_termino = current_date, fechamod = now(), usuariomod = p_usuario
   WHERE correlativo = p_correlativo AND fecha_inicio <= current_date;
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'S' ELSE 'N' END AS valido;
  RETURN c; END $$;

-- Elimina el contrato y sus especialidades; no si tiene agendas o modalidad
CREATE FUNCTION ataweb_fn_elimirar_contrato(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; v_existe boolean;
BEGIN
  DELETE FROM contrato_subespecialidad WHERE correlativo_contrato = p_correlativo;
  DELETE FROM contrato_area_interes WHERE correlativo_contrato = p_correlativo;
  DELETE FROM contrato_especialidad WHERE correlativo_contrato = p_correlativo;
  DELETE FROM contrato WHERE correlativo = p_correlativo;
  v_existe := FOUND;
  OPEN c FOR SELECT CASE WHEN v_existe THEN 'S' ELSE 'N' END AS valido;
  RETURN c;
EXCEPTION WHEN foreign_key_violation THEN
  OPEN c FOR SELECT 'N' AS valido;
  RETURN c;
END $$;

-- Modalidad de atencion. Las capacidades que rigen en el periodo: la vigente al inicio y las
-- que empiezan dentro, por fecha de vigencia.
CREATE FUNCTION ataweb_fn_get_capac_atencion(p_correlativo numeric, p_ini date, p_fin date) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT fecha_vigencia, unidad_basica, sinonimo
               FROM capacidad_atencion WHERE correlativo_contrato = p_correlativo AND fecha_vigencia <= p_fin
                AND fecha_vigencia >= coalesce((SELECT max(fecha_vigencia) FROM capacidad_atencion
                      WHERE correlativo_contrato = p_correlativo AND fecha_vigencia <= p_ini), p_ini)
              ORDER BY fecha_vigencia, sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_capac_aten_recu(p_recurso numeric, p_ini date, p_fin date) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT fecha_vigencia, unidad_basica, sinonimo
               FROM capacidad_atencion WHERE recurso_sinonimo = p_recurso AND fecha_vigencia <= p_fin
                AND fecha_vigencia >= coalesce((SELECT max(fecha_vigencia) FROM capacidad_atencion
                      WHERE recurso_sinonimo = p_recurso AND fecha_vigencia <= p_ini), p_ini)
              ORDER BY fecha_vigencia, sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_duracion_pacient(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT d.tipo_paciente_sinonimo, d.ubasicas, t.des_flex AS tipo_paciente_descripcion
               FROM duracion_paciente d JOIN tipo_paciente t ON t.sinonimo = d.tipo_paciente_sinonimo
              WHERE d.correlativo_contrato = p_correlativo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_duracion_prest(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT d.prestacion_sinonimo, d.ubasicas, p.descripcion AS prestacion_descripcion
               FROM duracion_prestacion d JOIN prestacion p ON p.sinonimo = d.prestacion_sinonimo
              WHERE d.correlativo_contrato = p_correlativo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_dur_prest_recu(p_recurso numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT d.prestacion_sinonimo, d.ubasicas, p.descripcion AS prestacion_descripcion
               FROM duracion_prestacion d JOIN prestacion p ON p.sinonimo = d.prestacion_sinonimo
              WHERE d.recurso_sinonimo = p_recurso;
  RETURN c; END $$;

-- Escrituras de la modalidad; cada una contesta un mensaje
CREATE FUNCTION mensaje(p_texto text) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN OPEN c FOR SELECT p_texto AS msg; RETURN c; END $$;

CREATE FUNCTION ataweb_fn_agre_capac_atencion(p_correlativo numeric, p_fecha date, p_ub numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE v integer; BEGIN
  INSERT INTO capacidad_atencion (correlativo_contrato, fecha_vigencia, unidad_basica, usuario)
  VALUES (p_correlativo, p_fecha, p_ub, p_usuario) RETURNING sinonimo INTO v;
  RETURN mensaje('Capacidad ' || v || ' agregada. ');
END $$;
CREATE FUNCTION ataweb_fn_agre_capac_aten_recu(p_recurso numeric, p_fecha varchar, p_ub numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE v integer; BEGIN
  INSERT INTO capacidad_atencion (recurso_sinonimo, fecha_vigencia, unidad_basica, usuario)
  VALUES (p_recurso, to_date(p_fecha, 'DD-MM-YYYY'), p_ub, p_usuario) RETURNING sinonimo INTO v;
  RETURN mensaje('Capacidad ' || v || ' agregada. ');
END $$;
CREATE FUNCTION ataweb_fn_actualizar_cap_aten(p_sinonimo numeric, p_fecha date, p_ub numeric, p_usuario varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  UPDATE capacidad_atencion SET fecha_vigencia = p_fecha, unidad_basica = p_ub, usuario = p_usuario
   WHERE sinonimo = p_sinonimo;
  RETURN mensaje(CASE WHEN FOUND THEN 'Capacidad ' || p_sinonimo || ' actualizada. '
                      ELSE 'No existe la capacidad ' || p_sinonimo || '. ' END);
END $$;
CREATE FUNCTION ataweb_fn_eliminar_cap_aten(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; v_existe boolean; BEGIN
  DELETE FROM capacidad_atencion WHERE sinonimo = p_sinonimo;
  v_existe := FOUND;
  OPEN c FOR SELECT CASE WHEN v_existe THEN 'S' ELSE 'N' END AS valido,
                    CASE WHEN v_existe THEN 'Capacidad eliminada' ELSE 'No existe la capacidad' END AS msg;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_agre_duracion_paci(p_correlativo numeric, p_tipo numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO duracion_paciente VALUES (p_correlativo, p_tipo, p_ub);
  RETURN mensaje('UB del tipo de paciente ' || p_tipo || ' agregada. ');
EXCEPTION WHEN unique_violation OR foreign_key_violation THEN
  RETURN mensaje('No se pudo agregar la UB del tipo de paciente ' || p_tipo || '. ');
END $$;
CREATE FUNCTION ataweb_fn_actualizar_durac_pac(p_correlativo numeric, p_tipo numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  UPDATE duracion_paciente SET ubasicas = p_ub WHERE correlativo_contrato = p_correlativo AND tipo_paciente_sinonimo = p_tipo;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB del tipo de paciente ' || p_tipo || ' actualizada. '
                      ELSE 'No existe la UB del tipo de paciente ' || p_tipo || '. ' END);
END $$;
CREATE FUNCTION ataweb_fn_elimina_durac_pac(p_correlativo numeric, p_tipo numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM duracion_paciente WHERE correlativo_contrato = p_correlativo AND tipo_paciente_sinonimo = p_tipo;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB del tipo de paciente ' || p_tipo || ' eliminada. '
                      ELSE 'No existe la UB del tipo de paciente ' || p_tipo || '. ' END);
END $$;

CREATE FUNCTION ataweb_fn_agregar_durac_prest(p_correlativo numeric, p_prestacion numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO duracion_prestacion (correlativo_contrato, prestacion_sinonimo, ubasicas) VALUES (p_correlativo, p_prestacion, p_ub);
  RETURN mensaje('UB de la prestacion ' || p_prestacion || ' agregada. ');
EXCEPTION WHEN unique_violation OR foreign_key_violation THEN
  RETURN mensaje('No se pudo agregar la UB de la prestacion ' || p_prestacion || '. ');
END $$;
CREATE FUNCTION ataweb_fn_actua_durac_prest(p_correlativo numeric, p_prestacion numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  UPDATE duracion_prestacion SET ubasicas = p_ub WHERE correlativo_contrato = p_correlativo AND prestacion_sinonimo = p_prestacion;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB de la prestacion ' || p_prestacion || ' actualizada. '
                      ELSE 'No existe la UB de la prestacion ' || p_prestacion || '. ' END);
END $$;
CREATE FUNCTION ataweb_fn_elimina_durac_prest(p_correlativo numeric, p_prestacion numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM duracion_prestacion WHERE correlativo_contrato = p_correlativo AND prestacion_sinonimo = p_prestacion;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB de la prestacion ' || p_prestacion || ' eliminada. '
                      ELSE 'No existe la UB de la prestacion ' || p_prestacion || '. ' END);
END $$;

CREATE FUNCTION ataweb_fn_agre_durac_pres_recu(p_recurso numeric, p_prestacion numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO duracion_prestacion (recurso_sinonimo, prestacion_sinonimo, ubasicas) VALUES (p_recurso, p_prestacion, p_ub);
  RETURN mensaje('UB de la prestacion ' || p_prestacion || ' agregada. ');
EXCEPTION WHEN unique_violation OR foreign_key_violation THEN
  RETURN mensaje('No se pudo agregar la UB de la prestacion ' || p_prestacion || '. ');
END $$;
CREATE FUNCTION ataweb_fn_actu_dura_pres_recu(p_recurso numeric, p_prestacion numeric, p_ub numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  UPDATE duracion_prestacion SET ubasicas = p_ub WHERE recurso_sinonimo = p_recurso AND prestacion_sinonimo = p_prestacion;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB de la prestacion ' || p_prestacion || ' actualizada. '
                      ELSE 'No existe la UB de la prestacion ' || p_prestacion || '. ' END);
END $$;
CREATE FUNCTION ataweb_fn_elimin_dur_pres_recu(p_recurso numeric, p_prestacion numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM duracion_prestacion WHERE recurso_sinonimo = p_recurso AND prestacion_sinonimo = p_prestacion;
  RETURN mensaje(CASE WHEN FOUND THEN 'UB de la prestacion ' || p_prestacion || ' eliminada. '
                      ELSE 'No existe la UB de la prestacion ' || p_prestacion || '. ' END);
END $$;

-- Agendas
CREATE FUNCTION ataweb_fn_get_agenda(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT correlativo_contrato, recurso_sinonimo, tiene_sobrecupo, num_sobrecupo,
                    pacientes_x_ub_consulta, pacientes_x_ub_prestacion
               FROM agenda WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_interv_agenda(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT i.sinonimo, i.dia_sinonimo, i.hora_inicio, i.hora_termino, i.fecha_inicio, i.fecha_termino,
                    i.tipo_atencion,
                    (SELECT string_agg(ip.prestador_sinonimo::text, ',' ORDER BY ip.prestador_sinonimo)
                       FROM agenda_intervalo_prestador ip WHERE ip.intervalo_sinonimo = i.sinonimo) AS prestadores
               FROM agenda_intervalo i WHERE i.agenda_sinonimo = p_sinonimo ORDER BY i.hora_inicio;
  RETURN c; END $$;
-- Ausencias del dueño de la agenda: las del prestador en su centro (o en todos) o las del recurso
CREATE FUNCTION ataweb_fn_get_ausen_agenda(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT au.hora_inicio, au.hora_termino, au.fecha_inicio, au.fecha_termino
               FROM agenda a LEFT JOIN contrato k ON k.correlativo = a.correlativo_contrato
               JOIN ausencia au ON (a.recurso_sinonimo IS NOT NULL AND au.recurso_sinonimo = a.recurso_sinonimo)
                                OR (a.recurso_sinonimo IS NULL AND au.recurso_sinonimo = 0
                                    AND au.prestador_sinonimo = k.prestador_sinonimo
                                    AND au.centro_sinonimo IN (0, a.centro_sinonimo))
              WHERE a.sinonimo = p_sinonimo ORDER BY au.fecha_inicio, au.hora_inicio;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_agendas_recu(p_recurso numeric, p_desde date, p_hasta date) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT sinonimo FROM agenda WHERE recurso_sinonimo = p_recurso
                AND fecha_inicio <= p_hasta AND fecha_termino >= p_desde ORDER BY sinonimo;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_agendas_prest(p_prestador numeric, p_centro numeric, p_servicio numeric, p_fecha date)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT a.sinonimo FROM agenda a JOIN contrato k ON k.correlativo = a.correlativo_contrato
              WHERE k.prestador_sinonimo = p_prestador AND a.centro_sinonimo = p_centro
                AND a.servicio_sinonimo = p_servicio AND p_fecha BETWEEN a.fecha_inicio AND a.fecha_termino
              ORDER BY a.fecha_inicio DESC, a.sinonimo;
  RETURN c; END $$;

-- Ausencias
CREATE FUNCTION call_fn_get_motivos_ausencia() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT sinonimo, des_flex FROM motivo_ausencia ORDER BY sinonimo;
  RETURN c; END $$;
CREATE FUNCTION call_fn_get_motivo_ausencia(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT des_flex FROM motivo_ausencia WHERE sinonimo = p_sinonimo;
  RETURN c; END $$;
CREATE FUNCTION call_fn_get_sin_crea_ausencia() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT nextval('ausencia_creacion_seq')::integer AS sinonimo;
  RETURN c; END $$;
CREATE FUNCTION call_fn_agregar_reemplazo(p_creacion numeric, p_centro numeric, p_reemplazante numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  INSERT INTO ausencia_reemplazo VALUES (p_creacion, p_centro, p_reemplazante);
  OPEN c FOR SELECT 'S' AS valido;
  RETURN c; END $$;

-- Crea una fila de ausencia (centro 0 = todos; recurso > 0 = ausencia del recurso) y pasa a la
-- lista por reubicar las reservas vigentes que caen en ella.
CREATE FUNCTION call_fn_crear_ausencia(p_creacion numeric, p_centro numeric, p_prestador numeric, p_fecha_ini date,
    p_fecha_fin date, p_hora_ini time, p_hora_fin time, p_motivo numeric, p_es_bloqueo varchar, p_origen varchar,
    p_usuario varchar, p_recurso numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; v_n integer;
BEGIN
  INSERT INTO ausencia (sinonimo_creacion, centro_sinonimo, prestador_sinonimo, recurso_sinonimo, fecha_inicio,
                        fecha_termino, hora_inicio, hora_termino, motivo_ausencia_sinonimo, es_bloqueo,
                        origen_bloqueo, usuario)
  VALUES (p_creacion, p_centro, coalesce(p_prestador, 0), coalesce(p_recurso, 0), p_fecha_ini, p_fecha_fin,
          coalesce(p_hora_ini, '00:00'), coalesce(p_hora_fin, '23:59'), p_motivo, p_es_bloqueo, p_origen, p_usuario);
  INSERT INTO reserva_por_reubicar (folio, sinonimo_creacion)
  SELECT r.folio, p_creacion FROM reserva r
   WHERE r.anulada = 'N' AND r.fecha BETWEEN p_fecha_ini AND p_fecha_fin
     AND r.hora >= coalesce(p_hora_ini, '00:00') AND r.hora < coalesce(p_hora_fin, '23:59')
     AND CASE WHEN coalesce(p_recurso, 0) > 0 THEN r.recurso_sinonimo = p_recurso
              ELSE r.prestador_sinonimo = p_prestador AND (p_centro = 0 OR r.centro_sinonimo = p_centro) END
     AND NOT EXISTS (SELECT 1 FROM reserva_por_reubicar x WHERE x.folio = r.folio);
  GET DIAGNOSTICS v_n = ROW_COUNT;
  OPEN c FOR SELECT v_n AS reservas_reubicadas;
  RETURN c;
END $$;

CREATE FUNCTION call_fn_list_ausencias(p_prestador numeric, p_fecha_ini date, p_fecha_fin date, p_centro numeric,
    p_bloqueo varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT DISTINCT sinonimo_creacion FROM ausencia
              WHERE prestador_sinonimo = p_prestador AND es_bloqueo = p_bloqueo
                AND fecha_inicio <= p_fecha_fin AND fecha_termino >= p_fecha_ini
                AND (p_centro IS NULL OR centro_sinonimo = p_centro)
              ORDER BY sinonimo_creacion;
  RETURN c; END $$;
CREATE FUNCTION call_fn_list_bloq_recurso(p_recurso numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT DISTINCT sinonimo_creacion FROM ausencia
              WHERE recurso_sinonimo = p_recurso AND es_bloqueo = 'S' ORDER BY sinonimo_creacion;
  RETURN c; END $$;
CREATE FUNCTION call_fn_get_ausencia(p_creacion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT centro_sinonimo, sinonimo, prestador_sinonimo, fecha_inicio, fecha_termino, hora_inicio,
                    hora_termino, motivo_ausencia_sinonimo, es_bloqueo, origen_bloqueo
               FROM ausencia WHERE sinonimo_creacion = p_creacion ORDER BY sinonimo;
  RETURN c; END $$;
CREATE FUNCTION call_fn_get_reemplazos(p_creacion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT centro_sinonimo, reemplazante_sinonimo FROM ausencia_reemplazo
              WHERE sinonimo_creacion = p_creacion ORDER BY centro_sinonimo;
  RETURN c; END $$;
-- Elimina la ausencia; sus reservas aun por reubicar vuelven a su hora y se cuentan
CREATE FUNCTION call_fn_eliminar_ausencia(p_creacion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; v_n integer;
BEGIN
  DELETE FROM reserva_por_reubicar WHERE sinonimo_creacion = p_creacion;
  GET DIAGNOSTICS v_n = ROW_COUNT;
  DELETE FROM ausencia_reemplazo WHERE sinonimo_creacion = p_creacion;
  DELETE FROM ausencia WHERE sinonimo_creacion = p_creacion;
  OPEN c FOR SELECT v_n AS n_reservas;
  RETURN c;
END $$;

-- Reservas del mes de un prestador o de un recurso en un centro y servicio
CREATE FUNCTION ataweb_fn_reservas_mes(p_medico numeric, p_centro numeric, p_servicio numeric, p_mes numeric,
    p_anho numeric, p_recurso numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT paciente_sinonimo AS paciente_sin, fecha, hora, confirma_sinonimo, tipo_paciente,
                    sobrecupo_sinonimo, prestacion_sinonimo, especialidad_sinonimo, folio
               FROM reserva
              WHERE anulada = 'N' AND centro_sinonimo = p_centro AND servicio_sinonimo = p_servicio
                AND extract(month FROM fecha) = p_mes AND extract(year FROM fecha) = p_anho
                AND (p_medico IS NULL OR prestador_sinonimo = p_medico)
                AND (p_recurso IS NULL OR recurso_sinonimo = p_recurso)
              ORDER BY fecha, hora, folio;
  RETURN c; END $$;

-- Reservas por reubicar, con el reemplazante que la ausencia dio para su centro
CREATE VIEW reserva_reubicar_datos AS
SELECT r.*, e.nombre AS desc_especialidad, ce.nombre AS desc_centro, p.descripcion AS descripcion_prestacion,
       (SELECT rz.reemplazante_sinonimo FROM ausencia_reemplazo rz
         WHERE rz.sinonimo_creacion = x.sinonimo_creacion AND rz.centro_sinonimo IN (0, r.centro_sinonimo)
         ORDER BY rz.centro_sinonimo DESC LIMIT 1) AS reemplazante_sinonimo
  FROM reserva_por_reubicar x JOIN reserva r ON r.folio = x.folio
  LEFT JOIN med_especialidad e ON e.sinonimo = r.especialidad_sinonimo
  LEFT JOIN med_centro ce ON ce.sinonimo = r.centro_sinonimo
  LEFT JOIN prestacion p ON p.sinonimo = r.prestacion_sinonimo;

-- PACIENTE_SINONIMO lleva el tipo de paciente y PERSONA_SINONIMO el paciente, como los lee el llamador
CREATE FUNCTION ataweb_fn_ausencia_por_medico(p_centro numeric, p_especialidad numeric, p_medico numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT fecha, hora, tipo_paciente AS paciente_sinonimo, paciente_sinonimo AS persona_sinonimo,
                    sobrecupo_sinonimo, folio, especialidad_sinonimo, desc_especialidad, centro_sinonimo,
                    desc_centro, servicio_sinonimo, prestador_sinonimo AS medico_sinonimo, reemplazante_sinonimo
               FROM reserva_reubicar_datos
              WHERE centro_sinonimo = p_centro AND especialidad_sinonimo = p_especialidad AND prestador_sinonimo = p_medico
              ORDER BY fecha, hora, folio;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_ausencia_por_recurso(p_recurso numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT fecha, hora, tipo_paciente AS paciente_sinonimo, paciente_sinonimo AS persona_sinonimo,
                    sobrecupo_sinonimo, folio, centro_sinonimo, desc_centro, servicio_sinonimo, recurso_sinonimo,
                    reemplazante_sinonimo
               FROM reserva_reubicar_datos WHERE recurso_sinonimo = p_recurso
              ORDER BY fecha, hora, folio;
  RETURN c; END $$;
-- Resumen: cantidad de reservas por reubicar por especialidad, centro, servicio, prestador o
-- recurso (MEDICO_SINONIMO), reemplazante y prestacion
CREATE FUNCTION ataweb_fn_ausencia() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT especialidad_sinonimo, desc_especialidad, centro_sinonimo, desc_centro, servicio_sinonimo,
                    CASE WHEN recurso_sinonimo IS NULL THEN 'NO' ELSE 'SI' END AS es_recurso,
                    coalesce(recurso_sinonimo, prestador_sinonimo) AS medico_sinonimo, reemplazante_sinonimo,
                    prestacion_sinonimo, count(*)::integer AS cantidad, descripcion_prestacion
               FROM reserva_reubicar_datos
              GROUP BY especialidad_sinonimo, desc_especialidad, centro_sinonimo, desc_centro, servicio_sinonimo,
                       recurso_sinonimo, prestador_sinonimo, reemplazante_sinonimo, prestacion_sinonimo,
                       descripcion_prestacion
              ORDER BY centro_sinonimo, especialidad_sinonimo, medico_sinonimo;
  RETURN c; END $$;

CREATE FUNCTION call_fn_set_rsv_ubic(p_folio numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  INSERT INTO reserva_por_reubicar (folio) SELECT folio FROM reserva
   WHERE folio = p_folio AND anulada = 'N' ON CONFLICT (folio) DO NOTHING;
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'S' ELSE 'N' END AS valido;
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_elim_reubic_x_folio(p_folio numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  DELETE FROM reserva_por_reubicar WHERE folio = p_folio;
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'S' ELSE 'N' END AS valido;
  RETURN c; END $$;

-- Una reserva con su valorizacion (totalAPagar -1 = sin valorizacion)
CREATE VIEW reserva_folio_datos AS
SELECT r.folio, r.anulada, r.fecha, to_char(r.fecha + r.hora, 'YYYY-MM-DD HH24:MI:SS') AS hora,
       r.paciente_sinonimo::text AS paciente_sin, r.tipo_paciente::text AS tipo_paciente,
       t.des_flex AS descripcion_tipo_paciente, r.sobrecupo_sinonimo::text AS sobrecupo_sinonimo,
       coalesce(r.prestacion_sinonimo, 0)::text AS prestacion_sinonimo, p.descripcion AS prestacion_descripcion,
       coalesce(r.especialidad_sinonimo, 0)::text AS especialidad_sinonimo, e.nombre AS espcialidad_descripcion,
       r.confirma_sinonimo::text AS confirma_sinonimo, r.prestador_sinonimo::text AS medico_sinonimo,
       r.prestador_sinonimo AS medico, r.usuario_creacion, r.observacion, r.obs_reserva, r.atendido_por,
       r.centro_sinonimo::text AS centro_sinonimo, r.servicio_sinonimo::text AS servicio_sinonimo,
       r.total_a_pagar AS "totalAPagar", r.codigofonasa, r.convenio, r.prevision
  FROM reserva r JOIN tipo_paciente t ON t.sinonimo = r.tipo_paciente
  LEFT JOIN prestacion p ON p.sinonimo = r.prestacion_sinonimo
  LEFT JOIN med_especialidad e ON e.sinonimo = r.especialidad_sinonimo;

CREATE FUNCTION ataweb_fn_get_reserva_x_folio(p_folio numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT d.*, nombre_persona(d.paciente_sin::numeric) AS paciente_nom,
                    (SELECT rut FROM datos_de_persona(d.paciente_sin::numeric, NULL)) AS paciente_rut,
                    nombre_persona(d.medico) AS medico_nom
               FROM reserva_folio_datos d WHERE d.folio = p_folio AND d.anulada = 'N';
  RETURN c; END $$;
CREATE FUNCTION ataweb_fn_get_reserva_anulada(p_folio numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT d.*, nombre_persona(d.paciente_sin::numeric) AS paciente_nom,
                    (SELECT rut FROM datos_de_persona(d.paciente_sin::numeric, NULL)) AS paciente_rut,
                    nombre_persona(d.medico) AS medico_nom
               FROM reserva_folio_datos d WHERE d.folio = p_folio AND d.anulada = 'S';
  RETURN c; END $$;

-- Reservas vigentes de un paciente (fecha dd/MM/yyyy y hora HH:mm opcionales)
CREATE FUNCTION ataweb_fn_get_rsv_fec_hora(p_paciente numeric, p_fecha varchar, p_hora varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; BEGIN
  OPEN c FOR SELECT paciente_sinonimo::text AS paciente_sinonimo, folio::text AS folio,
                    to_char(fecha, 'DD/MM/YYYY') AS fecha_reserva, to_char(hora, 'HH24:MI') AS hora_reserva,
                    coalesce(prestador_sinonimo, 0)::text AS medico_sinonimo,
                    coalesce(nombre_persona(prestador_sinonimo), '') AS medico_nombre
               FROM reserva
              WHERE paciente_sinonimo = p_paciente AND anulada = 'N'
                AND (p_fecha IS NULL OR fecha = to_date(p_fecha, 'DD/MM/YYYY'))
                AND (p_hora IS NULL OR hora = p_hora::time)
              ORDER BY fecha, hora;
  RETURN c; END $$;

-- Datos de ejemplo (el ejemplo 007 del README y las pruebas de SaludUC): un prestador (7001) con
-- contrato, modalidad (UB 15 minutos; un control ocupa 2 UB, la prestacion 72 ocupa 3) y agenda en
-- el centro 71 y servicio 71 de 2031 (lunes 08-09 consulta y 09-10 prestacion, martes 08-09
-- consulta, con sobrecupo), y un recurso (71) con agenda los lunes 14-15 y modalidades desde el
-- 01/01, 03/03 y 24/03 de 2031 (UB 30, 20 y 60), 2 pacientes por UB. El 17/03/2031 es feriado.
-- Personas: 7001 (el prestador) y 7100 (una paciente).
INSERT INTO med_persona (sinonimo, rut, paterno, materno, nombres) VALUES (7001, '7001-K', 'Soto', 'Vera', 'Juan'), (7100, '7100-5', 'Perez', 'Rojas', 'Ana');
INSERT INTO med_centro VALUES (71, 'Centro Norte', 'C71', 'T71', 'Av. Uno 100', 'N');
INSERT INTO servicio VALUES (71, 'S71', 'Consultas ambulatorias');
INSERT INTO med_especialidad VALUES (71, 'Cardiologia', 'CAR', 71), (72, 'Dermatologia', 'DER', 71);
INSERT INTO med_subespecialidad VALUES (711, 'Arritmias', 'ARR', 71), (713, 'Insuficiencia cardiaca', 'ICC', 71);
INSERT INTO med_area_interes VALUES (712, 71, 'HTA', 'Hipertension');
INSERT INTO tipo_paciente VALUES (71, 'NUE', 'Nuevo'), (72, 'CON', 'Control');
INSERT INTO prestacion VALUES (71, 'ECO', 'Ecocardiograma'), (72, 'ECG', 'Electrocardiograma');
INSERT INTO departamento VALUES (71, 'Medicina Interna');
INSERT INTO tipo_contrato VALUES (71, 2, 'Planta', 'Dos años', 'P2', 'S');
INSERT INTO tipo_recurso VALUES (71, 'SAL', 'Sala');
INSERT INTO recurso VALUES (71, 'R71', 'Sala de ecografia', 71, 71, 71);
INSERT INTO recurso_prestacion VALUES (71, 71);
INSERT INTO motivo_ausencia VALUES (71, 'Congreso');
INSERT INTO feriado VALUES ('2031-03-17');
INSERT INTO contrato (correlativo, prestador_sinonimo, tipo_contrato_sinonimo, departamento_sinonimo, fecha_inicio, fecha_termino, estado_disponible, mas_de_diez_anhos)
  VALUES (7001, 7001, 71, 71, '2031-01-01', '2031-12-31', 1, 'NO');
INSERT INTO contrato_especialidad VALUES (7001, 71, 'prueba');
INSERT INTO capacidad_atencion (correlativo_contrato, fecha_vigencia, unidad_basica) VALUES (7001, '2031-01-01', 15);
INSERT INTO duracion_paciente VALUES (7001, 72, 2);
INSERT INTO duracion_prestacion (correlativo_contrato, prestacion_sinonimo, ubasicas) VALUES (7001, 72, 3);
INSERT INTO agenda VALUES (7001, 7001, NULL, 71, 71, '2031-01-01', '2031-12-31', 'S', 2, 1, 1);
INSERT INTO agenda_intervalo VALUES (7001, 7001, 13835, '08:00', '09:00', '2031-01-01', '2031-12-31', 'PAC', NULL),
  (7002, 7001, 13835, '09:00', '10:00', '2031-01-01', '2031-12-31', 'PRE', 72),
  (7003, 7001, 13836, '08:00', '09:00', '2031-01-01', '2031-12-31', 'PAC', NULL);
INSERT INTO capacidad_atencion (recurso_sinonimo, fecha_vigencia, unidad_basica) VALUES (71, '2031-01-01', 30), (71, '2031-03-03', 20), (71, '2031-03-24', 60);
INSERT INTO duracion_prestacion (recurso_sinonimo, prestacion_sinonimo, ubasicas) VALUES (71, 71, 1);
INSERT INTO agenda VALUES (7002, NULL, 71, 71, 71, '2031-01-01', '2031-12-31', 'N', 0, 1, 2);
INSERT INTO agenda_intervalo VALUES (7004, 7002, 13835, '14:00', '15:00', '2031-01-01', '2031-12-31', 'PRE', 71);
INSERT INTO agenda_intervalo_prestador VALUES (7004, 7001);
