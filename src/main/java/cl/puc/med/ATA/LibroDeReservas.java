package cl.puc.med.ATA;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LibroDeReservas
{
	private Vector reservas;
	private Date fecha_asociada;
	private ContratoATA contrato;
	private int medico_sinonimo;
	private Centro medico_centro;
	private Especialidad medico_especialidad;
	
	
	
	/**
	 * Reads the day's reservations through the DAO; the contract stays null until set or until an
	 * interval query loads it.
	 */
	public LibroDeReservas(int medico_sinonimo,Centro medico_centro,Especialidad medico_especialidad,
			Date fecha )
	{
		reservas=null;
		contrato=null;
		inicializar(medico_sinonimo,medico_centro, medico_especialidad,fecha);
	}
	
	
	/**
	 * Takes the reservations straight from the given DTO without a DAO read; contrato is left
	 * null.
	 */
	public LibroDeReservas(MedicoATA medico,LibroDeReservasDTO ldrdto,Date fecha )
	{
		fecha_asociada=fecha;
		medico_sinonimo=medico.getSinonimo();
		medico_centro=medico.getCentro();
		medico_especialidad = medico.getEspecialidad();
		reservas = ldrdto.getReservas();
		
	}
	
	private void inicializar(int medico_sinonimo,Centro medico_centro,Especialidad medico_especialidad, Date fecha)
	{
		fecha_asociada=fecha;
		this.medico_sinonimo = medico_sinonimo;
		this.medico_centro = medico_centro;
		this.medico_especialidad = medico_especialidad;
		LibroDeReservasDTO ldrdto=null;
		LibroDeReservasDAO ldrd= new LibroDeReservasDAO();
		ldrdto=ldrd.getDatos(fecha,medico_sinonimo,medico_centro, medico_especialidad);
		reservas = ldrdto.getReservas();
	}
	
	public Vector getReservas()
	{ return reservas;}
	
	/**
	 * Matches on day, month and year in the default time zone, ignoring time of day; keeps book
	 * order and returns an empty Vector when nothing matches.
	 */
	public Vector getReservasDia(Date fecha)
	{
		Vector v = new Vector();
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(fecha);
		int qDia,qMes,qAnho,rDia,rMes,rAnho;
		qDia=cal.get(Calendar.DAY_OF_MONTH);
		qMes=cal.get(Calendar.MONTH);
		qAnho=cal.get(Calendar.YEAR);
		for(int i=0;i < reservas.size();i++)
		{
			Reserva r = (Reserva) reservas.elementAt(i);
			Date f=r.getFecha();
			cal.setTime(f);
			rDia=cal.get(Calendar.DAY_OF_MONTH);
			rMes=cal.get(Calendar.MONTH);
			rAnho=cal.get(Calendar.YEAR);
			if(qDia==rDia && qMes==rMes && qAnho==rAnho)
			{ v.addElement(r); }
		}
		return v;
	}

	/**
	 * True when fecha falls in the same month and year as the book's associated date; the day is
	 * ignored.
	 */
	public boolean contieneFecha(Date fecha)
	{
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(fecha);
		int qMes,qAnho,aMes,aAnho;
		qMes=cal.get(Calendar.MONTH);
		qAnho=cal.get(Calendar.YEAR);
		cal.setTime(fecha_asociada);
		aMes=cal.get(Calendar.MONTH);
		aAnho=cal.get(Calendar.YEAR);
		if(qMes==aMes && qAnho==aAnho)
			return true;
		return false;
	}
	
	public int getCantidadTipoPaciente(Date fecha) {
		return 0;
		
	}

	public void setContrato(ContratoATA contrato) {
		this.contrato = contrato;
		
	}

	public ContratoATA getContrato() {
		return contrato;
	}


	/**
	 * A partir de obtener las reservas de un dia determinado, y conocer el Modalidad de Atencion
	 * de dicho dia asociada a dichas consultas, se procede a 
	 * calcular las unidades basicas reservadas para un dia de atencion 
	 */
	public int getUBReservadas(Date fecha)
	{
		// Example: two type-3 reservations with a UB entry of "2" plus one type-5 reservation with
		// no entry give 2*2 + 1 = 5.
		int totalUB = 0;
		Vector v_reservas = getReservasDia(fecha);
		Hashtable ht_pacientes = new Hashtable();
		//Totaliza los distintos tipos de pacientes por dia.
		for(int i=0;i<v_reservas.size();i++)
		{
			Reserva r = (Reserva)v_reservas.elementAt(i);
			// Overbooking reservations take no UB here.
			if(r.getSobrecupoSinon()==0)
			{//Si no es sobrecupo
				int tp = r.getTipoPaciente();
				if(!ht_pacientes.containsKey(""+tp))
				{//Si no existe tal tipo de paciente entonces se agrega esta clave con valor 1.
					// Counts are kept as decimal strings keyed by the type number as a string, the
					// same key form used to look up the UB table.
					ht_pacientes.put(""+tp,"1");
				}else
				{//Si existe tiene asociada una cuenta de las veces que a ocurrido un paciente de este tipo
					ht_pacientes.put(""+tp,""+(Integer.parseInt((String)ht_pacientes.get(""+tp))+1));
				}
				
			}
		}
		Enumeration hte = ht_pacientes.keys();
		ModalidadAtencion m_a = contrato.getModalidadVigente(fecha);
		Hashtable vUBxTipoPac = m_a.getUBxTipoPaciente(); 
		while(hte.hasMoreElements())
		{
			String tipo_pac = (String)hte.nextElement();
			int n = Integer.parseInt((String)ht_pacientes.get(tipo_pac));
			String sUBxTipoPac = (String)vUBxTipoPac.get(""+tipo_pac);
			//Sin UB definidas para el tipo de paciente, cada reserva ocupa una UB
			totalUB += (sUBxTipoPac!=null)?n*Integer.parseInt(sUBxTipoPac):n;
		}
		return totalUB;
	}
	
	public String toString()
	{
		StringBuffer s= new StringBuffer();
		s.append("Libro de Reservas:\n");
		Enumeration res=reservas.elements();
		while (res.hasMoreElements())
		{
			Reserva r=(Reserva) res.nextElement();
			s.append(r+"\n");
		}
		return s.toString();
	}
	
	
	public ConjuntoIntervalos getIntervalosDisponibles(Date fecha) throws Exception
	{
		ConjuntoIntervalos ci_retorno = new ConjuntoIntervalos();
		ci_retorno.setFechaInicio(fecha);
		ci_retorno.setFechaTermino(fecha);
		try
		{
			// The contract is reloaded only when absent or not covering fecha; an existing one is
			// reinitialized in place rather than replaced.
			if(contrato==null || !contrato.contieneFecha(fecha))
			{
				if (contrato==null)
					contrato = new ContratoATA (medico_sinonimo,medico_centro,medico_especialidad,fecha);
				contrato.inicializar(medico_sinonimo,medico_centro,medico_especialidad,fecha);
			}
			Agenda ag = contrato.getAgenda();
			ModalidadAtencion madao = contrato.getModalidadVigente(fecha);
			// Si no hay ausencia completa procede a obtener los intervalos agendados para ese dia
			if(ag.isAusenciaCompleta(fecha)) return ci_retorno;
			ConjuntoIntervalos agendado=ag.getAgendados(fecha);
			//obtiene los intervalos reservados de fecha asociada
			Vector reservado = getReservasDia(fecha);
			//obtieene los intervalos ausentes
			ConjuntoIntervalos ausencias=ag.getAusencias(fecha);
			int ub,numpacxub;
			ub=madao.getUb();
			Hashtable ubxtipopac=madao.getUBxTipoPaciente();
			numpacxub=madao.getNumPacxUb();
			
			for(int ia_idx=0;ia_idx<agendado.getCantidad();ia_idx++)
			{
				IntervaloAgenda ia =agendado.getIntervalo(ia_idx);
				//obtiene la Hora de inicio de la agenda y su Hora de termino
				Hora hora_inicio_agenda=ia.getHoraInicio();
				Hora hora_termino_agenda=ia.getHoraTermino();
				
				//desempaqueta la hora de inicio (hr1,mn1) y la de termino (hr2,mn2)
				int hora1 = hora_inicio_agenda.getHora();
				int minutos1 = hora_inicio_agenda.getMinutos();
				int hora2 = hora_termino_agenda.getHora();
				int minutos2 = hora_termino_agenda.getMinutos();
				//Pasa la hora inicio de agenda a minutos y ésta se copia en un auxiliar
				int tmphorainicio = hora1*60 + minutos1;
				
				// Aqui se crea el vector disponible, con un elemento por UB (inicialmente en "0")
				Vector disponible = new Vector();
				//y luego se setea su tamaño... segun (Hora_termino_agenda - Hora_de_inicio_agenda)/UB
				int totalvector = ((hora2*60+minutos2 -(hora1*60+minutos1))/ub);
				if(totalvector<0) totalvector=0;
				disponible.setSize(totalvector);
				for(int k=0;k<disponible.size();k++)
				{	disponible.setElementAt("0",k);	}
				
				//Aqui se deben revisar los objetos reservados
				//Obtiene la hora del intervalo reservado y pasa a minutos
				//Se obtiene la cantidad de unidades basicas asociada al tipo de paciente
				//Y se procede a recorrer y marcar la cant necesaria de UB en al vector "disponible"
				for(int k=0;k<reservado.size();k++)
				{
					//obtiene la reserva
					Reserva reser = (Reserva)reservado.elementAt(k);
					// Reservations whose overbooking flag is non-zero take no slot.
					if(reser.getSobrecupoSinon()==0)
					{
						//obtiene la hora de la reserva
						Hora hora_resv =reser.getHora();
						//pasa la hora reservada a minutos
						int hora = hora_resv.getHora();
						int min = hora_resv.getMinutos();
						hora = hora*60 + min;
						//obtiene el indice que corresponde a la hora reservada en el vector disponible
						int ind=(hora-tmphorainicio)/ub;
						//Se obtiene el numero de unidades basicas de tal Bloque
						String sUBxTP="1";
							// Without a UB table every reservation takes one slot.
							if(ubxtipopac!=null)
								sUBxTP = (String)ubxtipopac.get(""+reser.getTipoPaciente());
							
						int num=0;
						if(sUBxTP!=null)
							num=Integer.parseInt(sUBxTP);
						else
							num=1;
						// Reservations starting outside this agenda interval are ignored; one that
						// starts inside but needs more UB than the remaining slots aborts the
						// whole query.
						if(ind>=0 && ind<disponible.size())
						{
							for(int i=ind;i<ind+num;i++)
							{
								if(! (i<disponible.size()) )
								{
									Persona p= new Persona(medico_sinonimo);
									SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
									throw new Exception("Los datos del profesional "+p.getNombres()+" "+p.getApellidoPaterno()+" "+p.getApellidoMaterno()+" están mal configurados. El tiempo ocupado por las reservas del dia "+ sdf.format(fecha) +" no concuerda con el tiempo planificado en la modalidad de atención para el tipo de paciente. Corrija este problema para poder acceder a las operaciones.");
								}
								int suma =Integer.parseInt(""+disponible.elementAt(i))+1;
								disponible.setElementAt(""+suma,i);
							}
						}
					}
				}
				
				//Aqui se deben revisar los objetos ausencia
				//Cada ausencia debe ser comparada con cada
				//elemento del vector Disponible para ver si es seteado o no
				for(int i=0;i<ausencias.getCantidad();i++)
				{
					IntervaloAgenda ausencia = ausencias.getIntervalo(i);
					Hora horaI = ausencia.getHoraInicio();
					Hora horaT = ausencia.getHoraTermino();
					int h_ausencia_1 = horaI.getHora()*60 + horaI.getMinutos();
					int h_ausencia_2 = horaT.getHora()*60 + horaT.getMinutos();
					for(int k=0;k<disponible.size();k++)
					{
						int h_disponible_1= tmphorainicio + k*ub;
						int h_disponible_2= tmphorainicio + (k+1)*ub;
						//compara el intervalo ausencia con el intervalo disponible
						if(h_ausencia_1<h_disponible_2 && h_ausencia_2>h_disponible_1)//hay traslapamiento
						{ disponible.setElementAt("-1",k); }//se marca el intervalo disponible como ausente
					}
				}
				
				for(int k=0;k<disponible.size();k++)
				{
					//se obtiene el estado del intervalo disponible
					int contador=Integer.parseInt((String)disponible.elementAt(k));
					if(contador!=-1)//si no esta marcado como ausente
					{
						if(contador<numpacxub)//si aun quedan cupos en el intervalo
						{
							// Minutes back to hours and minutes; rounding absorbs float error,
							// e.g. 500 becomes 8.333 and then 8:20.
							float x = (float)(tmphorainicio+k*ub)/60;
							int tmph=(int)Math.floor(x);
							int tmpm=Math.round((x-(float)tmph)*60); 
							Hora hora_inicio= new Hora(tmph,tmpm);
							
							float x2 = (float)(tmphorainicio+k*ub+ub)/60;
							int tmph2=(int)Math.floor(x2);
							int tmpm2=Math.round((x2-(float)tmph2)*60); 
							Hora hora_termino= new Hora(tmph2,tmpm2);
							
							// One entry per free place: with numpacxub 3 and 1 reserved, the same
							// slot is added twice.
							for(int j=1;j<=numpacxub-contador;j++)
							{
								//crea un IntervaloDisponible con fecha, hora_inicio, hora_termino, y UB
								IntervaloDisponible idisp = new IntervaloDisponible(fecha,hora_inicio,hora_termino,ub);
								//se adiciona al ci_retorno
								ci_retorno.agregar(idisp);
							}
						}
					}
				}
				
			}
		}catch(Throwable e)
		{
			throw e;
		}
		
		return ci_retorno;
		
	}
	
	
	/**
	 * Keys are slot start minutes since midnight as strings; values are the slot state followed by
	 * "P" when any preferential type is allowed there, else "N". State is -1 for absence,
	 * otherwise the UB count of regular reservations plus 1000 if the slot holds any overbooking.
	 * A later agenda interval covering the same minute overwrites the earlier key.
	 */
	public Hashtable getEstadoIntervalosDelDia(Date fecha)
	{
		ConjuntoIntervalos ci_retorno = new ConjuntoIntervalos();
		ci_retorno.setFechaInicio(fecha);
		ci_retorno.setFechaTermino(fecha);
		Vector estados = new Vector();
		Hashtable hEstados = new Hashtable();
		try
		{
			// Same contract loading as in getIntervalosDisponibles.
			if(contrato==null || !contrato.contieneFecha(fecha))
			{
				if (contrato==null)
					contrato = new ContratoATA (medico_sinonimo,medico_centro,medico_especialidad,fecha);
				contrato.inicializar(medico_sinonimo,medico_centro,medico_especialidad,fecha);
			}
			Agenda ag = contrato.getAgenda();
			ModalidadAtencion madao = contrato.getModalidadVigente(fecha);
			// Si no hay ausencia completa procede a obtener los intervalos agendados para ese dia
			if(ag.isAusenciaCompleta(fecha)) return  hEstados;
			ConjuntoIntervalos agendado=ag.getAgendados(fecha);
			//obtiene los intervalos reservados de fecha asociada
			Vector reservado = getReservasDia(fecha);
			//obtieene los intervalos ausentes
			ConjuntoIntervalos ausencias=ag.getAusencias(fecha);
			int ub,numpacxub;
			ub=madao.getUb();
			Hashtable ubxtipopac=madao.getUBxTipoPaciente();
			numpacxub=madao.getNumPacxUb();
			
			for(int ia_idx=0;ia_idx<agendado.getCantidad();ia_idx++)
			{
				IntervaloAgenda ia =agendado.getIntervalo(ia_idx);
				//obtiene la Hora de inicio de la agenda y su Hora de termino
				Hora hora_inicio_agenda=ia.getHoraInicio();
				Hora hora_termino_agenda=ia.getHoraTermino();
				
				//desempaqueta la hora de inicio (hr1,mn1) y la de termino (hr2,mn2)
				int hora1 = hora_inicio_agenda.getHora();
				int minutos1 = hora_inicio_agenda.getMinutos();
				int hora2 = hora_termino_agenda.getHora();
				int minutos2 = hora_termino_agenda.getMinutos();
				//Pasa la hora inicio de agenda a minutos y ésta se copia en un auxiliar
				int tmphorainicio = hora1*60 + minutos1;
				
				//Se setea el tamaño del vector estados... segun (Hora_termino_agenda - Hora_de_inicio_agenda)/UB
				int totalvector = ((hora2*60+minutos2 -(hora1*60+minutos1))/ub);
				if(totalvector<0) totalvector=0;
				// The same Vector is reused for each agenda interval, so it is resized and zeroed
				// on every pass.
				estados.setSize(totalvector);
				for(int k=0;k<estados.size();k++)
					estados.setElementAt("0",k);
				
				//Aqui se deben revisar los objetos reservados
				//Obtiene la hora del intervalo reservado y pasa a minutos
				//Se obtiene la cantidad de unidades basicas asociada al tipo de paciente
				//Y se procede a recorrer y marcar la cant necesaria de UB en al vector "estados"
				for(int k=0;k<reservado.size();k++)
				{
					//obtiene la reserva
					Reserva reser = (Reserva)reservado.elementAt(k);
					//obtiene la hora de la reserva
					Hora hora_resv =reser.getHora();
					//pasa la hora reservada a minutos
					int hora = hora_resv.getHora();
					int min = hora_resv.getMinutos();
					hora = hora*60 + min;
					//obtiene el indice que corresponde a la hora reservada en el vector estados
					int ind=(hora-tmphorainicio)/ub;
					//Se obtiene el numero de unidades basicas de tal Bloque
					String sUBxTP = (String)ubxtipopac.get(""+reser.getTipoPaciente());
					int num=0;
					if(ind>=0){
						if(reser.getSobrecupoSinon()==0)
						{
							if(sUBxTP!=null)
								num=Integer.parseInt(sUBxTP);
							else
								num=1;
							// Units running past the end of the interval are skipped here instead
							// of raising an error.
							if(ind>=0 && ind<estados.size())
							{
								
								for(int i=ind;i<ind+num;i++)
								{
									if(i<estados.size()){

										int sumaactual = Integer.parseInt(""+estados.elementAt(i));
										sumaactual++;
										estados.setElementAt(""+sumaactual,i);
									}
								}
							}
						}else{
							//Sector dedicado a marcar las reservas sobrecupo,
							//sumando 1000 al estado del bloque
							if(ind<estados.size()){
								int sumaactual = Integer.parseInt(""+estados.elementAt(ind));
								//Sólo si hasta el momento el bloque no tiene sobrecupo en estado
								//lo marco, sino no tiene sentido marcar en estados
								//para efectos de visualizacion los sobrecupo
								if(sumaactual<1000){
									sumaactual+=1000;
									estados.setElementAt(""+sumaactual,ind);									
								}
							}
						}
					}
				}
				
				//Aqui se deben revisar los objetos ausencia
				//Cada ausencia debe ser comparada con cada
				//elemento del vector estados para ver si es seteado o no
				for(int i=0;i<ausencias.getCantidad();i++)
				{
					IntervaloAgenda ausencia = ausencias.getIntervalo(i);
					Hora horaI = ausencia.getHoraInicio();
					Hora horaT = ausencia.getHoraTermino();
					int h_ausencia_1 = horaI.getHora()*60 + horaI.getMinutos();
					int h_ausencia_2 = horaT.getHora()*60 + horaT.getMinutos();
					for(int k=0;k<estados.size();k++)
					{
						int h_disponible_1= tmphorainicio + k*ub;
						int h_disponible_2= tmphorainicio + (k+1)*ub;
						//compara el intervalo ausencia con el intervalo disponible
						if(h_ausencia_1<h_disponible_2 && h_ausencia_2>h_disponible_1)//hay traslapamiento
						{ estados.setElementAt("-1",k); }//se marca el intervalo disponible como ausente
					}
				}
				//escribe lo obtenido en el hashtable hEstados
				Hashtable DescTipoPacientes = contrato.getTiposPacientes();
				for(int i=0;i<estados.size();i++)
				{
					int hora = tmphorainicio + i*ub;
					Hora hHora = new Hora(hora);
					Vector tipos_permitidos = new Vector();
					Enumeration c_tipos = DescTipoPacientes.keys();
					while(c_tipos.hasMoreElements())
					{
						int iTipo = Integer.parseInt((String)c_tipos.nextElement());
						if(contrato.getCantidadPacienteTipo(iTipo, fecha, hHora)>0)
						{
							// Descriptions are lowercased so the "preferencial" check ignores
							// case.
							String desc_tipo = ((String)DescTipoPacientes.get(""+iTipo)).toLowerCase();
							tipos_permitidos.addElement(desc_tipo);							
						}
					}
					
					String tipo_bloque = (tipos_permitidos.contains("preferencial"))? "P":"N";
					hEstados.put(""+hora,estados.elementAt(i)+tipo_bloque);
				}
		}
		}catch(Throwable e)
		{
			throw e;
		}
		return hEstados;
	}
	
	
	public int getCantidadReservasTipoPaciente(Date fecha,int tipo_paciente)
	{
		Vector reservasDia=getReservasDia(fecha);
		int a;
		int cont=0;
		for(a=0;a<reservasDia.size();a++)
		{
			Reserva res=(Reserva) reservasDia.elementAt(a);
			if(res.getSobrecupoSinon()==0 && tipo_paciente==res.getTipoPaciente())
			{ cont++;}
		}
		return cont;
		
	}	

	
	/**
	 * The interval end is exclusive, so a reservation starting exactly at the end time belongs to
	 * the next interval.
	 */
	public int getCantidadReservasTipoPaciente(Date fecha,int tipo_paciente, IntervaloAgenda intervalo_agenda)
	{
		Vector reservasDia=getReservasDia(fecha);
		int a;
		int cont=0;
		for(a=0;a<reservasDia.size();a++)
		{
			Reserva res=(Reserva) reservasDia.elementAt(a);
			int min_reserva = res.getHora().toMinutos();
			int min_inicio_intervalo = intervalo_agenda.getHoraInicio().toMinutos();
			int min_termino_intervalo = intervalo_agenda.getHoraTermino().toMinutos();
			if(res.getSobrecupoSinon()==0 && tipo_paciente==res.getTipoPaciente()
					&& min_inicio_intervalo<=min_reserva && min_reserva<min_termino_intervalo)
			{ cont++;}
		}
		return cont;
		
	}
	
	
	/**
	 * Counts only regular reservations starting at this exact time.
	 */
	public int getCantidadReservasHora(Date fecha,Hora hora)
	{
		Vector reservasDia=getReservasDia(fecha);
		int a;
		int cont=0;
		for(a=0;a<reservasDia.size();a++)
		{
			Reserva res=(Reserva) reservasDia.elementAt(a);
			if(res.getSobrecupoSinon()==0 && hora.equals(res.getHora()))
			{ cont++;}
		}
		return cont;
		
	}
	
	

	/**
	 * hora must be a slot start; any other time, or a full-day absence, returns false.
	 */
	public boolean esDisponibleHora(Date fecha, Hora hora,int limite_n_x_UB)
	{
		Hashtable intervalos = getEstadoIntervalosDelDia(fecha);
		String estado = (String)intervalos.get(""+hora.toMinutos());
		if(estado==null)return false;
		// Drops the trailing P or N before parsing the count.
		estado = estado.substring(0,estado.length()-1);
		int n_reservas = Integer.parseInt(estado);
		return n_reservas != -1 && n_reservas < limite_n_x_UB;
		
		
	}
}
