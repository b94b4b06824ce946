/*
 * Loads the actions a user may perform by calling the stored function ISUC_FN_ACCIONES_USUARIO on
 * the jdbc/INFORMESCoreDS data source, with the user name as its single VARCHAR argument.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Accion;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class UsuarioDAO {

	private Configuracion config;

	public UsuarioDAO(Configuracion config) {
		this.config = config;
	}

	/**
	 * Each row becomes an Accion holding subcategory id, action id and description from columns 1
	 * to 3. On SQLException it returns the actions read so far, so an empty Vector can also mean a
	 * failed call.
	 */
	public Vector selectAccionesUsuario(String usuario) {
		Vector acciones = new Vector();

		try {
			PLSQLFunction plsql = new PLSQLFunction();

			plsql.init("ISUC", "jdbc/INFORMESCoreDS");

			plsql.setFunction("ISUC_FN_ACCIONES_USUARIO");

			plsql.setTipos("VARCHAR");

			plsql.setParametros(1, usuario);

			OracleCachedRowSet rs = plsql.execute();

			while (rs.next()) {
				Accion ac = new Accion();
				ac.correlativoSubCategoria = rs.getInt(1);
				ac.correlativoAccion = rs.getInt(2);
				ac.descripcion = rs.getString(3);

				acciones.add(ac);
			}

		} catch (SQLException e) {
			System.err.println(new StringBuffer("SQLException en selectAccionUsuario ").append(e.getMessage()).toString());
		}

		return acciones;
	}
}
