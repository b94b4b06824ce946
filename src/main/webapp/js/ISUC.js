// Funciones de las paginas de ISUC: formulario (modulos, pestanas, campos tabulares, listas,
// fechas, antecedentes personales y familiares, formularios embebidos) y ventanas de busqueda.

// Resultado de las validaciones onSubmit del formulario (CampoValidacion, CampoForm).
var resValidacion = true;
var resValidacionMsg = '';

function ISUC_porNombre(nombre) {
  return document.getElementById(nombre) || document.getElementsByName(nombre)[0];
}

function ISUC_detieneEvento() {
  if (window.event && window.event.preventDefault) window.event.preventDefault();
}

// GET de una direccion; las de otro sitio pasan por SvltProxy. Entrega el documento XML.
function ISUC_pideXML(url, alRecibir) {
  if (/^https?:/i.test(url) && url.indexOf(location.protocol + '//' + location.host + '/') != 0) {
    url = 'SvltProxy?url=' + encodeURIComponent(url);
  }
  var xhr = new XMLHttpRequest();
  xhr.open('GET', url, true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState == 4 && xhr.status == 200) {
      alRecibir(new DOMParser().parseFromString(xhr.responseText, 'text/xml'));
    }
  };
  xhr.send(null);
}

function ISUC_muestraJunto(div, elemento) {
  if (elemento) {
    var r = elemento.getBoundingClientRect();
    div.style.left = (r.left + window.pageXOffset) + 'px';
    div.style.top = (r.bottom + window.pageYOffset) + 'px';
  }
  div.style.visibility = 'visible';
}

// ---------------------------------------------------------------- modulos y ventanas de busqueda

// Abre la ventana de busqueda del modulo con los datos del formulario que necesita: formulario,
// subcategoria, registro, estadia e intervenciones elegidas.
function abreModulo(url, estilo, tipo) {
  var f = document.forms['datos_formulario'];
  var partes = [];
  for (var i = 0; f && i < f.elements.length; i++) {
    var e = f.elements[i];
    if (e.name == 'form' || e.name == 'subc' || e.name == 're' || e.name == 'estadia.correlativo_estadia'
        || (e.name.indexOf('int_') == 0 && e.value != '')) {
      partes.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
    }
  }
  window.open(url + (url.indexOf('?') < 0 ? '?' : '&') + partes.join('&'), 'modulo_isuc', estilo);
}

// Da nombre a la ventana del formulario, para que una busqueda envie a ella su resultado.
function renombraOpener(nombre) {
  if (top.opener && !top.opener.closed) top.opener.name = nombre;
}

function MM_showHideLayers(id, nada, accion) {
  var capa = document.getElementById(id);
  if (capa) capa.style.visibility = (accion == 'show') ? 'visible' : 'hidden';
}

function obtieneCookie(nombre) {
  var cookies = document.cookie.split(';');
  for (var i = 0; i < cookies.length; i++) {
    var par = cookies[i].replace(/^\s+/, '');
    if (par.indexOf(nombre + '=') == 0) return decodeURIComponent(par.substring(nombre.length + 1));
  }
  return '';
}

// ---------------------------------------------------------------- antecedentes del paciente

// Llena la lista de antecedentes con los del tipo elegido (servicio web de antecedentes).
function SSNE_cargarAntecedentes(tipo, lista, endpoint) {
  lista = lista || document.getElementsByName('cmb_antecedentes')[0];
  while (lista.options.length > 1) lista.remove(1);
  if (tipo.value == '-1') return;
  ISUC_pideXML(endpoint + '?invoke=getAntecedentesPorTipo&par1=' + encodeURIComponent(tipo.value), function (doc) {
    var antecedentes = doc.getElementsByTagName('antecedente');
    for (var i = 0; i < antecedentes.length; i++) {
      lista.options.add(new Option(antecedentes[i].getAttribute('descripcion'), antecedentes[i].getAttribute('codigo')));
    }
  });
}

