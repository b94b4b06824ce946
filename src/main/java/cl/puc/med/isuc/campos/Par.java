/*
 * Holds one option entry: an id, its display text, an optional short text, an optional selection
 * script and a text-box value. The shorter constructors set the omitted fields to null, and only
 * the text-box value can change after construction.
 */
package cl.puc.med.isuc.campos;

public class Par
{

  private String id, texto, textoAbreviado, onSelect, cajatexto;

  public Par(String id, String texto, String textoAbreviado, String onSelect,
             String cajatexto)
  {
    this.id = id;
    this.texto = texto;
    this.textoAbreviado = textoAbreviado;
    this.onSelect = onSelect;
    this.cajatexto = cajatexto;
  }

  /**
   * cajatexto is not assigned here and keeps its default null.
   */
  public Par(String id, String texto, String textoAbreviado, String onSelect)
  {
    this.id = id;
    this.texto = texto;
    this.textoAbreviado = textoAbreviado;
    this.onSelect = onSelect;
  }

  /**
   * Without a script, getOnSelectScript returns null, so callers must check it before use.
   */
  public Par(String id, String texto, String textoAbreviado)
  {
    this.id = id;
    this.texto = texto;
    this.textoAbreviado = textoAbreviado;
    this.onSelect = null;
  }

  /**
   * Both textoAbreviado and onSelect come back null from this constructor.
   */
  public Par(String id, String texto)
  {
    this.id = id;
    this.texto = texto;
    this.textoAbreviado = null;
    this.onSelect = null;
  }

  public String getID()
  {
    return this.id;
  }

  public String getTexto()
  {
    return this.texto;
  }

  public String getTextoAbreviado()
  {
    return this.textoAbreviado;
  }

  public String getOnSelectScript()
  {
    return this.onSelect;
  }

  public void setCajatexto(String cajatexto)
  {
    this.cajatexto = cajatexto;
  }

  public String getCajatexto()
  {
    return this.cajatexto;
  }
}
