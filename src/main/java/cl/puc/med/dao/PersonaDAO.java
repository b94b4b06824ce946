/*
 * Reads, creates and updates person records through database functions run by
 * Comun.ejecutaFuncionPLSQL_rs on a connection cache found by JNDI. Each method borrows a
 * connection, sends its arguments as a comma-joined value string with a matching comma-joined type
 * string, reads the first returned row and closes the connection in finally. The two getDatos
 * overloads call the same function, one by sinonimo and one by rut, and both turn a dd/MM/yyyy
 * text birth date into a Date before loading a PersonaDTO. The lookups rethrow failures as
 * RuntimeException, the insert returns a Hashtable with whatever was put, and the email update
 * returns null.
 */
package cl.puc.med.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.dto.PersonaDTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class PersonaDAO {
    /**
     * Connection cache shared by all methods; each call takes its own connection from it and
     * closes that connection before returning.
     */
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public PersonaDAO() {
        try {
            // The JNDI name looked up here differs from the one PacienteDAO uses.
            ctx = new InitialContext();
            // On a failed lookup the constructor throws at once instead of leaving pdc null.
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/PersonaWeb2_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
 
    /**
    * Obtiene datos de un paciente a partir de su sinónimo
    * @param sinonimo int que indica el sinónimo del paciente
    * @return PersonaDTO con los datos del paciente
    */
    public PersonaDTO getDatos(int sinonimo) {
        Connection conn = null;
        // The DTO is created before the query so it is loaded and returned even when no row comes
        // back.
        PersonaDTO persona_dto = new PersonaDTO();
        try {
            conn = pdc.getConnection();
            // The rut slot is sent as the text NULL, so the lookup is by sinonimo alone: for
            // sinonimo 42 the values are "42,NULL" with types NUMERIC,VARCHAR.
            ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn, "DATOS_PERSONA",
                new StringBuffer(String.valueOf(sinonimo)).append(",NULL").toString(),
                new StringBuffer("NUMERIC").append(",").append("VARCHAR").toString());
            // Defaults kept when no row is found: zero codes, empty strings, and a null birth date
            // so the date parsing below is skipped.
            int sin_sexo = 0, sin_estcivil = 0, sin_nacionalidad = 0, 
                sin_comuna = 0, sin_ciudad = 0, sin_region = 0, sin_prof = 0;
            String rut = "", paterno = "", materno = "", nombres = "", 
                des_sexo = "", des_estcivil = "", fecha_nacimiento = null, 
                des_nacionalidad = "", calle = "", nro = "", dpto = "", compl_dir = "",
                des_comuna = "", des_ciudad = "", des_region = "", 
                fono = "", fax = "", mail = "", des_prof = "", ficha = "";
            if (rs.next()) {
                // Column values replace the defaults; getInt gives 0 for a SQL NULL, but getString
                // gives null, so a text field can end up null rather than empty.
                rut = rs.getString("rut");
                paterno = rs.getString("paterno");
                materno = rs.getString("materno");
                nombres = rs.getString("nombres");
                sin_sexo = rs.getInt("sin_sexo");
                des_sexo = rs.getString("des_sexo");
                sin_estcivil = rs.getInt("sin_estcivil");
                des_estcivil = rs.getString("des_estcivil");
                fecha_nacimiento = rs.getString("fecha_nacimiento");
                sin_nacionalidad = rs.getInt("sin_nacionalidad");
                des_nacionalidad = rs.getString("des_nacionalidad");
                calle = rs.getString("calle");
                nro = rs.getString("nro");
                dpto = rs.getString("dpto");
                compl_dir = rs.getString("compl_dir");
                sin_comuna = rs.getInt("sin_comuna");
                des_comuna = rs.getString("des_comuna");
                sin_ciudad = rs.getInt("sin_ciudad");
                des_ciudad = rs.getString("des_ciudad");
                sin_region = rs.getInt("sin_region");
                des_region = rs.getString("des_region");
                fono = rs.getString("fono");
                fax = rs.getString("fax");
                mail = rs.getString("mail");
                sin_prof = rs.getInt("sin_prof");
                des_prof = rs.getString("des_prof");
                ficha = rs.getString("ficha");
            }
            Calendar cal  = Calendar.getInstance();
            // clear() resets every field, so the resulting Date carries no seconds or milliseconds
            // left over from the current time.
            cal.clear();
            Date fecha_nacimiento_date = null;
            if (fecha_nacimiento != null) {
                // Reads fixed positions of a dd/MM/yyyy string: "07/03/1985" gives year 1985,
                // month index 2 (Calendar months start at 0) and day 7, at 00:00. A shorter or
                // non-numeric string throws an unchecked exception that the SQLException handler
                // does not catch.
                cal.set(Integer.parseInt(fecha_nacimiento.substring(6, 10)),
                        Integer.parseInt(fecha_nacimiento.substring(3, 5))-1,
                        Integer.parseInt(fecha_nacimiento.substring(0, 2)),
                        0, 0);
                fecha_nacimiento_date = cal.getTime();
            }
            // The sinonimo argument itself is stored, not a value taken from the row.
            persona_dto.carga(sinonimo, rut, paterno, materno, nombres,
                    sin_sexo, des_sexo, sin_estcivil, des_estcivil, fecha_nacimiento_date,
                    sin_nacionalidad, des_nacionalidad, calle, nro, dpto,
                    compl_dir, sin_comuna, des_comuna, sin_ciudad, des_ciudad,
                    sin_region, des_region, fono, fax, mail,
                    sin_prof, des_prof, ficha);
            rs.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            // Unlike the insert and email methods, lookups fail loudly: the SQLException is
            // printed, then wrapped and rethrown.
            throw new RuntimeException(e);
        } finally {
            try {
                // A connection that was never obtained is still null and is skipped, as is one
                // already closed.
                if (conn != null && !conn.isClosed())
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } 
        // A SQLException is rethrown above, so this is only reached after the query ran.
        return persona_dto;
    }
    
    public PersonaDTO getDatos(String rut) {
        Connection conn = null;
        PersonaDTO persona_dto = new PersonaDTO();
        try {
            conn = pdc.getConnection();
            // Same function keyed by rut: the sinonimo slot is sent as the text NULL, giving
            // "NULL,<rut>" with types NUMERIC,VARCHAR.
            ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn, "DATOS_PERSONA",
                new StringBuffer("NULL,").append(rut).toString(),
                new StringBuffer("NUMERIC").append(",").append("VARCHAR").toString());
            int sinonimo = 0, sin_sexo = 0, sin_estcivil = 0, sin_nacionalidad = 0, 
                sin_comuna = 0, sin_ciudad = 0, sin_region = 0, sin_prof = 0;
            String paterno = "", materno = "", nombres = "", 
                des_sexo = "", des_estcivil = "", fecha_nacimiento = null, 
                des_nacionalidad = "", calle = "", nro = "", dpto = "", compl_dir = "",
                des_comuna = "", des_ciudad = "", des_region = "", 
                fono = "", fax = "", mail = "", des_prof = "", ficha = "";
            if (rs.next()) {
                // A row with a single column is treated as no match: every field keeps its default
                // and the DTO is loaded with sinonimo 0.
                if (rs.getMetaData().getColumnCount() > 1) {
                    sinonimo = rs.getInt("sinonimo");
                    paterno = rs.getString("paterno");
                    materno = rs.getString("materno");
                    nombres = rs.getString("nombres");
                    sin_sexo = rs.getInt("sin_sexo");
                    des_sexo = rs.getString("des_sexo");
                    sin_estcivil = rs.getInt("sin_estcivil");
                    des_estcivil = rs.getString("des_estcivil");
                    fecha_nacimiento = rs.getString("fecha_nacimiento");
                    sin_nacionalidad = rs.getInt("sin_nacionalidad");
                    des_nacionalidad = rs.getString("des_nacionalidad");
                    calle = rs.getString("calle");
                    nro = rs.getString("nro");
                    dpto = rs.getString("dpto");
                    compl_dir = rs.getString("compl_dir");
                    sin_comuna = rs.getInt("sin_comuna");
                    des_comuna = rs.getString("des_comuna");
                    sin_ciudad = rs.getInt("sin_ciudad");
                    des_ciudad = rs.getString("des_ciudad");
                    sin_region = rs.getInt("sin_region");
                    des_region = rs.getString("des_region");
                    fono = rs.getString("fono");
                    fax = rs.getString("fax");
                    mail = rs.getString("mail");
                    sin_prof = rs.getInt("sin_prof");
                    des_prof = rs.getString("des_prof");
                    ficha = rs.getString("ficha");
                }
            }
            Calendar cal  = Calendar.getInstance();
            cal.clear();
            Date fecha_nacimiento_date = null;
            if (fecha_nacimiento != null) {
                cal.set(Integer.parseInt(fecha_nacimiento.substring(6, 10)),
                        Integer.parseInt(fecha_nacimiento.substring(3, 5))-1,
                        Integer.parseInt(fecha_nacimiento.substring(0, 2)),
                        0, 0);
                fecha_nacimiento_date = cal.getTime();
            }
            // Unlike the overload above, rut is the caller's argument and sinonimo comes from the
            // row.
            persona_dto.carga(sinonimo, rut, paterno, materno, nombres,
                    sin_sexo, des_sexo, sin_estcivil, des_estcivil, fecha_nacimiento_date,
                    sin_nacionalidad, des_nacionalidad, calle, nro, dpto,
                    compl_dir, sin_comuna, des_comuna, sin_ciudad, des_ciudad,
                    sin_region, des_region, fono, fax, mail,
                    sin_prof, des_prof, ficha);
            rs.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (conn != null && !conn.isClosed())
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } 
        return persona_dto;
    }
    
    /**
    * Realiza el insert de un nuevo paciente en la DB
    * @param p_dto PersonaDTO que tiene los datos del paciente a insertar
    * @return Hashtable  que contiene el resultado de la operación realizada
    */
    public Hashtable crearNuevaPersona(PersonaDTO p_dto) {
        Connection conn = null;
        Hashtable respuesta = new Hashtable();
        try {
            conn = pdc.getConnection();
            // Every absent value is replaced by the text NULL: null strings, and codes that are
            // zero or negative. The rut is also uppercased, so any lowercase letters in it reach
            // the database as capitals.
            String rut = p_dto.getRut() == null ? "NULL" : p_dto.getRut().toUpperCase();
            String ficha = p_dto.getFicha() == null ? "NULL" : p_dto.getFicha();
            String paterno = p_dto.getApellidoPaterno() == null ? "NULL" : p_dto.getApellidoPaterno();
            String materno = p_dto.getApellidoMaterno() == null ? "NULL" : p_dto.getApellidoMaterno();
            String nombres = p_dto.getNombres() == null ? "NULL" : p_dto.getNombres();
            // A sexo of 0 or -1 becomes "NULL" and 2 becomes "2"; the <= 0 tests here and the > 0
            // tests below pick out the same cases.
            String sexoSin = p_dto.getSexo() <= 0 ? "NULL" : new StringBuffer("").append(p_dto.getSexo()).toString();
            String estCivilSin = p_dto.getEstadoCivil() <= 0 ? "NULL" : new StringBuffer("").append(p_dto.getEstadoCivil()).toString();
            Date dFechaNac = p_dto.getFechaNacimiento();
            // The birth date is sent as dd/MM/yyyy, the layout getDatos parses back; 7 March 1985
            // goes out as "07/03/1985".
            java.text.SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String fechaNacimiento = dFechaNac != null ? sdf.format(dFechaNac) : "NULL";
            String nacionalidad = p_dto.getNacionalidad() > 0 ? new StringBuffer("").append(p_dto.getNacionalidad()).toString() : "NULL";
            String dirCalle = p_dto.getDireccionCalle() != null ? p_dto.getDireccionCalle() : "NULL";
            String dirNro = p_dto.getDireccionNro() != null ? p_dto.getDireccionNro() : "NULL";
            String dirDpto = p_dto.getDireccionDpto() != null ? p_dto.getDireccionDpto() : "NULL";
            String dirComplemento = p_dto.getDirComplemento() != null ? p_dto.getDirComplemento() : "NULL";
            String comuna = p_dto.getComuna() > 0 ? new StringBuffer("").append(p_dto.getComuna()).toString() : "NULL";
            String ciudad = p_dto.getCiudad() > 0 ? new StringBuffer("").append(p_dto.getCiudad()).toString() : "NULL";
            String region = p_dto.getRegion() > 0 ? new StringBuffer("").append(p_dto.getRegion()).toString() : "NULL";
            String profesion = p_dto.getProfesion() > 0 ? new StringBuffer("").append(p_dto.getProfesion()).toString() : "NULL";
            String fono = p_dto.getFono() != null ? p_dto.getFono() : "NULL";
            String fax = p_dto.getFax() != null ? p_dto.getFax() : "NULL";
            String email = p_dto.getEmail() != null ? p_dto.getEmail() : "NULL";
            // Twenty fields are joined in a fixed order and two NULL slots are appended, giving 22
            // values; tipos below also has 22 entries, so adding or moving a field means editing
            // both strings at the same position.
            String valores = new StringBuffer(String.valueOf(rut)).append(",").append(ficha).append(",")
                             .append(paterno).append(",").append(materno).append(",").append(nombres).append(",").append(sexoSin).append(",").append(estCivilSin).append(",")
                             .append(fechaNacimiento).append(",").append(nacionalidad).append(",").append(dirCalle).append(",").append(dirNro).append(",").append(dirDpto).append(",")
                             .append(dirComplemento).append(",").append(comuna).append(",").append(ciudad).append(",").append(region).append(",").append(profesion).append(",")
                             .append(fono).append(",").append(fax).append(",").append(email).append(",NULL,NULL").toString();
            String tipos = "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "NUMERIC" + "," + "NUMERIC" + "," + "VARCHAR" + "," 
                           + "NUMERIC" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "NUMERIC" + "," + "NUMERIC" + ","
                           + "NUMERIC" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR" + "," + "VARCHAR";
            ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn, "INSERTA_PERSONA", valores, tipos);
            // Only the first row is read; it carries mensaje, persona_sin and existe_rut.
            rs.next();
            String mensaje = rs.getString("mensaje");
            // getInt returns 0 when persona_sin is SQL NULL, and that is stored as the text "0".
            int persona_sin = rs.getInt("persona_sin");
            String existe_rut = rs.getString("existe_rut");
            // Hashtable rejects null values, so a null mensaje or existe_rut makes put throw
            // NullPointerException, outside the SQLException handler.
            respuesta.put("mensaje", mensaje);
            respuesta.put("persona_sin", new StringBuffer("").append(persona_sin).toString());
            respuesta.put("existe_rut", existe_rut);
            rs.close();
        }
        catch (SQLException e) {
            // The error is only printed; the returned Hashtable holds whatever keys were put
            // before the failure, possibly none.
            e.printStackTrace();
        } finally {
            try {
                if (conn != null && !conn.isClosed())
                    conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } 
        return respuesta;
    }
    
    /**
    * Realiza el update del email del paciente y devuelve estado del cambio
    */
    public String setEmail(int sinonimo, String mail) {
        Connection conn = null;
        ResultSet rs = null;
        String estadoOperacion = "OK";
        try {
            conn = pdc.getConnection();
            // The sinonimo and mail are joined as "<sinonimo>,<mail>", with mail inserted as
            // given, and this call passes an extra "," argument that the other calls in this class
            // do not.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "nuc_fn_pers_actualiza_mail", 
                new StringBuffer(String.valueOf(sinonimo)).append(",").append(mail).toString(), 
                new StringBuffer("NUMERIC").append(",").append("VARCHAR").toString(), ",");
            // Without a row the initial "OK" is returned, after a SQLException null is; otherwise
            // the function's estado column is.
            if (rs.next())
                estadoOperacion = rs.getString("estado");
            rs.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            estadoOperacion = null;
        }
        finally {
            // On success rs was already closed above, and under JDBC closing a closed ResultSet
            // has no effect, so this close matters after an exception.
            try {
                if (rs != null)
                    rs.close();
                rs = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null)
                    conn.close();
                conn = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return estadoOperacion;
    }
}
