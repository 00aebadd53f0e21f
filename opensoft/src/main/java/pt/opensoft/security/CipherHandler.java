/*
 * Wraps javax.crypto.Cipher behind lazily created singletons that first make sure a provider is
 * loaded and registered with java.security.Security. Static fields hold the chosen provider name
 * and class name: initInstance sets them, the constructor reads and completes them, and
 * resetInstance clears them along with both singletons. encrypt and decrypt build a new Cipher on
 * each call, turning configuration failures into IllegalArgumentException and key, block size and
 * padding failures into CipherWrapperException. initInstance has to run before the first
 * getInstance, because the provider is chosen when the instance is built.
 */
package pt.opensoft.security;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;

import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

public class CipherHandler 
{
	protected static CipherHandler cipherHandlerInstance = null;
	/**
	 * Holds the name that every Cipher.getInstance call here passes as its provider. It stays null
	 * until initInstance or the constructor sets it.
	 */
	protected static String providerName = null;
	protected static String providerFullyQualifiedClassName = null;

	/**
	 * Maps short provider names to class names. It is used both to choose a default provider and
	 * to resolve a name given to initInstance without a class name.
	 */
	private static final ListMap defaultProviders = new ListHashMap(6);
	static
	{
		defaultProviders.put("BC"       ,"org.bouncycastle.jce.provider.BouncyCastleProvider");
		defaultProviders.put("SUN"      ,"sun.security.provider.Sun");
		defaultProviders.put("SunJSSE"  ,"com.sun.net.ssl.internal.ssl.Provider");
		defaultProviders.put("SunRsaSign","com.sun.rsajca.Provider");
		defaultProviders.put("SunJCE"   ,"com.sun.crypto.provider.SunJCE");
		defaultProviders.put("SunJGSS"  ,"sun.security.jgss.SunProvider");
	}

