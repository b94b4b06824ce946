-- SUSTITUTO (stand-in): data of the remote configuration and profiles web services, read through
-- the stand-in service server (sustitutos.ws.ServidorServicios), which calls ws_<servicio>_<metodo>.

-- Servicio de configuracion: parametros "SISTEMA,CLAVE[,..]".
CREATE TABLE ws_parametro (
  clave varchar(200) PRIMARY KEY,
  valor text NOT NULL
);

-- Un parametro inexistente se contesta vacio.
CREATE FUNCTION ws_configuracion_getparametro(p_clave text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT coalesce((SELECT valor FROM ws_parametro WHERE clave = p_clave), '') $$;

-- Direcciones de los servicios, en el servidor sustituto (puerto dado por stubs/db/start).
INSERT INTO ws_parametro (clave, valor)
SELECT 'WS_ENDPOINTS,' || n, 'http://localhost:' || :'ws_puerto' || '/' || s
  FROM (VALUES ('ANAMNESIS', 'Anamnesis'), ('ANTECEDENTES', 'Antecedentes'), ('BIOPSIAS', 'Biopsias'),
               ('DIAGNOSTICOS', 'Diagnosticos'), ('EPICRISIS', 'Epicrisis'), ('EPISODIO', 'Episodios'),
               ('ESPECIALIDADES', 'Especialidades'), ('EXAMENES_GASTROENTEROLOGIA', 'Examenes_Gastro'),
               ('EXAMENES_LABORATORIO', 'ExamenesLaboratorio'), ('HOSPITALIZACIONES', 'Hospitalizaciones'),
               ('INFORMES', 'Informes'), ('INTERVENCIONES', 'Intervenciones'), ('NEUROLOGIA', 'ExamenesNeurologia'),
               ('PACIENTES', 'Pacientes'), ('PERFILES', 'Perfiles'), ('TERMINOLOGIA', 'Terminologia'),
               ('TRASLADOS', 'Traslados'), ('URGENCIAS', 'Urgencias'), ('GES', 'Ges')) AS e(n, s);

-- Servicio de perfiles: reglas de filtrado de filas y acciones con sus condiciones, por sistema
-- y usuario.
CREATE TABLE ws_perfil_regla (
  correlativo    serial PRIMARY KEY,
  sistema        varchar(30) NOT NULL,
  usuario        varchar(100) NOT NULL,
  funcion_plsql  varchar(100) NOT NULL,
  operador       varchar(20) NOT NULL,
  operando1      varchar(200) NOT NULL,
  operando2      varchar(200) NOT NULL,
  tipo_operandos varchar(10) NOT NULL
);
CREATE TABLE ws_perfil_accion (
  correlativo serial PRIMARY KEY,
  sistema     varchar(30) NOT NULL,
  usuario     varchar(100) NOT NULL,
  codigo      varchar(100) NOT NULL
);
CREATE TABLE ws_perfil_condicion (
  correlativo_accion integer REFERENCES ws_perfil_accion,
  operando1          varchar(200) NOT NULL,
  operando2          varchar(200) NOT NULL,
  vecindad           integer NOT NULL
);

CREATE FUNCTION ws_perfiles_obtenerreglasusuario(p_sistema text, p_usuario text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name reglas,
            (SELECT xmlagg(xmlelement(name regla, xmlattributes(funcion_plsql, operador, operando1, operando2, tipo_operandos))
                           ORDER BY correlativo)
               FROM ws_perfil_regla WHERE sistema = p_sistema AND upper(usuario) = upper(p_usuario)))::text $$;

CREATE FUNCTION ws_perfiles_obteneraccionesusuario(p_sistema text, p_usuario text) RETURNS text LANGUAGE sql STABLE AS
$$ SELECT xmlelement(name "ACCIONES",
            (SELECT xmlagg(xmlelement(name "ACCION", xmlattributes(a.codigo AS codigo),
                             (SELECT xmlagg(xmlelement(name "CONDICION", xmlattributes(c.operando1, c.operando2, c.vecindad)))
                                FROM ws_perfil_condicion c WHERE c.correlativo_accion = a.correlativo))
                           ORDER BY a.correlativo)
               FROM ws_perfil_accion a WHERE a.sistema = p_sistema AND upper(a.usuario) = upper(p_usuario)))::text $$;
