/*
 * Holds the identifiers of a health act (episode, record, form, provider and specialty numbers), a
 * one-character state, a creation date, a type, a reservation folio and a parent record number.
 * Constructors fill different subsets of these fields and setters change any of them.
 * get_Str_Fecha_creacion turns the creation date into text. guardar hands the whole object to
 * EpisodioDAO to persist it.
 */
package cl.puc.med.fce;

import cl.puc.med.fce.dao.EpisodioDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *informa la ubicacion dentro del hospital, especialidad y/o servicio
 *donde se realiza determinado acto de salud.
 *informa el prestador, fecha de creacion, formulario y correlativo interno
 *correlativo por paciente, especialidad y su estado.
 *
 */
public class Acto {



	/**
	 * Delegates to the four-argument constructor with zero episode, record and form numbers and
	 * state 'A'. Provider and specialty stay 0, and fecha_creacion and tipo stay null.
	 */
	public Acto(){
		this(0,0,0,'A');
	}



	/**
	 * Leaves fecha_creacion and tipo null, so setFecha_creacion must be called before
	 * get_Str_Fecha_creacion.
	 */
	public Acto(int sinonimo_episodio,int sinonimo_registro,int sinonimo_formulario,int sinonimo_prestador,int sinonimo_especialidad,char estado){
		this.sinonimo_episodio=sinonimo_episodio;
		this.sinonimo_registro=sinonimo_registro;
		this.sinonimo_formulario=sinonimo_formulario;
		this.sinonimo_prestador=sinonimo_prestador;
		this.sinonimo_especialidad=sinonimo_especialidad;
		this.estado=estado;
	}


	/**
	 * Sets every field except folio_reserva and sinonimoRegistroPadre, which keep 0 until their
	 * setters run.
	 */
	public Acto(int sinonimo_episodio,int sinonimo_registro,int sinonimo_formulario,int sinonimo_prestador,int sinonimo_especialidad,char estado,Date fecha_creacion,String tipo){
		this.sinonimo_episodio=sinonimo_episodio;
		this.sinonimo_registro=sinonimo_registro;
		this.sinonimo_formulario=sinonimo_formulario;
		this.sinonimo_prestador=sinonimo_prestador;
		this.sinonimo_especialidad=sinonimo_especialidad;
		this.fecha_creacion=fecha_creacion;
		this.estado=estado;
		this.tipo=tipo;
	}


    /**
     * Takes no provider or specialty, so both stay 0. fecha_creacion is not set from any argument
     * and stays null.
     */
    public Acto(int sinonimo_episodio,int sinonimo_registro,int sinonimo_formulario,char estado){
		this.sinonimo_episodio=sinonimo_episodio;
		this.sinonimo_registro=sinonimo_registro;
		this.sinonimo_formulario=sinonimo_formulario;
		this.fecha_creacion=fecha_creacion;
		this.estado=estado;
	}




	public void setSinonimo_episodio(int sinonimo_episodio){
		this.sinonimo_episodio=sinonimo_episodio;
	}
	public int getSinonimo_episodio(){
		return sinonimo_episodio;
	}


	public void setSinonimo_registro(int sinonimo_registro){
		this.sinonimo_registro=sinonimo_registro;
	}
	public int getSinonimo_registro(){
		return sinonimo_registro;
	}


    public void setSinonimo_formulario(int sinonimo_formulario){
		this.sinonimo_formulario=sinonimo_formulario;
	}
	public int getSinonimo_formulario(){
		return sinonimo_formulario;
	}

    public void setSinonimo_prestador(int sinonimo_prestador){
		this.sinonimo_prestador=sinonimo_prestador;
	}
	public int getSinonimo_prestador(){
		return sinonimo_prestador;
	}

    public void setSinonimo_especialidad(int sinonimo_especialidad){
		this.sinonimo_especialidad=sinonimo_especialidad;
	}
	public int getSinonimo_especialidad(){
		return sinonimo_especialidad;
	}

    public void setEstado(char estado){
		this.estado=estado;
	}
	public char getEstado(){
		return estado;
	}


	public void setFecha_creacion(java.util.Date fecha_creacion){
    	this.fecha_creacion=fecha_creacion;
   	}

    public java.util.Date getFecha_creacion(){
    	return fecha_creacion;
    }


    /**
     * Formats with the pattern dd-MM-yyyy: day and month padded to two digits and a four-digit
     * year, joined by hyphens. A new formatter is built on each call, so calls share no formatter
     * state. fecha_creacion must be non-null.
     */
    public String get_Str_Fecha_creacion(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String fecha_string=sdf.format(fecha_creacion);
        return fecha_string;
    }





    public void setTipo(String tipo){
		this.tipo=tipo;
	}
	public String getTipo(){
		return tipo;
	}


	public int getFolio_reserva() {
		return folio_reserva;
	}

	public void setFolio_reserva(int folio_reserva) {
		this.folio_reserva = folio_reserva;
	}


	/**
	 * Passes this object to a new EpisodioDAO built with -1. Any failure comes back to the caller
	 * as Exception, so set the fields before calling.
	 */
	public void guardar() throws Exception{
    	EpisodioDAO episodioDao= new EpisodioDAO(-1);
    	episodioDao.guardarActo(this);
   	}


	private int sinonimo_episodio;
    private int sinonimo_registro;
    private int sinonimo_formulario;
    private int sinonimo_prestador;
    private int sinonimo_especialidad;
    private java.util.Date fecha_creacion;
    private String tipo;
    private char estado;

    /**
     * No constructor assigns it; it holds 0 until setFolio_reserva is called.
     */
    private int folio_reserva;

	public int getSinonimoRegistroPadre() {
		return sinonimoRegistroPadre;
	}

	public void setSinonimoRegistroPadre(int sinonimoRegistroPadre) {
		this.sinonimoRegistroPadre = sinonimoRegistroPadre;
	}


	private int sinonimoRegistroPadre;




}
