-- SUSTITUTO (stand-in) for the hospital systems that the clinical record facades (part 001,
-- cl.puc.med.fce) reach through web services: their records are kept here in tables and the
-- service methods are the functions ws_<servicio>_<metodo>, called by the stand-in service server
-- (sustitutos.ws.ServidorServicios; every argument arrives as text, "" for a null one, booleans
-- as "true"/"false"). Also the database functions of 001 itself (audit log, visits, count of
-- reports to approve) and the FCE,* configuration rows.

-- Parametros FCE del servicio de configuracion.
INSERT INTO ws_parametro (clave, valor) VALUES
  ('FCE,CategoriaAnamnesis', '1'),
  ('FCE,formulariosPorAprobar', '401,402'),
  ('FCE,SubcategoriaSupervisionSalud', '20'),
  ('FCE,SubcategoriaSupervisionSalud,IngresoNiñoSano', '201'),
  ('FCE,SubcategoriaSupervisionSalud,ControlNiñoSano', '202'),
  ('FCE,SubcategoriaSALUDMENTAL', '30'),
  ('FCE,SubcategoriaSALUDMENTAL,FormularioSALUDMENTAL', '301');

-- Documentos clinicos guardados por los sistemas remotos. servicio dice cual los guarda:
-- ANAMNESIS, INFORMES, BIOPSIAS, EPICRISIS, INTERVENCIONES, TRASLADOS o NEUROLOGIA. contenido
-- son los datos del documento (los hijos de <data>).
CREATE TABLE ws_documento (
  id                      integer PRIMARY KEY,
  idreg                   integer NOT NULL,
  servicio                varchar(20) NOT NULL,
  rut                     varchar(12) NOT NULL,
  estado                  char(1) NOT NULL,
  estado_registro         char(1),
  categoria               integer,
  subcategoria            integer,
  formulario              integer NOT NULL,
  formulario_nombre       varchar(200) NOT NULL,
  plantilla               integer,
  correlativo_atencion    integer,
  correlativo_estadia     varchar(20),
  prestador               integer,
  medico_nombre           varchar(200),
  especialidad            integer,
  especialidad_cod        varchar(20),
  especialidad_nombre     varchar(200),
  centro_cod              varchar(20),
  centro_desc             varchar(200),
  diagnostico_sinonimo    integer,
  diagnostico_descripcion varchar(200),
  paciente_sinonimo       integer,
  apa                     boolean NOT NULL DEFAULT false,
  fecha_creacion          timestamp NOT NULL DEFAULT now(),
  contenido               xml,
  nota_privada            text
);

-- <informe> de un documento, con sus datos salvo que se pidan solo los metadatos.
CREATE FUNCTION fce_informe_xml(d ws_documento, p_solo_metadata text) RETURNS xml LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name informe,
            xmlattributes(d.id AS id, d.idreg AS idreg, d.estado AS estado, d.estado_registro AS estadoreg,
                          d.centro_cod AS centro_cod, d.centro_desc AS centro_desc, d.especialidad_cod AS especialidad_cod,
                          d.especialidad AS especialidad_sin, d.especialidad_nombre AS especialidad_nombre,
                          d.prestador AS medico_sinonimo, d.medico_nombre AS medico_nombre,
                          d.diagnostico_sinonimo AS diagnostico_sinonimo, d.diagnostico_descripcion AS diagnostico_descripcion,
                          d.paciente_sinonimo AS paciente_sinonimo),
            xmlelement(name formulario, xmlattributes(d.formulario AS id), d.formulario_nombre),
            xmlelement(name subcategoria, xmlattributes(d.subcategoria AS id)),
            CASE WHEN d.plantilla IS NOT NULL THEN xmlelement(name plantilla, xmlattributes(d.plantilla AS id)) END,
            CASE WHEN d.correlativo_atencion IS NOT NULL THEN
              xmlelement(name atencion, xmlelement(name correlativo, d.correlativo_atencion)) END,
            xmlelement(name fecha_creacion, to_char(d.fecha_creacion, 'DD-MM-YYYY HH24:MI')),
            CASE WHEN p_solo_metadata IS DISTINCT FROM 'true' THEN xmlelement(name data, d.contenido) END) $$;

-- Lista <informes> de los documentos que cumplen el filtro, los mas nuevos primero.
CREATE FUNCTION fce_informes(p_filtro text, p_solo_metadata text, VARIADIC p text[]) RETURNS text LANGUAGE plpgsql STABLE AS $$
DECLARE r text;
BEGIN
  EXECUTE 'SELECT xmlelement(name informes, (SELECT xmlagg(fce_informe_xml(d, $1) ORDER BY d.fecha_creacion DESC, d.id)'
       || ' FROM ws_documento d WHERE ' || p_filtro || '))::text'
     INTO r USING p_solo_metadata, p;
  RETURN r;