	protected CipherHandler()
	{
		Provider provider = null;
		// load provider when they are not specified
		if( providerName==null && providerFullyQualifiedClassName==null )
		{
			// No provider is configured, so each default class is tried in the order keys() yields
			// them, keeping the first that loads and instantiates. Loading failures are swallowed
			// so the next class is tried; if none loads, provider stays null, nothing is
			// registered and both static fields stay null.
			for( Iterator iter = defaultProviders.keys().iterator(); iter.hasNext(); )
			{
				try
				{
					String fullyQualifiedClassName = (String) defaultProviders.get((String)iter.next());
					provider = (Provider) Class.forName(fullyQualifiedClassName).newInstance();
					providerFullyQualifiedClassName = fullyQualifiedClassName;
					// Replaces the map key with the provider's own getName(), which is the name
					// Cipher.getInstance looks up.
					providerName = provider.getName();
					break;
				}
				catch( java.lang.ClassNotFoundException	ignored1 ){}
				catch( java.lang.InstantiationException ignored2 ){}
				catch( java.lang.IllegalAccessException ignored3 ){}
			}
		}
		else if( providerName!=null && providerFullyQualifiedClassName==null )
		{
			try
			{
				// Only a name was given, so its class is resolved through defaultProviders;
				// initInstance has already rejected names that are not keys of this map.
				String fullyQualifiedClassName = (String) defaultProviders.get(providerName);
				provider = (Provider) Class.forName(fullyQualifiedClassName).newInstance();
				providerFullyQualifiedClassName = fullyQualifiedClassName;
				providerName = provider.getName();
			}
			catch( java.lang.InstantiationException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
			catch( java.lang.IllegalAccessException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
			catch( java.lang.ClassNotFoundException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
		}
		else
		{
			try
			{
				// Both a name and a class name were given, so that class is loaded and the
				// configured name is kept unchanged. The name must therefore match the provider's
				// own getName(), or Cipher lookups by name will fail.
				provider = (Provider) Class.forName(providerFullyQualifiedClassName).newInstance();
			}
			catch( java.lang.InstantiationException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
			catch( java.lang.IllegalAccessException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
			catch( java.lang.ClassNotFoundException	notFound)
			{
				throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(notFound) );
			}
		}
		// add the provider to Java Security if it isn't there yet
		if( provider!= null )
		{
			// The provider is added only if the registered list does not already contain an equal
			// object. Registration is required because encrypt and decrypt look the provider up by
			// name.
			List providers = Arrays.asList( Security.getProviders() );
			if(! providers.contains(provider) )
			{	
				Security.addProvider(provider);
			}
		}
	}

	/**
	 * Get an instance of the cipher with the default provider.
	 */
	public static synchronized CipherHandler getInstance()
	{
		// Builds the shared instance on the first call; the provider chosen then stays in effect
		// until resetInstance runs.
		if(cipherHandlerInstance == null)
			cipherHandlerInstance = new CipherHandler();

		return cipherHandlerInstance;
	}

	/**
	 * Reset the cipher instance
	 */
	public static synchronized void resetInstance()
	{
		// Clearing the AES singleton as well makes its next getInstance rerun the provider setup,
		// and clearing both fields lets initInstance be called again.
		cipherHandlerInstance = null;
		AESCipherHandler.aesCipherHandlerInstance = null;
		providerName = null;
		providerFullyQualifiedClassName = null;
	}

	/**
	 * Defines the provider name and, optionally, its fully qualified class name
	 */
	public static void initInstance(final String inProviderName, final String inProviderFullyQualifiedClassName )
	{
		// do some controls
		if( inProviderName == null && inProviderFullyQualifiedClassName != null )
		{
			throw new IllegalArgumentException("Cannot define provider's fully qualified class name without defining the provider's name to.");
		}

		// The rules enforced here: a class name needs a name, at least one value must be given,
		// and a name given without a class name must be a key of defaultProviders. A name missing
		// from the map therefore fails here instead of later in the constructor.
		if( inProviderName == null && inProviderFullyQualifiedClassName == null )
		{
			throw new IllegalArgumentException("Cannot define provider with null values.");
		}

		if( inProviderName != null )
		{
			if( inProviderFullyQualifiedClassName == null )
			{
				String fullyQualifiedClassName = (String) defaultProviders.get(inProviderName);
				if( fullyQualifiedClassName == null )
				{
					throw new IllegalArgumentException("Cannot find provider with name ["+inProviderName+"].");
				}
			}
		}

		// The values are accepted only while nothing is set yet. Once the constructor has loaded a
		// provider both fields are filled, so this call throws after getInstance until
		// resetInstance runs. This method only stores the values; an instance that already exists
		// is not rebuilt.
		if( providerName==null && providerFullyQualifiedClassName==null )
		{
			providerName = inProviderName;
			providerFullyQualifiedClassName = inProviderFullyQualifiedClassName;
		}
		else
		{
			throw new IllegalStateException("Provider ["+providerName+", "+providerFullyQualifiedClassName+"] has already been defined. Reset instance if you want to define another one.");
		}
	}
	/**
	 * Encrypts byte to byte.
	 */
	protected byte[] encrypt(byte[] message, Key key, String transformation, String provider)
		throws CipherWrapperException
	{
		try
		{

			// A new Cipher is created on each call, so no cipher state is shared between calls or
			// threads.
			Cipher cipher = Cipher.getInstance(transformation, provider);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(message);
		}
		catch(java.security.NoSuchAlgorithmException invalidAlgorithm)
		{
			// Unknown algorithm, padding or provider errors become unchecked
			// IllegalArgumentException, with the cause's stack trace put into the message text.
			// Only key and data errors below use the declared CipherWrapperException.
			throw new IllegalArgumentException("No transformation (algorithm) was specified or the specified transformation (algorithm) is not available from the specified provider.\n" + 
				SecurityWrapperException.getStackTrace(invalidAlgorithm));
		}
		catch(javax.crypto.NoSuchPaddingException invalidPadding)
		{
			throw new IllegalArgumentException("The transformation (algorithm) contains a padding scheme that is not available.\n" +
				SecurityWrapperException.getStackTrace(invalidPadding));
		} 
		catch(java.security.NoSuchProviderException invalidProvider)
		{
			throw new IllegalArgumentException("The specified provider ["+provider+"] has not been configured.\n" +
				SecurityWrapperException.getStackTrace(invalidProvider));
		}
		catch(java.security.InvalidKeyException invalidKey)
		{
			throw new CipherWrapperException("The given key is inappropriate for initializing this cipher, or this cipher is being initialized for decryption and requires algorithm parameters that cannot be determined from the given key, or the given key has a keysize that exceeds the maximum allowable keysize (as determined from the configured jurisdiction policy files).", invalidKey);
		}
		catch(javax.crypto.IllegalBlockSizeException invalidSize)
		{
			throw new CipherWrapperException("This cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.", invalidSize);
		}
		catch(javax.crypto.BadPaddingException invalidPadding)
		{
			// BadPaddingException can only occur during decryption, but it is declared by doFinal
			// and must be caught here too.
			throw new CipherWrapperException("this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.", invalidPadding);
		}
	}

	/**
	 * Decrypts byte to byte.
	 */
	protected byte[] decrypt(byte[] message, Key key, String transformation, String provider)
		throws CipherWrapperException
	{
		try
		{
			// Mirrors encrypt with DECRYPT_MODE and maps exceptions the same way.
			Cipher cipher = Cipher.getInstance(transformation, provider);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return cipher.doFinal(message);
		}
		catch(java.security.NoSuchAlgorithmException invalidAlgorithm)
		{
			throw new IllegalArgumentException("No transformation was specified or the specified transformation" +
				"is not available from the specified provider.\n" + SecurityWrapperException.getStackTrace(invalidAlgorithm));
		}
		catch(javax.crypto.NoSuchPaddingException invalidPadding)
		{
			throw new IllegalArgumentException("The transformation  contains a padding scheme that is not available.\n" +
				SecurityWrapperException.getStackTrace(invalidPadding));
		}
		catch(java.security.NoSuchProviderException invalidProvider)
		{
			throw new IllegalArgumentException("The specified provider ["+provider+"] has not been configured.\n" +
				SecurityWrapperException.getStackTrace(invalidProvider));
		}
		catch(java.security.InvalidKeyException invalidKey)
		{
			throw new CipherWrapperException("The given key is inappropriate for initializing this cipher, or this cipher is being initialized for decryption and requires algorithm parameters that cannot be determined from the given key, or the given key has a keysize that exceeds the maximum allowable keysize (as determined from the configured jurisdiction policy files).", invalidKey);
		}
		catch(javax.crypto.IllegalBlockSizeException invalidSize)
		{
			throw new CipherWrapperException("This cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.", invalidSize);
		}
		catch(javax.crypto.BadPaddingException invalidPadding)
		{
			// Raised when the decrypted bytes do not end in valid padding, for example when the
			// key is wrong or the data has been altered.
			throw new CipherWrapperException("this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.", invalidPadding);
		}
	}

	/**
	 * Encrypts a String to bytes
	 */
	public byte[] encryptMessage(String message, Key key)
		throws CipherWrapperException
	{
		// getBytes() uses the platform default charset, and decryptMessage rebuilds the text with
		// new String, also in the default charset. Both ends must share that charset for text to
		// survive a round trip.
		return encrypt(message.getBytes(), key, "RSA/NONE/PKCS1PADDING", providerName);
	}

	/**
	 * Decrypts bytes to a String
	 */
	public String decryptMessage(byte[] message, Key key)
		throws CipherWrapperException
	{
		return (new String(decrypt(message, key, "RSA/NONE/PKCS1PADDING", providerName)));
	}
}
