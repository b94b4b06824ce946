// Funciones de las ventanas de busqueda (paciente, estadia, traslado, profesional).

// Abre la url en la ventana que abrio esta ventana de busqueda (la del formulario) y cierra la
// busqueda. La busqueda puede estar dentro de un iframe: entonces la abrio la ventana de su padre.
// Sin ventana que la abriera, la url se abre en esta misma ventana.
function abrirEnOpenerParent(url) {
  var origen = (top.opener && !top.opener.closed) ? top.opener : null;
  if (origen == null) {
    top.location.href = url;
    return;
  }
  origen.location.href = url;
  top.close();
}

// Devuelve el texto si es un entero sin signo, o "" si no lo es.
function validarEntero(valor) {
  var texto = String(valor).replace(/^\s+|\s+$/g, '');
  return /^[0-9]+$/.test(texto) ? texto : '';
}

// Cambio de imagen de los botones al pasar el mouse: MM_swapImage(nombre, '', src, 1).
var MM_imagenesCambiadas = [];

function MM_swapImage(nombre, nada, src) {
  var img = document.getElementsByName(nombre)[0] || document.getElementById(nombre);
  if (img) {
    MM_imagenesCambiadas.push([img, img.src]);
    img.src = src;
  }
}

function MM_swapImgRestore() {
  while (MM_imagenesCambiadas.length > 0) {
    var par = MM_imagenesCambiadas.pop();
    par[0].src = par[1];
  }
}
