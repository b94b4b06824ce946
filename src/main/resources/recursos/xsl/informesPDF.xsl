<?xml version="1.0" encoding="UTF-8"?>
<!--
  Informe (XHTML de la plantilla ya llena) a XSL-FO para FOP 0.20.5, en PDF o en texto.
  Parametros que pasa Informe.renderizarInforme: status (estado del informe, "A" aprobado),
  ruta-contexto (base de las imagenes), orientation (AUTO, PORTRAIT o LANDSCAPE),
  page-margin-top (primera pagina), page-margin-top2 (las demas) y, solo en texto,
  page-marca-break (marca al final de cada pagina).
  Se imprimen todos los body bajo la raiz: el del informe y el de cada actualizacion aprobada.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">

  <xsl:param name="status"/>
  <xsl:param name="ruta-contexto"/>
  <xsl:param name="orientation" select="'AUTO'"/>
  <xsl:param name="page-margin-top" select="'2cm'"/>
  <xsl:param name="page-margin-top2" select="'2cm'"/>
  <xsl:param name="page-marca-break"/>

  <xsl:variable name="horizontal" select="translate($orientation, 'landscape', 'LANDSCAPE') = 'LANDSCAPE'"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <xsl:call-template name="pagina">
          <xsl:with-param name="nombre" select="'primera'"/>
          <xsl:with-param name="margen" select="$page-margin-top"/>
        </xsl:call-template>
        <xsl:call-template name="pagina">
          <xsl:with-param name="nombre" select="'resto'"/>
          <xsl:with-param name="margen" select="$page-margin-top2"/>
        </xsl:call-template>
        <fo:page-sequence-master master-name="informe">
          <fo:single-page-master-reference master-reference="primera"/>
          <fo:repeatable-page-master-reference master-reference="resto"/>
        </fo:page-sequence-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="informe">
        <xsl:if test="string($page-marca-break) != ''">
          <fo:static-content flow-name="xsl-region-after">
            <fo:block><xsl:value-of select="$page-marca-break"/></fo:block>
          </fo:static-content>
        </xsl:if>
        <fo:flow flow-name="xsl-region-body">
          <xsl:if test="$status != 'A'">
            <fo:block font-weight="bold" text-align="center" space-after="0.3cm">INFORME NO APROBADO</fo:block>
          </xsl:if>
          <xsl:apply-templates select="*/*[local-name() = 'body']"/>
          <fo:block/>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template name="pagina">
    <xsl:param name="nombre"/>
    <xsl:param name="margen"/>
    <fo:simple-page-master master-name="{$nombre}" margin-top="{$margen}" margin-bottom="1cm"
                           margin-left="2cm" margin-right="2cm">
      <xsl:choose>
        <xsl:when test="$horizontal">
          <xsl:attribute name="page-width">29.7cm</xsl:attribute>
          <xsl:attribute name="page-height">21cm</xsl:attribute>
        </xsl:when>
        <xsl:otherwise>
          <xsl:attribute name="page-width">21cm</xsl:attribute>
          <xsl:attribute name="page-height">29.7cm</xsl:attribute>
        </xsl:otherwise>
      </xsl:choose>
      <fo:region-body margin-bottom="1cm"/>
      <fo:region-after extent="1cm"/>
    </fo:simple-page-master>
  </xsl:template>

  <!-- cada body (informe y actualizaciones) empieza un bloque; las actualizaciones con una linea;
       el texto, con letra de ancho fijo -->
  <xsl:template match="*[local-name() = 'body']">
    <fo:block font-family="Helvetica" font-size="10pt">
      <xsl:if test="string($page-marca-break) != ''">
        <xsl:attribute name="font-family">Courier</xsl:attribute>
      </xsl:if>
      <xsl:if test="position() > 1">
        <xsl:attribute name="space-before">0.5cm</xsl:attribute>
        <xsl:attribute name="border-top">0.5pt solid black</xsl:attribute>
      </xsl:if>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <!-- lo que no se imprime -->
  <xsl:template match="*[local-name() = 'head' or local-name() = 'script' or local-name() = 'style'
                         or local-name() = 'margenMembrete']"/>

  <xsl:template match="*[local-name() = 'p' or local-name() = 'div' or local-name() = 'encabezado'
                         or local-name() = 'center' or local-name() = 'ul' or local-name() = 'ol']">
    <fo:block space-after="0.2cm">
      <xsl:if test="local-name() = 'center' or @align = 'center'">
        <xsl:attribute name="text-align">center</xsl:attribute>
      </xsl:if>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="*[local-name() = 'h1' or local-name() = 'h2' or local-name() = 'h3'
                         or local-name() = 'h4' or local-name() = 'h5' or local-name() = 'h6']">
    <fo:block font-weight="bold" font-size="12pt" space-after="0.3cm">
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="*[local-name() = 'li']">
    <fo:block>- <xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="*[local-name() = 'br' or local-name() = 'BR']">
    <fo:block/>
  </xsl:template>

  <xsl:template match="*[local-name() = 'b' or local-name() = 'strong']">
    <fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name() = 'i' or local-name() = 'em']">
    <fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name() = 'u']">
    <fo:inline text-decoration="underline"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="*[local-name() = 'img']">
    <fo:external-graphic src="url({$ruta-contexto}/{@src})"/>
  </xsl:template>

  <!-- tablas: una columna de igual ancho por cada celda de la fila mas larga -->
  <xsl:template match="*[local-name() = 'table']">
    <xsl:variable name="filas" select="*[local-name() = 'tr'] | *[local-name() = 'thead' or local-name() = 'tbody' or local-name() = 'tfoot']/*[local-name() = 'tr']"/>
    <xsl:if test="$filas">
      <fo:table table-layout="fixed" width="100%" space-after="0.2cm">
        <xsl:call-template name="columnas">
          <xsl:with-param name="n">
            <xsl:for-each select="$filas">
              <xsl:sort select="count(*)" data-type="number" order="descending"/>
              <xsl:if test="position() = 1"><xsl:value-of select="count(*)"/></xsl:if>
            </xsl:for-each>
          </xsl:with-param>
        </xsl:call-template>
        <fo:table-body>
          <xsl:apply-templates select="$filas"/>
        </fo:table-body>
      </fo:table>
    </xsl:if>
  </xsl:template>

  <xsl:template name="columnas">
    <xsl:param name="n"/>
    <xsl:if test="$n > 0">
      <fo:table-column column-width="proportional-column-width(1)"/>
      <xsl:call-template name="columnas">
        <xsl:with-param name="n" select="$n - 1"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template match="*[local-name() = 'tr']">
    <fo:table-row>
      <xsl:apply-templates select="*[local-name() = 'td' or local-name() = 'th']"/>
      <xsl:if test="not(*[local-name() = 'td' or local-name() = 'th'])">
        <fo:table-cell><fo:block/></fo:table-cell>
      </xsl:if>
    </fo:table-row>
  </xsl:template>

  <xsl:template match="*[local-name() = 'td' or local-name() = 'th']">
    <fo:table-cell padding="1pt">
      <xsl:if test="@colspan">
        <xsl:attribute name="number-columns-spanned"><xsl:value-of select="@colspan"/></xsl:attribute>
      </xsl:if>
      <fo:block>
        <xsl:if test="local-name() = 'th'">
          <xsl:attribute name="font-weight">bold</xsl:attribute>
        </xsl:if>
        <xsl:apply-templates/>
      </fo:block>
    </fo:table-cell>
  </xsl:template>

  <!-- cualquier otra marca (font, span, a, tbody...) deja pasar su contenido -->
  <xsl:template match="*">
    <xsl:apply-templates/>
  </xsl:template>

</xsl:stylesheet>
