/*
 * Static helpers for keys and text, with no shared state: hex output delegates to Conversion, SHA1
 * hashes the UTF-8 bytes of its text, getKey reads the user's key from the Key directory, encrypt
 * runs the cipher that Configuration names, and stringToDate parses strict dates.
 */
package clientFunction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utility {

	public static String toStr(byte[] bytes) {
		return Conversion.toStr(bytes);
	}

	public static byte[] SHA1(String text) throws Exception {
		// SHA-1 always gives a 20-byte digest, whatever the text length.
		return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
	}

	/**
	 * The user's 16-byte key from the file Key/<username>
	 */
	public static byte[] getKey(String username) throws Exception {
		FileInputStream fin = new FileInputStream("Key" + File.separatorChar + username);
		DataInputStream dis = new DataInputStream(fin);
		byte[] key = new byte[16];
		dis.read(key);
		fin.close();
		return key;
	}

	/**
	 * AES encryption, the inverse of CryptoFunction.decrypt
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(Configuration.CRIPTOGRAPHIC_ALGORITHM);
		// The same Configuration name picks the cipher and labels the key spec.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, Configuration.CRIPTOGRAPHIC_ALGORITHM));
		return cipher.doFinal(data);
	}

	/**
	 * yyyy-MM-dd to java.sql.Date, null where the text is not a date
	 */
	public static java.sql.Date stringToDate(String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// Strict parsing rejects a date like 1990-02-30, so it returns null instead of rolling
			// over into March.
			format.setLenient(false);
			return new java.sql.Date(format.parse(text).getTime());
		} catch (Exception e) {
			return null;
		}
	}
}
