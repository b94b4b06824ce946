package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;

/**
 * Clase desde donde se solicitan los datos correspondientes a la 
 * Plantilla y específicamente desde donde se solicitan al cache 
 * que almacena las plantillas recuperadas de la BD.
 */
public class PlantillaDAO{
	
	private Configuracion config;
	/**
	 * Set only when getXHTML finds a template. A later miss leaves the previous name in place.
	 */
	private String lastNombre = null;
        private PlantillaDAOCache cache;
	

	/**
	 * Instancia un nuevo objeto PlantillaDAO
	 */
	public PlantillaDAO(Configuracion config){
		this.config = config;
                // Every PlantillaDAO shares the same cache, so clearCache affects all instances.
                this.cache = PlantillaDAOCache.getSingletonObject();
	}
	
        /**
         * Invoca internamente el método clear existente en el cache 
         * donde se almacenan las Plantillas.
         */
	public void clearCache(){
            cache.clear();
	}
        
	/**
	 * The correlativo is used as a text key, for example 42 becomes "42". The cache queries the
	 * database on a miss. Returns null when no row exists.
	 */
	public Document getXHTML(Plantilla plantilla){
		Document docXHTML=null;
                
                docXHTML = cache.getPlantilla(""+plantilla.getCorrelativo());
                if (docXHTML!=null) lastNombre = cache.getName(""+plantilla.getCorrelativo());
                		
		return docXHTML;
	}

	public String getLastReadName(){
		return lastNombre;
	}
        
        
	/**
	 * A correlativo above 0 means an existing template, which is updated. Zero or a negative value
	 * means a new one, which gets a sequence id and is then inserted. After an update the cache is
	 * emptied, so the next read brings the new template from the database.
	 */
	public void guardarPlantilla(Plantilla plantilla){

            try{

                if (plantilla.getCorrelativo() > 0){
                    PLSQLFunction plsql = new PLSQLFunction();
                    plsql.init("ISUC", "jdbc/INFORMESCoreDS");
                    plsql.setFunction("ISUC_FN_UPDATE_ISUCPLANTILLA");
                    plsql.setTipos("LONGVARCHAR,NUMERIC");
                    plsql.setParametros(1, Util.getStringFromDocument(plantilla.getXHTML()));
                    plsql.setParametros(2, ""+plantilla.getCorrelativo());
                    OracleCachedRowSet msg = plsql.execute();
                    
                    while (msg.next()) {
                        // A "NOK" row carries the error text in column 2. It is logged and raised.
                        if(msg.getString(1).equalsIgnoreCase("NOK")){
                            String error = msg.getString(2);
                            System.err.println("SQLException al Update datos XML: "+error);
                            msg.close();
                            throw new IllegalStateException("SQLException al Update datos XML: "+error);
                        }
                    }
                    
                    msg.close();
                    clearCache();

                } else {
                    //obtiene secuencia
                    PLSQLFunction plsql = new PLSQLFunction();
                    plsql.init("ISUC", "jdbc/INFORMESCoreDS");
                    plsql.setFunction("isuc_fn_secuplan");
                    plsql.setTipos("");
                    plsql.setParametros("");
                    OracleCachedRowSet rs = plsql.execute();

                    if(rs.next()){
                        int idPlantilla = rs.getInt(1);
                        rs.close();

                        // The id is stored only after the insert reports OK, so a failed insert
                        // leaves the template on the insert path for the next save.
                        //se crea la plantilla asociando la secuencia
                        PLSQLFunction plsqlInsert = new PLSQLFunction();
                        plsqlInsert.init("ISUC", "jdbc/INFORMESCoreDS");
                        plsqlInsert.setFunction("ISUC_FN_INSERT_PLANTILLA");
                        plsqlInsert.setTipos("NUMERIC,VARCHAR,LONGVARCHAR,VARCHAR,VARCHAR");
                        plsqlInsert.setParametros(1, Integer.toString(idPlantilla));
                        plsqlInsert.setParametros(2, plantilla.getNombre());
                        plsqlInsert.setParametros(3, Util.getStringFromDocument(plantilla.getXHTML()));
                        // New templates are inserted with state "V" and with the user from the
                        // USUARIO configuration parameter.
                        plsqlInsert.setParametros(4, "V");
                        plsqlInsert.setParametros(5, config.getParameter("USUARIO"));

                        OracleCachedRowSet rows = plsqlInsert.execute();
                        boolean insertada = false;
                        if (rows.next()) {
                            if(rows.getString("MENSAJE").equalsIgnoreCase("OK")){
                                insertada = true;
                            }
                        }
                        if (!insertada) {
                            throw new IllegalStateException("Error al insertar plantilla: "+idPlantilla);
                        }
                        plantilla.setCorrelativo(idPlantilla);
                    }

                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                }

            }catch (SQLException e){
                System.err.println("SQLException al Realizar Update: "+e.getMessage());
                throw new IllegalStateException("SQLException al Realizar Update: "+e.getMessage(), e);
            }          
 
	}


	
}
