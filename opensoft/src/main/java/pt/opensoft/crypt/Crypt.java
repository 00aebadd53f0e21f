package pt.opensoft.crypt;

import pt.opensoft.util.NamedObject;

/** 
 * The <code>Crypt</code> class provides a way to encrypt and decrypt
 * strings using a text key. Implementation of <code>Crypt</code> may
 * use algorithms like 3DES, etc..
 */
public abstract class Crypt extends NamedObject
{
  /**
   * The name is passed up to NamedObject; Crypt3DES, for example, passes the fixed name "3DES".
   */
  public Crypt(String name)
  {
    super(name);
  }

  /**
   * Returns a string encrypted with the <code>key</code>.
   */
  public abstract String encrypt(String key, String text);

  /**
   * Returns a string decrypted with the <code>key</code>.
   */
  public abstract String decrypt(String key, String text);
  
  /**
   * Returns a string signed with the <code>key</code>.
   */
  public abstract String signature(String key, String text);
}