// Declara el antecedente elegido para el paciente y lo agrega, marcado, a su lista.
function SSNE_guardarAntecedentesPaciente(endpoint, sinonimo, ip) {
  var f = document.forms['datos_formulario'];
  var antecedente = f.elements['cmb_antecedentes'].value;
  if (antecedente == '-1') { alert('Seleccione un antecedente'); return; }
  var url = endpoint + '?invoke=agregarAntecedentePaciente&par1=' + encodeURIComponent(sinonimo)
      + '&par2=' + encodeURIComponent(antecedente) + '&par3=' + encodeURIComponent(f.elements['txt_fec_declaracion'].value)
      + '&par4=' + encodeURIComponent(f.elements['txt_complemento'].value) + '&par5=' + encodeURIComponent(ip);
  ISUC_pideXML(url, function (doc) {
    var a = doc.documentElement;
    var tipo = a.getAttribute('tipo');
    var div = document.getElementById('d' + tipo);
    if (!div) {
      var encabezado = document.getElementById('tablaAuxEncabezado').cloneNode(true);
      encabezado.id = 't' + tipo;
      encabezado.style.visibility = 'visible';
      encabezado.style.display = '';
      encabezado.getElementsByTagName('strong')[0].appendChild(document.createTextNode(tipo));
      encabezado.getElementsByTagName('a')[0].href = 'javascript: SSNE_cambiar("d' + tipo + '");';
      div = document.getElementById('divAux').cloneNode(false);
      div.id = 'd' + tipo;
      div.style.visibility = 'visible';
      div.style.display = '';
      var padre = document.getElementById('tdPadre');
      padre.appendChild(encabezado);
      padre.appendChild(div);
    }
    var fila = document.getElementById('tablaAux').cloneNode(true);
    fila.removeAttribute('id');
    fila.style.visibility = 'visible';
    fila.style.display = '';
    var marca = fila.getElementsByTagName('input')[0];
    marca.name = 'ante_pers' + a.getAttribute('sinonimo_ante_pers');
    marca.value = a.getAttribute('sinonimo_ante_pers');
    marca.checked = true;
    fila.getElementsByTagName('span')[0].appendChild(document.createTextNode(a.getAttribute('descripcion').toLowerCase()));
    var etiquetas = fila.getElementsByTagName('label');
    etiquetas[etiquetas.length - 1].appendChild(document.createTextNode(
        '(' + a.getAttribute('fecha_declaracion') + ' - ' + a.getAttribute('complemento') + ')'));
    div.appendChild(fila);
  });
}

// Muestra u oculta los antecedentes de un tipo.
function SSNE_cambiar(id) {
  var div = document.getElementById(id);
  if (div) div.style.display = (div.style.display == 'none') ? '' : 'none';
}

// ---------------------------------------------------------------- antecedentes familiares

function AF_DespliegaPopup(idPopup, idBoton) {
  var popup = document.getElementById(idPopup);
  if (popup) ISUC_muestraJunto(popup, document.getElementById(idBoton));
}

// Abre el popup de la siguiente enfermedad nueva del grupo.
function AF_AbrePopupEnfermedades(grupo, idEnfermedad, idBoton) {
  var id = 'div_popup_antefam_' + grupo + '_' + idEnfermedad;
  if (!document.getElementById(id)) { alert('No se pueden agregar mas enfermedades en este grupo'); return; }
  AF_DespliegaPopup(id, idBoton);
}

function AF_MarcaPrimero(id) {
  var marca = document.getElementById(id);
  if (marca) marca.checked = true;
}

function AF_OcultaPopup(idPopup) {
  ISUC_detieneEvento();
  document.getElementById(idPopup).style.visibility = 'hidden';
}

// Cierra el popup de una enfermedad nueva; si se le dio nombre la muestra en el grupo y devuelve
// 1 (la siguiente enfermedad nueva usara el numero que sigue), si no devuelve 0.
function AF_OcultaPopupEnfermedades(idPopup, idFila, idDescripcion) {
  AF_OcultaPopup(idPopup);
  var descripcion = document.getElementById(idDescripcion);
  var texto = document.getElementById(idFila + '_txt');
  if (!descripcion || descripcion.value.replace(/\s+/g, '') == '' || texto.firstChild) return 0;
  texto.appendChild(document.createTextNode(descripcion.value));
  document.getElementById(idFila).style.display = '';
  return 1;
}

// ---------------------------------------------------------------- pestanas y formularios embebidos

var ISUC_pestanas = [];

function ISUC_muestraPestana(id) {
  for (var i = 0; i < ISUC_pestanas.length; i++) {
    document.getElementById(ISUC_pestanas[i]).style.display = (ISUC_pestanas[i] == id) ? 'block' : 'none';
  }
  FORMEMB_cargaIframe(id);
}

// Registra la capa como pestana del formulario; la primera queda a la vista.
function agregaTab(id, nombre) {
  var celda = document.getElementById('td_leng');
  if (!celda) return;
  document.getElementById('tb_leng').style.display = '';
  var enlace = document.createElement('a');
  enlace.href = 'javascript:ISUC_muestraPestana("' + id + '")';
  enlace.appendChild(document.createTextNode(nombre));
  celda.appendChild(enlace);
  celda.appendChild(document.createTextNode(' '));
  ISUC_pestanas.push(id);
  if (ISUC_pestanas.length == 1) ISUC_muestraPestana(id);
}

