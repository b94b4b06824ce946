/*
 * Loads a patient's data on demand and derives the patient's convenio and prevision details.
 * cargaDatos fetches a PacienteDTO through PacienteDAO and resolves the patients web-service
 * endpoint from the configuration service. It reads the first convenio element returned for the
 * patient, fills hConvenio and hPrevision, and then runs Persona's own cargaDatos. Most getters
 * load with a null date and hour the first time and reuse the result afterwards, while
 * getCantidadReservasPorFechaHora reloads on every call.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.PacientesStub;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Paciente extends Persona implements Serializable
{
	/**
	 * True once cargaDatos has run, even if its web-service part failed. The lazy getters test it
	 * so that later calls do not reload.
	 */
	boolean datos_cargados;
	PacienteDTO paciente_dto;
	/**
	 * Null until the first load or getConvenio call. cargaDatos replaces it with a fresh table
	 * each time, so a reload discards the earlier values.
	 */
	private Hashtable hConvenio = null;
	private Hashtable hPrevision = null;

	
	public Paciente(int sinonimo)
	{
		super(sinonimo);
		datos_cargados = false;
	}


	void cargaDatos(String fecha, String hora)
	{
		PacienteDAO paciente_dao = new PacienteDAO();
		paciente_dto = paciente_dao.getDatos(this.sinonimo, fecha, hora);
		datos_cargados = true;


		// Created before any remote call, so a failing web service leaves empty tables rather than
		// null ones, and getConvenio and getPrevision return them as they are.
		hConvenio = new Hashtable();
		hPrevision = new Hashtable();
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);
		String ws_pacientes_endpoint = null;
		try
		{
			// A failure here is logged, leaving the endpoint null; the later stub call then fails
			// inside the catch below, and both tables stay empty.
			ws_pacientes_endpoint = ws.getParametro("WS_ENDPOINTS,PACIENTES");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		PacientesStub pacientes_stub = new PacientesStub();
		pacientes_stub.setEndpoint(ws_pacientes_endpoint);
		try
		{
			Element e = pacientes_stub.obtenerConvenioPaciente(new Integer(sinonimo));

			NodeList nl_eConvenio = e.getElementsByTagName("convenio");
			Element eConvenio;

			nl_eConvenio = e.getElementsByTagName("convenio");
			// Only the first convenio element is read. With none, both tables stay empty.
			if (nl_eConvenio.getLength()>0)
			{
				eConvenio = (Element) nl_eConvenio.item(0);
				String tipo_convenio = eConvenio.getAttribute("tipoconvenio");
				String codigo_convenio = eConvenio.getAttribute("codigoconvenio");
				String descripcion_convenio = eConvenio.getAttribute("descripcionconvenio");
				String gc_tipo_convenio = eConvenio.getAttribute("gc_convenio_tipo");
				String gc_codigo_convenio = eConvenio.getAttribute("gc_convenio_cod");
				String gc_desc_convenio = eConvenio.getAttribute("gc_convenio_desc");
				String tipo_prevision = eConvenio.getAttribute("tipoprevision");
				String codigo_prevision = eConvenio.getAttribute("codigoprevision");
				String descripcion_prevision = eConvenio.getAttribute("descripcionprevision");
				
				// si vienen datos GC, reemplazan tanto al convenio como a la previsión
				boolean datos_gc = false;
				// getAttribute gives an empty string when the attribute is absent, so only a
				// non-empty GC code triggers the replacement.
				if (gc_codigo_convenio.length()>0)
				{
					tipo_convenio = gc_tipo_convenio;
					codigo_convenio = gc_codigo_convenio;
					descripcion_convenio = gc_desc_convenio;
					tipo_prevision = tipo_convenio;
					codigo_prevision = codigo_convenio;
					descripcion_prevision = descripcion_convenio;
					datos_gc = true;
				}

				hPrevision.put("tipo", tipo_prevision);
				hPrevision.put("codigo", codigo_prevision);
				hPrevision.put("descripcion", descripcion_prevision);
				// vigente is S or N, checked separately for the prevision code and the convenio
				// code. With GC data, both checks use the same code.
				hPrevision.put("vigente", getVigenciaCodigoConvenio(codigo_prevision));
				hPrevision.put("origen", (datos_gc) ? "GC" : "NUC");
				
				hConvenio.put("tipo", tipo_convenio);
				hConvenio.put("codigo", codigo_convenio);
				hConvenio.put("descripcion", descripcion_convenio);
				hConvenio.put("vigente", getVigenciaCodigoConvenio(codigo_convenio));
				hConvenio.put("origen", (datos_gc) ? "GC" : "NUC");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		


		// Runs after the convenio step whether or not the web-service calls succeeded, since their
		// exceptions are caught above.
		super.cargaDatos();
	}

	private String getVigenciaCodigoConvenio(String codigo)
	{
		PacienteDAO paciente_dao = new PacienteDAO();
		return (paciente_dao.esConvenioVigente(codigo)) ? "S" : "N";
	}

	public int getCantidadReservasPorFechaHora(String fecha, String hora)
	{
		// Reloads with the given date and hour regardless of datos_cargados, which also repeats
		// the web-service calls and replaces both tables. The count is the size of the fresh DTO's
		// reservations Vector.
		cargaDatos(fecha, hora);
		Vector vReservas = paciente_dto.getReservas();
		return vReservas.size();
	}


	public boolean isOMI()
	{
		if (!datos_cargados)
			cargaDatos(null, null);

		return paciente_dto.esOMI();
	}


	public Vector getInterconsultasOMI()
	{
		if (!datos_cargados)
			cargaDatos(null, null);

		return paciente_dto.getInterconsultasOMI();
	}


	public Vector getOrdenesMedicasOMI()
	{
		if (!datos_cargados)
			cargaDatos(null, null);
	
		return paciente_dto.getOrdenesMedicasOMI();
	}


	public Hashtable getConvenio()
	{
		// Once set, the table is returned as is, even if empty. If nothing was loaded yet,
		// sinonimo -1 caches an empty table without calling cargaDatos.
		if (hConvenio != null)
			return hConvenio;
		hConvenio = new Hashtable();
		if (sinonimo == -1)
			return hConvenio;
		if (!datos_cargados)
			cargaDatos(null, null);
		return hConvenio;
	}


	/**
	 * Same caching rules as getConvenio.
	 */
	public Hashtable getPrevision()
	{
		if (hPrevision != null)
			return hPrevision;
		hPrevision = new Hashtable();
		if (sinonimo == -1)
			return hPrevision;
		if (!datos_cargados)
			cargaDatos(null, null);
		return hPrevision;
	}

	public boolean esPreferencial()
	{
		// The load comes first, so getConvenio below returns the table that cargaDatos filled.
		if (!datos_cargados)
			cargaDatos(null, null);

		boolean r = false;
		try
		{
			// This local shadows the field. An empty table (no convenio found, or a failed call)
			// leaves r false, as does any exception. Otherwise the type and code used are the GC
			// values when those were present.
			Hashtable hConvenio = getConvenio();
			String tipo_convenio = "";
			String codigo_prevision = "";
			if (hConvenio.size()>0)
			{
				tipo_convenio = (String) hConvenio.get("tipo");
				codigo_prevision = (String) hConvenio.get("codigo");
				PacienteDAO paciente_dao = new PacienteDAO();
				r = paciente_dao.esConvenioPreferencial(tipo_convenio,codigo_prevision);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return r;
	}
}
