/*
 * Represents a provider's contract. It saves, updates and deletes contracts from servlet requests,
 * and it answers scheduling questions about a given day. The loaders pull state through
 * Contrato_DAO, either by correlativo or by provider and date. They copy the DTO's dates,
 * specialty ids, per-specialty subspecialty and interest-area vectors, department, billing person
 * and flags. guardaContrato and actualizarContrato read request parameters, check the entered
 * dates against the provider's other contracts, build a Contrato_DTO and turn the DAO's per-table
 * result messages into a MsgValidacion. The availability methods consult the provider's Agenda and
 * a LibroDeReservas cached in reservas, and getSiguientesDiasDisponibles walks forward a day at a
 * time, calling them for each date.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Contrato{

	/**
	 * Specialty entries are String ids when loaded from the DTO, and Especialidad objects when
	 * added through addEspecialidad or setEspecialidad. getEspecialidad(int) accepts both kinds,
	 * but the readers that take element 0 expect a String there.
	 */
	private Vector especialidades;
	/**
	 * Maps each specialty key, as the DTO supplies it, to a Vector of subspecialties. The String
	 * and Especialidad overloads look up with whatever key they receive, so a key of the other
	 * type finds nothing and yields null.
	 */
	private Hashtable subespecialidades;
	private Hashtable areasDeInteres;
    private Departamento departamento;
    private Prestador cobroComo;
    private Prestador prestador;

	/**
	 * Contract identifier, set by the loaders and by setCorrelativo; isVigente uses it to load the
	 * contract lazily.
	 */
	private int correlativo;
	private Date fecha_inicio;
	private Date fecha_termino;

    private boolean disponible;

	private TipoContrato tipoContrato;
    private String fechaCrea = "";
    private String fechaMod = "";
    private String usuarioCrea = "";
    private String usuarioMod = "";
    /**
     * Reservation book for the dates it covers; cargarReservas replaces it only when it is null or
     * lacks the requested date.
     */
    private LibroDeReservas reservas;

    /**
     * Copied from the DTO on load; on save and update the matching DTO flag comes from the request
     * parameter mas_10_anhos.
     */
    private boolean tiene_mas_de_10_anhos;

	public Contrato(){}

    /**
     * Keeps only the provider, so dates, specialties and maps stay null until set or loaded; a
     * later isVigente call would run inicializar with correlativo 0.
     */
    public Contrato(Prestador p){
        prestador = p;
    }

	/**
	 * Loads everything at once; a failure is printed inside inicializar(int) and the fields
	 * assigned before it stay set.
	 */
	public Contrato(int correlativo){
		this.correlativo = correlativo;
		inicializar(correlativo);
    }

	/**
	 * p is stored before loading, so it stays the provider when the DAO returns no contract.
	 */
	public Contrato(Prestador p,Date fecha){
        prestador = p;
		inicializar(p,fecha);
    }

    public Contrato(Prestador p,Date fecha, Contrato_DTO c_dto, Vector v_agendas_dto){
        inicializar(p,fecha,c_dto,v_agendas_dto);
    }

    public void inicializar(Prestador p,Date fecha, Contrato_DTO c_dto, Vector v_agendas_dto){
		    correlativo = c_dto.getcorrelativo();
    }

	/**
	 * Copies in the contract that Contrato_DAO.getDatos returns for p and fecha. When the DAO
	 * returns null, every field keeps its previous value, so a miss shows as null dates and a zero
	 * correlativo on a fresh object.
	 */
	public void inicializar(Prestador p,Date fecha){
		Contrato_DAO contrato_dao = new Contrato_DAO();
		Contrato_DTO contrato_dto = contrato_dao.getDatos(p,fecha);

		if (contrato_dto != null){
		    correlativo = contrato_dto.getcorrelativo();
			especialidades = contrato_dto.getSinonimosEspecialidades();
			subespecialidades = contrato_dto.getSinonimosSubespecialidades();
			areasDeInteres = contrato_dto.getSinonimosAreasDeInteres();

			// saca la fecha de creacion y modificacion.
			fechaCrea = contrato_dto.getFechaCreacion();
			fechaMod = contrato_dto.getFechaModificacion();
            usuarioCrea = contrato_dto.getUsuarioCreacion();
            usuarioMod  = contrato_dto.getUsuarioModificacion();

			PersonaDAO persona_dao = new PersonaDAO();
            // cobroComo is resolved from the billing RUT; when no person matches, it is not
            // assigned and keeps any earlier value.
            Persona persona = persona_dao.existePersonaPorRut(contrato_dto.getcobroComo());

            if (persona!=null){
                cobroComo = new Prestador(persona.getSinonimo());
            }

			prestador = new Prestador(contrato_dto.getPersonaSinonimo());
			correlativo = contrato_dto.getcorrelativo();
			fecha_inicio = contrato_dto.getFechaInicio();
			fecha_termino = contrato_dto.getFechaTermino();

            departamento = new Departamento(contrato_dto.getDeptoSinonimo());
			// saca la disponibilidad del contrato
			disponible = contrato_dto.getDisponible();
			tipoContrato = new TipoContrato(contrato_dto.getSinonimoTipoContrato());
            tiene_mas_de_10_anhos = contrato_dto.tieneMasDeDiezAnhos();
        }
    }


	/**
	 * Same copying as the provider-and-date variant, but the DTO is fetched by correlativo. Any
	 * exception, including the NullPointerException from a null DTO, is caught and printed, and
	 * fields assigned before the failure remain.
	 */
	public void inicializar(int correlativo){
		try{
			Contrato_DAO contrato_dao = new Contrato_DAO();
			Contrato_DTO contrato_dto = contrato_dao.getDatos(correlativo);
			especialidades = contrato_dto.getSinonimosEspecialidades();
			subespecialidades = contrato_dto.getSinonimosSubespecialidades();
			areasDeInteres = contrato_dto.getSinonimosAreasDeInteres();
            fechaCrea = contrato_dto.getFechaCreacion();
			fechaMod = contrato_dto.getFechaModificacion();
            usuarioCrea = contrato_dto.getUsuarioCreacion();
            usuarioMod  = contrato_dto.getUsuarioModificacion();


            PersonaDAO persona_dao = new PersonaDAO();
            Persona persona = persona_dao.existePersonaPorRut(contrato_dto.getcobroComo());

            if (persona!=null){
                cobroComo = new Prestador(persona.getSinonimo());

            }

			prestador = new Prestador(contrato_dto.getPersonaSinonimo());
			this.correlativo = contrato_dto.getcorrelativo();
			fecha_inicio = contrato_dto.getFechaInicio();
			fecha_termino = contrato_dto.getFechaTermino();
            departamento = new Departamento(contrato_dto.getDeptoSinonimo());
			// saca la disponibilidad del contrato
			disponible = contrato_dto.getDisponible();
			tipoContrato = new TipoContrato(contrato_dto.getSinonimoTipoContrato());
            tiene_mas_de_10_anhos = contrato_dto.tieneMasDeDiezAnhos();

		}catch(Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * Creates a contract from the request. tipoContrato, prestador_sinonimo and depto must parse
	 * as integers, and disponibilidad, especialidad, subEspecialidades_sinonimo and
	 * areasInteres_sinonimo must be present; otherwise an unchecked exception leaves the method.
	 * Returns a failing MsgValidacion with a message on bad dates, overlap or a DAO error, and on
	 * success one carrying the new correlativo.
	 */
	public MsgValidacion guardaContrato(HttpServletRequest request, HttpServletResponse response){
		String fechaInicio 				= request.getParameter("fecha_inicio");
		String fechaTermino 			= request.getParameter("fecha_termino");
		String especialidad 			= request.getParameter("especialidad");
		String subespecialidades 		= request.getParameter("subEspecialidades_sinonimo");
		String areasdeinteres 			= request.getParameter("areasInteres_sinonimo");
		String dispo 					= request.getParameter("disponibilidad");
		String rutCobroComo 			= request.getParameter("rutCobroComo");
		String mas10anhos               = request.getParameter("mas_10_anhos");
        boolean mas_de_10_anhos = false;
        // Only the exact string SI sets the flag; null or any other value, lower-case si included,
        // leaves it false.
        if (mas10anhos != null && mas10anhos.equals("SI"))  mas_de_10_anhos = true;
		// Datos nuevos

		int tipoContrato 		= Integer.parseInt(request.getParameter("tipoContrato") );
		int sinonimoPersona 	= Integer.parseInt(request.getParameter("prestador_sinonimo") );
		int deptoSino 			= Integer.parseInt(request.getParameter("depto") );
        // The acting user is the value of the PORTAL_USER cookie, the last one if several share
        // that name; with no cookies or no match it is no_conectado. It is passed to
        // Contrato_DAO.guardar.
        Cookie[] cookie = request.getCookies();
		String usuario = "no_conectado";
		if (cookie != null){
			for(int i = 0; i < cookie.length; i++){
				Cookie thisCookie = cookie[i];
				if (thisCookie.getName().equals("PORTAL_USER"))
					usuario = thisCookie.getValue();
			}
		}


		// Validacion
        Prestador prestador=new Prestador(sinonimoPersona);
		Contrato_DAO cDao = new Contrato_DAO();
		Contrato_DTO cDto = new Contrato_DTO();
		// All of the provider's existing contracts, as Contrato_DTO elements, are checked against
		// the entered range below.
		Vector vContratos = cDao.getDatos(prestador);
		SimpleDateFormat SimpleDF = new SimpleDateFormat("dd/MM/yyyy");
		Date fechaInicioIngresada = null;
		Date fechaTerminoIngresada = null;
		Date fechaInicioContrato = null;
		Date fechaTerminoContrato = null;
		Date fechaActual = null;
		String fechaTmp = null;
		try{
			// Both dates use dd/MM/yyyy. SimpleDateFormat is lenient by default, so day 31 in a
			// 30-day month rolls into the next month instead of failing; only unparseable text
			// reaches the date error.
			fechaInicioIngresada = SimpleDF.parse (fechaInicio);
			fechaTerminoIngresada = SimpleDF.parse (fechaTermino);
		}
		catch (Exception e){
			e.printStackTrace();
			return new MsgValidacion(false, "Fecha de Inicio o Fecha de Termino no valida.", "");
		}
		boolean traslapada = false;
		String tipoMsg = "";
        // A start equal to the end passes; only an end strictly before the start is rejected.
        if(fechaTerminoIngresada.before(fechaInicioIngresada)){
            MsgValidacion msgVal = new MsgValidacion( false,"Fecha de Inicio del Contrato no Debe ser Mayor a la Fecha de Termino.","");
            return msgVal;
        }
		// The loop stops at the first contract that causes a rejection, so tipoMsg describes that
		// contract.
		for (int a = 0; a < vContratos.size() && !traslapada; a++){
			Contrato_DTO contrato =  (Contrato_DTO) vContratos.elementAt(a);
			try{
				// Formatting and reparsing with the day-only pattern sets the stored dates and
				// today to midnight, so the before and after tests below compare whole days.
				fechaTmp = SimpleDF.format(contrato.getFechaInicio());
				fechaInicioContrato = SimpleDF.parse (fechaTmp);
				fechaTmp = SimpleDF.format(contrato.getFechaTermino());
				fechaTerminoContrato = SimpleDF.parse (fechaTmp);

				Calendar c = Calendar.getInstance();
				fechaActual =  SimpleDF.parse (SimpleDF.format(c.getTime()));
			}
			catch (Exception e){
				e.printStackTrace();
			}
			try{
				// An existing contract whose end formats as 31/12/9999 blocks a new contract
				// whatever range was entered.
				if (SimpleDF.format(fechaTerminoContrato).equals("31/12/9999")){
					tipoMsg = "Ya existe un contrato indefinido para este Prestador";
					traslapada = true;
				}
				else{
					// Reached only for a finite existing contract; because today is truncated to
					// midnight, a start equal to today passes.
					if (fechaActual.after(fechaInicioIngresada)){
						tipoMsg = "La Fecha de Inicio no debe ser inferior a la Fecha actual del proceso de creación del prestador";
						traslapada = true;
					}
					else{
						// Example with an existing contract from day 10 to day 20: entered ranges
						// 15–25 and 5–25 meet this test, because the existing end falls before the
						// entered end. 5–15 meets the next test. 10–20 and 12–18 reach the last
						// test, whose entered end lies in (10, 20]. 5–10 and 20–25 pass, since
						// touching endpoints do not count.
						if (fechaInicioIngresada.before(fechaTerminoContrato) && fechaTerminoIngresada.after(fechaInicioContrato) && fechaTerminoContrato.before(fechaTerminoIngresada)){
							traslapada = true;
							tipoMsg = "La Fecha de Inicio esta contenida en algún Contrato Existente";

						}
						else{
							if (fechaInicioIngresada.before(fechaInicioContrato) && fechaTerminoIngresada.before(fechaTerminoContrato) && fechaTerminoIngresada.after(fechaInicioContrato)){
								traslapada = true;
								tipoMsg = "La Fecha Término esta contenida en algún Contrato Existente";
							}
							else{
								if (fechaInicioIngresada.before(fechaInicioContrato) && fechaTerminoIngresada.after(fechaTerminoContrato)){
									traslapada = true;
									tipoMsg = "Ya existe un Contrato entre Fechas Ingresadas";
								}
								else{
									if (fechaTerminoIngresada.after(fechaInicioContrato) && !fechaTerminoIngresada.after(fechaTerminoContrato)){
										traslapada = true;
										tipoMsg = "La Fecha Término esta contenida en algún Contrato Existente";
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		// Covers a provider with no existing contracts, where the loop never ran the today check;
		// the check is skipped when today could not be computed.
		if (!traslapada){
			try{
				fechaActual =  SimpleDF.parse (SimpleDF.format(Calendar.getInstance().getTime()));
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if (fechaActual != null && fechaActual.after(fechaInicioIngresada)){
				tipoMsg = "La Fecha de Inicio no debe ser inferior a la Fecha actual del proceso de creación del prestador";
				traslapada = true;
			}
		}
		if (traslapada){
			MsgValidacion msgVal = new MsgValidacion (false,tipoMsg,"");
			return msgVal;
		}


		// Only a case-insensitive true enables availability; dispo must not be null.
		boolean disponibilidad=false;
		if (dispo.equalsIgnoreCase("true"))
			disponibilidad = true;
		else
			disponibilidad=false;

		Hashtable hSubEspecialidades = new Hashtable();
		Hashtable hAreasInt			= new Hashtable();

		// Each comma-separated specialty id gets its own Vector holding every subspecialty id and
		// another holding every area id. For example, especialidad 10,20 with subespecialidades
		// 5,6 gives {10=[5,6], 20=[5,6]}. An empty parameter yields one empty-string entry, and a
		// repeated specialty is listed twice while its map entry is replaced.
		String[ ] vEspecialidades = especialidad.split(",");
		Vector VecEspecialidades = new Vector();
        //Areas de interes subespecialidades para cada especialidad
		for (int i = 0; i < vEspecialidades.length; i++){
			VecEspecialidades.addElement( vEspecialidades[ i ] );

			//subespecialidades
			String [ ] vSubEspecialidades = subespecialidades.split(",");
			Vector vecSubEspecialidades = new Vector();
			for (int a = 0; a < vSubEspecialidades.length; a++){

				String subesp = vSubEspecialidades[a];
				vecSubEspecialidades.addElement(subesp);

			}
			hSubEspecialidades.put(vEspecialidades[i], vecSubEspecialidades);
			//Areas de interes
			String [ ] vAreasInteres = areasdeinteres.split(",");
			Vector vecAreas = new Vector();
			for (int k = 0; k < vAreasInteres.length; k++){

				String areas = vAreasInteres[k];
				vecAreas.addElement(areas);

			}
			hAreasInt.put(vEspecialidades[i], vecAreas);
		}


		//Dates
		SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
		Date fecInicio = null;
		Date fecTermino = null;
		try{
			fecInicio = sdf.parse(fechaInicio);
			fecTermino = sdf.parse(fechaTermino);
		}
		catch(Exception e){

			e.printStackTrace();
		}


		// -1 fills the correlativo slot for a new contract; the assigned value is read back from
		// the ATACONV message.
		cDto.SeteaValores(sinonimoPersona, -1, tipoContrato, fecInicio, fecTermino,
		 VecEspecialidades, hSubEspecialidades, hAreasInt, disponibilidad,
         deptoSino, rutCobroComo);
        cDto.setTieneMasDeDiezAnhos(mas_de_10_anhos);


        Vector vecMsgContrato=new Vector();
		String mensajes = "";
		String correlativoContrato="";
        String errorAtaconv="";
        boolean estadoAtaconv=false;
		String errorAtacoes="";
		boolean estadoAtacoes=false;


		// guardar returns a Vector of ContratoMSGgrabacion tagged by table name. The loop keeps
		// the last ATACONV result and stops at the first failing ATACOES result.
		vecMsgContrato = cDao.guardar(cDto, usuario);

		for (int a=0;a<vecMsgContrato.size();a++){
			ContratoMSGgrabacion msg = (ContratoMSGgrabacion) vecMsgContrato.elementAt(a);
			if (msg.getTabla().equalsIgnoreCase("ATACONV")){
				correlativoContrato=msg.getCorrelativo();
				errorAtaconv= msg.getMensaje();
				estadoAtaconv= msg.getEstado();

			}
			if (msg.getTabla().equalsIgnoreCase("ATACOES")){
				errorAtacoes = msg.getMensaje();
				estadoAtacoes= msg.getEstado();
				if (!estadoAtacoes) break;
			}
		}
		// With no ATACONV message the state stays false and the method fails with empty text. A
		// successful ATACONV with a missing or failing ATACOES message gives the generic specialty
		// error.
		if (!estadoAtaconv){
			return new MsgValidacion(false, errorAtaconv, "");
		}
		if (estadoAtaconv && !estadoAtacoes ){
			MsgValidacion msgVal = new MsgValidacion(false, "error al almacenar especialidad", "");
			return msgVal;
		}
		// On success, the correlativo text from the ATACONV message goes back as the third
		// MsgValidacion argument.
		MsgValidacion msgVal = new MsgValidacion(true,"OK",correlativoContrato);
		return msgVal;
    }


	/**
	 * Updates the contract named by correlativoContrato, which must also parse as an integer,
	 * using the same parameters and parsing rules as guardaContrato. Unlike creation, it checks
	 * neither indefinite contracts nor a start before today, and it skips the contract being
	 * edited, so that contract's old range never counts as an overlap.
	 */
	public MsgValidacion actualizarContrato(HttpServletRequest request, HttpServletResponse response){
		String fechaInicio 				= request.getParameter("fecha_inicio");
		String fechaTermino 			= request.getParameter("fecha_termino");
		String especialidad 			= request.getParameter("especialidad");
		String subespecialidades 		= request.getParameter("subEspecialidades_sinonimo");
		String areasdeinteres 			= request.getParameter("areasInteres_sinonimo");
		String dispo 					= request.getParameter("disponibilidad");
		String rutCobroComo 			= request.getParameter("rutCobroComo");

		String mas10anhos               = request.getParameter("mas_10_anhos");
        boolean mas_de_10_anhos = false;
        if (mas10anhos != null && mas10anhos.equals("SI"))  mas_de_10_anhos = true;
		// Datos nuevos

		int tipoContrato 		= Integer.parseInt(request.getParameter("tipoContrato") );
		int sinonimoPersona 	= Integer.parseInt(request.getParameter("prestador_sinonimo") );
		int corrContrato 		= Integer.parseInt(request.getParameter("correlativoContrato") );
		int deptoSino 			= Integer.parseInt(request.getParameter("depto") );

        String sExplicacion = "";
        Cookie[] cookie = request.getCookies();
		String usuario = "no_conectado";
		if (cookie != null){
			for(int i = 0; i < cookie.length; i++){
				Cookie thisCookie = cookie[i];
				if (thisCookie.getName().equals("PORTAL_USER"))
					usuario = thisCookie.getValue();
			}
		}


		// Validacion
        Prestador prestador=new Prestador(sinonimoPersona);
		Contrato_DAO cDao = new Contrato_DAO();
		Contrato_DTO cDto = new Contrato_DTO();
		Vector vContratos = cDao.getDatos(prestador);
		SimpleDateFormat SimpleDF = new SimpleDateFormat("dd/MM/yyyy");
		Date fechaInicioIngresada = null;
		Date fechaTerminoIngresada = null;
		Date fechaInicioContrato = null;
		Date fechaTerminoContrato = null;
		String fechaTmp = null;
		try{
			fechaInicioIngresada = SimpleDF.parse (fechaInicio);
			fechaTerminoIngresada = SimpleDF.parse (fechaTermino);
		}
		catch (Exception e){
			e.printStackTrace();
			return new MsgValidacion(false, "Fecha de Inicio o Fecha de Termino no valida.", "");
		}
		boolean traslapada = false;
        if(fechaTerminoIngresada.before(fechaInicioIngresada)){
            MsgValidacion msgVal = new MsgValidacion( false,"Fecha de Inicio del Contrato no Debe ser Mayor a la Fecha de Termino.","");
            return msgVal;
        }
		// Same overlap tests as in guardaContrato. Each match gives one text naming the
		// conflicting contract's range, and the loop stops at the first match.
		for (int a = 0; a < vContratos.size() && !traslapada; a++){
			Contrato_DTO contrato =  (Contrato_DTO) vContratos.elementAt(a);
			try{
				fechaTmp = SimpleDF.format(contrato.getFechaInicio());
				fechaInicioContrato = SimpleDF.parse (fechaTmp);
				fechaTmp = SimpleDF.format(contrato.getFechaTermino());
				fechaTerminoContrato = SimpleDF.parse (fechaTmp);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if (corrContrato!=contrato.getcorrelativo() ) {//Si es el mismo contrato que tenia antes permito las fechas si se traslapan
					if (fechaInicioIngresada.before(fechaTerminoContrato) && fechaTerminoIngresada.after(fechaInicioContrato) && fechaTerminoContrato.before(fechaTerminoIngresada)){
						traslapada = true;
					    sExplicacion="El período indicado se traslapa con un contrato existente del "+SimpleDF.format(fechaInicioContrato)+" al "+SimpleDF.format(fechaTerminoContrato);
					}
					else{
						if (fechaInicioIngresada.before(fechaInicioContrato) && fechaTerminoIngresada.before(fechaTerminoContrato) && fechaTerminoIngresada.after(fechaInicioContrato)){
							traslapada = true;
							sExplicacion="El período indicado se traslapa con un contrato existente del "+SimpleDF.format(fechaInicioContrato)+" al "+SimpleDF.format(fechaTerminoContrato);
						}
						else{
							if (fechaInicioIngresada.before(fechaInicioContrato) && fechaTerminoIngresada.after(fechaTerminoContrato)){
								traslapada = true;
                                sExplicacion="El período indicado se traslapa con un contrato existente del "+SimpleDF.format(fechaInicioContrato)+" al "+SimpleDF.format(fechaTerminoContrato);
							}
							else{
								if (fechaTerminoIngresada.after(fechaInicioContrato) && !fechaTerminoIngresada.after(fechaTerminoContrato)){
									traslapada = true;
                                    sExplicacion="El período indicado se traslapa con un contrato existente del "+SimpleDF.format(fechaInicioContrato)+" al "+SimpleDF.format(fechaTerminoContrato);
								}
							}
						}
					}
    			}
        }
		if (traslapada){
			// In the Java literal, \\n is a backslash followed by n, not a line break.
			MsgValidacion msgVal = new MsgValidacion (false,"Fechas no validas:\\n"+sExplicacion,"");
			return msgVal;
		}


		boolean disponibilidad=false;
		if (dispo.equalsIgnoreCase("true") )
			disponibilidad = true;
		else
			disponibilidad=false;

		Hashtable hSubEspecialidades = new Hashtable();
		Hashtable hAreasInt			= new Hashtable();

		String[ ] vEspecialidades = especialidad.split(",");
		Vector VecEspecialidades = new Vector();
        //Areas de interes subespecialidades para cada especialidad
		for (int i = 0; i < vEspecialidades.length; i++){
			VecEspecialidades.addElement( vEspecialidades[ i ] );

			//subespecialidades
			String [ ] vSubEspecialidades = subespecialidades.split(",");
			Vector vecSubEspecialidades = new Vector();
			for (int a = 0; a < vSubEspecialidades.length; a++){

				String subesp = vSubEspecialidades[a];
				vecSubEspecialidades.addElement(subesp);

			}
			hSubEspecialidades.put(vEspecialidades[i], vecSubEspecialidades);
			//Areas de interes
			String [ ] vAreasInteres = areasdeinteres.split(",");
			Vector vecAreas = new Vector();
			for (int k = 0; k < vAreasInteres.length; k++){

				String areas = vAreasInteres[k];
				vecAreas.addElement(areas);

			}
			hAreasInt.put(vEspecialidades[i], vecAreas);
		}


		//Dates
		SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy" );
		Date fecInicio = null;
		Date fecTermino = null;
		try{
			fecInicio = sdf.parse(fechaInicio);
			fecTermino = sdf.parse(fechaTermino);
		}
		catch(Exception e){

			e.printStackTrace();
		}

		// corrContrato fills the slot where guardaContrato passes -1, naming the row to update.
		cDto.SeteaValores(sinonimoPersona, corrContrato, tipoContrato, fecInicio, fecTermino,
		 VecEspecialidades, hSubEspecialidades, hAreasInt, disponibilidad,
         deptoSino, rutCobroComo);
        cDto.setTieneMasDeDiezAnhos(mas_de_10_anhos);

        Vector vecMsgContrato=new Vector();
		String mensajes = "";
		String correlativoContrato="";
        String errorAtaconv="";
        boolean estadoAtaconv=false;
		String errorAtacoes="";
		boolean estadoAtacoes=false;


		// Result messages are read exactly as in guardaContrato.
		vecMsgContrato = cDao.actualizar(cDto, usuario);

		for (int a=0;a<vecMsgContrato.size();a++){
			ContratoMSGgrabacion msg = (ContratoMSGgrabacion) vecMsgContrato.elementAt(a);
			if (msg.getTabla().equalsIgnoreCase("ATACONV")){
				correlativoContrato=msg.getCorrelativo();
				errorAtaconv= msg.getMensaje();
				estadoAtaconv= msg.getEstado();

			}
			if (msg.getTabla().equalsIgnoreCase("ATACOES")){
				errorAtacoes = msg.getMensaje();
				estadoAtacoes= msg.getEstado();
				if (!estadoAtacoes) break;
			}
		}
		if (!estadoAtaconv){
			return new MsgValidacion(false, errorAtaconv, "");
		}
		if (estadoAtaconv && !estadoAtacoes )
			{
				MsgValidacion msgVal = new MsgValidacion(false, "error al almacenar especialidad", "");
				return msgVal;
			}
		MsgValidacion msgVal = new MsgValidacion(true,"OK",correlativoContrato);
		return msgVal;
       }


	/**
	 * Deletes by the integer correlativo parameter and returns the status from
	 * Contrato_DAO.eliminar; a missing or non-numeric parameter throws NumberFormatException.
	 */
	public boolean eliminarContrato(HttpServletRequest request, HttpServletResponse response){

		int correlativo =  Integer.parseInt(request.getParameter("correlativo"));
		Cookie[] cookie = request.getCookies();
		String usuario = "no_conectado";
		if (cookie != null){
			for(int i = 0; i < cookie.length; i++){
				Cookie thisCookie = cookie[i];
				if (thisCookie.getName().equals("PORTAL_USER"))
					usuario = thisCookie.getValue();
			}
		}

		Contrato_DAO cDao = new Contrato_DAO();
		boolean sStatus = cDao.eliminar(correlativo);
		return sStatus;
    }

	public int getCorrelativo(){ return correlativo;}

	/**
	 * On unparseable text the error is printed and fecha_inicio keeps its previous value.
	 */
	public void setFechaInicio(String fechaInicio){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try{
			this.fecha_inicio = sdf.parse(fechaInicio);
		}
		catch(ParseException e)
		{ e.printStackTrace(System.err); }
    }

	/**
	 * Same rule as setFechaInicio: a parse error leaves fecha_termino unchanged.
	 */
	public void setFechaTermino(String fechaTermino){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try	{
			this.fecha_termino = sdf.parse(fechaTermino);
		}
		catch(ParseException e)
		{ e.printStackTrace(System.err); }
    }

	public void setFechaInicio(Date fecha)	{ this.fecha_inicio = fecha; }

	public void setFechaTermino(Date fecha)	{ this.fecha_termino = fecha; }

	public Date getFechaInicio()			{ return fecha_inicio; }

	public Date getFechaTermino()			{ return fecha_termino; }

	public TipoContrato getTipoContrato()	{ return tipoContrato; }

	public void setTipoContrato(TipoContrato tcontrato){ this.tipoContrato = tcontrato;	}

	/**
	 * Replaces the first entry; it throws if especialidades is null or empty.
	 */
	public void setEspecialidad(Especialidad e){ this.especialidades.setElementAt(e,0); }

	/**
	 * Loads by correlativo when no start date is set yet. Both ends are inclusive to the
	 * millisecond, so with an end stored at midnight of day 5, noon on day 5 is no longer in
	 * force. d must not be null.
	 */
	public boolean isVigente(Date d){
		if (fecha_inicio == null)
			inicializar(correlativo);
		if (fecha_inicio == null || fecha_termino == null)
			return false;
		return d.getTime() >= fecha_inicio.getTime() && d.getTime() <= fecha_termino.getTime();
    }

    public boolean isDisponible(){  return disponible; }

	public Prestador getPrestador(){  return prestador; }

	public void setCorrelativo(int correlativoContrato){ this.correlativo = correlativoContrato; }


	/**
	 * especialidades must already exist, and only the loaders assign it.
	 */
	public void addEspecialidad(Especialidad e){ this.especialidades.addElement(e); }

	public Vector getEspecialidades(){ return this.especialidades; }

	/**
	 * i is 1-based, so getEspecialidad(1) reads element 0. A String entry is parsed as an integer
	 * id and wrapped in a new Especialidad on each call.
	 */
	public Especialidad getEspecialidad(int i){
		Object esp = especialidades.elementAt(i-1);
		if (esp instanceof Especialidad)
			return (Especialidad) esp;
		return new Especialidad( Integer.parseInt((String) esp) );
	}

	public Especialidad getEspecialidad(){  //POR DEFECTO LA PRIMERA
		// Element 0 must be a String id; an Especialidad there causes ClassCastException.
		return new Especialidad( Integer.parseInt((String)especialidades.elementAt(0)) );
	}

	public Vector getSubespecialidades(){
		return getSubespecialidades( (String)especialidades.elementAt(0) );
	}

	/**
	 * Looks up by String id; returns null for an id with no entry, and throws if the map was never
	 * loaded or espSino is null.
	 */
	public Vector getSubespecialidades(String espSino) {
		return (Vector)subespecialidades.get(espSino);
	}

	public Vector getAreasDeInteres()							{
		return getAreasDeInteres((String)especialidades.elementAt(0));
	}

	public Vector getAreasDeInteres(String espSino)			{
		return (Vector)areasDeInteres.get(espSino);
		}

	/**
	 * Adds only under an existing key, so for a specialty with no entry the call does nothing;
	 * matching relies on equality with the map's keys.
	 */
	public void addSubEspecialidad(Especialidad e, SubEspecialidad se){
		if(subespecialidades.containsKey(e))
			(( Vector ) subespecialidades.get(e) ).addElement(se);
    }

	public void addAreaDeInteres(Especialidad e, cl.puc.med.AreaInteres adi){
		if(areasDeInteres.containsKey(e))
			(( Vector ) areasDeInteres.get(e) ).addElement(adi);
    }

	public Vector getSubespecialidades(Especialidad e)			{ return	(Vector) subespecialidades.get(e); }

	public String getFechaCreacion() 							{	return this.fechaCrea; 		}

	public String getFechaModificacion()						{	return this.fechaMod; 		}

	public boolean getDisponible()								{	return this.disponible; 	}

	public Vector getAreasDeInteres(Especialidad e)			{
		return (Vector) areasDeInteres.get(e);
		}

	public void setDepartamento(Departamento d)					{ departamento = d; }

	public Departamento getDepartamento()						{ return departamento; }

	public void setCobroComo(Prestador p)						{ cobroComo = p; }

	public Prestador getCobroComo()								{ return cobroComo; }

	public String getUsuarioModificacion()						{ return usuarioMod; }

    public void setDisponible(boolean estado)                   {disponible = estado;}



	/**
	 * Returns N, SC or S for the day. Checks run in order: holiday, not planned, full-day absence;
	 * only then is the reservation book loaded. If free intervals remain the answer is S. If none
	 * remain, the answer is N unless the agenda allows overbooking with a positive count; then it
	 * is SC when the day already has booked entries and S otherwise.
	 */
	public String isDisponibleDia(Centro centro,Servicio servicio, Date fecha)throws Exception{
        CalendarioFeriados calendario = CalendarioFeriados.getSingletonObject();
		if ( calendario.esFeriado(fecha)) return "N";

		if (!isPlanificado(centro,servicio,fecha)) return "N";

		if (isAusenciaCompleta(centro,servicio,fecha)) return "N";

		cargarReservas(centro, servicio, fecha );

		ConjuntoIntervalos ci = reservas.getIntervalosDisponibles(fecha);

		if (ci.getCantidad()==0){
			Agenda agenda = getPrestador().getAgenda(centro,servicio,fecha);
			if (!agenda.getTieneSobrecupo() || (agenda.getNumSobrecupo() <=0)){
				return "N";
			}
			if (agenda.getAgendados(fecha).getCantidad()>0){
				return "SC";
			}
        }

		return "S";
    }





	// es false si no hay agenda o no esta planificado
	public boolean isPlanificado(Centro centro,Servicio servicio, Date fecha){
		Agenda agenda = prestador.getAgenda(centro,servicio,fecha);
		if (agenda!= null){
			return agenda.isPlanificado(fecha);
        }
		return false;
    }


	/**
	 * Loads reservations before checking the plan, so the cache may be replaced even for an
	 * unplanned day, which is reported as not full.
	 */
	public boolean isReservadoCompleto(Centro centro,Servicio servicio, Date fecha) throws Exception{
		cargarReservas(centro, servicio, fecha );
		ConjuntoIntervalos  ci = reservas.getIntervalosDisponibles(fecha);
		if (isPlanificado(centro,servicio, fecha)){
			return (ci.getCantidad()==0);
        }
		return false;
    }


	// es false si no hay agenda
	public boolean isAusenciaCompleta(Centro centro,Servicio servicio,   Date d){
		Agenda agenda = prestador.getAgenda(centro,servicio,d);
		if (agenda!= null){
			return agenda.isAusenciaCompleta(d);
        }
		return false;
    }

	/**
	 * The cache is keyed by date only, so a later call with another centro or servicio for a date
	 * the current book contains reuses that book.
	 */
	private void cargarReservas(Centro centro,Servicio servicio,  Date fecha){
		if ( ( reservas == null  ) || !reservas.contieneFecha(fecha))
			reservas = new LibroDeReservas(this,centro,servicio, fecha);
    }


    /**
     * Collects up to n dates, starting the day after fecha, on which the provider is planned, not
     * fully absent, and either has a non-N status or is fully reserved. At most 17 dates are
     * examined, so fewer than n can come back; a null agenda for fecha gives an empty Vector.
     */
    public Vector getSiguientesDiasDisponibles(Centro centro,Servicio servicio,Date fecha, int n) throws Exception, MessagingException {
    	Agenda agenda = getPrestador().getAgenda(centro,servicio,fecha);
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);

	Vector sgtesDiasDisponibles = new Vector();

	// Maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a Monday-first numbering:
	// 2 becomes 1 and 1 becomes 7.
	Hashtable Cal2nDia = new Hashtable();
	Cal2nDia.put("2","1");
	Cal2nDia.put("3","2");
	Cal2nDia.put("4","3");
	Cal2nDia.put("5","4");
	Cal2nDia.put("6","5");
	Cal2nDia.put("7","6");
	Cal2nDia.put("1","7");

    //Con esta Hashtable trasladamos los codigos de Dia de Dominumm a un Nodo Dia 
	Hashtable Dia2nDia = new Hashtable();
        // The seven codes map to 1 through 7 in the same order as dias_de_la_semana, so the code
        // at index k stands for day k+1.
        Dia2nDia.put("13835","1");
        Dia2nDia.put("13836","2");
        Dia2nDia.put("13837","3");
        Dia2nDia.put("13838","4");
        Dia2nDia.put("13839","5");
        Dia2nDia.put("13840","6");
        Dia2nDia.put("13841","7");

        //dia_semana_fecha: de Calendar
        int dia_semana_fecha  = cal.get(Calendar.DAY_OF_WEEK);

        if (agenda == null) return new Vector();

        // The codes in day order; the scan below finds the current day's code and takes the next
        // one, wrapping from the last to the first.
        Vector dias_de_la_semana = new Vector();
        dias_de_la_semana.addElement(new Integer(13835));
        dias_de_la_semana.addElement(new Integer(13836));
        dias_de_la_semana.addElement(new Integer(13837));
        dias_de_la_semana.addElement(new Integer(13838));
        dias_de_la_semana.addElement(new Integer(13839));
        dias_de_la_semana.addElement(new Integer(13840));
        dias_de_la_semana.addElement(new Integer(13841));
	for (int i = 0; i < dias_de_la_semana.size(); i++) {
		Integer valor = (Integer) dias_de_la_semana.elementAt(i);
		new Dia(valor.intValue());
	}

        //1) obtiene el dia_semana_actual
	int dia_semana_actual = Integer.parseInt((String) Cal2nDia.get(""+dia_semana_fecha));
	int dia_semana_actual_orig = dia_semana_actual;

	//2) obtiene el dia_semana_siguiente
	int dia_semana_siguiente = -1;
	int encontrados=0;
	int pasos = 0;
	boolean parar=false;
	Date fecha_actual = fecha;
		try{
			// Each pass picks the next weekday and tests that date. When the current day's code is
			// found, the next weekday is one day further, so fecha_actual advances by exactly one
			// day.
			while(encontrados<n && !parar){
				int contador_loop = 0;
				boolean considerar_actual= false;
				for (int i=0;i<dias_de_la_semana.size();i++){
					// A missing mapping hands null to parseInt, which throws
					// NumberFormatException; the catch at the end of the method handles it.
					if (Integer.parseInt((String) Dia2nDia.get(""+dias_de_la_semana.elementAt(i))) == dia_semana_actual){
						if (considerar_actual){
							// Se considera el actual
							dia_semana_siguiente = dia_semana_actual;
							considerar_actual = false;
							break;
						}
						else if (i<dias_de_la_semana.size()-1){
							dia_semana_siguiente =  Integer.parseInt((String) Dia2nDia.get(""+( (Integer) dias_de_la_semana.elementAt(i+1)).intValue() ));
                        }
						else{
							dia_semana_siguiente = Integer.parseInt((String) Dia2nDia.get(""+( (Integer) dias_de_la_semana.elementAt(0)).intValue() ));
                        }
						break;
                    }
					//Esto quiere decir que estoy en el ultimo el dia de la ges
					//con un sgte igual cuando por algun caso fortuito no esta el actual
					else if (i==dias_de_la_semana.size()-1 && (dia_semana_siguiente == -1   ) ){
						considerar_actual=true;
						dia_semana_actual = (dia_semana_actual-1+1)%7 +1;
						if (contador_loop<8){
							i=-1;
							contador_loop++;
                        }
                    }

                }
				// Restores the day number the fallback may have advanced, so the distance is
				// measured from the real current weekday.
				dia_semana_actual = dia_semana_actual_orig;
				Calendar cal_actual = Calendar.getInstance();
				cal_actual.setTime(fecha_actual);
				// distanciaASiguienteDiaSemana(3, 4) is 1, and so is (7, 1), so going from Sunday
				// to Monday also adds one day.
				cal_actual.add(Calendar.DATE, distanciaASiguienteDiaSemana(dia_semana_actual,dia_semana_siguiente));
				fecha_actual = cal_actual.getTime();
				dia_semana_actual = dia_semana_siguiente;
				dia_semana_actual_orig = dia_semana_actual;
				dia_semana_siguiente = -1 ;
				String isDisponible = isDisponibleDia(centro, servicio,fecha_actual);
				// A fully reserved planned day still counts, because isReservadoCompleto is an
				// alternative to a non-N status.
				if (isPlanificado(centro, servicio,fecha_actual) &&
	     		  ((!isDisponible.equals("N"))|| isReservadoCompleto(centro, servicio, fecha_actual) ) &&
				  !isAusenciaCompleta(centro, servicio, fecha_actual)
				){
					sgtesDiasDisponibles.addElement(fecha_actual);
					encontrados++;
				}
				pasos++;
				// After the seventeenth date pasos is 17, which ends the search even if fewer than
				// n dates were found.
				if (pasos > 16){ //Esto Evita Loop
				parar=true;
						} ;
			}
		}
		catch (NumberFormatException e) {
			//envio email
			try
			{
			// On NumberFormatException the search stops, a notice naming the doctor and sinonimo
			// is mailed through Comun.enviaCorreoHTML, and the dates found so far are returned;
			// other exceptions from the helpers propagate.
			int sinonimo_medico = getPrestador().getSinonimo();
			Persona persona = new Persona(sinonimo_medico);
			String nombre_medico = persona.getNombres() + " "+persona.getApellidoPaterno()+" "+persona.getApellidoMaterno();
			Comun.enviaCorreoHTML("sac@saludmed.example","admin1@saludmed.example","admin2@saludmed.example","SAC","Error de Inconsistencia","","Error de inconsistencia en horarios para el siguiente Doctor<br>Nombre: "+nombre_medico+"<br>Sinonimo: "+sinonimo_medico,"mail.saludmed.example","USR");
			}
			catch(UnsupportedEncodingException  u){
			u.printStackTrace();
			}
		}
	return sgtesDiasDisponibles;
    }

	// Busca la cantidad de dias necesarios para avanzar desde un dia de la semana en particular hasta otro en particular
	int distanciaASiguienteDiaSemana(int dia1, int dia2)
	{
		// Days forward from dia1 to dia2 on the 1..7 scale: (2, 5) gives 3, (6, 2) gives 3, and
		// equal days give 7, a full week.
		return dia1 < dia2 ? dia2 - dia1 : dia2 - dia1 + 7;
    }
	
	/**
	 * Inclusive on both ends. Unlike isVigente it never triggers a load, and it returns false when
	 * either stored date or the argument is null.
	 */
	public boolean contieneFecha(Date fecha){
        return (this.fecha_inicio != null) &&
                (this.fecha_termino != null) &&
                (fecha != null) &&
                !this.fecha_inicio.after(fecha) &&
                !this.fecha_termino.before(fecha);
    }
    
    public boolean tieneMasDeDiezAnhos(){
        return tiene_mas_de_10_anhos;
    }
}
