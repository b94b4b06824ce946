/*
 * Caches parsed XHTML templates by their correlativo key. Names live in the same table under
 * "n_"+key, and expiry times live in a second table. getPlantilla first calls containsKey, which
 * also evicts an expired entry; on a miss it loads rows from the database, parses them and stores
 * both document and name. Document writes and expiry checks lock on expiraciones, but name writes
 * and the final reads do not. One instance is created when the class is initialised.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;

/**
 * Cache (Singleton) de las plantillas recuperadas de la BD, con expiración por plantilla.
 */
class PlantillaDAOCache{

    private  Hashtable plantillas;
    private Hashtable expiraciones;
    

    /**
     * This is 86,400,000 ms, or 24 hours. The product fits in int range, so it does not overflow
     * before it is widened to long.
     */
    private static final long EXPIRACION_DEFAULT = 1000*60*60*24;

    /*
    * Metodo principal para recuperar la plantilla almacenada en el cache.
    * En caso de que no exista en el cache, este la consulta a la BD.
    *
    * @param    key     El identificador de la plantilla.
    */

    public Document getPlantilla(String key) {
        if(!containsKey(key)){

            String nombreParametro = key;
            String valParametro = "";

            try {

                Document docXHTML=null;
                String lastNombre = null;
                StringBuffer stringbufferXML;
                
                try
                {
                    PLSQLFunction plsql = new PLSQLFunction();
                    plsql.init("ISUC", "jdbc/INFORMESCoreDS");
                    plsql.setFunction("ISUC_FN_PlantillaXHTML");
                    plsql.setTipos("NUMERIC");
                    plsql.setParametros(1, key);

                    OracleCachedRowSet rs = plsql.execute();

                    // Every row overwrites the same key, so with several rows the last one parsed
                    // stays cached.
                    while (rs.next()) {
                        stringbufferXML = new StringBuffer();
                        Clob clobXML = rs.getClob("COLUMNXML");
                        BufferedReader br = new BufferedReader(clobXML.getCharacterStream());
                        String linea;
                        try {
                            // Each line is rejoined with "\n", which adds a trailing newline. An
                            // IOException abandons the load, so no partial text is parsed or
                            // cached.
                            while ((linea = br.readLine()) != null) {
                                stringbufferXML.append(linea);
                                stringbufferXML.append("\n");
                            }
                        } catch (IOException ioe) {
                            throw ioe;
                        }

                        lastNombre = rs.getString("nombre");
                        docXHTML = Util.getDocumentFromString(stringbufferXML.toString());
                        setPlantilla(key,docXHTML);
                        setName(key,lastNombre);

                    }

                    rs.close();
                }catch (SQLException e)
                {
                    System.err.println("SQLException al cargar Plantilla BD: " + e.getMessage());
                }
            }
            catch (Exception e)
            {
                // Failures other than SQLException, such as the rethrown IOException or a parse
                // error, are printed here. Nothing is cached for the failing row.
                e.printStackTrace(System.err);

            }
        }
        // This is null when the load found no row or failed. The read is outside the lock, so a
        // concurrent clear can also make it null.
        return (Document)plantillas.get(key);
    }

    public String getName(String key) {
        // For key 12 the name is read from "n_12". This read does not check expiry and does not
        // take the lock.
        return (String)plantillas.get("n_"+key);
    }

    public void setPlantilla(String key, Document doc)
    {
        synchronized(expiraciones)
        {
        plantillas.put(key,doc);
        expiraciones.put(key, new Long(EXPIRACION_DEFAULT+(new Date()).getTime()));
        }
    }
    
    public void setName(String key, String name) {
        plantillas.put("n_"+key,name);
    }


    public boolean containsKey(String key){
        synchronized(expiraciones)
        {
        if (plantillas.containsKey(key))
        {
            Long l = (Long)expiraciones.get(key);            
            // The check is inclusive: an entry stored at time t is still served at exactly t +
            // 86,400,000 ms and is dropped one millisecond later.
            if (new Date().getTime()<=l)
            {
                return true;
            }
            else
            {
                // The template, its name and its expiry are removed together, so no name outlives
                // its template.
                plantillas.remove(key);
                plantillas.remove("n_"+key);
                expiraciones.remove(key);
                return false;
            }
        }
        return false;
        }
    }


    public void clear()
    {
        synchronized(expiraciones)
        {
            expiraciones.clear();
            plantillas.clear();
        }
    }

    private void init()
    {
        plantillas = new Hashtable();
        expiraciones = new Hashtable();
    }

     //Singleton
    private PlantillaDAOCache(){
        init();
    }
    
    public static PlantillaDAOCache getSingletonObject()
    {
        return _theInstance;
    }

    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * The instance is built eagerly at class initialisation, so getSingletonObject always returns
     * this one object.
     */
    private static PlantillaDAOCache _theInstance = new PlantillaDAOCache();
}
