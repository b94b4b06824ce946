-- SUSTITUTO (stand-in): tables and PL/SQL functions of the booking database (ATAWEB) that part 005
-- calls through jdbc/cached/Ataweb_CachedPoolDS, on PostgreSQL (schema ataweb); and, in public, the
-- patients web service's data for Paciente (ws_pacientes_obtenerconveniopaciente).
SET search_path = ataweb, public;

-- Catalogos: centros, especialidades, tipos de paciente, prestaciones y dias (codigos que el codigo
-- Java fija en Dia, MedicoATA y Agenda).
CREATE TABLE atacent (
  sinonimo  numeric PRIMARY KEY,
  cod_flex  varchar(20) NOT NULL,
  des_flex  varchar(200) NOT NULL,
  direccion varchar(200),
  cod_tyc   varchar(20)
);
CREATE TABLE ataespe (
  sinonimo numeric PRIMARY KEY,
  cod_flex varchar(20) NOT NULL,
  des_flex varchar(200) NOT NULL
);
CREATE TABLE atatipa (
  sinonimo numeric PRIMARY KEY,
  cod_flex varchar(20) NOT NULL,
  des_flex varchar(200) NOT NULL
);
CREATE TABLE atapres (
  sinonimo      numeric PRIMARY KEY,
  codigo_fonasa varchar(20),
  descripcion   varchar(200) NOT NULL
);
CREATE TABLE atadia (
  sinonimo numeric PRIMARY KEY,
  codigo   varchar(3) NOT NULL
);
INSERT INTO atadia VALUES (13835, 'LUN'), (13836, 'MAR'), (13837, 'MIE'), (13838, 'JUE'), (13839, 'VIE'),
                          (13840, 'SAB'), (13841, 'DOM'), (147315, 'LAV');

-- Medicos por centro y especialidad.
CREATE TABLE atamedi (
  medico_sinonimo       numeric NOT NULL,
  centro_sinonimo       numeric REFERENCES atacent,
  especialidad_sinonimo numeric REFERENCES ataespe,
  bloqueado             char(1) NOT NULL DEFAULT 'N',
  reserva_callcenter    char(1) NOT NULL DEFAULT 'S',
  PRIMARY KEY (medico_sinonimo, centro_sinonimo, especialidad_sinonimo)
);

-- Contratos, sus modalidades de atencion (unidad basica en minutos, pacientes por UB, sobrecupo)
-- y las UB que ocupa cada tipo de paciente.
CREATE TABLE atacont (
  correlativo            serial PRIMARY KEY,
  medico_sinonimo        numeric NOT NULL,
  centro_sinonimo        numeric NOT NULL,
  especialidad_sinonimo  numeric NOT NULL,
  tipo_contrato_sinonimo numeric NOT NULL DEFAULT 1,
  sobrecupo              char(1) NOT NULL DEFAULT 'N',
  numero_sobrecupo       numeric NOT NULL DEFAULT 0,
  cantidad_pacientes     numeric NOT NULL DEFAULT 0,
  fecha_inicio           date NOT NULL,
  fecha_termino          date,
  FOREIGN KEY (medico_sinonimo, centro_sinonimo, especialidad_sinonimo) REFERENCES atamedi
);
CREATE TABLE atamoda (
  correlativo          serial PRIMARY KEY,
  contrato_correlativo integer NOT NULL REFERENCES atacont,
  fecha_vigencia       date NOT NULL,
  unidad_basica        numeric NOT NULL,
  cant_paciente_por_ub numeric NOT NULL DEFAULT 1,
  tiene_sobrecupo      char(1) NOT NULL DEFAULT 'N',
  num_sobrecupo        numeric NOT NULL DEFAULT 0,
  vigencia             char(1) NOT NULL DEFAULT 'S'
);
CREATE TABLE atacont_ub (
  contrato_correlativo   integer REFERENCES atacont,
  tipo_paciente_sinonimo numeric REFERENCES atatipa,
  ub_por_paciente        numeric NOT NULL,
  PRIMARY KEY (contrato_correlativo, tipo_paciente_sinonimo)
);

