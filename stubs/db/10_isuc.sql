-- SUSTITUTO (stand-in): tables and PL/SQL functions of the forms engine (ISUC) on PostgreSQL.
-- Each function returns a refcursor, as Oracle's SYS_REFCURSOR, and does its work on the tables.

-- Perfiles y acciones por subcategoria.
CREATE TABLE isuc_accion (
  correlativo_accion numeric PRIMARY KEY,
  descripcion        varchar(200) NOT NULL
);
CREATE TABLE isuc_perfil (
  correlativo_perfil numeric PRIMARY KEY,
  descripcion        varchar(200) NOT NULL
);
CREATE TABLE isuc_arma_perfil (
  correlativo_perfil numeric REFERENCES isuc_perfil,
  correlativo_accion numeric REFERENCES isuc_accion,
  PRIMARY KEY (correlativo_perfil, correlativo_accion)
);
CREATE TABLE isuc_conf_usu (
  correlativo_conf_usu     serial PRIMARY KEY,
  usuario_login            varchar(100) NOT NULL,
  correlativo_subcategoria numeric NOT NULL,
  correlativo_perfil       numeric REFERENCES isuc_perfil
);

CREATE FUNCTION isuc_fn_acciones_usuario(p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT u.correlativo_subcategoria, p.correlativo_accion, a.descripcion
      FROM isuc_conf_usu u
      JOIN isuc_arma_perfil p ON p.correlativo_perfil = u.correlativo_perfil
      JOIN isuc_accion a ON a.correlativo_accion = p.correlativo_accion
     WHERE upper(u.usuario_login) = upper(p_usuario)
     ORDER BY u.correlativo_subcategoria, p.correlativo_accion;
  RETURN c;
END $$;

-- Catalogo: categorias, subcategorias y formularios de cada subcategoria.
CREATE SEQUENCE isuc_sec_categoria START 100;
CREATE TABLE isuccate (
  correlativo_categoria numeric PRIMARY KEY,
  descripcion           varchar(200) NOT NULL,
  vigencia              varchar(1) NOT NULL DEFAULT 'S',
  usuario_creacion      varchar(100),
  fecha_creacion        timestamp NOT NULL DEFAULT now()
);
CREATE SEQUENCE isuc_sec_subcategoria START 100;
CREATE TABLE isucsubcate (
  correlativo_subcategoria numeric PRIMARY KEY,
  correlativo_categoria    numeric NOT NULL REFERENCES isuccate,
  descripcion              varchar(200) NOT NULL,
  vigencia                 varchar(1) NOT NULL DEFAULT 'S',
  dueno                    varchar(100),
  fecha_creacion           timestamp NOT NULL DEFAULT now()
);
-- Definicion XHTML de cada formulario; XMLDB '1' guarda la cabecera en XMLDB_HEADER_F<n>.
CREATE TABLE isucestrform (
  correlativo_estr_formulario numeric PRIMARY KEY,
  descripcion                 varchar(200) NOT NULL,
  columnxml                   clob NOT NULL,
  permite_aprobacion_rapida   varchar(1) NOT NULL DEFAULT 'N',
  xmldb                       varchar(1) NOT NULL DEFAULT '0',
  es_reporte                  varchar(1),
  fecha_creacion              timestamp NOT NULL DEFAULT now()
);
CREATE TABLE isucclfo (
  correlativo_subcategoria    numeric REFERENCES isucsubcate,
  correlativo_estr_formulario numeric REFERENCES isucestrform,
  PRIMARY KEY (correlativo_subcategoria, correlativo_estr_formulario)
);
-- Origen de datos de los formularios reporte (TIPO_ORIGEN PLSQL o WEBSERVICES y sus parametros).
CREATE TABLE isucconfestrform (
  correlativo_estr_formulario numeric REFERENCES isucestrform,
  tipo_origen                 varchar(20) NOT NULL,
  nombre_parametro            varchar(100) NOT NULL,
  valor_parametro             varchar(1000),
  PRIMARY KEY (correlativo_estr_formulario, nombre_parametro)
);
-- Relaciones entre formularios: EMB (embebido), ACT (actualizacion), ...
CREATE TABLE isucrelform (
  correlativo_estr_formulario_1 numeric REFERENCES isucestrform,
  correlativo_estr_formulario_2 numeric REFERENCES isucestrform,
  codigo_tipo_relacion_form     varchar(10) NOT NULL,
  PRIMARY KEY (correlativo_estr_formulario_1, correlativo_estr_formulario_2)
);

-- Registros (datos llenados de un formulario) y relaciones entre registros.
CREATE SEQUENCE isuc_sec_datoform START 1000;
CREATE TABLE isucdatoform (
  correlativo_datos_formulario numeric PRIMARY KEY,
  correlativo_estr_formulario  numeric NOT NULL REFERENCES isucestrform,
  correlativo_subcategoria     numeric REFERENCES isucsubcate,
  version                      numeric,
  usuario_creacion             varchar(100),
  fecha_creacion               timestamp NOT NULL DEFAULT now(),
  estado                       varchar(1) NOT NULL DEFAULT 'E',
  fecha_aprobacion             timestamp,
  usuario_aprobacion           varchar(100),
  datos_formulario_xml         xml
);
-- El codigo escribe en ISUCDATOFORM y lee el XML de ISUC_DATOS_FORMULARIO.
CREATE VIEW isuc_datos_formulario AS SELECT * FROM isucdatoform;
CREATE TABLE isucreldafo (
  correlativo_datos_formulario_1 numeric REFERENCES isucdatoform ON DELETE CASCADE,
  correlativo_datos_formulario_2 numeric REFERENCES isucdatoform ON DELETE CASCADE,
  codigo_tipo_relacion_form      varchar(10) NOT NULL,
  PRIMARY KEY (correlativo_datos_formulario_1, correlativo_datos_formulario_2)
);

-- Plantillas de informe y formularios que las usan.
CREATE SEQUENCE isuc_sec_plantilla START 100;
CREATE TABLE isucplantilla (
  correlativo_plantilla numeric PRIMARY KEY,
  nombre                varchar(200) NOT NULL,
  columnxml             clob NOT NULL,
  estado                varchar(1) NOT NULL DEFAULT 'V',
  usuario_creacion      varchar(100),
  fecha_creacion        timestamp NOT NULL DEFAULT now()
);
CREATE TABLE isucplfo (
  correlativo_plantilla       numeric REFERENCES isucplantilla,
  correlativo_estr_formulario numeric REFERENCES isucestrform,
  PRIMARY KEY (correlativo_plantilla, correlativo_estr_formulario)
);

-- Informes, sus registros, sus complementos (actualizaciones) y la bitacora.
CREATE SEQUENCE isuc_sec_informe START 1000;
CREATE TABLE isucinfo (
  correlativo_informe   numeric PRIMARY KEY,
  correlativo_plantilla numeric NOT NULL REFERENCES isucplantilla,
  informe_xhtml         xml,
  estado                varchar(1) NOT NULL DEFAULT 'N',
  confidencial          varchar(1) NOT NULL DEFAULT '0',
  observacion           varchar(4000),
  usuario_creacion      varchar(100),
  fecha_creacion        timestamp NOT NULL DEFAULT now(),
  fecha_aprobacion      timestamp
);
CREATE TABLE isuc_datos_informe (
  correlativo_informe          numeric REFERENCES isucinfo ON DELETE CASCADE,
  correlativo_datos_formulario numeric REFERENCES isucdatoform ON DELETE CASCADE,
  PRIMARY KEY (correlativo_informe, correlativo_datos_formulario)
);
CREATE TABLE isuccomplemento (
  correlativo_complemento serial PRIMARY KEY,
  correlativo_informe     numeric NOT NULL REFERENCES isucinfo ON DELETE CASCADE,
  tipo                    numeric,
  usuario                 varchar(100),
  texto                   varchar(4000),
  fecha                   timestamp NOT NULL DEFAULT now()
);
CREATE TABLE isuc_bitacora (
  correlativo_bitacora         serial PRIMARY KEY,
  tipo_evento                  numeric NOT NULL,
  correlativo_datos_formulario numeric,
  correlativo_informe          numeric,
  ip                           varchar(50),
  login                        varchar(100),
  rut_paciente                 varchar(20),
  sistema                      varchar(50),
  fecha                        timestamp NOT NULL DEFAULT now()
);

-- Campos de un formulario embebido en otro (Formulario.getHTMLEmbebidoInsercion).
INSERT INTO ws_parametro (clave, valor) VALUES
  ('ISUC,campo,formembebido', 'cl.puc.med.isuc.campos.CampoFormEmbebido');

-- Directorio de las imagenes de los campos imagen (CampoImagen): uploadForm.jsp las guarda en el y
-- verImagen.jsp las entrega.
INSERT INTO ws_parametro (clave, valor) VALUES ('ISUC,imagenes,dir', '/tmp/isuc/imagenes');

-- Impresion de informes (Informe.getInformePDF, getInformeTxt, hoja recursos/xsl/informesPDF.xsl):
-- base de las imagenes (la aplicacion), margen superior de la primera pagina y de las demas segun
-- la plantilla tenga membrete (margenMembrete) y encabezado, y datos del PDF. Sin pdf.tipoprint
-- ni pdf.seguridad el PDF no se imprime solo ni se cifra.
INSERT INTO ws_parametro (clave, valor) VALUES
  ('ISUC,pdf,baseDir', 'http://localhost:8080'),
  ('ISUC,pdf,margen-con-membrete', '4cm'),
  ('ISUC,pdf,margen-con-membrete-encabezado', '3cm'),
  ('ISUC,pdf,margen-sin-membrete', '2cm'),
  ('ISUC,pdf,margen-sin-membrete-encabezado', '1cm'),
  ('ISUC,pdf,metadata', 'true'),
  ('ISUC,pdf,autor', 'ISUC'),
  ('ISUC,pdf,asunto', 'Informe clinico');

------------------------------------------------------------------------------------------------
-- Catalogo visible a un usuario segun las acciones de sus perfiles.

-- El primer argumento (el codigo manda siempre '5') no filtra. Accion 0 o NULL: cualquier accion.
CREATE FUNCTION isuc_fn_categorias(p_sistema varchar, p_usuario varchar, p_accion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT DISTINCT t.correlativo_categoria, t.vigencia, t.descripcion
      FROM isuccate t
      JOIN isucsubcate s ON s.correlativo_categoria = t.correlativo_categoria
      JOIN isuc_conf_usu u ON u.correlativo_subcategoria = s.correlativo_subcategoria
      JOIN isuc_arma_perfil p ON p.correlativo_perfil = u.correlativo_perfil
     WHERE upper(u.usuario_login) = upper(p_usuario)
       AND (coalesce(p_accion, 0) = 0 OR p.correlativo_accion = p_accion)
       AND t.vigencia = 'S' AND s.vigencia = 'S'
     ORDER BY t.descripcion;
  RETURN c;
END $$;

-- Usuario '-1': todas las subcategorias de la categoria.
CREATE FUNCTION isuc_fn_subcategorias(p_categoria numeric, p_usuario varchar, p_accion numeric DEFAULT NULL) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT s.correlativo_subcategoria, s.descripcion
      FROM isucsubcate s
     WHERE s.correlativo_categoria = p_categoria AND s.vigencia = 'S'
       AND (p_usuario = '-1' OR EXISTS (
             SELECT 1 FROM isuc_conf_usu u JOIN isuc_arma_perfil p ON p.correlativo_perfil = u.correlativo_perfil
              WHERE u.correlativo_subcategoria = s.correlativo_subcategoria
                AND upper(u.usuario_login) = upper(p_usuario)
                AND (coalesce(p_accion, 0) = 0 OR p.correlativo_accion = p_accion)))
     ORDER BY s.descripcion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_formularios(p_subcategoria numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT f.correlativo_estr_formulario, f.descripcion, to_char(f.fecha_creacion, 'dd-mm-yyyy') fecha_creacion
      FROM isucestrform f JOIN isucclfo cf ON cf.correlativo_estr_formulario = f.correlativo_estr_formulario
     WHERE cf.correlativo_subcategoria = p_subcategoria
     ORDER BY f.descripcion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_subcategorias_form(p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT s.correlativo_subcategoria, s.descripcion
      FROM isucsubcate s JOIN isucclfo cf ON cf.correlativo_subcategoria = s.correlativo_subcategoria
     WHERE cf.correlativo_estr_formulario = p_formulario
     ORDER BY s.descripcion;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Definicion de formularios.

CREATE FUNCTION isuc_fn_isucestrform(p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT descripcion, columnxml, permite_aprobacion_rapida, xmldb, es_reporte
      FROM isucestrform WHERE correlativo_estr_formulario = p_formulario;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_isucconfestrform(p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT tipo_origen, nombre_parametro, valor_parametro
      FROM isucconfestrform WHERE correlativo_estr_formulario = p_formulario;
  RETURN c;
END $$;

-- Formularios relacionados con el dado por el tipo de relacion.
CREATE FUNCTION isuc_fn_obtiene_forms_rel(p_formulario numeric, p_tipo varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT f.descripcion, f.columnxml, f.correlativo_estr_formulario, f.xmldb
      FROM isucrelform r JOIN isucestrform f ON f.correlativo_estr_formulario = r.correlativo_estr_formulario_2
     WHERE r.correlativo_estr_formulario_1 = p_formulario AND r.codigo_tipo_relacion_form = p_tipo
     ORDER BY f.correlativo_estr_formulario;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_plantillas_form(p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT p.correlativo_plantilla, p.nombre, to_char(p.fecha_creacion, 'dd-mm-yyyy') fecha_creacion
      FROM isucplantilla p JOIN isucplfo pf ON pf.correlativo_plantilla = p.correlativo_plantilla
     WHERE pf.correlativo_estr_formulario = p_formulario AND p.estado = 'V'
     ORDER BY p.correlativo_plantilla;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Registros: alta, cambio de estado, cabecera, lectura y relaciones.

CREATE FUNCTION isuc_fn_secudafo() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT nextval('isuc_sec_datoform') correlativo;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_insert_datoform(p_registro numeric, p_formulario numeric, p_version numeric, p_xml text,
                                        p_usuario varchar, p_estado varchar, p_subcategoria numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  BEGIN
    INSERT INTO isucdatoform (correlativo_datos_formulario, correlativo_estr_formulario, correlativo_subcategoria, version,
                              usuario_creacion, estado, datos_formulario_xml)
    VALUES (p_registro, p_formulario, p_subcategoria, p_version, p_usuario, coalesce(p_estado, 'E'), xmltype(p_xml));
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT 'NOK'::varchar resultado, SQLERRM::varchar mensaje;
  END;
  RETURN c;
END $$;

-- Estado 'A' (aprobado) anota quien y cuando aprueba.
CREATE FUNCTION isuc_fn_update_isucdatoform(p_estado varchar, p_registro numeric, p_usuario varchar DEFAULT NULL) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE isucdatoform
     SET estado = p_estado,
         fecha_aprobacion = CASE WHEN p_estado = 'A' THEN now() ELSE fecha_aprobacion END,
         usuario_aprobacion = CASE WHEN p_estado = 'A' THEN p_usuario ELSE usuario_aprobacion END
   WHERE correlativo_datos_formulario = p_registro;
  IF FOUND THEN
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  ELSE
    OPEN c FOR SELECT 'NOK'::varchar resultado, ('No existe el registro ' || p_registro)::varchar mensaje;
  END IF;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_datoform_xml(p_registro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT correlativo_datos_formulario, estado, correlativo_estr_formulario, usuario_creacion,
           to_char(fecha_creacion, 'dd-mm-yyyy hh24:mi') fecha_creacion, version,
           to_char(fecha_aprobacion, 'dd-mm-yyyy hh24:mi') fecha_aprobacion, usuario_aprobacion, correlativo_subcategoria
      FROM isucdatoform WHERE correlativo_datos_formulario = p_registro;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_correlativo_datos_form(p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT correlativo_datos_formulario, usuario_creacion, to_char(fecha_creacion, 'dd-mm-yyyy hh24:mi') fecha_creacion,
           to_char(fecha_aprobacion, 'dd-mm-yyyy hh24:mi') fecha_aprobacion, usuario_aprobacion, estado
      FROM isucdatoform WHERE correlativo_estr_formulario = p_formulario
     ORDER BY correlativo_datos_formulario DESC;
  RETURN c;
END $$;

-- La cabecera de los formularios XMLDB va a XMLDB_HEADER_F<formulario>, que el primer guardado crea.
-- Llega con las comillas simples dobladas, como literal de la sentencia dinamica (igual que en Oracle).
CREATE FUNCTION isuc_fn_guarda_cabecera(p_formulario numeric, p_registro numeric, p_cabecera varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        tabla text := 'xmldb_header_f' || p_formulario::bigint;
BEGIN
  BEGIN
    EXECUTE 'CREATE TABLE IF NOT EXISTS ' || tabla || ' (correlativo_datos_formulario numeric PRIMARY KEY '
         || 'REFERENCES isucdatoform ON DELETE CASCADE, header xml NOT NULL)';
    EXECUTE 'INSERT INTO ' || tabla || ' VALUES (' || p_registro::bigint || ', xmltype(''' || p_cabecera || '''))'
         || ' ON CONFLICT (correlativo_datos_formulario) DO UPDATE SET header = excluded.header';
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT 'NOK'::varchar resultado, SQLERRM::varchar mensaje;
  END;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_carga_cabecera(p_registro numeric, p_formulario numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        tabla text := 'xmldb_header_f' || p_formulario::bigint;
BEGIN
  IF to_regclass(tabla) IS NULL THEN
    OPEN c FOR SELECT NULL::text header WHERE false;
  ELSE
    OPEN c FOR EXECUTE 'SELECT header::text header FROM ' || tabla || ' WHERE correlativo_datos_formulario = $1' USING p_registro;
  END IF;
  RETURN c;
END $$;

-- Relaciona un registro hijo con su padre; el tipo sale de la relacion entre sus formularios
-- (isucrelform) y, si no la hay, es 'ACT'.
CREATE FUNCTION isuc_fn_insert_rel_act(p_padre numeric, p_hijo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  BEGIN
    INSERT INTO isucreldafo (correlativo_datos_formulario_1, correlativo_datos_formulario_2, codigo_tipo_relacion_form)
    SELECT p_padre, p_hijo, coalesce((SELECT r.codigo_tipo_relacion_form FROM isucrelform r
                                       WHERE r.correlativo_estr_formulario_1 = dp.correlativo_estr_formulario
                                         AND r.correlativo_estr_formulario_2 = dh.correlativo_estr_formulario), 'ACT')
      FROM isucdatoform dp, isucdatoform dh
     WHERE dp.correlativo_datos_formulario = p_padre AND dh.correlativo_datos_formulario = p_hijo
    ON CONFLICT DO NOTHING;
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT 'NOK'::varchar resultado, SQLERRM::varchar mensaje;
  END;
  RETURN c;
END $$;

-- Registros hijos del registro dado (de un tipo de relacion, o de todos).
CREATE FUNCTION isuc_fn_obtiene_registros_rel(p_registro numeric, p_tipo varchar DEFAULT NULL) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT d.correlativo_estr_formulario, d.estado, d.correlativo_datos_formulario, d.usuario_creacion,
           to_char(d.fecha_creacion, 'dd-mm-yyyy hh24:mi') fecha_creacion, to_char(d.fecha_aprobacion, 'dd-mm-yyyy hh24:mi') fecha_aprobacion,
           d.usuario_aprobacion, d.correlativo_subcategoria
      FROM isucreldafo r JOIN isucdatoform d ON d.correlativo_datos_formulario = r.correlativo_datos_formulario_2
     WHERE r.correlativo_datos_formulario_1 = p_registro AND (p_tipo IS NULL OR r.codigo_tipo_relacion_form = p_tipo)
     ORDER BY d.correlativo_datos_formulario;
  RETURN c;
END $$;

-- 'S' si el registro es hijo de otro con ese tipo de relacion.
CREATE FUNCTION isuc_fn_es_dependiente(p_registro numeric, p_tipo varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT CASE WHEN EXISTS (SELECT 1 FROM isucreldafo WHERE correlativo_datos_formulario_2 = p_registro
                                AND codigo_tipo_relacion_form = p_tipo) THEN 'S' ELSE 'N' END existe;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Plantillas.

CREATE FUNCTION isuc_fn_plantillaxhtml(p_plantilla numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT columnxml, nombre FROM isucplantilla WHERE correlativo_plantilla = p_plantilla;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_secuplan() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT nextval('isuc_sec_plantilla') correlativo;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_insert_plantilla(p_plantilla numeric, p_nombre varchar, p_xhtml text, p_estado varchar, p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  BEGIN
    INSERT INTO isucplantilla (correlativo_plantilla, nombre, columnxml, estado, usuario_creacion)
    VALUES (p_plantilla, p_nombre, p_xhtml, p_estado, p_usuario);
    OPEN c FOR SELECT 'OK'::varchar mensaje;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT SQLERRM::varchar mensaje;
  END;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_update_isucplantilla(p_xhtml text, p_plantilla numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE isucplantilla SET columnxml = p_xhtml WHERE correlativo_plantilla = p_plantilla;
  IF FOUND THEN
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  ELSE
    OPEN c FOR SELECT 'NOK'::varchar resultado, ('No existe la plantilla ' || p_plantilla)::varchar mensaje;
  END IF;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Informes.

CREATE FUNCTION isuc_fn_secuinfo() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT nextval('isuc_sec_informe') correlativo;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_insert_isucinfo(p_informe numeric, p_plantilla numeric, p_xhtml text, p_estado varchar,
                                        p_usuario varchar, p_observacion varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  BEGIN
    INSERT INTO isucinfo (correlativo_informe, correlativo_plantilla, informe_xhtml, estado, usuario_creacion, observacion)
    VALUES (p_informe, p_plantilla, xmltype(p_xhtml), p_estado, p_usuario, p_observacion);
    OPEN c FOR SELECT 'OK'::varchar mensaje, ''::varchar error;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT 'NOK'::varchar mensaje, SQLERRM::varchar error;
  END;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_update_isucinfo(p_informe numeric, p_estado varchar, p_confidencial varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  UPDATE isucinfo
     SET estado = p_estado, confidencial = p_confidencial,
         fecha_aprobacion = CASE WHEN p_estado = 'A' THEN coalesce(fecha_aprobacion, now()) ELSE fecha_aprobacion END
   WHERE correlativo_informe = p_informe;
  OPEN c FOR SELECT (CASE WHEN FOUND THEN 'OK' ELSE 'NOK' END)::varchar mensaje;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_insert_datos_info(p_informe numeric, p_registro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO isuc_datos_informe VALUES (p_informe, p_registro) ON CONFLICT DO NOTHING;
  OPEN c FOR SELECT 'OK'::varchar mensaje;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_informxhtml(p_informe numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT observacion, estado, correlativo_plantilla, confidencial FROM isucinfo WHERE correlativo_informe = p_informe;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_datos_informe(p_informe numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_datos_formulario FROM isuc_datos_informe WHERE correlativo_informe = p_informe
              ORDER BY correlativo_datos_formulario;
  RETURN c;
END $$;

-- Informes de un registro con su plantilla.
CREATE FUNCTION isuc_fn_correlativo_informe(p_registro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT i.correlativo_informe, i.correlativo_plantilla
      FROM isuc_datos_informe di JOIN isucinfo i ON i.correlativo_informe = di.correlativo_informe
     WHERE di.correlativo_datos_formulario = p_registro
     ORDER BY i.correlativo_informe;
  RETURN c;
END $$;

-- El primer informe (por fecha) del registro.
CREATE FUNCTION isuc_fn_informe_primerafecha(p_registro numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT i.correlativo_informe
      FROM isuc_datos_informe di JOIN isucinfo i ON i.correlativo_informe = di.correlativo_informe
     WHERE di.correlativo_datos_formulario = p_registro
     ORDER BY i.fecha_creacion, i.correlativo_informe LIMIT 1;
  RETURN c;
END $$;

-- Complementos (actualizaciones) de un informe; la fecha opcional viene como dd-mm-yyyy [hh24:mi].
CREATE FUNCTION isuc_fn_insert_complemento(p_informe numeric, p_tipo numeric, p_usuario varchar, p_texto varchar,
                                           p_fecha varchar DEFAULT NULL) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  BEGIN
    INSERT INTO isuccomplemento (correlativo_informe, tipo, usuario, texto, fecha)
    VALUES (p_informe, p_tipo, p_usuario, p_texto,
            CASE WHEN p_fecha IS NULL THEN now() ELSE to_timestamp(p_fecha, 'dd-mm-yyyy hh24:mi') END);
    OPEN c FOR SELECT 'OK'::varchar resultado, ''::varchar mensaje;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT 'NOK'::varchar resultado, SQLERRM::varchar mensaje;
  END;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_complemento_informe(p_informe numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT texto, to_char(fecha, 'dd-mm-yyyy hh24:mi') fecha FROM isuccomplemento
              WHERE correlativo_informe = p_informe ORDER BY fecha, correlativo_complemento;
  RETURN c;
END $$;

-- Informes aprobados o no de registros de un formulario y subcategoria para un RUT de paciente
-- (el RUT se lee del XML del registro, /data/paciente/rut).
CREATE FUNCTION isuc_fn_buscar_informes(p_formulario numeric, p_subcategoria numeric, p_rut varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT (xpath('/data/paciente/rut/text()', d.datos_formulario_xml))[1]::text rut,
           d.correlativo_datos_formulario registro, d.usuario_creacion, to_char(d.fecha_creacion, 'dd-mm-yyyy hh24:mi') fecha_creacion,
           d.usuario_aprobacion, to_char(d.fecha_aprobacion, 'dd-mm-yyyy hh24:mi') fecha_aprobacion,
           f.descripcion descripcion_formulario, s.correlativo_subcategoria subcategoria, t.correlativo_categoria categoria,
           s.descripcion descripcion_subcategoria, t.descripcion descripcion_categoria,
           i.correlativo_informe informe, i.confidencial, d.estado estador, i.estado estadoi
      FROM isucdatoform d
      JOIN isucestrform f ON f.correlativo_estr_formulario = d.correlativo_estr_formulario
      JOIN isucsubcate s ON s.correlativo_subcategoria = d.correlativo_subcategoria
      JOIN isuccate t ON t.correlativo_categoria = s.correlativo_categoria
      JOIN isuc_datos_informe di ON di.correlativo_datos_formulario = d.correlativo_datos_formulario
      JOIN isucinfo i ON i.correlativo_informe = di.correlativo_informe
     WHERE d.correlativo_estr_formulario = p_formulario AND d.correlativo_subcategoria = p_subcategoria
       AND (xpath('/data/paciente/rut/text()', d.datos_formulario_xml))[1]::text = p_rut
     ORDER BY d.correlativo_datos_formulario;
  RETURN c;
END $$;

-- Lo mismo para listas de formularios y subcategorias separadas por coma (vacia: todas). Centro,
-- especialidad y medico se leen del XML del registro (/data/centro/codigo|descripcion,
-- /data/especialidad/sinonimo|codigo|nombre, /data/medico/sinonimo|nombre).
CREATE FUNCTION isuc_fn_buscar_informes_multi(p_formularios varchar, p_subcategorias varchar, p_rut varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT (xpath('/data/paciente/rut/text()', d.datos_formulario_xml))[1]::text rut,
           (xpath('/data/centro/codigo/text()', d.datos_formulario_xml))[1]::text centro_codigo,
           (xpath('/data/centro/descripcion/text()', d.datos_formulario_xml))[1]::text centro_desc,
           (xpath('/data/especialidad/sinonimo/text()', d.datos_formulario_xml))[1]::text::numeric especialidad_sin,
           (xpath('/data/especialidad/codigo/text()', d.datos_formulario_xml))[1]::text especialidad_cod,
           (xpath('/data/especialidad/nombre/text()', d.datos_formulario_xml))[1]::text especialidad_nom,
           (xpath('/data/medico/sinonimo/text()', d.datos_formulario_xml))[1]::text::numeric medico_sin,
           (xpath('/data/medico/nombre/text()', d.datos_formulario_xml))[1]::text medico_nombre,
           d.correlativo_datos_formulario registro, d.usuario_creacion, to_char(d.fecha_creacion, 'dd-mm-yyyy hh24:mi') fecha_creacion,
           d.usuario_aprobacion, to_char(d.fecha_aprobacion, 'dd-mm-yyyy hh24:mi') fecha_aprobacion,
           f.correlativo_estr_formulario correlativo_formulario, f.descripcion descripcion_formulario,
           s.correlativo_subcategoria subcategoria, t.correlativo_categoria categoria,
           s.descripcion descripcion_subcategoria, t.descripcion descripcion_categoria,
           i.correlativo_informe informe, i.correlativo_plantilla plantilla, i.confidencial, d.estado estador, i.estado estadoi
      FROM isucdatoform d
      JOIN isucestrform f ON f.correlativo_estr_formulario = d.correlativo_estr_formulario
      JOIN isucsubcate s ON s.correlativo_subcategoria = d.correlativo_subcategoria
      JOIN isuccate t ON t.correlativo_categoria = s.correlativo_categoria
      JOIN isuc_datos_informe di ON di.correlativo_datos_formulario = d.correlativo_datos_formulario
      JOIN isucinfo i ON i.correlativo_informe = di.correlativo_informe
     WHERE (coalesce(p_formularios, '') = '' OR d.correlativo_estr_formulario::text = ANY (string_to_array(replace(p_formularios, ' ', ''), ',')))
       AND (coalesce(p_subcategorias, '') = '' OR d.correlativo_subcategoria::text = ANY (string_to_array(replace(p_subcategorias, ' ', ''), ',')))
       AND (xpath('/data/paciente/rut/text()', d.datos_formulario_xml))[1]::text = p_rut
     ORDER BY d.correlativo_datos_formulario;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Mantenedores de categorias y subcategorias.

CREATE FUNCTION isuc_fn_categorias_mant() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_categoria, vigencia, descripcion, usuario_creacion, to_char(fecha_creacion, 'dd-mm-yyyy') fecha_creacion
               FROM isuccate ORDER BY descripcion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_categxdesc_mant(p_descripcion varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_categoria, vigencia, descripcion, usuario_creacion, to_char(fecha_creacion, 'dd-mm-yyyy') fecha_creacion
               FROM isuccate WHERE upper(descripcion) LIKE '%' || upper(coalesce(p_descripcion, '')) || '%' ORDER BY descripcion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_subcategorias_mant(p_categoria numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_subcategoria, descripcion, vigencia, dueno, to_char(fecha_creacion, 'dd-mm-yyyy') fecha_creacion
               FROM isucsubcate WHERE correlativo_categoria = p_categoria ORDER BY descripcion;
  RETURN c;
END $$;

-- Operacion creaCateg, modiCateg o eliminaCateg; devuelve el mensaje y el correlativo (0 si falla,
-- tambien cuando no hay fila que cambiar o borrar).
CREATE FUNCTION isuc_fn_proc_categ_mant(p_operacion varchar, p_descripcion varchar, p_vigencia varchar, p_usuario varchar,
                                        p_categoria numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        id numeric := p_categoria;
BEGIN
  BEGIN
    IF p_operacion = 'creaCateg' THEN
      id := nextval('isuc_sec_categoria');
      INSERT INTO isuccate (correlativo_categoria, descripcion, vigencia, usuario_creacion)
      VALUES (id, p_descripcion, coalesce(p_vigencia, 'S'), p_usuario);
    ELSIF p_operacion = 'modiCateg' THEN
      UPDATE isuccate SET descripcion = p_descripcion, vigencia = coalesce(p_vigencia, vigencia) WHERE correlativo_categoria = id;
    ELSIF p_operacion = 'eliminaCateg' THEN
      DELETE FROM isuccate WHERE correlativo_categoria = id;
    ELSE
      RAISE EXCEPTION 'Operacion desconocida: %', p_operacion;
    END IF;
    IF NOT FOUND THEN RAISE EXCEPTION 'No existe el correlativo %', id; END IF;
    OPEN c FOR SELECT 'OK'::varchar mensaje, id correlativo;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT SQLERRM::varchar mensaje, 0 correlativo;
  END;
  RETURN c;
END $$;

-- Operacion creaSubCateg, modiSubCateg o eliminaSubCateg; devuelve el mensaje y el correlativo (0 si
-- falla, tambien cuando no hay fila que cambiar o borrar).
CREATE FUNCTION isuc_fn_proc_subcateg_mant(p_operacion varchar, p_subcategoria numeric, p_categoria numeric, p_descripcion varchar,
                                           p_vigencia varchar, p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
        id numeric := p_subcategoria;
BEGIN
  BEGIN
    IF p_operacion = 'creaSubCateg' THEN
      id := nextval('isuc_sec_subcategoria');
      INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion, vigencia, dueno)
      VALUES (id, p_categoria, p_descripcion, coalesce(p_vigencia, 'S'), p_usuario);
    ELSIF p_operacion = 'modiSubCateg' THEN
      UPDATE isucsubcate SET correlativo_categoria = p_categoria, descripcion = p_descripcion,
                             vigencia = coalesce(p_vigencia, vigencia) WHERE correlativo_subcategoria = id;
    ELSIF p_operacion = 'eliminaSubCateg' THEN
      DELETE FROM isucsubcate WHERE correlativo_subcategoria = id;
    ELSE
      RAISE EXCEPTION 'Operacion desconocida: %', p_operacion;
    END IF;
    IF NOT FOUND THEN RAISE EXCEPTION 'No existe el correlativo %', id; END IF;
    OPEN c FOR SELECT 'OK'::varchar mensaje, id correlativo;
  EXCEPTION WHEN OTHERS THEN
    OPEN c FOR SELECT SQLERRM::varchar mensaje, 0 correlativo;
  END;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Perfiles de usuario por subcategoria.

-- Filas: correlativo de la asignacion, subcategoria, su descripcion, perfil, su descripcion.
CREATE FUNCTION isuc_fn_subcategoria_perfil(p_usuario varchar, p_subcategoria numeric, p_perfil numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT u.correlativo_conf_usu, u.correlativo_subcategoria, s.descripcion, u.correlativo_perfil, p.descripcion
      FROM isuc_conf_usu u
      LEFT JOIN isucsubcate s ON s.correlativo_subcategoria = u.correlativo_subcategoria
      LEFT JOIN isuc_perfil p ON p.correlativo_perfil = u.correlativo_perfil
     WHERE upper(u.usuario_login) = upper(p_usuario)
       AND (coalesce(p_subcategoria, 0) = 0 OR u.correlativo_subcategoria = p_subcategoria)
       AND (coalesce(p_perfil, 0) = 0 OR u.correlativo_perfil = p_perfil)
     ORDER BY u.correlativo_conf_usu;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_usuario_perfil(p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
BEGIN
  RETURN isuc_fn_subcategoria_perfil(p_usuario, NULL, NULL);
END $$;

CREATE FUNCTION isuc_fn_delete_perfil_usuario(p_correlativo numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  DELETE FROM isuc_conf_usu WHERE correlativo_conf_usu = p_correlativo;
  OPEN c FOR SELECT (CASE WHEN FOUND THEN 'OK' ELSE 'NOK' END)::varchar mensaje;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_datos_subcategorias() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_subcategoria, descripcion FROM isucsubcate ORDER BY descripcion;
  RETURN c;
END $$;

CREATE FUNCTION isuc_fn_datos_perfiles() RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_perfil, descripcion FROM isuc_perfil ORDER BY descripcion;
  RETURN c;
END $$;

------------------------------------------------------------------------------------------------
-- Bitacora de eventos sobre registros e informes.

CREATE FUNCTION isuc_fn_inserta_reg_bitacora(p_tipo numeric, p_registro numeric, p_informe numeric, p_ip varchar,
                                             p_login varchar, p_rut varchar, p_sistema varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO isuc_bitacora (tipo_evento, correlativo_datos_formulario, correlativo_informe, ip, login, rut_paciente, sistema)
  VALUES (p_tipo, p_registro, p_informe, p_ip, p_login, p_rut, p_sistema);
  OPEN c FOR SELECT 'OK'::varchar mensaje;
  RETURN c;
END $$;
