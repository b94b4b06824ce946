-- SUSTITUTO (stand-in): tables and PL/SQL functions of EXALIN (008 BitacoraDAO) on PostgreSQL:
-- the access log, the requests counted per RUT and per OA, and the blocks for over-use.
-- Each function returns a refcursor, as Oracle's SYS_REFCURSOR. Times are in seconds.

-- Bitacora de accesos; proc es el origen del acceso (UTM) que resume EXALIN_FN_GET_N_OA_FECHAS.
CREATE TABLE exalin_evento (
  correlativo serial PRIMARY KEY,
  fecha       timestamp NOT NULL DEFAULT now(),
  proc        varchar(100),
  rut         varchar(20),
  oa_sinonimo numeric,
  ip          varchar(50),
  agente      varchar(1000)
);

-- Solicitudes contadas, por RUT o por OA (tipo), para cada proc.
CREATE TABLE exalin_solicitud (
  tipo  varchar(3) NOT NULL,
  proc  varchar(100) NOT NULL,
  clave varchar(50) NOT NULL,
  fecha timestamp NOT NULL DEFAULT now()
);
CREATE INDEX exalin_solicitud_i ON exalin_solicitud (tipo, proc, clave, fecha);

-- Bloqueos por uso excesivo, vigentes hasta "hasta".
CREATE TABLE exalin_bloqueo (
  correlativo serial PRIMARY KEY,
  tipo        varchar(3) NOT NULL,
  proc        varchar(100) NOT NULL,
  clave       varchar(50) NOT NULL,
  ip          varchar(50),
  desde       timestamp NOT NULL DEFAULT now(),
  hasta       timestamp NOT NULL
);

CREATE FUNCTION exalin_fn_registra_evento(p_proc varchar, p_rut varchar, p_oa_sinonimo numeric, p_ip varchar, p_agente varchar)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; n integer;
BEGIN
  INSERT INTO exalin_evento (proc, rut, oa_sinonimo, ip, agente)
  VALUES (p_proc, p_rut, p_oa_sinonimo, p_ip, p_agente) RETURNING correlativo INTO n;
  OPEN c FOR SELECT n AS correlativo;
  RETURN c;
END $$;

-- Suma una solicitud y cuenta las de los ultimos p_timeout segundos (n_requests).
CREATE FUNCTION exalin_agrega_solicitud(p_tipo varchar, p_proc varchar, p_clave varchar, p_timeout numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  DELETE FROM exalin_solicitud
   WHERE tipo = p_tipo AND proc = p_proc AND clave = p_clave AND fecha <= now() - p_timeout * interval '1 second';
  INSERT INTO exalin_solicitud (tipo, proc, clave) VALUES (p_tipo, p_proc, p_clave);
  OPEN c FOR
    SELECT count(*)::integer AS n_requests FROM exalin_solicitud
     WHERE tipo = p_tipo AND proc = p_proc AND clave = p_clave;
  RETURN c;
END $$;

-- Registra un bloqueo de p_duracion segundos.
CREATE FUNCTION exalin_bloquea(p_tipo varchar, p_proc varchar, p_clave varchar, p_ip varchar, p_duracion numeric)
RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; h timestamp;
BEGIN
  INSERT INTO exalin_bloqueo (tipo, proc, clave, ip, hasta)
  VALUES (p_tipo, p_proc, p_clave, p_ip, now() + p_duracion * interval '1 second') RETURNING hasta INTO h;
  OPEN c FOR SELECT h AS hasta;
  RETURN c;
END $$;

CREATE FUNCTION exalin_fn_add_nreqs_rut(p_proc varchar, p_rut varchar, p_timeout numeric) RETURNS refcursor LANGUAGE sql AS
$$ SELECT exalin_agrega_solicitud('RUT', p_proc, p_rut, p_timeout) $$;

CREATE FUNCTION exalin_fn_add_nreqs_oa(p_proc varchar, p_oa_sinonimo numeric, p_timeout numeric) RETURNS refcursor LANGUAGE sql AS
$$ SELECT exalin_agrega_solicitud('OA', p_proc, p_oa_sinonimo::text, p_timeout) $$;

CREATE FUNCTION exalin_fn_bloq_rut(p_proc varchar, p_rut varchar, p_ip varchar, p_duracion numeric) RETURNS refcursor LANGUAGE sql AS
$$ SELECT exalin_bloquea('RUT', p_proc, p_rut, p_ip, p_duracion) $$;

CREATE FUNCTION exalin_fn_bloq_oa(p_proc varchar, p_oa_sinonimo numeric, p_ip varchar, p_duracion numeric) RETURNS refcursor LANGUAGE sql AS
$$ SELECT exalin_bloquea('OA', p_proc, p_oa_sinonimo::text, p_ip, p_duracion) $$;

-- Accesos a OA por dia entre dos fechas dd-MM-yyyy (ambas incluidas), por origen (UTM_ORIGEN),
-- ordenados por origen y fecha.
CREATE FUNCTION exalin_fn_get_n_oa_fechas(p_inicio varchar, p_fin varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT proc AS utm_origen, to_char(fecha::date, 'DD-MM-YYYY') AS fecha, count(*)::integer AS n
      FROM exalin_evento
     WHERE oa_sinonimo IS NOT NULL AND proc IS NOT NULL
       AND fecha::date BETWEEN to_date(p_inicio, 'DD-MM-YYYY') AND to_date(p_fin, 'DD-MM-YYYY')
     GROUP BY proc, fecha::date
     ORDER BY proc, fecha::date;
  RETURN c;
END $$;
