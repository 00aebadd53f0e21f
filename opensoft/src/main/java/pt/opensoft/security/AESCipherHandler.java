/*
 * Supplies an AES singleton that reuses CipherHandler's provider setup and byte helpers, changing
 * only the transformation to AES/ECB/PKCS5Padding.
 */
package pt.opensoft.security;

import java.security.Key;

public class AESCipherHandler
	extends CipherHandler
{
	static CipherHandler aesCipherHandlerInstance = null;

	/**
	 * The implicit super() call loads and registers the provider when this singleton is first
	 * built.
	 */
	private AESCipherHandler()
	{
	}	
	
	public byte[] encryptMessage(String message, Key key)
		throws CipherWrapperException
	{
		return encrypt(message.getBytes(), key, "AES/ECB/PKCS5Padding", providerName);
	}
	
	public String decryptMessage(byte[] message, Key key)
		throws CipherWrapperException
	{
		return (new String(decrypt(message, key, "AES/ECB/PKCS5Padding", providerName)));
	}
	
	public static synchronized CipherHandler getInstance()
	{
		if(aesCipherHandlerInstance == null)
			aesCipherHandlerInstance = new AESCipherHandler();

		return (aesCipherHandlerInstance);
	}
}
