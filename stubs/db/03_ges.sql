-- SUSTITUTO (stand-in): GES notifications (part 003) on PostgreSQL, schema public, data source
-- Ges_CachedPoolDS: tables and PL/SQL functions (FN_*, each returning a refcursor as Oracle's
-- SYS_REFCURSOR). Also the data of the remote web services "Ges" (pathology definitions) and
-- "Terminologia" (terms related to a parent term), answered by ws_ges_* and ws_terminologia_*
-- through the stand-in service server (sustitutos.ws.ServidorServicios). The diagnoses come from
-- med_diagnostico (04_med.sql).

-- Notificaciones y "no notificaciones" de patologias GES: el XML de cada una en datos.
CREATE SEQUENCE ges_notificacion_seq;
CREATE SEQUENCE ges_no_notificacion_seq;
CREATE TABLE ges_notificacion (
  correlativo        numeric PRIMARY KEY,
  per_sinonimo       numeric NOT NULL,
  prestador_sinonimo numeric,
  codigo_patologia   numeric,
  vigente            varchar(10),
  datos              clob NOT NULL,
  fecha              timestamp NOT NULL DEFAULT clock_timestamp()
);
CREATE TABLE ges_no_notificacion (LIKE ges_notificacion INCLUDING ALL);

CREATE FUNCTION fn_get_new_correlativo() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT nextval('ges_notificacion_seq')::varchar AS correlativo;
  RETURN c;
END $$;

CREATE FUNCTION fn_get_new_no_correlativo() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT nextval('ges_no_notificacion_seq')::varchar AS correlativo;
  RETURN c;
END $$;

