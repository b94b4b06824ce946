/*
 * Reads and maintains subcategory data through the jdbc/INFORMESCoreDS data source. It lists a
 * subcategory's formularios through a stored function and finds its parent category with a join.
 * It creates, modifies and deletes subcategories through one stored function whose first argument
 * names the operation. Before a save or a change, plain queries check for a duplicate description
 * within the category. validaSubCategoriaEliminar reads the falloFormularios flag that
 * selectFormulariosSubcategoria sets, so both must run on the same instance, in that order. Every
 * SQLException is printed to stderr and turned into a default return value instead of being
 * thrown.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Categoria;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class SubCategoriaDAO {

	/**
	 * Passed to each Formulario and Categoria built here; its "USUARIO" parameter is sent as the
	 * sixth argument of every maintenance call.
	 */
	private Configuracion config;

	/**
	 * True only when the latest selectFormulariosSubcategoria call caught a SQLException; it lets
	 * an empty list from a failed lookup be told apart from a subcategory that truly has no
	 * formularios.
	 */
	private boolean falloFormularios;
	
	public SubCategoriaDAO(Configuracion config) {
		this.config = config;
	}
	
	/**
	 * Calls ISUC_FN_FORMULARIOS with the subcategory correlativo as its single INTEGER argument
	 * and builds one Formulario per row from columns 1 to 3 (id, name, creation date). On failure
	 * it returns the rows gathered so far, possibly none, and raises the flag.
	 */
	public Vector selectFormulariosSubcategoria(SubCategoria subcategoria) {
		Vector formularios = new Vector();
		// Reset on each call, so a failure from an earlier call does not block a later deletion
		// check.
		falloFormularios = false;
	
		try {
			PLSQLFunction plsql = new PLSQLFunction();

			plsql.init("ISUC","jdbc/INFORMESCoreDS");

			plsql.setFunction("ISUC_FN_FORMULARIOS");

			plsql.setTipos ("INTEGER");

			// Parameters are positional and passed as text; index 1 matches the single type given
			// to setTipos.
			plsql.setParametros(1, new StringBuffer("").append(subcategoria.getCorrelativo()).toString());

			OracleCachedRowSet rs = plsql.execute();

			while (rs.next()) {
				int correlativoFormulario = rs.getInt(1);
				String nombre = rs.getString(2);
				String fecha = rs.getString(3);
				
				Formulario formulario = new Formulario(correlativoFormulario,subcategoria,config);
				formulario.setNombre(nombre);
				formulario.setFechaCreacion(fecha);
				
				formularios.add(formulario);
			}
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			falloFormularios = true;
		} 
		return formularios;
	}
	
	/**
	 * Returns null when the subcategory has no matching category row or when the query fails, so
	 * callers must check for null; if several rows come back, only the first is used.
	 */
	public Categoria selectCategoria(SubCategoria subcategoria) {
		Categoria categoria = null;

		try {
			GenericSQLQuery sql = new GenericSQLQuery();

			sql.init("ISUC","jdbc/INFORMESCoreDS");

			sql.setQuerySQL(new StringBuffer("")
				.append("SELECT s.correlativo_categoria,c.descripcion from ISUCSUBCATE s, ISUCCATE c where s.correlativo_subcategoria=")
				.append(subcategoria.getCorrelativo())
				.append(" and s.correlativo_categoria=c.correlativo_categoria")
				.toString()
			);

			OracleCachedRowSet rs = sql.execute();

			if (rs.next()) {
				int correlativoCategoria = rs.getInt(1);
				String nombre = rs.getString(2);
				categoria = new Categoria(correlativoCategoria,config);
				categoria.setNombre(nombre);
			}
		} catch (SQLException e) {
			System.err.println(e.getMessage());
		}
		return categoria;
	}
	

	
	/**
	 * Sends "creaSubCateg" with subcategory id "0", because the stored function assigns the new
	 * id. It returns column 2 of the first result row as that new correlativo, or 0 when no row
	 * comes back or the call fails; the status text in msg is read but not checked.
	 */
	public int grabaSubCategoria(SubCategoria subcategoria) {
		String msg = null;
		int correlativoSubCategoria=0;
		try {
			
			PLSQLFunction plsql = new PLSQLFunction();

			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			
			plsql.setFunction("ISUC_FN_PROC_SUBCATEG_MANT");
					
			// The six types line up with parameters 1 to 6: operation, subcategory id, category
			// id, description, vigencia and user. All three maintenance methods send all six.
			plsql.setTipos ("VARCHAR,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR");

			plsql.setParametros(1, "creaSubCateg");							
			
			plsql.setParametros(2, "0");
			
			plsql.setParametros(3, new StringBuffer("").append(subcategoria.getCategoria().getID()).toString());

			plsql.setParametros(4, new StringBuffer("").append(subcategoria.getDescripcion()).toString());
			
			plsql.setParametros(5, new StringBuffer("").append(subcategoria.getVigencia()).toString());

			plsql.setParametros(6, new StringBuffer("").append(config.getParameter("USUARIO")).toString());



			OracleCachedRowSet rs = plsql.execute();

			if (rs.next()) {
				msg = rs.getString(1);
				correlativoSubCategoria = rs.getInt(2);
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}

		} catch (SQLException e) {
		 		
			System.err.println(e.getMessage());

		}
		return correlativoSubCategoria;

	}
	
	
	/**
	 * correlativo is the category id. Returns "S" when that category already has a subcategory
	 * with this description, ignoring case and surrounding spaces, or when the query fails.
	 * Otherwise returns "N".
	 */
	public String validaSubCategoriaRepetidaGrabar(int correlativo, String desCategoria) {
		String val="N";

		try {
			GenericSQLQuery sql = new GenericSQLQuery();

			sql.init("ISUC","jdbc/INFORMESCoreDS");

			// single quotes are doubled so the text stays inside the SQL literal
			sql.setQuerySQL(new StringBuffer("")
				.append("SELECT 'S' from isucsubcate where CORRELATIVO_CATEGORIA in (")
				.append(correlativo)
				.append(") and upper(rtrim(ltrim(DESCRIPCION))) = upper(rtrim(ltrim('")
				.append(desCategoria == null ? null : desCategoria.replace("'", "''"))
				.append("')))")
				.toString()
			);

			OracleCachedRowSet rs = sql.execute();

			// Only the first row is read; the query selects the literal 'S', so any match sets val
			// to "S".
			if (rs.next()) {
				val = rs.getString(1);
			}
			
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			val = "S";
		}
		return val;
	}
		
	

	
	/**
	 * Same stored function with "modiSubCateg" and the existing correlativo. It returns true only
	 * when column 1 of the first row equals "OK" exactly, case included; no row, any other text,
	 * or a SQLException gives false.
	 */
	public boolean modificaSubCategoria(SubCategoria subcategoria) {
		String msg = null;
		
		try {
			PLSQLFunction plsql = new PLSQLFunction();

			plsql.init("ISUC","jdbc/INFORMESCoreDS");

			plsql.setFunction("ISUC_FN_PROC_SUBCATEG_MANT");

			plsql.setTipos ("VARCHAR,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR");

			plsql.setParametros(1, "modiSubCateg");

			plsql.setParametros(2, new StringBuffer("").append(subcategoria.getCorrelativo()).toString());

			plsql.setParametros(3, new StringBuffer("").append(subcategoria.getCategoria().getID()).toString());

			plsql.setParametros(4, new StringBuffer("").append(subcategoria.getDescripcion()).toString());

			plsql.setParametros(5, new StringBuffer("").append(subcategoria.getVigencia()).toString());

			plsql.setParametros(6, new StringBuffer("").append(config.getParameter("USUARIO")).toString());

			OracleCachedRowSet rs = plsql.execute();

			if (rs.next()) {
				msg = rs.getString(1);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

		} catch (SQLException e) {
		 		
			System.err.println(e.getMessage());

		}
		if(msg != null && msg.compareTo("OK")==0)
			return true;
		else
			return false;
		

	}

	/**
	 * Works like validaSubCategoriaRepetidaGrabar but leaves out the subcategory being edited. For
	 * example, with category 5 and subcategory 12 named "Lab", another subcategory named " lab" in
	 * category 5 gives "S", while keeping 12's own name gives "N". A failed query gives "S".
	 */
	public String validaSubCategoriaRepetidaModificar(int correlativo, int correlativoSub, String desCategoria) {
		String val="N";

		try {
			GenericSQLQuery sql = new GenericSQLQuery();

			sql.init("ISUC","jdbc/INFORMESCoreDS");

			// single quotes are doubled so the text stays inside the SQL literal
			sql.setQuerySQL(new StringBuffer("")
				.append("SELECT 'S' from isucsubcate where CORRELATIVO_CATEGORIA in (")
				.append(correlativo)
				.append(") and CORRELATIVO_SUBCATEGORIA not in (")
				.append(correlativoSub)
				.append(") and upper(rtrim(ltrim(DESCRIPCION))) = upper(rtrim(ltrim('")
				.append(desCategoria == null ? null : desCategoria.replace("'", "''"))
				.append("')))")
				.toString()
			);

			OracleCachedRowSet rs = sql.execute();

			if (rs.next()) {
				val = rs.getString(1);
			}
			
		} catch (SQLException e) {
			System.err.println(e.getMessage());
			val = "S";
		}
		return val;
	}
	

	

	
	/**
	 * "eliminaSubCateg" needs only the subcategory id and the user, so category "0" and empty
	 * description and vigencia fill the fixed six-parameter signature. It uses the same exact "OK"
	 * rule as modificaSubCategoria.
	 */
	public boolean eliminaSubCategoria(SubCategoria subcategoria) {
		String msg = null;
		
		try {
			PLSQLFunction plsql = new PLSQLFunction();

			plsql.init("ISUC","jdbc/INFORMESCoreDS");

			plsql.setFunction("ISUC_FN_PROC_SUBCATEG_MANT");

			plsql.setTipos ("VARCHAR,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR");
			
			plsql.setParametros(1, "eliminaSubCateg");

			plsql.setParametros(2, new StringBuffer("").append(subcategoria.getCorrelativo()).toString());
		
			plsql.setParametros(3, "0");

			plsql.setParametros(4, "");
			
			plsql.setParametros(5, "");

			plsql.setParametros(6, new StringBuffer("").append(config.getParameter("USUARIO")).toString());

			OracleCachedRowSet rs = plsql.execute();

			if (rs.next()) {
				msg = rs.getString(1);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

		} catch (SQLException e) {
		 		
			System.err.println(e.getMessage());

		}
		if(msg != null && msg.compareTo("OK")==0)
			return true;
		else
			return false;

	}
	
	/**
	 * "S" means no formularios are linked, so the subcategory may be deleted; "N" means some are.
	 * A failed lookup answers "N".
	 */
	public String validaSubCategoriaEliminar(SubCategoria subcategoria) {
		String msg=null;
		
		// The flag is read right after this call; another selectFormulariosSubcategoria call in
		// between would overwrite it.
		Vector formSubCat = selectFormulariosSubcategoria(subcategoria);
		
		if(!falloFormularios && formSubCat.size()==0)
			return "S";
		else 
			return "N";
		
		
	}
}