// Carga en su iframe el formulario embebido de la capa formEmbebido_<form>, con su registro.
function FORMEMB_cargaIframe(idCapa) {
  var capa = document.getElementById(idCapa);
  var iframe = capa ? capa.getElementsByTagName('iframe')[0] : null;
  if (!iframe || iframe.getAttribute('src')) return;
  var f = document.forms['datos_formulario'];
  iframe.src = 'SvltISUC?proc=embebido&form=' + idCapa.replace('formEmbebido_', '') + '&subc=' + f.elements['subc'].value
      + '&re=' + iframe.getAttribute('registro') + '&correlativoRegPadre=' + f.elements['re'].value;
}

// Muestra el formulario embebido elegido en la lista y oculta los demas.
function FORMEMB_procesarDivFormulariosAMostrar(id, lista) {
  var formularios = lista.split(',');
  for (var i = 0; i < formularios.length; i++) {
    var capa = document.getElementById('formEmbebido_' + formularios[i]);
    if (capa) capa.style.display = (formularios[i] == id) ? 'block' : 'none';
  }
  document.getElementById('hdd_form_embebido_seleccionado').value = id;
  FORMEMB_cargaIframe('formEmbebido_' + id);
}

// ---------------------------------------------------------------- campos

// Enter pasa al campo siguiente en vez de enviar el formulario.
function entertab(evento, campo) {
  if ((evento.keyCode || evento.which) != 13) return true;
  if (evento.preventDefault) evento.preventDefault();
  var elementos = campo.form.elements;
  for (var i = 0; i < elementos.length - 1; i++) {
    if (elementos[i] == campo) {
      for (var j = i + 1; j < elementos.length; j++) {
        if (elementos[j].type != 'hidden' && !elementos[j].disabled) { elementos[j].focus(); break; }
      }
      break;
    }
  }
  return false;
}

// Valor de un campo del formulario (parametros de las validaciones).
function getCampo(nombre) {
  var campo = ISUC_porNombre(nombre);
  return campo ? campo.value : '';
}

function reubicaCalendario(idCapa, idImagen) {
  var capa = document.getElementById(idCapa);
  ISUC_muestraJunto(capa, document.getElementById(idImagen));
  capa.style.visibility = 'hidden';
}

function muestraCalendarioCampoFecha(idCapa) {
  var capa = document.getElementById(idCapa);
  capa.style.visibility = (capa.style.visibility == 'visible') ? 'hidden' : 'visible';
}

// Habilita el texto "otro" de una lista cuando se elige la opcion otro.
function HabilitaOtro(lista, idOtro, tipo) {
  var otro = document.getElementById(idOtro);
  var elegido = (lista.type == 'checkbox' || lista.type == 'radio') ? lista.checked : (lista.value == 'otro');
  otro.readOnly = !elegido;
  if (!elegido) otro.value = '';
}

// Vuelve a llenar la lista "campo" con los elementos que entrega la url (item/@value, @text, o el
// primer y segundo atributo de cada elemento de la respuesta).
function updateLOV(form, campo, url, parametros, contraido) {
  ISUC_pideXML(url + (parametros || ''), function (doc) {
    var lista = form.elements[campo];
    var elementos = doc.documentElement.getElementsByTagName('*');
    while (lista.options.length > 0) lista.remove(0);
    lista.options.add(new Option('', ''));
    for (var i = 0; i < elementos.length; i++) {
      var a = elementos[i].attributes;
      if (elementos[i].getAttribute('value') != null) {
        lista.options.add(new Option(elementos[i].getAttribute('text'), elementos[i].getAttribute('value')));
      } else if (a.length > 0) {
        lista.options.add(new Option(a[a.length > 1 ? 1 : 0].value, a[0].value));
      }
    }
  });
}

// ---------------------------------------------------------------- campos tabulares

function ISUC_filaIngreso(nombre) {
  return document.getElementById('oTR_generador_tabular_' + nombre).parentNode.rows[1];
}

function ISUC_editores(celda) {
  var editores = [];
  var todos = celda.querySelectorAll('input, select, textarea');
  for (var i = 0; i < todos.length; i++) {
    var t = todos[i].type;
    if (t != 'button' && t != 'image' && t != 'submit' && t != 'reset' && todos[i].name.indexOf('tabular_hidden_') != 0
        && !(t == 'hidden' && todos[i].name.indexOf('otro_') == 0)) editores.push(todos[i]);
  }
  return editores;
}

function creaCampoHidden(celda, nombre, valor) {
  var oculto = document.createElement('input');
  oculto.type = 'hidden';
  oculto.name = nombre;
  oculto.value = valor;
  celda.appendChild(oculto);
}