-- Agenda semanal del contrato: bloques por dia con su vigencia, y cuantos pacientes de cada tipo
-- admite cada bloque.
CREATE TABLE ataagen (
  correlativo          serial PRIMARY KEY,
  contrato_correlativo integer NOT NULL REFERENCES atacont,
  dia_sinonimo         numeric NOT NULL REFERENCES atadia,
  hora_inicio          time NOT NULL,
  hora_termino         time NOT NULL,
  fecha_inicio         date NOT NULL,
  fecha_termino        date NOT NULL,
  diagnostico          varchar(400)
);
CREATE TABLE ataagen_tipa (
  agenda_correlativo     integer REFERENCES ataagen,
  tipo_paciente_sinonimo numeric REFERENCES atatipa,
  cantidad               numeric NOT NULL,
  PRIMARY KEY (agenda_correlativo, tipo_paciente_sinonimo)
);

-- Ausencias del medico (cada dia del periodo, entre las horas dadas) y su reemplazante.
CREATE TABLE ataause (
  correlativo           serial PRIMARY KEY,
  medico_sinonimo       numeric NOT NULL,
  centro_sinonimo       numeric NOT NULL,
  especialidad_sinonimo numeric NOT NULL,
  fecha_inicio          date NOT NULL,
  fecha_termino         date NOT NULL,
  hora_inicio           time NOT NULL,
  hora_termino          time NOT NULL,
  reemplazante_sinonimo numeric
);

CREATE TABLE ataferi (
  fecha       date PRIMARY KEY,
  descripcion varchar(200)
);

-- Convenios y previsiones, con su vigencia; "preferencial" abre los bloques preferenciales.
CREATE TABLE ataconv (
  tipo          varchar(20) NOT NULL,
  codigo        varchar(20) NOT NULL,
  descripcion   varchar(200),
  preferencial  char(1) NOT NULL DEFAULT 'N',
  fecha_inicio  date NOT NULL,
  fecha_termino date,
  PRIMARY KEY (tipo, codigo)
);
-- Arancel: valor de una prestacion bajo un convenio.
CREATE TABLE ataaran (
  prestacion_sinonimo numeric REFERENCES atapres,
  convenio            varchar(20),
  valor               numeric NOT NULL,
  PRIMARY KEY (prestacion_sinonimo, convenio)
);

-- Reservas. sobrecupo_sinonimo 0 es una reserva normal, 1 un sobrecupo.
CREATE TABLE atarese (
  folio                  serial PRIMARY KEY,
  medico_sinonimo        numeric NOT NULL,
  centro_sinonimo        numeric NOT NULL REFERENCES atacent,
  especialidad_sinonimo  numeric NOT NULL REFERENCES ataespe,
  paciente_sinonimo      numeric NOT NULL,
  fecha                  date NOT NULL,
  hora                   time NOT NULL,
  tipo_paciente_sinonimo numeric NOT NULL REFERENCES atatipa,
  sobrecupo_sinonimo     numeric NOT NULL DEFAULT 0,
  prestacion_sinonimo    numeric NOT NULL REFERENCES atapres,
  confirma_sinonimo      numeric NOT NULL DEFAULT 0,
  observaciones          varchar(400),
  usuario_creacion       varchar(100),
  convenio               varchar(20),
  prevision              varchar(20)
);

-- Datos de una persona (funcion DATOS_PERSONA de las personas): rut y nombre completo.
CREATE FUNCTION ata_persona(p_sinonimo numeric, OUT rut text, OUT nombre text) LANGUAGE plpgsql AS $$
DECLARE c refcursor; r record;
BEGIN
  c := datos_persona(p_sinonimo, NULL::varchar);
  FETCH c INTO r;
  IF FOUND THEN
    rut := r.rut;
    nombre := concat_ws(' ', r.nombres, r.paterno, r.materno);
  END IF;
  CLOSE c;
END $$;

