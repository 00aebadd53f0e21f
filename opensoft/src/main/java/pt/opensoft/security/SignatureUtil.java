package pt.opensoft.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

/**
 * <code>SignatureUtil</code> facilitates the task of signing messages using a PKI private key and checking signatures
 * using the corresponding public key. Receives and returns objects natively supported by the J2SDK.
 */
@SuppressWarnings({
    "CallToThreadDumpStack", "ClassReferencesSubclass", "UseOfSystemOutOrSystemErr", "UseOfPrintStackTrace"
})
public class SignatureUtil {

    /**
     * Signs a message using a given algorithm and a private key.
     *
     * @param message    message to sign
     * @param privateKey private key to use for signature creation
     * @param algorithm  algorithm to use, e.g. "SHA1withRSA"
     *
     * @return the signature
     *
     * @throws SignatureWrapperException if the signature cannot be created
     */
    public static byte[] signMessage(String message, PrivateKey privateKey, String algorithm)
          throws SignatureWrapperException {
        //The signature returned
        byte[] messageSign = null;
        // message.getBytes() uses the platform default charset, so signer and verifier must share
        // it for the same text to produce the same bytes.
        try {
            //Create a Signature object for the given algorithm
            Signature sign = Signature.getInstance(algorithm);
            //Initialize the object to sign with the private key
            sign.initSign(privateKey);
            //Update and sign the message data
            sign.update(message.getBytes());
            //Return the generated signature
            messageSign = sign.sign();
        }
        catch (NoSuchAlgorithmException e) {
            // Only InvalidKeyException surfaces as the checked SignatureWrapperException.
            // Algorithm and signing failures become unchecked IllegalArgumentException, with the
            // cause kept only as stack-trace text in the message.
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        }
        catch (InvalidKeyException e) {
            throw new SignatureWrapperException("The key is invalid.", e);
        }
        catch (SignatureException e) {
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" + SignatureWrapperException.getStackTrace(e));
        }
        // Never null on return: every failure path above throws.
        return messageSign;
    }

    /**
     * Signs a message using SHA1 with RSA algorithm and a private key.
     *
     * @param message    message to sign
     * @param privateKey private key to use for signature creation
     *
     * @return the signature
     *
     * @throws SignatureWrapperException if the signature cannot be created
     */
    public static byte[] signMessage(String message, PrivateKey privateKey) throws SignatureWrapperException {
        // The default algorithm must match the one used by the checkMessageIntegrity overloads
        // without an algorithm, or those checks will fail.
        return signMessage(message, privateKey, "SHA1withRSA");
    }

    /**
     * Checks if a digital signature belongs to a message.
     *
     * @param message     signed message
     * @param messageSign signature of the message
     * @param publicKey   public key to use to check the signature
     * @param algorithm   algorithm to use, e.g. "SHA1withRSA"
     *
     * @return true if the signature belongs to the message, false otherwise
     *
     * @throws SignatureWrapperException if the key is invalid
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, PublicKey publicKey, String algorithm)
          throws SignatureWrapperException {
        // The message is encoded with the same default charset as in signMessage; any charset
        // difference makes a valid signature verify as false.
        try {
            //Create a Signature object for the given algorithm
            Signature sign = Signature.getInstance(algorithm);
            //Initialize the object to check the signature with the public key
            sign.initVerify(publicKey);
            //Update the signature and checks it
            sign.update(message.getBytes());
            //Return the check result
            return sign.verify(messageSign);
        }
        catch (NoSuchAlgorithmException e) {
            // Same mapping as signMessage: a missing algorithm is unchecked, not a
            // SignatureWrapperException.
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        }
        catch (InvalidKeyException e) {
            throw new SignatureWrapperException("The key is invalid.", e);
        }
        catch (SignatureException e) {
            // A malformed signature can make verify throw SignatureException. It arrives here as
            // IllegalArgumentException rather than as a false result, so callers may need to
            // handle both outcomes.
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" +
                  SignatureWrapperException.getStackTrace(e));
        }
    }

    /**
     * Checks if a digital signature belongs to a message using SHA1 with RSA.
     *
     * @param message     signed message
     * @param messageSign signature of the message
     * @param publicKey   public key to use to check the signature
     *
     * @return true if the signature belongs to the message, false otherwise
     *
     * @throws SignatureWrapperException if the key is invalid
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, PublicKey publicKey)
          throws SignatureWrapperException {
        // Uses the same "SHA1withRSA" default as signMessage(String, PrivateKey).
        return checkMessageIntegrity(message, messageSign, publicKey, "SHA1withRSA");
    }

    /**
     * Checks if a digital signature belongs to a message using the given algorithm.
     *
     * @param message     signed message
     * @param messageSign signature of the message
     * @param certificate certificate containing the public key to use to check the signature
     * @param algorithm   algorithm to use, e.g. "SHA1withRSA"
     *
     * @return true if the signature belongs to the message, false otherwise
     *
     * @throws SignatureWrapperException if the key is invalid
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, X509Certificate certificate,
                                                String algorithm)

          throws SignatureWrapperException {
        // Same flow as the PublicKey overload, except that the key is taken from the certificate.
        try {
            //Create a Signature object for the given algorithm
            Signature sign = Signature.getInstance(algorithm);
            //Initialize the object to check the signature with the public key
            sign.initVerify(certificate);
            //Update the signature and checks it
            sign.update(message.getBytes());
            //Return the check result
            return sign.verify(messageSign);
        }
        catch (NoSuchAlgorithmException e) {
            // Same exception mapping as the PublicKey overload.
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        }
        catch (InvalidKeyException e) {
            // initVerify with a certificate can also reject it if its key usage does not permit
            // signing. That case lands here.
            throw new SignatureWrapperException("The key is invalid.", e);
        }
        catch (SignatureException e) {
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" +
                  SignatureWrapperException.getStackTrace(e));
        }
    }

    /**
     * Checks if a digital signature belongs to a message using SHA1 with RSA.
     *
     * @param message     signed message
     * @param messageSign signature of the message
     * @param certificate certificate containing the public key to use to check the signature
     *
     * @return true if the signature belongs to the message, false otherwise
     *
     * @throws SignatureWrapperException if the key is invalid
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, X509Certificate certificate)
          throws SignatureWrapperException {
        // Uses the same "SHA1withRSA" default as the other no-algorithm overloads.
        return checkMessageIntegrity(message, messageSign, certificate, "SHA1withRSA");
    }

    // All members are static, so the class is never instantiated.
    private SignatureUtil() {
        // Prevent instantiation
    }
}
