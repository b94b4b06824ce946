/*
 * Reads user profiles, subcategories and profiles, and deletes a user-profile link, through the
 * database. Every method builds a new PLSQLFunction, gives it the same two init strings and a
 * function name, binds any parameters with a comma-separated type list, then executes it. Rows
 * from the returned OracleCachedRowSet are copied into a Vector of String arrays. The methods
 * share no state, so their call order does not matter. A SQLException is printed to stderr and
 * swallowed, so callers get an empty or partial Vector, never the exception.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class PerfilDAO {

	/**
	 * Returns one 5-element String array per row, in row-set order. Columns 1, 2 and 4 are read as
	 * ints and turned into decimal text; columns 3 and 5 are read as strings. A SQL NULL in an int
	 * column becomes "0", because getInt yields 0 for it.
	 */
	public Vector selectPerfilesUsuario(String usuario){

		String[] arreglo;
		Vector registros = new Vector();
		OracleCachedRowSet rs = null;
		try{

			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("ISUC_FN_USUARIO_PERFIL");

			plsql.setTipos("VARCHAR");
			// The user name is upper-cased before it is bound. A null usuario throws
			// NullPointerException, which the SQLException handler does not catch.
			plsql.setParametros(1,usuario.toUpperCase());


			rs = plsql.execute();
			while(rs.next()){
				arreglo = new String[5];

				arreglo[0] = new String(""+rs.getInt(1));
				arreglo[1] = new String(""+rs.getInt(2));
				arreglo[2] = rs.getString(3);
				arreglo[3] = new String(""+rs.getInt(4));
				arreglo[4] = rs.getString(5);

				registros.add(arreglo);
			}
		}catch(SQLException e){
			// Only logged, so any rows copied before the failure stay in the returned Vector.
			System.err.println("SQLException en PerfilDAO Search "+e.getMessage());
		}
		finally{
			if (rs != null)  try {rs.close(); rs=null;} catch (SQLException e) {}
		}
		return registros;
	}

	public void deletePerfilUsuario(String correlativo){

		OracleCachedRowSet rs = null;
		try{

			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("ISUC_FN_DELETE_PERFIL_USUARIO");

			plsql.setTipos("INTEGER");
			// correlativo is bound as text under the INTEGER type. The returned row set is never
			// read, only closed, so the caller learns nothing of the outcome.
			plsql.setParametros(1,correlativo);

			rs = plsql.execute();
		}catch(SQLException e){
			System.err.println("SQLException en PerfilDAO Delete "+e.getMessage());
		}
		finally{
			if (rs != null)  try {rs.close(); rs=null;} catch (SQLException e) {}
		}
	}

	/**
	 * Each row becomes a two-element array: column 1 as decimal text, column 2 as a string.
	 */
	public Vector selectSubcategoria(){

		String[] arreglo;
		Vector registros = new Vector();
		OracleCachedRowSet rs = null;
		try{
			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("ISUC_FN_DATOS_SUBCATEGORIAS");

			rs = plsql.execute();
			while(rs.next()){
				arreglo = new String[2];
				arreglo[0] = new String(""+rs.getInt(1));
				arreglo[1] = rs.getString(2);


				registros.add(arreglo);
			}
		}catch(SQLException e){
			System.err.println("SQLException en PerfilDAO Search Subcategorias "+e.getMessage());
		}
		finally{
			if (rs != null)  try {rs.close(); rs=null;} catch (SQLException e) {}
		}

		return registros;
	}

	public Vector selectPerfil(){

		String[] arreglo;
		Vector registros = new Vector();
		OracleCachedRowSet rs = null;
		try{
			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("ISUC_FN_DATOS_PERFILES");
			rs = plsql.execute();
			while(rs.next()){
				arreglo = new String[2];
				arreglo[0] = new String(""+rs.getInt(1));
				arreglo[1] = rs.getString(2);

				registros.add(arreglo);
			}
		}catch(SQLException e){
			System.err.println("SQLException en PerfilDAO Search "+e.getMessage());
		}
		finally{
			if (rs != null)  try {rs.close(); rs=null;} catch (SQLException e) {}
		}
		return registros;
	}

	public Vector selectSubcategoriaPerfil(String usuario,int subcategoria,int perfil){

		String[] arreglo;
		Vector registros = new Vector();
		OracleCachedRowSet rs = null;
		try{

			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("ISUC_FN_SUBCATEGORIA_PERFIL");

			plsql.setTipos("VARCHAR,NUMERIC,NUMERIC");
			// Unlike selectPerfilesUsuario, the user name is bound as given, without upper-casing.
			// The two ints are bound as decimal text, so 7 becomes "7".
			plsql.setParametros(1,usuario);
			plsql.setParametros(2,Integer.toString(subcategoria));
			plsql.setParametros(3,Integer.toString(perfil));

			rs = plsql.execute();
			while(rs.next()){
				arreglo = new String[5];

				arreglo[0] = new String(""+rs.getInt(1));
				arreglo[1] = new String(""+rs.getInt(2));
				arreglo[2] = rs.getString(3);
				arreglo[3] = new String(""+rs.getInt(4));
				arreglo[4] = rs.getString(5);

				registros.add(arreglo);
			}
		}catch(SQLException e){
			System.err.println("SQLException en PerfilDAO Search "+e.getMessage());
		}
		finally{
			if (rs != null)  try {rs.close(); rs=null;} catch (SQLException e) {}
		}
		return registros;
	}

}
