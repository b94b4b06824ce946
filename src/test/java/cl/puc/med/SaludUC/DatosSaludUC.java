package cl.puc.med.SaludUC;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import cl.puc.med.EntornoPrueba;

/**
 * Datos de prueba de 007 en la base sustituta: catalogos, un prestador (7001) con contrato,
 * modalidad (UB 15 minutos; un control ocupa 2 UB, la prestacion 72 ocupa 3) y agenda en el
 * centro 71 y servicio 71 (lunes 08-09 consulta y 09-10 prestacion, martes 08-09 consulta, con
 * sobrecupo), y un recurso (71) con agenda los lunes 14-15 y modalidades desde el 01/01, 03/03 y
 * 24/03 de 2031 (UB 30, 20 y 60), 2 pacientes por UB. El 17/03/2031 es feriado. Personas: 7001 (el
 * prestador) y 7100 (la paciente de las reservas).
 */
public class DatosSaludUC {

  static final String V2 = "jdbc/cached/AtawebV2_CachedPoolDS";

  private static boolean cargado = false;

  public static synchronized void carga() throws Exception {
    if (cargado) return;
    EntornoPrueba.sql(V2,
        "DELETE FROM reserva_por_reubicar WHERE folio BETWEEN 7000 AND 7999",
        "DELETE FROM reserva WHERE folio BETWEEN 7000 AND 7999",
        "DELETE FROM ausencia_reemplazo", "DELETE FROM ausencia",
        "DELETE FROM agenda_intervalo_prestador", "DELETE FROM agenda_intervalo", "DELETE FROM agenda",
        "DELETE FROM capacidad_atencion", "DELETE FROM duracion_paciente", "DELETE FROM duracion_prestacion",
        "DELETE FROM contrato_subespecialidad", "DELETE FROM contrato_area_interes",
        "DELETE FROM contrato_especialidad", "DELETE FROM contrato",
        "DELETE FROM med_persona WHERE sinonimo IN (7001, 7100)",
        "INSERT INTO med_persona (sinonimo, rut, paterno, materno, nombres) VALUES (7001, '7001-K', 'Soto', 'Vera', 'Juan'), (7100, '7100-5', 'Perez', 'Rojas', 'Ana')",
        "INSERT INTO med_centro VALUES (71, 'Centro Norte', 'C71', 'T71', 'Av. Uno 100', 'N') ON CONFLICT DO NOTHING",
        "INSERT INTO servicio VALUES (71, 'S71', 'Consultas ambulatorias') ON CONFLICT DO NOTHING",
        "INSERT INTO med_especialidad VALUES (71, 'Cardiologia', 'CAR', 71), (72, 'Dermatologia', 'DER', 71) ON CONFLICT DO NOTHING",
        "INSERT INTO med_subespecialidad VALUES (711, 'Arritmias', 'ARR', 71), (713, 'Insuficiencia cardiaca', 'ICC', 71) ON CONFLICT DO NOTHING",
        "INSERT INTO med_area_interes VALUES (712, 71, 'HTA', 'Hipertension') ON CONFLICT DO NOTHING",
        "INSERT INTO tipo_paciente VALUES (71, 'NUE', 'Nuevo'), (72, 'CON', 'Control') ON CONFLICT DO NOTHING",
        "INSERT INTO prestacion VALUES (71, 'ECO', 'Ecocardiograma'), (72, 'ECG', 'Electrocardiograma') ON CONFLICT DO NOTHING",
        "INSERT INTO departamento VALUES (71, 'Medicina Interna') ON CONFLICT DO NOTHING",
        "INSERT INTO tipo_contrato VALUES (71, 2, 'Planta', 'Dos años', 'P2', 'S') ON CONFLICT DO NOTHING",
        "INSERT INTO tipo_recurso VALUES (71, 'SAL', 'Sala') ON CONFLICT DO NOTHING",
        "INSERT INTO recurso VALUES (71, 'R71', 'Sala de ecografia', 71, 71, 71) ON CONFLICT DO NOTHING",
        "INSERT INTO recurso_prestacion VALUES (71, 71) ON CONFLICT DO NOTHING",
        "INSERT INTO motivo_ausencia VALUES (71, 'Congreso') ON CONFLICT DO NOTHING",
        "INSERT INTO feriado VALUES ('2031-03-17') ON CONFLICT DO NOTHING",
        // prestador 7001
        "INSERT INTO contrato (correlativo, prestador_sinonimo, tipo_contrato_sinonimo, departamento_sinonimo, fecha_inicio, fecha_termino, estado_disponible, mas_de_diez_anhos)"
            + " VALUES (7001, 7001, 71, 71, '2031-01-01', '2031-12-31', 1, 'NO')",
        "INSERT INTO contrato_especialidad VALUES (7001, 71, 'prueba')",
        "INSERT INTO capacidad_atencion (correlativo_contrato, fecha_vigencia, unidad_basica) VALUES (7001, '2031-01-01', 15)",
        "INSERT INTO duracion_paciente VALUES (7001, 72, 2)",
        "INSERT INTO duracion_prestacion (correlativo_contrato, prestacion_sinonimo, ubasicas) VALUES (7001, 72, 3)",
        "INSERT INTO agenda VALUES (7001, 7001, NULL, 71, 71, '2031-01-01', '2031-12-31', 'S', 2, 1, 1)",
        "INSERT INTO agenda_intervalo VALUES (7001, 7001, 13835, '08:00', '09:00', '2031-01-01', '2031-12-31', 'PAC', NULL),"
            + " (7002, 7001, 13835, '09:00', '10:00', '2031-01-01', '2031-12-31', 'PRE', 72),"
            + " (7003, 7001, 13836, '08:00', '09:00', '2031-01-01', '2031-12-31', 'PAC', NULL)",
        // recurso 71
        "INSERT INTO capacidad_atencion (recurso_sinonimo, fecha_vigencia, unidad_basica) VALUES (71, '2031-01-01', 30), (71, '2031-03-03', 20), (71, '2031-03-24', 60)",
        "INSERT INTO duracion_prestacion (recurso_sinonimo, prestacion_sinonimo, ubasicas) VALUES (71, 71, 1)",
        "INSERT INTO agenda VALUES (7002, NULL, 71, 71, 71, '2031-01-01', '2031-12-31', 'N', 0, 1, 2)",
        "INSERT INTO agenda_intervalo VALUES (7004, 7002, 13835, '14:00', '15:00', '2031-01-01', '2031-12-31', 'PRE', 71)",
        "INSERT INTO agenda_intervalo_prestador VALUES (7004, 7001)");
    cargado = true;
  }

