package pt.opensoft.crypt;

import pt.opensoft.text.Base64;

/** 
 * The <code>Crypt3DES</code> class provides a simple way to encrypt and decrypt
 *  strings using a text key.
 */
public class Crypt3DES extends Crypt
{
  protected Encript encript = new Encript();
  protected boolean base64 = true;

  public Crypt3DES()
  {
    this(true);
  }

  public Crypt3DES(boolean base64)
  {
    super("3DES");
    setBase64(base64);
  }

  /** 
   * Decrypt text previously encrypted with
   * <code>encrypt</code> using <code>key</code>.
   */
  public String decrypt(String key, String text)
  {
    // Null or empty text is returned unchanged, so the key is not checked in that case.
    if (text == null || text.equals(""))
      return text;

    Key16 key16 = getKey16(key);
    return encript.decriptText(key16, base64 ? Base64.decode(text) : text);
  }

  /** 
   * Encrypt <code>text</code> using <code>key</code>. Use
   * <code>decrypt</code> method to decrypt the returned string.
   */
  public String encrypt(String key, String text)
  {
    if (text == null || text.equals(""))
      return text;
    Key16 key16 = getKey16(key);
    String crypted = encript.criptText(key16, text);
    // The base64 flag must be the same for encrypt and decrypt, because decrypt only undoes the
    // Base64 step when the flag is set.
    return base64 ? Base64.encode(crypted) : crypted;
  }

  /**
   * A null or blank key throws NullPointerException, and a key shorter than 16 chars throws
   * IllegalArgumentException. The Key16 is built from the Base64 form of the key, not from the raw
   * text.
   */
  protected Key16 getKey16(String key)
  {
    if (key == null || key.trim().equals(""))
      throw new NullPointerException("key cannot be null");
    if (key.length() < 16)
      throw new IllegalArgumentException("key cannot be < 16 chars: " + key.length());
    return new Key16(Base64.encode(key));
  }

  public boolean isBase64()
  {
    return base64;
  }

  public void setBase64(boolean base64)
  {
    this.base64 = base64;
  }

  public String signature(String key, String text)
  {
    if (text == null || text.equals(""))
      return text;

    Key16 key16 = getKey16(key);
    return encript.getSignature(key16, text).toStringB64();
  }
}
