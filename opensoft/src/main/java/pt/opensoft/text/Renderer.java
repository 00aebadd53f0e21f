package pt.opensoft.text;

/**
 * Tag based content renderer
 */
public interface Renderer extends Appender{

  /**
   * Inserts a named boolean tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, boolean value);

  /**
   * Inserts a named byte tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, byte value);

  /**
   * Inserts a named char tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, char value);

  /**
   * Inserts a named double tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, double value);

  /**
   * Inserts a named float tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, float value);

  /**
   * Inserts a named integer tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, int value);

  /**
   * Inserts a named long tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, long value);

  /**
   * Inserts a named object tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, Object value);

  /**
   * Inserts a named short tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, short value);

  /**
   * Inserts a named string tag with the given value
   * @param name - name of the tag, including attributes
   * @param value - value of the tag
   * @return this object
   */
  public Renderer replace(String name, String value);
}