  /** Inserta una reserva del prestador 7001 (o del recurso 71 si recurso) en el centro 71, servicio 71. */
  static void reserva(int folio, String fecha, String hora, int tipoPaciente, int prestacion, int sobrecupo, boolean recurso) throws Exception {
    EntornoPrueba.sql(V2, "INSERT INTO reserva (folio, paciente_sinonimo, prestador_sinonimo, recurso_sinonimo, centro_sinonimo,"
        + " servicio_sinonimo, especialidad_sinonimo, fecha, hora, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo)"
        + " VALUES (" + folio + ", 7100, " + (recurso ? "NULL, 71" : "7001, NULL") + ", 71, 71, 71, '" + fecha + "', '" + hora
        + "', " + tipoPaciente + ", " + sobrecupo + ", " + (prestacion == 0 ? "NULL" : "" + prestacion) + ")");
  }

  static Date fecha(String ddMMyyyy) throws Exception {
    return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
  }

  /** Una peticion como la que envia una pagina: parametros y la cookie PORTAL_USER. */
  static HttpServletRequest peticion(final Map<String, String> parametros, final String usuario) {
    return (HttpServletRequest) Proxy.newProxyInstance(DatosSaludUC.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, metodo, args) -> {
          if (metodo.getName().equals("getParameter")) return parametros.get(args[0]);
          if (metodo.getName().equals("getCookies")) return new Cookie[] { new Cookie("PORTAL_USER", usuario) };
          throw new UnsupportedOperationException(metodo.getName());
        });
  }
}