// Quita los guiones sobrantes (al inicio, al final o repetidos) entre las partes de una celda.
function depuraDatosCampoTabular(celda) {
  var guiones = [];
  var anteriorGuion = true;
  var ultimo = null;
  for (var i = 0; i < celda.childNodes.length; i++) {
    var n = celda.childNodes[i];
    var texto = (n.nodeType == 3) ? n.nodeValue.replace(/\s+/g, '') : '';
    if (texto == '') continue;
    if (texto == '-' && anteriorGuion) guiones.push(n);
    anteriorGuion = (texto == '-');
    if (anteriorGuion) ultimo = n;
  }
  if (anteriorGuion && ultimo) guiones.push(ultimo);
  for (var j = 0; j < guiones.length; j++) if (guiones[j].parentNode) celda.removeChild(guiones[j]);
}

// Agrega al campo tabular una fila con lo ingresado en su fila de ingreso.
function agregaFilaCampoTabular(boton, nombre) {
  ISUC_detieneEvento();
  var modelo = document.getElementById('oTR_generador_tabular_' + nombre);
  var ingreso = ISUC_filaIngreso(nombre);
  var largo = document.getElementById(nombre + '_length');
  var cantidad = document.getElementById(nombre + '_cantidadrealfilas');
  var fila = parseInt(largo.value, 10) + 1;
  var nueva = modelo.cloneNode(true);
  var hayDatos = false;
  var indice = 0;
  nueva.removeAttribute('id');
  nueva.removeAttribute('categoria');
  nueva.style.display = '';
  for (var k = 0; k < modelo.cells.length - 1; k++) {
    var celda = nueva.cells[k];
    var editores = ISUC_editores(ingreso.cells[k]);
    while (celda.firstChild) celda.removeChild(celda.firstChild);
    for (var e = 0; e < editores.length; e++) {
      var ed = editores[e];
      var texto = (ed.tagName == 'SELECT') ? (ed.selectedIndex >= 0 ? ed.options[ed.selectedIndex].text : '')
          : ((ed.type == 'checkbox' || ed.type == 'radio') && !ed.checked ? '' : ed.value);
      if (texto != '') hayDatos = true;
      if (e > 0) celda.appendChild(document.createTextNode(' - '));
      celda.appendChild(document.createTextNode(texto));
      creaCampoHidden(celda, nombre + '_' + fila + '_' + indice, texto);
      creaCampoHidden(celda, 'tabular_hidden_' + nombre + '_' + fila + '_' + indice, texto == '' ? '' : ed.value);
      indice++;
    }
  }
  if (!hayDatos) { alert('Ingrese los datos de la fila'); return; }
  modelo.parentNode.appendChild(nueva);
  largo.value = fila;
  cantidad.value = parseInt(cantidad.value, 10) + 1;
  limpiarIngresoCampoTabular(boton);
}

function eliminarRegistroCampoTabular(imagen, nombre) {
  var fila = imagen.parentNode;
  while (fila.tagName != 'TR') fila = fila.parentNode;
  if (fila.id == 'oTR_generador_tabular_' + nombre) return;
  fila.parentNode.removeChild(fila);
  var cantidad = document.getElementById(nombre + '_cantidadrealfilas');
  cantidad.value = parseInt(cantidad.value, 10) - 1;
}

// Deja en blanco la fila de ingreso del campo tabular del boton.
function limpiarIngresoCampoTabular(boton) {
  ISUC_detieneEvento();
  var nombre = boton.id.replace(/^boton_(agregar|limpiar)_tabular_/, '');
  var editores = ISUC_editores(ISUC_filaIngreso(nombre));
  for (var i = 0; i < editores.length; i++) {
    if (editores[i].tagName == 'SELECT') editores[i].selectedIndex = 0;
    else if (editores[i].type == 'checkbox' || editores[i].type == 'radio') editores[i].checked = false;
    else if (editores[i].type != 'hidden') editores[i].value = '';
  }
}

// ---------------------------------------------------------------- envio del formulario

// Envia el formulario con la accion dada (guardar, aprobar), junto con los campos de los
// formularios embebidos que se cargaron en sus iframes, si pasan las validaciones.
function ISUC_enviaFormulario(proc) {
  var f = document.forms['datos_formulario'];
  f.elements['proc'].value = proc;
  var iframes = document.getElementsByTagName('iframe');
  for (var i = 0; i < iframes.length; i++) {
    var doc = (iframes[i].name.indexOf('ifrmEmbebido_') == 0) ? iframes[i].contentDocument : null;
    var campos = doc ? doc.querySelectorAll('input, select, textarea') : [];
    for (var j = 0; j < campos.length; j++) {
      if (campos[j].name && !((campos[j].type == 'checkbox' || campos[j].type == 'radio') && !campos[j].checked)) {
        creaCampoHidden(f, campos[j].name, campos[j].value);
      }
    }
  }
  if (f.onsubmit && f.onsubmit() === false) return;
  f.submit();
}