END $$;

-- Campos (elementos hoja) de unos datos, en orden, con su texto.
CREATE FUNCTION fce_campos(p_contenido xml) RETURNS TABLE (nombre text, valor text) LANGUAGE sql STABLE AS
$$ SELECT (xpath('local-name(/*)', n))[1]::text,
          replace(replace(replace(replace(replace(coalesce((xpath('string(/*)', n))[1]::text, ''),
                  '&lt;', '<'), '&gt;', '>'), '&quot;', '"'), '&apos;', ''''), '&amp;', '&')
     FROM unnest(xpath('/data//*[not(*)]', xmlelement(name data, p_contenido))) WITH ORDINALITY AS t(n, i)
    ORDER BY i $$;

-- Texto HTML de un documento: su titulo y una tabla con sus campos.
CREATE FUNCTION fce_html(p_titulo text, p_contenido xml) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name html, xmlelement(name head, xmlelement(name title, p_titulo)),
            xmlelement(name body, xmlelement(name h1, p_titulo),
              xmlelement(name "table", (SELECT xmlagg(xmlelement(name tr, xmlelement(name th, nombre), xmlelement(name td, valor)))
                                          FROM fce_campos(p_contenido)))))::text $$;

-- Texto de una cadena PDF: \, ( y ) van escapados.
CREATE FUNCTION fce_pdf_texto(t text) RETURNS text LANGUAGE sql IMMUTABLE AS
$$ SELECT replace(replace(replace(t, '\', '\\'), '(', '\('), ')', '\)') $$;

-- PDF de un documento (una pagina: el titulo y una linea por campo), en base64.
CREATE FUNCTION fce_pdf(p_titulo text, p_contenido xml) RETURNS text LANGUAGE plpgsql STABLE AS $$
DECLARE
  flujo text := 'BT /F1 11 Tf 50 800 Td 14 TL (' || fce_pdf_texto(p_titulo) || ') Tj';
  obj text[];
  pdf text := E'%PDF-1.4\n';
  xref text := '';
  r record;
BEGIN
  FOR r IN SELECT nombre, valor FROM fce_campos(p_contenido) LOOP
    flujo := flujo || ' T* (' || fce_pdf_texto(r.nombre || ': ' || r.valor) || ') Tj';
  END LOOP;
  flujo := flujo || ' ET';
  obj := ARRAY['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
               '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>',
               '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>',
               '<< /Length ' || octet_length(convert_to(flujo, 'LATIN1')) || E' >>\nstream\n' || flujo || E'\nendstream'];
  FOR i IN 1..5 LOOP
    xref := xref || lpad(octet_length(convert_to(pdf, 'LATIN1'))::text, 10, '0') || E' 00000 n \n';
    pdf := pdf || i || E' 0 obj\n' || obj[i] || E'\nendobj\n';
  END LOOP;
  pdf := pdf || E'xref\n0 6\n0000000000 65535 f \n' || xref || E'trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n'
             || octet_length(convert_to(pdf, 'LATIN1')) || E'\n%%EOF\n';
  RETURN translate(encode(convert_to(pdf, 'LATIN1'), 'base64'), E'\n', '');
END $$;

-- HTML o PDF del documento de un servicio, por su correlativo de registro.
CREATE FUNCTION fce_documento_html(p_servicio text, p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_html(formulario_nombre, contenido) FROM ws_documento WHERE servicio = p_servicio AND idreg::text = p_idreg $$;
CREATE FUNCTION fce_documento_pdf(p_servicio text, p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_pdf(formulario_nombre, contenido) FROM ws_documento WHERE servicio = p_servicio AND idreg::text = p_idreg $$;

-- Servicio de anamnesis.
CREATE FUNCTION ws_anamnesis_listaranamnesis(p_rut text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''ANAMNESIS'' AND rut = $2[1]', p_md, p_rut) $$;
CREATE FUNCTION ws_anamnesis_listaranamnesisprestador(p_prestador text, p_rut text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''ANAMNESIS'' AND prestador::text = $2[1] AND rut = $2[2]', p_md, p_prestador, p_rut) $$;
CREATE FUNCTION ws_anamnesis_listaranamnesisespecialidad(p_especialidad text, p_rut text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''ANAMNESIS'' AND especialidad::text = $2[1] AND rut = $2[2]', p_md, p_especialidad, p_rut) $$;
CREATE FUNCTION ws_anamnesis_listarinformescategoriaprestadorenedicion(p_categoria text, p_prestador text, p_rut text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''ANAMNESIS'' AND estado = ''E'' AND categoria::text = $2[1] AND prestador::text = $2[2] AND rut = $2[3]',
                          'false', p_categoria, p_prestador, p_rut) $$;
CREATE FUNCTION ws_anamnesis_tienenotaprivada(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT CASE WHEN coalesce((SELECT nota_privada FROM ws_documento WHERE servicio = 'ANAMNESIS' AND idreg::text = p_idreg), '') = ''
            THEN 'N' ELSE 'S' END $$;
CREATE FUNCTION ws_anamnesis_recurperarnotaprivada(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT nota_privada FROM ws_documento WHERE servicio = 'ANAMNESIS' AND idreg::text = p_idreg $$;
CREATE FUNCTION ws_anamnesis_recuperaranamnesishtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('ANAMNESIS', p_idreg) $$;
CREATE FUNCTION ws_anamnesis_recuperaranamnesispdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('ANAMNESIS', p_idreg) $$;

-- Servicio de informes. Los formularios y subcategorias van en listas paralelas: el par i-esimo.
CREATE FUNCTION ws_informes_listarinformesmultiplesformssubcats(p_formularios text, p_subcategorias text, p_rut text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''INFORMES'' AND rut = $2[1] AND (formulario::text, subcategoria::text) IN '
                          || '(SELECT * FROM unnest(string_to_array($2[2], '',''), string_to_array($2[3], '','')))',
                          p_md, p_rut, p_formularios, p_subcategorias) $$;
CREATE FUNCTION ws_informes_listarinformesprestador(p_prestador text, p_formularios text, p_estados text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''INFORMES'' AND prestador::text = $2[1] AND ($2[2] = '''' OR formulario::text = ANY (string_to_array($2[2], '','')))'
                          || ' AND estado = ANY (string_to_array($2[3], '',''))', p_md, p_prestador, p_formularios, p_estados) $$;

-- Servicio de biopsias. La biopsia de anatomia patologica (apa) sale solo cuando se pide.
CREATE TABLE ws_biopsia_pago (
  numero_biopsia integer PRIMARY KEY,
  estado_pago    varchar(50) NOT NULL
);
CREATE FUNCTION ws_biopsias_listarbiopsias(p_rut text, p_md text, p_trae_apa text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''BIOPSIAS'' AND rut = $2[1] AND ($2[2] = ''true'' OR NOT apa)', p_md, p_rut, p_trae_apa) $$;
-- Sin pago registrado la biopsia esta impaga.
CREATE FUNCTION ws_biopsias_obtenerestadopago(p_numero text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT coalesce((SELECT estado_pago FROM ws_biopsia_pago WHERE numero_biopsia::text = p_numero), 'IMPAGO') $$;
CREATE FUNCTION ws_biopsias_obtenerbiopsiasestadia(p_estadia text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''BIOPSIAS'' AND correlativo_estadia = $2[1]', p_md, p_estadia) $$;
CREATE FUNCTION ws_biopsias_recuperarbiopsiahtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('BIOPSIAS', p_idreg) $$;
CREATE FUNCTION ws_biopsias_recuperarbiopsiapdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('BIOPSIAS', p_idreg) $$;

-- Estadias del paciente (tipo H hospitalizacion, U urgencia) y prestaciones de cada una.
CREATE TABLE ws_estadia (
  correlativo_estadia varchar(20) PRIMARY KEY,
  rut                 varchar(12) NOT NULL,
  tipo_estadia        varchar(5) NOT NULL,
  servicio            varchar(100),
  fecha_ingreso       timestamp NOT NULL,
  diagnostico_ingreso varchar(200),
  fecha_egreso        timestamp,
  diagnostico_egreso  varchar(200)
);
CREATE TABLE ws_prestacion (
  correlativo_estadia varchar(20) REFERENCES ws_estadia,
  codigo              varchar(20) NOT NULL,
  descripcion         varchar(200) NOT NULL,
  fecha               timestamp NOT NULL,
  cantidad            integer NOT NULL DEFAULT 1
);

-- Servicio de hospitalizaciones: estadias de un tipo ("" todas) y traslados.
CREATE FUNCTION ws_hospitalizaciones_listarestadias(p_rut text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name estadias, (SELECT xmlagg(xmlelement(name estadia, xmlattributes(correlativo_estadia),
            xmlelement(name tipo_estadia, tipo_estadia), xmlelement(name servicio, servicio),
            xmlelement(name fecha_ingreso, to_char(fecha_ingreso, 'DD-MM-YYYY HH24:MI')), xmlelement(name diagnostico_ingreso, diagnostico_ingreso),
            xmlelement(name fecha_egreso, to_char(fecha_egreso, 'DD-MM-YYYY HH24:MI')), xmlelement(name diagnostico_egreso, diagnostico_egreso))
          ORDER BY fecha_ingreso DESC)
     FROM ws_estadia WHERE rut = p_rut AND (p_tipo = '' OR tipo_estadia = p_tipo)))::text $$;
CREATE FUNCTION ws_hospitalizaciones_recuperartrasladohtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('TRASLADOS', p_idreg) $$;
CREATE FUNCTION ws_hospitalizaciones_recuperartrasladopdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('TRASLADOS', p_idreg) $$;

-- Servicios de epicrisis, intervenciones y traslados: documentos de una estadia del paciente.
CREATE FUNCTION ws_epicrisis_listarepicrisisporestadia(p_rut text, p_estadia text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''EPICRISIS'' AND rut = $2[1] AND correlativo_estadia = $2[2]', p_md, p_rut, p_estadia) $$;
CREATE FUNCTION ws_epicrisis_recuperarepicrisishtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('EPICRISIS', p_idreg) $$;
CREATE FUNCTION ws_epicrisis_recuperarepicrisispdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('EPICRISIS', p_idreg) $$;
CREATE FUNCTION ws_intervenciones_listarintervencionesporestadia(p_rut text, p_estadia text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''INTERVENCIONES'' AND rut = $2[1] AND correlativo_estadia = $2[2]', p_md, p_rut, p_estadia) $$;
CREATE FUNCTION ws_intervenciones_recuperarintervencionhtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('INTERVENCIONES', p_idreg) $$;
CREATE FUNCTION ws_intervenciones_recuperarintervencionpdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('INTERVENCIONES', p_idreg) $$;
CREATE FUNCTION ws_traslados_listartrasladosporestadias(p_rut text, p_estadia text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''TRASLADOS'' AND rut = $2[1] AND correlativo_estadia = $2[2]', p_md, p_rut, p_estadia) $$;

-- Servicio de urgencias: atenciones de urgencia (estadias tipo U) y prestaciones de una estadia.
CREATE FUNCTION ws_urgencias_listaratencionesrut(p_rut text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name urgencias, (SELECT xmlagg(xmlelement(name urgencia,
            xmlelement(name correlativo_estadia, correlativo_estadia),
            xmlelement(name fecha_ingreso, to_char(fecha_ingreso, 'DD-MM-YYYY HH24:MI')), xmlelement(name diagnostico_ingreso, diagnostico_ingreso),
            xmlelement(name fecha_egreso, to_char(fecha_egreso, 'DD-MM-YYYY HH24:MI')), xmlelement(name diagnostico_egreso, diagnostico_egreso))
          ORDER BY fecha_ingreso DESC)
     FROM ws_estadia WHERE rut = p_rut AND tipo_estadia = 'U'))::text $$;
CREATE FUNCTION ws_urgencias_listarprestacionesestadia(p_estadia text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name urgencias, (SELECT xmlagg(xmlelement(name urgencia,
            xmlelement(name codigo, codigo), xmlelement(name descripcion, descripcion),
            xmlelement(name fecha, to_char(fecha, 'DD-MM-YYYY HH24:MI')), xmlelement(name cantidad, cantidad))
          ORDER BY fecha, codigo)
     FROM ws_prestacion WHERE correlativo_estadia = p_estadia))::text $$;

-- Servicio de examenes de laboratorio. Filtros: pago P/NP, firma F/NF, procedencia ("" todas).
CREATE TABLE ws_examen_laboratorio (
  sinonimo_oa        integer NOT NULL,
  correlativo_examen integer NOT NULL,
  tipo_examen        varchar(10) NOT NULL,
  rut                varchar(12) NOT NULL,
  oa_fecha           date NOT NULL,
  examen             varchar(200) NOT NULL,
  procedencia        varchar(10) NOT NULL,
  pagado             boolean NOT NULL,
  firmado            boolean NOT NULL,
  resultado          xml,
  PRIMARY KEY (sinonimo_oa, correlativo_examen, tipo_examen)
);
CREATE FUNCTION ws_exameneslaboratorio_listarexamenes(p_rut text, p_pago text, p_firma text, p_procedencia text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name examenes, (SELECT xmlagg(xmlelement(name examen, xmlattributes(sinonimo_oa, correlativo_examen, tipo_examen, examen,
                       to_char(oa_fecha, 'DD-MM-YYYY') AS oa_fecha, procedencia,
                       CASE WHEN pagado THEN 'P' ELSE 'NP' END AS pago, CASE WHEN firmado THEN 'F' ELSE 'NF' END AS firma))
                     ORDER BY oa_fecha DESC, sinonimo_oa, correlativo_examen)
     FROM ws_examen_laboratorio
    WHERE rut = p_rut AND pagado = (p_pago = 'P') AND firmado = (p_firma = 'F') AND (p_procedencia = '' OR procedencia = p_procedencia)))::text $$;
CREATE FUNCTION ws_exameneslaboratorio_recuperarinformehtml(p_oa text, p_examen text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_html(examen, resultado) FROM ws_examen_laboratorio
    WHERE sinonimo_oa::text = p_oa AND correlativo_examen::text = p_examen AND tipo_examen = p_tipo $$;

-- Servicio de examenes de neurologia.
CREATE FUNCTION ws_examenesneurologia_listarexamenesneurologia(p_rut text, p_md text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_informes('servicio = ''NEUROLOGIA'' AND rut = $2[1]', p_md, p_rut) $$;
CREATE FUNCTION ws_examenesneurologia_recuperarexamenneurologiahtml(p_idreg text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_html('NEUROLOGIA', p_idreg) $$;
CREATE FUNCTION ws_examenesneurologia_recuperarexamenneurologiapdf(p_idreg text, p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_documento_pdf('NEUROLOGIA', p_idreg) $$;

-- Servicio de examenes de gastroenterologia: la ficha del paciente y sus procedimientos. El RUT
-- llega con separadores de miles (los del idioma del cliente), ceros adelante y digito verificador.
CREATE TABLE ws_gastro_ficha (
  id  integer PRIMARY KEY,
  rut varchar(12) NOT NULL UNIQUE
);
CREATE TABLE ws_gastro_procedimiento (
  id_ficha  integer REFERENCES ws_gastro_ficha,
  idproc    varchar(20) NOT NULL,
  fecha     date NOT NULL,
  tipop     varchar(50) NOT NULL,
  contenido xml,
  PRIMARY KEY (id_ficha, idproc)
);
CREATE FUNCTION ws_examenes_gastro_listarinformes(p_rut text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT CASE WHEN p_rut !~ '^[0-9., ]+-[0-9kK]$' THEN xmlelement(name informes, xmlelement(name error, 'RUT invalido: ' || p_rut))
          ELSE xmlelement(name informes, (SELECT xmlconcat(xmlelement(name ficha, xmlelement(name id, f.id)),
                 (SELECT xmlagg(xmlelement(name proc, xmlelement(name idproc, p.idproc), xmlelement(name fecha, to_char(p.fecha, 'DD/MM/YYYY')),
                                           xmlelement(name tipop, p.tipop)) ORDER BY p.fecha DESC, p.idproc)
                    FROM ws_gastro_procedimiento p WHERE p.id_ficha = f.id))
            FROM ws_gastro_ficha f WHERE upper(ltrim(f.rut, '0')) = upper(ltrim(regexp_replace(p_rut, '[., ]', '', 'g'), '0')))) END::text $$;
CREATE FUNCTION ws_examenes_gastro_recuperarinformepdf(p_ficha text, p_idproc text, p_tipo text, p_tipo_print text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT coalesce((SELECT fce_pdf(tipop, contenido) FROM ws_gastro_procedimiento
                     WHERE id_ficha::text = p_ficha AND idproc = p_idproc AND (p_tipo = '' OR tipop = p_tipo)),
                   'ERROR: no existe el procedimiento ' || p_idproc || ' de la ficha ' || p_ficha) $$;

-- Servicio de terminologia: terminologias por tipo, y listas de valores (query) sobre los
-- terminos del servicio (ws_terminologia_termino, 03_ges.sql) con los parametros que los
-- filtran (un parametro vacio no filtra; valor 'true' pide solo los vigentes).
CREATE TABLE ws_termino (
  sinonimo    integer PRIMARY KEY,
  description varchar(200) NOT NULL,
  tipo        varchar(50) NOT NULL,
  conjunto1   varchar(50),
  conjunto2   varchar(50),
  conjunto3   varchar(50)
);
CREATE TABLE ws_terminologia_parametro (
  tipo   varchar(100) NOT NULL,
  codigo varchar(100) NOT NULL,
  par1   varchar(100), par2 varchar(100), par3 varchar(100), par4 varchar(100), par5 varchar(100),
  FOREIGN KEY (tipo, codigo) REFERENCES ws_terminologia_termino
);
CREATE FUNCTION fce_terminos(p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name terms, (SELECT xmlagg(xmlelement(name term, xmlattributes(sinonimo, description, conjunto1, conjunto2, conjunto3))
                                             ORDER BY description)
                                    FROM ws_termino WHERE p_tipo IS NULL OR tipo = p_tipo))::text $$;
CREATE FUNCTION ws_terminologia_getterminologies() RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_terminos(NULL) $$;
CREATE FUNCTION ws_terminologia_getterminologiespertype(p_tipo text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT fce_terminos(p_tipo) $$;
CREATE FUNCTION ws_terminologia_query(p_lov text, p_valor text, p1 text, p2 text, p3 text, p4 text, p5 text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name items, (SELECT xmlagg(xmlelement(name item, xmlattributes(t.codigo AS id, t.valor AS value, t.texto AS text, t.parentid))
                                             ORDER BY t.texto)
     FROM ws_terminologia_termino t JOIN ws_terminologia_parametro p ON p.tipo = t.tipo AND p.codigo = t.codigo
    WHERE t.tipo = p_lov AND (t.vigente OR p_valor <> 'true') AND (p1 = '' OR p.par1 = p1) AND (p2 = '' OR p.par2 = p2)
      AND (p3 = '' OR p.par3 = p3) AND (p4 = '' OR p.par4 = p4) AND (p5 = '' OR p.par5 = p5)))::text $$;

-- Servicio de diagnosticos, sobre los diagnosticos y sus sinonimos (04_med.sql), con su conjunto
-- y quien los creo; buscados por descripcion y conjunto ("" todos).
ALTER TABLE med_diagnostico ADD COLUMN conjunto varchar(20) NOT NULL DEFAULT 'CIE10', ADD COLUMN usuario_creacion varchar(100);
CREATE FUNCTION ws_diagnosticos_getdiagnosticospordescripcion(p_criterio text, p_conjunto text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name diagnosticos, (SELECT xmlagg(xmlelement(name diagnostico, xmlattributes(codigo, descripcion, conjunto, sinonimo))
                                                    ORDER BY descripcion)
     FROM med_diagnostico WHERE descripcion ILIKE '%' || p_criterio || '%' AND (p_conjunto = '' OR conjunto = p_conjunto)))::text $$;
-- Cada fila es un diagnostico (sinonimo_sinonimo 0) o un sinonimo suyo que calza.
CREATE FUNCTION ws_diagnosticos_getdiagnosticossinonimospordescripcion(p_criterio text, p_conjunto text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name diagnosticos, (SELECT xmlagg(xmlelement(name diagnostico, xmlattributes(codigo, descripcion, conjunto, sinonimo, sinonimo_sinonimo))
                                                    ORDER BY descripcion)
     FROM (SELECT codigo, descripcion, conjunto, sinonimo, 0 AS sinonimo_sinonimo FROM med_diagnostico
           UNION ALL
           SELECT d.codigo, s.descripcion, d.conjunto, d.sinonimo, s.sinonimo FROM med_diagnostico_sinonimo s JOIN med_diagnostico d ON d.sinonimo = s.sinonimo_diagnostico) t
    WHERE descripcion ILIKE '%' || p_criterio || '%' AND (p_conjunto = '' OR conjunto = p_conjunto)))::text $$;

-- Servicio de especialidades: organos de una especialidad con sus diagnosticos.
CREATE TABLE ws_organo (
  sinonimo              integer PRIMARY KEY,
  codigo                varchar(20) NOT NULL,
  descripcion           varchar(200) NOT NULL,
  sinonimo_especialidad integer NOT NULL
);
CREATE TABLE ws_organo_diagnostico (
  sinonimo_organo      integer REFERENCES ws_organo,
  sinonimo_diagnostico integer REFERENCES med_diagnostico
);
CREATE FUNCTION ws_especialidades_getorganosporespecialidad(p_especialidad text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name organos, (SELECT xmlagg(xmlelement(name organo, xmlelement(name sinonimo, o.sinonimo), xmlelement(name codigo, o.codigo),
            xmlelement(name descripcion, o.descripcion),
            xmlelement(name diagnosticos, (SELECT xmlagg(xmlelement(name diagnostico, xmlelement(name codigo, d.codigo), xmlelement(name conjunto, d.conjunto),
                                                           xmlelement(name descripcion, d.descripcion), xmlelement(name sinonimo, d.sinonimo),
                                                           xmlelement(name usuario_creacion, d.usuario_creacion)))
                                             FROM ws_organo_diagnostico od JOIN med_diagnostico d ON d.sinonimo = od.sinonimo_diagnostico
                                            WHERE od.sinonimo_organo = o.sinonimo))) ORDER BY o.descripcion)
     FROM ws_organo o WHERE o.sinonimo_especialidad::text = p_especialidad))::text $$;

-- Servicio de episodios: episodios de un paciente y sus actos (uno por registro).
CREATE TABLE ws_episodio (
  sinonimo          serial PRIMARY KEY,
  sinonimo_paciente integer NOT NULL,
  nombre            varchar(200) NOT NULL,
  usuario           varchar(50),
  estado            char(1) NOT NULL DEFAULT 'A',
  fecha_apertura    timestamp NOT NULL DEFAULT now()
);
CREATE TABLE ws_acto (
  sinonimo_registro     integer PRIMARY KEY,
  sinonimo_episodio     integer NOT NULL REFERENCES ws_episodio,
  folio_reserva         integer,
  estado                char(1) NOT NULL,
  sinonimo_prestador    integer,
  sinonimo_especialidad integer,
  formulario            integer NOT NULL,
  tipo                  varchar(20),
  fecha_creacion        timestamp NOT NULL DEFAULT now()
);
CREATE FUNCTION ws_episodios_getactosporepisodio(p_episodio text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name actos, (SELECT xmlagg(xmlelement(name acto, xmlattributes(sinonimo_episodio, sinonimo_registro, formulario, estado))
                                             ORDER BY fecha_creacion, sinonimo_registro)
                                    FROM ws_acto WHERE sinonimo_episodio::text = p_episodio))::text $$;
CREATE FUNCTION ws_episodios_creaepisodio(p_paciente text, p_nombre text, p_usuario text) RETURNS text LANGUAGE plpgsql AS $$
DECLARE s integer;
BEGIN
  INSERT INTO ws_episodio (sinonimo_paciente, nombre, usuario) VALUES (p_paciente::integer, p_nombre, p_usuario) RETURNING sinonimo INTO s;
  RETURN xmlelement(name respuesta, xmlelement(name episodio, xmlattributes(s AS sinonimo)))::text;
EXCEPTION WHEN others THEN
  RETURN xmlelement(name respuesta, xmlelement(name episodio, xmlattributes(-1 AS sinonimo, 'ERROR: ' || SQLERRM AS mensaje)))::text;
END $$;
CREATE FUNCTION ws_episodios_setnombreepisodio(p_episodio text, p_nombre text) RETURNS text LANGUAGE plpgsql AS $$
BEGIN
  UPDATE ws_episodio SET nombre = p_nombre WHERE sinonimo::text = p_episodio;
  RETURN xmlelement(name respuesta, xmlelement(name episodio, xmlattributes(
           CASE WHEN FOUND THEN 'OK' ELSE 'ERROR: no existe el episodio ' || p_episodio END AS mensaje)))::text;
END $$;
-- Guarda el acto del registro: lo agrega al episodio o le cambia los datos.
CREATE FUNCTION ws_episodios_agregaractoaepisodio(p_episodio text, p_registro text, p_folio text, p_estado text, p_prestador text,
                                                  p_especialidad text, p_formulario text, p_tipo text) RETURNS text LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO ws_acto (sinonimo_registro, sinonimo_episodio, folio_reserva, estado, sinonimo_prestador, sinonimo_especialidad, formulario, tipo)
  VALUES (p_registro::integer, p_episodio::integer, nullif(p_folio, '')::integer, p_estado, nullif(p_prestador, '')::integer,
          nullif(p_especialidad, '')::integer, p_formulario::integer, nullif(p_tipo, ''))
  ON CONFLICT (sinonimo_registro) DO UPDATE SET sinonimo_episodio = excluded.sinonimo_episodio, folio_reserva = excluded.folio_reserva,
     estado = excluded.estado, sinonimo_prestador = excluded.sinonimo_prestador, sinonimo_especialidad = excluded.sinonimo_especialidad,
     formulario = excluded.formulario, tipo = excluded.tipo;
  RETURN xmlelement(name respuesta, xmlelement(name acto, xmlattributes('OK' AS mensaje)))::text;
EXCEPTION WHEN others THEN
  RETURN xmlelement(name respuesta, xmlelement(name acto, xmlattributes('ERROR: ' || SQLERRM AS mensaje)))::text;
END $$;
-- Primera atencion del episodio: su primer acto.
CREATE FUNCTION ws_episodios_getprimeraatencion(p_episodio text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name actos, (SELECT xmlelement(name acto, xmlattributes(sinonimo_registro, formulario, estado))
                                    FROM ws_acto WHERE sinonimo_episodio::text = p_episodio
                                   ORDER BY fecha_creacion, sinonimo_registro LIMIT 1))::text $$;
-- El acto de un registro es la raiz de la respuesta.
CREATE FUNCTION ws_episodios_getactoporregistro(p_registro text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT coalesce((SELECT xmlelement(name acto, xmlattributes(tipo, sinonimo_episodio, sinonimo_registro, formulario, sinonimo_prestador,
                                      sinonimo_especialidad, to_char(fecha_creacion, 'YYYY-MM-DD HH24:MI:SS') AS fecha_creacion, estado))
                     FROM ws_acto WHERE sinonimo_registro::text = p_registro), xmlelement(name acto))::text $$;

-- Bitacora de la FCE (jdbc/cached/FCE_CachedPoolDS): comandos que se registran, con los campos
-- del request que guarda cada uno.
CREATE TABLE fce_bitacora_comando (
  comando varchar(100) PRIMARY KEY
);
CREATE TABLE fce_bitacora_campo (
  sinonimo serial PRIMARY KEY,
  comando  varchar(100) REFERENCES fce_bitacora_comando,
  nombre   varchar(100) NOT NULL,
  tipo     varchar(20) NOT NULL DEFAULT 'VARCHAR'
);
CREATE TABLE fce_bitacora_evento (
  sinonimo serial PRIMARY KEY,
  comando  varchar(100) REFERENCES fce_bitacora_comando,
  fecha    timestamp NOT NULL DEFAULT now()
);
CREATE TABLE fce_bitacora_detevento (
  sinonimo_evento integer REFERENCES fce_bitacora_evento,
  sinonimo_campo  integer REFERENCES fce_bitacora_campo,
  valor           text
);

-- Nuevo evento del comando: su sinonimo; 0 si el comando no se registra, -1 si falla.
CREATE FUNCTION bitacora_fn_registra_evento(p_comando varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor; s integer := 0;
BEGIN
  BEGIN
    IF EXISTS (SELECT 1 FROM fce_bitacora_comando WHERE comando = p_comando) THEN
      INSERT INTO fce_bitacora_evento (comando) VALUES (p_comando) RETURNING sinonimo INTO s;
    END IF;
  EXCEPTION WHEN others THEN
    s := -1;
  END;
  OPEN c FOR SELECT s AS sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION bitacora_fn_get_campos_evento(p_comando varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT sinonimo, nombre, tipo FROM fce_bitacora_campo WHERE comando = p_comando ORDER BY sinonimo;
  RETURN c;
END $$;

CREATE FUNCTION bitacora_fn_registra_detevento(p_evento numeric, p_campo numeric, p_valor varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO fce_bitacora_detevento (sinonimo_evento, sinonimo_campo, valor) VALUES (p_evento, p_campo, p_valor);
  OPEN c FOR SELECT 'OK' AS mensaje;
  RETURN c;
END $$;

-- Atenciones (citas) y los informes ISUC con que se atendieron (AtencionDAO).
CREATE TABLE fce_atencion_informe (
  correlativo_atencion integer NOT NULL,
  correlativo_informe  integer NOT NULL,
  fecha_atencion       timestamp NOT NULL DEFAULT now(),
  PRIMARY KEY (correlativo_atencion, correlativo_informe)
);

-- Informe con que se atendio la atencion (el primero), o -1.
CREATE FUNCTION atencion_fn_get_informe(p_atencion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT coalesce((SELECT correlativo_informe FROM fce_atencion_informe WHERE correlativo_atencion = p_atencion
                               ORDER BY fecha_atencion, correlativo_informe LIMIT 1), -1) AS correlativo_informe;
  RETURN c;
END $$;

CREATE FUNCTION atencion_fn_get_informes(p_atencion numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR SELECT correlativo_informe FROM fce_atencion_informe WHERE correlativo_atencion = p_atencion
              ORDER BY fecha_atencion, correlativo_informe;
  RETURN c;
END $$;

CREATE FUNCTION atencion_fn_marca_atendida(p_atencion numeric, p_informe numeric) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  INSERT INTO fce_atencion_informe (correlativo_atencion, correlativo_informe) VALUES (p_atencion, p_informe) ON CONFLICT DO NOTHING;
  OPEN c FOR SELECT 'OK' AS mensaje;
  RETURN c;
END $$;

-- Informes ISUC (10_isuc.sql) de un usuario en un estado, de los formularios dados (lista; null
-- todos), sobre jdbc/INFORMESPooledDS.
CREATE FUNCTION isuc_fn_cuenta_infxaprobar(p_estado varchar, p_formulario varchar, p_usuario varchar) RETURNS refcursor LANGUAGE plpgsql AS $$
DECLARE c refcursor;
BEGIN
  OPEN c FOR
    SELECT count(DISTINCT i.correlativo_informe) AS cantidad
      FROM isucinfo i
      JOIN isuc_datos_informe di ON di.correlativo_informe = i.correlativo_informe
      JOIN isucdatoform d ON d.correlativo_datos_formulario = di.correlativo_datos_formulario
     WHERE i.estado = ANY (string_to_array(p_estado, ','))
       AND (p_formulario IS NULL OR d.correlativo_estr_formulario::text = ANY (string_to_array(p_formulario, ',')))
       AND upper(i.usuario_creacion) = p_usuario;
  RETURN c;
END $$;

-- Datos de ejemplo del README (ficha clinica) y de DocumentosTest.
INSERT INTO med_persona (sinonimo, rut, paterno, nombres) VALUES (90101, '11111111-1', 'Soto', 'Ana');
INSERT INTO ws_documento (id, idreg, servicio, rut, estado, formulario, formulario_nombre, fecha_creacion, contenido, nota_privada) VALUES
  (501, 601, 'ANAMNESIS', '11111111-1', 'A', 50, 'Anamnesis', now(), '<motivo>Tos (seca)</motivo>', 'Familia no sabe'),
  (511, 611, 'BIOPSIAS', '11111111-1', 'A', 60, 'Biopsia', '2024-01-10 09:00', '<numero_biopsia>7001</numero_biopsia>', NULL);
INSERT INTO ws_estadia VALUES ('E1', '11111111-1', 'H', 'Medicina', '2024-02-01 10:00', 'Neumonia', '2024-02-12 12:00', 'Neumonia resuelta');
