/*
 * Keeps one process-wide table of FormularioDTO objects by key, each valid for one day after it is
 * stored. getFormulario asks containsKey, which also evicts an expired entry, and on a miss fills
 * a new DTO through FormularioDAOLoad.cargaDatos before storing it. Both tables are read and
 * written only inside methods synchronized on the single instance. A load therefore holds the lock
 * and blocks other callers until it finishes.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.dto.FormularioDTO;

import java.util.Date;
import java.util.Hashtable;

class FormularioDAOCache {
	private Hashtable formularios;
	private Hashtable expiraciones;
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which fits in int arithmetic before widening to long.
	 */
	private final static long EXPIRACION_DEFAULT = 24 * 60 * 60 * 1000; // 1 DÍA
	
	public synchronized FormularioDTO getFormulario(String key) {
		if (!this.containsKey(key)) {
			FormularioDTO dto = new FormularioDTO();
			// Loading runs inside the lock, so two threads missing the same key do not both load
			// it.
			FormularioDAOLoad.cargaDatos(key, dto);
			this.setFormulario(key, dto);
		}
		return (FormularioDTO) formularios.get(key);
	}
	
	public synchronized void setFormulario(String key, FormularioDTO dto) {
		formularios.put(key, dto);
		// Expiry is stored as absolute epoch milliseconds: store time plus one day.
		expiraciones.put(key, new Long(EXPIRACION_DEFAULT + (new Date()).getTime()));
	}
	
	public synchronized boolean containsKey(String key) {
		if (formularios.containsKey(key)) {
			Long l = (Long) expiraciones.get(key);
			// The bound is inclusive: an entry is still valid at exactly its expiry millisecond.
			if ((new Date()).getTime() <= l.longValue()) {
				return true;
			}
			formularios.remove(key);
			// Eviction also drops any entry stored under "n_" + key, though that companion has no
			// expiry of its own.
			formularios.remove("n_" + key);
			expiraciones.remove(key);
		}
		return false;
	}

	/**
	 * Locks the instance explicitly, so clearing cannot interleave with a lookup or store.
	 */
	public void clear() {
		synchronized(this) {
			expiraciones.clear();
			formularios.clear();
		}
	}
	
	private void init() {
		formularios = new Hashtable();
		expiraciones = new Hashtable();
	}
	
	/**
	 * The private constructor plus the eager static instance make this the only cache object.
	 */
	private FormularioDAOCache() {
		this.init();
	}
	
	public static FormularioDAOCache getSingletonObject() {
		return _theInstance;
	}

	/**
	 * Cloning is refused so a second cache cannot be made from the singleton.
	 */
	public Object clone()throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	private static FormularioDAOCache _theInstance = new FormularioDAOCache();
}
