-- SUSTITUTO (stand-in): only what the SQL already in the program needs from Oracle.
-- One schema per Oracle user that has functions of its own (DESIGN.md): 005 and 007.
CREATE SCHEMA ataweb;
CREATE SCHEMA atawebv2;

-- CLOB columns hold text.
CREATE DOMAIN clob AS text;

-- XMLTYPE(texto) builds an XML value from its text.
CREATE FUNCTION xmltype(texto text) RETURNS xml LANGUAGE sql IMMUTABLE AS
$$ SELECT xmlparse(document texto) $$;

CREATE FUNCTION nvl(valor anyelement, otro anyelement) RETURNS anyelement LANGUAGE sql IMMUTABLE AS
$$ SELECT coalesce(valor, otro) $$;

-- EXTRACTVALUE(xml, xpath, 'xmlns:p="uri"'): the text of the first node the path finds.
CREATE FUNCTION extractvalue(documento xml, ruta text, espacio text) RETURNS text LANGUAGE sql IMMUTABLE AS
$$ SELECT (xpath(ruta, documento,
                 ARRAY[ARRAY[substring(espacio from 'xmlns:([^=]+)='), substring(espacio from '="([^"]*)"')]]))[1]::text $$;
