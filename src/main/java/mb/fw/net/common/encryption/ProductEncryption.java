/*
 * Encrypts and decrypts strings with a shared jasypt AES256TextEncryptor whose password is set
 * once when the class loads, and wraps each result in the ENC(...) form. The SHA-512 helpers give
 * one-way digests in the same form, and isEualTo compares against them.
 */
package mb.fw.net.common.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.intf.service.JasyptStatelessService;
import org.jasypt.util.text.AES256TextEncryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductEncryption 
{
	private static final Logger log = LoggerFactory.getLogger(ProductEncryption.class);
    static JasyptStatelessService service = new JasyptStatelessService();

    final static String ESBKEY = "<ENCRYPTION_PASSWORD>";
    final static String ALGORITHM = "AES256";
    
    /**
     * A single static encryptor is shared by every caller, and the static block sets its password
     * before any method uses it.
     */
    static AES256TextEncryptor encryptor = new AES256TextEncryptor();
    static
    {
    	encryptor.setPassword(ESBKEY);
	}
    
    public static String encryptString(String str)
    {
    	return "ENC(" + encryptor.encrypt(str) + ")";
    }
    
    public static String decryptString(String encryptStr)
    {
    	// A null argument throws NullPointerException at startsWith.
    	if(encryptStr.startsWith("ENC(") && encryptStr.endsWith(")"))
    	{
    		// Index 4 skips "ENC(" and the last ')' ends the payload, so "ENC(abc)" gives "abc".
    		encryptStr = encryptStr.substring(4, encryptStr.lastIndexOf(")"));
    		return encryptor.decrypt(encryptStr);
    	}
    	else
    	{
    		throw new EncryptionOperationNotPossibleException("How to use : ENC( value )");
    	}
    }
    
    public static String trimEnc(String encryptStr)
    {
    	if(encryptStr.startsWith("ENC(") && encryptStr.endsWith(")"))
    	{
    		encryptStr = encryptStr.substring(4, encryptStr.lastIndexOf(")"));
    		return encryptStr;
    	}
    	else
    	{
    		throw new EncryptionOperationNotPossibleException("How to use : ENC( value )");
    	}
    }
    
    
    public static String encryptSHA512(String str) throws NoSuchAlgorithmException
    {
    	MessageDigest md = MessageDigest.getInstance("SHA-512");
    	// getBytes uses the platform default charset, so the digest of non-ASCII text depends on
    	// that setting.
    	md.update(str.getBytes());
    	return "ENC("  + Base64.encodeBase64String(md.digest()) + ")";
    }

    public static boolean isEualTo(String str, String encData) throws NoSuchAlgorithmException
    {
    	// The match must be exact, so encData needs the same ENC(base64) wrapper that
    	// encryptSHA512 produces.
    	return encryptSHA512(str).equals(encData);
    }
    
    public static void main(String[] args) {
    	System.out.println(encryptString("indigo"));
	}
}
