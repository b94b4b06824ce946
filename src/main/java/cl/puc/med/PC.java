/*
 * Plain holder for a sinonimo, an IP string, and reception and resource sinonimos. It does no
 * loading, and its int fields read 0 until set.
 */
package cl.puc.med;

public class PC {
    private int sinonimo;
    private String ip;
    private int recepcion_sinonimo;
    private int recurso_sinonimo;

    public void set_sinonimo(int sinonimo){
        this.sinonimo = sinonimo;
    }

    public int get_sinonimo(){
        return sinonimo;
    }


    public void setIp(String ip){
        this.ip = ip;
    }

    public String getIp(){
        return ip;
    }

    public void setRecepcion_sinonimo(int recep_sin){
        this.recepcion_sinonimo = recep_sin;
    }

    public int getRecepcion_sinonimo(){
        return recepcion_sinonimo;
    }

    public void setRecurso_sinonimo(int rec){
        this.recurso_sinonimo = rec;
    }

    public int getRecurso_sinonimo(){
        return recurso_sinonimo;
    }
}
