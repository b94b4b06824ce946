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