CREATE FUNCTION fn_insertnotificacion(p_correlativo numeric, p_paciente numeric, p_prestador numeric,
    p_patologia numeric, p_vigente varchar, p_datos varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_mensaje varchar := 'OK';
BEGIN
  BEGIN
    INSERT INTO ges_notificacion (correlativo, per_sinonimo, prestador_sinonimo, codigo_patologia, vigente, datos)
    VALUES (p_correlativo, p_paciente, p_prestador, p_patologia, p_vigente, p_datos);
  EXCEPTION WHEN unique_violation THEN
    v_mensaje := 'ERROR: ya existe la notificacion ' || p_correlativo;
  END;
  OPEN c FOR SELECT v_mensaje AS mensaje;
  RETURN c;
END $$;

CREATE FUNCTION fn_insert_no_notificacion(p_correlativo numeric, p_paciente numeric, p_prestador numeric,
    p_patologia numeric, p_vigente varchar, p_datos varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        v_mensaje varchar := 'OK';
BEGIN
  BEGIN
    INSERT INTO ges_no_notificacion (correlativo, per_sinonimo, prestador_sinonimo, codigo_patologia, vigente, datos)
    VALUES (p_correlativo, p_paciente, p_prestador, p_patologia, p_vigente, p_datos);
  EXCEPTION WHEN unique_violation THEN
    v_mensaje := 'ERROR: ya existe la no notificacion ' || p_correlativo;
  END;
  OPEN c FOR SELECT v_mensaje AS mensaje;
  RETURN c;
END $$;

CREATE FUNCTION fn_update_notificacion(p_correlativo numeric, p_datos varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE ges_notificacion SET datos = p_datos WHERE correlativo = p_correlativo;
  OPEN c FOR SELECT CASE WHEN FOUND THEN 'OK' ELSE 'ERROR: no existe la notificacion ' || p_correlativo END::varchar AS mensaje;
  RETURN c;
END $$;

CREATE FUNCTION fn_get_all_notificacionesxpac(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT datos FROM ges_notificacion WHERE per_sinonimo = p_sinonimo ORDER BY fecha, correlativo;
  RETURN c;
END $$;

CREATE FUNCTION fn_get_ultnotificacionxpac(p_sinonimo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT datos FROM ges_notificacion WHERE per_sinonimo = p_sinonimo ORDER BY fecha DESC, correlativo DESC LIMIT 1;
  RETURN c;
END $$;

CREATE FUNCTION fn_get_notificacionxcorrel(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT datos FROM ges_notificacion WHERE correlativo = p_correlativo;
  RETURN c;
END $$;

CREATE FUNCTION fn_get_nonotifacionxcorrel(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT datos FROM ges_no_notificacion WHERE correlativo = p_correlativo;
  RETURN c;
END $$;

-- Servicio Ges: definiciones de patologias; datos es el XML patologiaGES (codigo, nombre, acceso
-- y, si lo hay, oportunidad).
CREATE SEQUENCE ges_patologia_seq;
CREATE TABLE ges_patologia (
  sinonimo integer PRIMARY KEY,
  codigo   varchar(20) NOT NULL UNIQUE,
  nombre   varchar(300) NOT NULL,
  datos    text NOT NULL,
  vigente  varchar(10)
);

CREATE FUNCTION ws_ges_getnewcorrelativopatologia() RETURNS text LANGUAGE sql AS
$$ SELECT nextval('ges_patologia_seq')::text $$;

-- La respuesta lleva primero id, codigo, nombre y vigente de la tabla, y luego el XML guardado.
CREATE FUNCTION ws_ges_getpatologiages(p_codigo text) RETURNS text LANGUAGE plpgsql STABLE AS $$
DECLARE p ges_patologia;
BEGIN
  SELECT * INTO p FROM ges_patologia WHERE codigo = p_codigo;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'No existe la patologia GES %', p_codigo;
  END IF;
  RETURN xmlelement(name patologia, xmlelement(name id, p.sinonimo), xmlelement(name codigo, p.codigo),
                    xmlelement(name nombre, p.nombre), xmlelement(name vigente, p.vigente),
                    xmlparse(content p.datos))::text;
END $$;

-- El codigo de una patologia nueva es el del XML; sin el, su sinonimo.
CREATE FUNCTION ws_ges_insertapatologiages(p_sinonimo text, p_nombre text, p_vigente text, p_datos text) RETURNS text LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO ges_patologia (sinonimo, codigo, nombre, datos, vigente)
  VALUES (p_sinonimo::integer, coalesce((xpath('//codigo/text()', xmlparse(document p_datos)))[1]::text, p_sinonimo),
          p_nombre, p_datos, p_vigente);
  RETURN 'OK';
END $$;

CREATE FUNCTION ws_ges_actualizarpatologiages(p_sinonimo text, p_codigo text, p_nombre text, p_datos text, p_vigente text)
RETURNS text LANGUAGE plpgsql AS $$
BEGIN
  UPDATE ges_patologia SET codigo = p_codigo, nombre = p_nombre, datos = p_datos, vigente = p_vigente
   WHERE sinonimo = p_sinonimo::integer;
  IF NOT FOUND THEN
    RETURN 'ERROR: no existe la patologia ' || p_sinonimo;
  END IF;
  RETURN 'OK';
END $$;

-- Servicio Terminologia: terminos de un tipo bajo un termino padre (p. ej. PATOLOGIA_GES-DIAGNOSTICO:
-- los diagnosticos de una patologia). El codigo de un termino dado vacio es "padre-valor"; su
-- texto dado vacio es la descripcion del diagnostico. deleteTerm lo da de baja.
CREATE TABLE ws_terminologia_termino (
  tipo          varchar(100) NOT NULL,
  codigo        varchar(100) NOT NULL,
  parentid      integer NOT NULL,
  valor         varchar(100) NOT NULL,
  texto         varchar(300) NOT NULL,
  vigente       boolean NOT NULL DEFAULT true,
  usuario       varchar(100),
  usuario_baja  varchar(100),
  PRIMARY KEY (tipo, codigo)
);

-- p_vigentes 'true': solo los terminos vigentes.
CREATE FUNCTION ws_terminologia_query(p_tipo text, p_vigentes text, p_padre text) RETURNS text LANGUAGE plpgsql STABLE AS $$
DECLARE v_padre integer := p_padre::integer;
BEGIN
  RETURN xmlelement(name items,
           (SELECT xmlagg(xmlelement(name item, xmlattributes(parentid, valor AS value, texto AS text, codigo)) ORDER BY texto)
              FROM ws_terminologia_termino
             WHERE tipo = p_tipo AND parentid = v_padre AND (vigente OR p_vigentes <> 'true')))::text;
END $$;

CREATE FUNCTION ws_terminologia_addterm(p_tipo text, p_usuario text, p_codigo text, p_padre text, p_valor text, p_texto text)
RETURNS text LANGUAGE plpgsql AS $$
DECLARE v_codigo text := coalesce(nullif(p_codigo, ''), p_padre || '-' || p_valor);
        v_texto text := coalesce(nullif(p_texto, ''), (SELECT descripcion FROM med_diagnostico WHERE codigo = p_valor));
BEGIN
  IF v_texto IS NULL THEN
    RETURN 'ERROR: no existe el diagnostico ' || p_valor;
  END IF;
  INSERT INTO ws_terminologia_termino (tipo, codigo, parentid, valor, texto, usuario)
  VALUES (p_tipo, v_codigo, p_padre::integer, p_valor, v_texto, p_usuario)
  ON CONFLICT (tipo, codigo) DO UPDATE SET vigente = true, texto = EXCLUDED.texto, usuario = EXCLUDED.usuario, usuario_baja = NULL;
  RETURN 'OK';
END $$;

CREATE FUNCTION ws_terminologia_deleteterm(p_tipo text, p_codigo text, p_usuario text) RETURNS text LANGUAGE plpgsql AS $$
BEGIN
  UPDATE ws_terminologia_termino SET vigente = false, usuario_baja = p_usuario
   WHERE tipo = p_tipo AND codigo = p_codigo AND vigente;
  IF NOT FOUND THEN
    RETURN 'ERROR: no existe el termino ' || p_codigo;
  END IF;
  RETURN 'OK';
END $$;

-- Datos de ejemplo (el ejemplo de 003/004 del README y las pruebas): la patologia GES 7 y una
-- notificacion a la paciente 900031 (04_med.sql).
INSERT INTO ges_patologia VALUES (7, '7', 'Asma bronquial',
  '<patologiaGES><codigo>7</codigo><nombre>Asma bronquial</nombre><acceso><sexo>A</sexo><edad-minima>2a0m0d</edad-minima></acceso></patologiaGES>', 'S');
INSERT INTO ges_notificacion VALUES (1, 900031, 900021, 7, 'S', '<notificacion><correlativo>1</correlativo><fecha>10/05/2024</fecha><tipo>GES</tipo>'
  || '<patologiaGES><codigo>7</codigo><descripcion>Asma bronquial</descripcion></patologiaGES><notificado>true</notificado><firma/>'
  || '<paciente><sinonimo>900031</sinonimo></paciente><medico><sinonimo>900021</sinonimo></medico></notificacion>');
SELECT setval('ges_patologia_seq', 7), setval('ges_notificacion_seq', 1);