CREATE FUNCTION ataweb_fn_get_centro(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, cod_flex, des_flex, direccion, cod_tyc FROM atacent WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_especialidad(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, cod_flex, des_flex FROM ataespe WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_tipopaciente(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, cod_flex, des_flex FROM atatipa WHERE sinonimo = p_sinonimo;
  RETURN c;
END $$;

-- Bloques de agenda de los contratos del medico en el centro y especialidad, vigentes en algun dia
-- del mes de la fecha.
CREATE FUNCTION ataweb_fn_obtener_agenda(p_centro numeric, p_medico numeric, p_espec numeric, p_fecha date)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT a.hora_inicio, a.hora_termino, a.fecha_inicio, a.fecha_termino, a.dia_sinonimo, a.correlativo
      FROM ataagen a
      JOIN atacont k ON k.correlativo = a.contrato_correlativo
     WHERE k.centro_sinonimo = p_centro AND k.medico_sinonimo = p_medico AND k.especialidad_sinonimo = p_espec
       AND a.fecha_inicio < date_trunc('month', p_fecha) + interval '1 month'
       AND a.fecha_termino >= date_trunc('month', p_fecha)
     ORDER BY a.hora_inicio, a.correlativo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_numpacxtipo(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT tipo_paciente_sinonimo AS tipo_paciente, cantidad AS numpacxtipo
      FROM ataagen_tipa WHERE agenda_correlativo = p_correlativo ORDER BY tipo_paciente_sinonimo;
  RETURN c;
END $$;

-- Ausencias del medico que tocan el mes de la fecha.
CREATE FUNCTION ataweb_fn_obtener_ausencia(p_centro numeric, p_medico numeric, p_espec numeric, p_fecha date)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT hora_inicio, hora_termino, fecha_inicio, fecha_termino
      FROM ataause
     WHERE centro_sinonimo = p_centro AND medico_sinonimo = p_medico AND especialidad_sinonimo = p_espec
       AND fecha_inicio < date_trunc('month', p_fecha) + interval '1 month'
       AND fecha_termino >= date_trunc('month', p_fecha)
     ORDER BY fecha_inicio, hora_inicio;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_cargaferiados(p_anho numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT extract(day FROM fecha)::integer AS feriado,
           (ARRAY['ENERO','FEBRERO','MARZO','ABRIL','MAYO','JUNIO','JULIO','AGOSTO','SEPTIEMBRE',
                  'OCTUBRE','NOVIEMBRE','DICIEMBRE'])[extract(month FROM fecha)::integer] AS mes
      FROM ataferi WHERE extract(year FROM fecha) = p_anho ORDER BY fecha;
  RETURN c;
END $$;

-- Contratos del medico vigentes a la fecha, el mas reciente al final.
CREATE FUNCTION ataweb_fn_getcontratovigente(p_medico numeric, p_espec numeric, p_centro numeric, p_fecha date)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT correlativo, tipo_contrato_sinonimo, sobrecupo, numero_sobrecupo, fecha_inicio, fecha_termino, cantidad_pacientes
      FROM atacont
     WHERE medico_sinonimo = p_medico AND especialidad_sinonimo = p_espec AND centro_sinonimo = p_centro
       AND fecha_inicio <= p_fecha AND (fecha_termino IS NULL OR fecha_termino >= p_fecha)
     ORDER BY fecha_inicio, correlativo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_reservas_mes(p_medico numeric, p_centro numeric, p_espec numeric, p_mes numeric, p_anho numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT paciente_sinonimo AS paciente_sin, fecha, hora, confirma_sinonimo, tipo_paciente_sinonimo AS tipo_paciente,
           sobrecupo_sinonimo, prestacion_sinonimo, folio, observaciones
      FROM atarese
     WHERE medico_sinonimo = p_medico AND centro_sinonimo = p_centro AND especialidad_sinonimo = p_espec
       AND extract(month FROM fecha) = p_mes AND extract(year FROM fecha) = p_anho
     ORDER BY fecha, hora, folio;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_is_bloqueado(p_medico numeric, p_espec numeric, p_centro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT count(*) AS esta_bloqueado FROM atamedi
     WHERE medico_sinonimo = p_medico AND especialidad_sinonimo = p_espec AND centro_sinonimo = p_centro AND bloqueado = 'S';
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_no_rsv_via_call(p_medico numeric, p_espec numeric, p_centro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT count(*) AS no_reservar_callcenter FROM atamedi
     WHERE medico_sinonimo = p_medico AND especialidad_sinonimo = p_espec AND centro_sinonimo = p_centro
       AND reserva_callcenter = 'N';
  RETURN c;
END $$;

-- Contratos del medico en el centro y especialidad iniciados hace mas de diez años.
CREATE FUNCTION ataweb_fn_contrato_mas_10_anos(p_medico numeric, p_espec numeric, p_centro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT count(*) AS n_mas_10anos FROM atacont
     WHERE medico_sinonimo = p_medico AND especialidad_sinonimo = p_espec AND centro_sinonimo = p_centro
       AND fecha_inicio <= current_date - interval '10 years';
  RETURN c;
END $$;

-- Modalidades del contrato vigentes en algun dia entre las fechas: la que rige al inicio y las
-- que empiezan despues, por fecha de vigencia.
CREATE FUNCTION ataweb_fn_get_modaten(p_correlativo numeric, p_inicio date, p_fin date) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT fecha_vigencia AS fechavigencia, tiene_sobrecupo AS tienesobrecupo, vigencia, num_sobrecupo AS numsobrecupo,
           unidad_basica AS unidadbasica, cant_paciente_por_ub AS cantpacienteporub
      FROM atamoda m
     WHERE contrato_correlativo = p_correlativo AND fecha_vigencia <= p_fin
       AND fecha_vigencia >= coalesce((SELECT max(fecha_vigencia) FROM atamoda
                                        WHERE contrato_correlativo = p_correlativo AND fecha_vigencia <= p_inicio), p_inicio)
     ORDER BY fecha_vigencia, correlativo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_get_ubas_con(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT u.tipo_paciente_sinonimo AS tipopaciente, u.ub_por_paciente AS ubporpaciente, t.des_flex AS desc_tipopaciente
      FROM atacont_ub u JOIN atatipa t ON t.sinonimo = u.tipo_paciente_sinonimo
     WHERE u.contrato_correlativo = p_correlativo ORDER BY u.tipo_paciente_sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_es_convenio_pref(p_tipo varchar, p_codigo varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT CASE WHEN EXISTS (SELECT 1 FROM ataconv WHERE tipo = p_tipo AND codigo = p_codigo AND preferencial = 'S')
                THEN 'S' ELSE 'N' END AS r;
  RETURN c;
END $$;

CREATE FUNCTION ataweb_fn_es_convenio_vigente(p_codigo varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT CASE WHEN EXISTS (SELECT 1 FROM ataconv WHERE codigo = p_codigo AND fecha_inicio <= current_date
                                AND (fecha_termino IS NULL OR fecha_termino >= current_date))
                THEN 'S' ELSE 'N' END AS r;
  RETURN c;
END $$;

-- Una reserva con sus descripciones y su valorizacion (-1 si la prestacion no tiene arancel bajo
-- el convenio de la reserva).
CREATE FUNCTION ataweb_fn_get_reserva_x_folio(p_folio numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT r.fecha, to_char(r.fecha + r.hora, 'YYYY-MM-DD HH24:MI:SS') AS hora,
           r.paciente_sinonimo AS paciente_sin, pac.nombre AS paciente_nom, pac.rut AS paciente_rut,
           r.tipo_paciente_sinonimo AS tipo_paciente, t.des_flex AS descripcion_tipo_paciente, r.sobrecupo_sinonimo,
           r.prestacion_sinonimo, p.descripcion AS prestacion_descripcion,
           r.especialidad_sinonimo, e.des_flex AS espcialidad_descripcion, r.confirma_sinonimo,
           r.medico_sinonimo, med.nombre AS medico_nom, r.centro_sinonimo, r.usuario_creacion, r.observaciones AS observacion,
           p.codigo_fonasa AS codigofonasa, r.convenio, r.prevision, coalesce(a.valor, -1) AS totalAPagar
      FROM atarese r
      JOIN atatipa t ON t.sinonimo = r.tipo_paciente_sinonimo
      JOIN atapres p ON p.sinonimo = r.prestacion_sinonimo
      JOIN ataespe e ON e.sinonimo = r.especialidad_sinonimo
      LEFT JOIN ataaran a ON a.prestacion_sinonimo = r.prestacion_sinonimo AND a.convenio = r.convenio
      CROSS JOIN LATERAL ata_persona(r.paciente_sinonimo) pac
      CROSS JOIN LATERAL ata_persona(r.medico_sinonimo) med
     WHERE r.folio = p_folio;
  RETURN c;
END $$;

-- Reservas desde hoy que caen en una ausencia de su medico, con el reemplazante de la ausencia.
CREATE VIEW ata_reserva_por_reubicar AS
  SELECT DISTINCT ON (r.folio) r.folio, r.fecha, r.hora, r.tipo_paciente_sinonimo, r.paciente_sinonimo, r.sobrecupo_sinonimo,
         r.prestacion_sinonimo, r.especialidad_sinonimo, r.centro_sinonimo, r.medico_sinonimo, a.reemplazante_sinonimo
    FROM atarese r
    JOIN ataause a ON a.medico_sinonimo = r.medico_sinonimo AND a.centro_sinonimo = r.centro_sinonimo
                  AND a.especialidad_sinonimo = r.especialidad_sinonimo
                  AND r.fecha BETWEEN a.fecha_inicio AND a.fecha_termino
                  AND r.hora >= a.hora_inicio AND r.hora < a.hora_termino
   WHERE r.fecha >= current_date
   ORDER BY r.folio, a.correlativo DESC;

CREATE FUNCTION ataweb_fn_ausencia_por_medico(p_centro numeric, p_espec numeric, p_medico numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT v.fecha, v.hora, v.tipo_paciente_sinonimo AS paciente_sinonimo, v.paciente_sinonimo AS persona_sinonimo,
           v.sobrecupo_sinonimo, v.folio, v.especialidad_sinonimo, v.centro_sinonimo, v.medico_sinonimo,
           v.reemplazante_sinonimo, e.des_flex AS desc_especialidad, k.des_flex AS desc_centro
      FROM ata_reserva_por_reubicar v
      JOIN ataespe e ON e.sinonimo = v.especialidad_sinonimo
      JOIN atacent k ON k.sinonimo = v.centro_sinonimo
     WHERE v.centro_sinonimo = p_centro AND v.especialidad_sinonimo = p_espec AND v.medico_sinonimo = p_medico
     ORDER BY v.fecha, v.hora, v.folio;
  RETURN c;
END $$;

-- Resumen de las reservas por reubicar, por medico, reemplazante y prestacion.
CREATE FUNCTION ataweb_fn_ausencia() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT v.especialidad_sinonimo, v.centro_sinonimo, v.medico_sinonimo, v.reemplazante_sinonimo, v.prestacion_sinonimo,
           count(*) AS cantidad, e.des_flex AS desc_especialidad, k.des_flex AS desc_centro, p.descripcion AS descripcion_prestacion
      FROM ata_reserva_por_reubicar v
      JOIN ataespe e ON e.sinonimo = v.especialidad_sinonimo
      JOIN atacent k ON k.sinonimo = v.centro_sinonimo
      JOIN atapres p ON p.sinonimo = v.prestacion_sinonimo
     GROUP BY v.especialidad_sinonimo, v.centro_sinonimo, v.medico_sinonimo, v.reemplazante_sinonimo, v.prestacion_sinonimo,
              e.des_flex, k.des_flex, p.descripcion
     ORDER BY v.centro_sinonimo, v.especialidad_sinonimo, v.medico_sinonimo, v.prestacion_sinonimo, v.reemplazante_sinonimo;
  RETURN c;
END $$;

-- Servicio web de pacientes: convenio y prevision de cada paciente (y los de gestion de convenios,
-- "gc_", cuando los tiene).
CREATE TABLE public.ws_paciente_convenio (
  paciente_sinonimo    numeric PRIMARY KEY,
  tipoconvenio         varchar(20),
  codigoconvenio       varchar(20),
  descripcionconvenio  varchar(200),
  gc_convenio_tipo     varchar(20),
  gc_convenio_cod      varchar(20),
  gc_convenio_desc     varchar(200),
  tipoprevision        varchar(20),
  codigoprevision      varchar(20),
  descripcionprevision varchar(200)
);

CREATE FUNCTION public.ws_pacientes_obtenerconveniopaciente(p_sinonimo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name convenios,
            (SELECT xmlagg(xmlelement(name convenio, xmlattributes(tipoconvenio, codigoconvenio, descripcionconvenio,
                      gc_convenio_tipo, gc_convenio_cod, gc_convenio_desc, tipoprevision, codigoprevision, descripcionprevision)))
               FROM public.ws_paciente_convenio WHERE paciente_sinonimo = p_sinonimo::numeric))::text $$;

-- Datos de ejemplo (del README y DisponibilidadTest). Medico 501 (centro 1, cardiologia 10): lunes 8-10,
-- miercoles 8-9 (bloque preferencial) y viernes 9-10; UB de 20 minutos con sobrecupo hasta el
-- 17-03-2036, desde ahi de 30 minutos y dos pacientes por UB; ausente el 03-03 de 9 a 10 y todo el
-- 10-03 (reemplazante 503). Paciente 9001: convenio BAN, prevision ISAP (vencida).
INSERT INTO atacent VALUES (1, 'CSJ', 'Centro San Joaquin', 'Vicuna Mackenna 4686', 'T01');
INSERT INTO ataespe VALUES (10, 'CAR', 'Cardiologia');
INSERT INTO atatipa VALUES (1, 'N', 'Nuevo'), (2, 'C', 'Control'), (3, 'P', 'Preferencial');
INSERT INTO atapres VALUES (100, '0101001', 'Consulta medica');
INSERT INTO atamedi VALUES (501, 1, 10, 'N', 'S');
INSERT INTO atacont VALUES (1, 501, 1, 10, 1, 'S', 2, 0, '2010-01-01', null);
INSERT INTO atamoda VALUES (1, 1, '2030-01-01', 20, 1, 'S', 2, 'S'), (2, 1, '2036-03-17', 30, 2, 'N', 0, 'S');
INSERT INTO atacont_ub VALUES (1, 1, 1), (1, 2, 2), (1, 3, 1);
INSERT INTO ataagen VALUES (1, 1, 13835, '08:00', '10:00', '2036-01-01', '2036-12-31', 'Lunes'),
  (2, 1, 13837, '08:00', '09:00', '2036-01-01', '2036-12-31', null), (3, 1, 13839, '09:00', '10:00', '2036-01-01', '2036-12-31', null);
INSERT INTO ataagen_tipa VALUES (1, 1, 1), (1, 2, 1), (2, 3, 1), (3, 1, 1);
INSERT INTO ataause VALUES (1, 501, 1, 10, '2036-03-03', '2036-03-03', '09:00', '10:00', null),
  (2, 501, 1, 10, '2036-03-10', '2036-03-10', '00:00', '23:59', 503);
INSERT INTO ataferi VALUES ('2036-03-14', 'Feriado');
INSERT INTO ataconv VALUES ('ISA', 'BAN', 'Banmedica', 'N', '2000-01-01', null), ('ISA', 'ISAP', 'Isapre', 'N', '2000-01-01', '2020-12-31');
INSERT INTO atarese VALUES (1, 501, 1, 10, 9001, '2036-03-03', '08:00', 1, 0, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (2, 501, 1, 10, 9002, '2036-03-03', '08:20', 2, 0, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (3, 501, 1, 10, 9003, '2036-03-03', '08:00', 1, 1, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (4, 501, 1, 10, 9006, '2036-03-03', '09:20', 1, 0, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (5, 501, 1, 10, 9001, '2036-03-07', '09:20', 1, 0, 100, 0, 'Control anual', 'opera1', 'BAN', 'ISAP'),
  (6, 501, 1, 10, 9005, '2036-03-10', '08:00', 1, 0, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (7, 501, 1, 10, 9007, '2036-03-10', '08:00', 1, 1, 100, 0, null, 'opera1', 'BAN', 'ISAP'),
  (12, 501, 1, 10, 9008, '2036-03-07', '09:00', 1, 1, 100, 0, null, 'opera1', 'BAN', 'ISAP');
-- Los pacientes son personas (DATOS_PERSONA).
INSERT INTO med_persona (sinonimo, rut, paterno, nombres) SELECT s, s || '-1', 'Paciente', 'Ata' FROM generate_series(9001, 9008) s;
INSERT INTO ws_paciente_convenio VALUES (9001, 'ISA', 'BAN', 'Banmedica', null, null, null, 'ISA', 'ISAP', 'Isapre');
