package cl.puc.med.SaludUC;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prestador (profesional) identificado por su sinonimo de persona: sus agendas por centro y
 * servicio y la modalidad de atencion del contrato vigente.
 */
public class Prestador extends Persona {

	public Prestador(int sinonimo) {
		super(sinonimo);
	}

	/**
	 * Agenda del prestador en el centro y servicio vigente en la fecha, o null si no tiene; si
	 * hay varias, la primera recibe los agendados y ausencias de las demas en la fecha, como en
	 * Recurso.getAgenda.
	 */
	public Agenda getAgenda(Centro centro, Servicio servicio, Date fecha) {
		AgendaDAO agenda_dao = new AgendaDAO();
		Vector vAgendas = agenda_dao.getAgendasPrestador(sinonimo, centro.getSinonimo(), servicio.getSinonimo(), fecha);
		if (vAgendas.size() == 0) return null;
		Agenda agenda = new Agenda(Integer.parseInt((String)vAgendas.elementAt(0)));
		for (int i = 1; i < vAgendas.size(); i++) {
			Agenda agenda_i = new Agenda(Integer.parseInt((String)vAgendas.elementAt(i)));
			ConjuntoIntervalos ag = agenda_i.getAgendados(fecha), au = agenda_i.getAusencias(fecha);
			for (int j = 0; j < ag.getCantidad(); j++) agenda.agregarIntervalo(ag.getIntervalo(j));
			for (int k = 0; k < au.getCantidad(); k++) agenda.agregarIntervalo(au.getIntervalo(k));
		}
		return agenda;
	}

	/**
	 * Modalidad de atencion del contrato vigente en la fecha, o null si no hay contrato o
	 * ninguna modalidad rige en esa fecha.
	 */
	public ModalidadAtencion getModalidadAtencion(Date fecha) {
		Contrato_DTO contrato_dto = new Contrato_DAO().getDatos(this, fecha);
		if (contrato_dto == null) return null;

		ModalidadAtencionDAO modalidad_dao = new ModalidadAtencionDAO();
		Hashtable HashModAtenciones = modalidad_dao.getDatos(contrato_dto.getcorrelativo(), fecha).GetModalidadAtencion();
		Vector sinonimos_capacidad = (Vector) HashModAtenciones.get("sinonimo_capacidad");
		Vector fechas = (Vector) HashModAtenciones.get("fechavigencia");
		Vector ubmin = (Vector) HashModAtenciones.get("ubmin");

		// Cada fecha abre un periodo que termina en la fecha siguiente; el ultimo no termina
		for (int a = fechas.size() - 1; a >= 0; a--) {
			Date f1 = (Date) fechas.elementAt(a);
			if (!fecha.before(f1)) {
				ModalidadAtencion modalidad = new ModalidadAtencion(Integer.parseInt((String)sinonimos_capacidad.elementAt(a)));
				modalidad.setFechaInicio(f1);
				if (a + 1 < fechas.size()) modalidad.setFechaTermino((Date) fechas.elementAt(a + 1));
				modalidad.setUb(Integer.parseInt((String)ubmin.elementAt(a)));
				modalidad.setDuracionPacientes((Hashtable) HashModAtenciones.get("ubxtippac"));
				modalidad.setDuracionPrestaciones((Hashtable) HashModAtenciones.get("ubxprestacion"));
				modalidad.setDescripcionPacientes((Hashtable) HashModAtenciones.get("descxtipo"));
				modalidad.setDescripcionPrestaciones((Hashtable) HashModAtenciones.get("descxprestacion"));
				return modalidad;
			}
		}
		return null;
	}
}
