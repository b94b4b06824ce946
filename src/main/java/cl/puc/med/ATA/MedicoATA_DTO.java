package cl.puc.med.ATA;

import java.io.Serializable;

/**
 * Flags from MedicoATA_DAO. All default to false; a DTO returned after a failed query reads as
 * blocked, no call center and not over ten years.
 */
public class MedicoATA_DTO implements Serializable
{
    /**
     * Medico Esta Bloqueado
     */	
    boolean esta_bloqueado = false;
    /**
     * Puede reservar por CallCenter
     */	
    boolean permite_reserva_por_callcenter;
  
    /**
     * Tiene m&oacute;s de 10 a&ntilde;os en esta especialidad en el centro dado.
     */	
    boolean tiene_mas_de_diez_anhos;
    
    public void setEstaBloqueado(boolean valor)
    {
        esta_bloqueado = valor;
    }

    public boolean getEstaBloqueado()
    {
        return esta_bloqueado;
    }
  
    public void setPermiteReservaPorCallCenter(boolean valor)
    {
        permite_reserva_por_callcenter = valor;
    }

    public boolean permiteReservaPorCallcenter()
    {
        return permite_reserva_por_callcenter;
    }
  
    public void setTieneMasDeDiezAnhos(boolean valor)
    {
        tiene_mas_de_diez_anhos = valor;
    }

    public boolean tieneMasDeDiezAnhos()
    {
        return tiene_mas_de_diez_anhos;
    }
  
}
