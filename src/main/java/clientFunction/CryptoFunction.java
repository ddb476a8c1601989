package clientFunction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoFunction {

	/**
	 * Each chunk of up to 4095 plaintext bytes is encrypted with its own doFinal call, so every
	 * chunk carries its own padding.
	 */
	public static int BLOCK_SIZE = 4096 - 1;

	/**
	 * This is the encrypted size of one full chunk: 4095 / 16 = 255, then (255 + 1) * 16 = 4096.
	 * If BLOCK_SIZE were a multiple of 16, say 4096, it gives 4112, because the padding then adds
	 * a whole block. decryptFile reads ciphertext in pieces of this size, so both constants must
	 * change together.
	 */
	public static int AES_BLOCK_SIZE = (BLOCK_SIZE / 16 + 1) * 16;

	/**
	 * Crypto Algorithm
	 */
	public static String CRIPTOGRAPHIC_ALGORITHM = "AES";

	/**
	 * File Encryption
	 * <p>
	 * Cifra un file con AES ed una chiave a scelta, i file vengono generati in
	 * chiaro direttamente per il processo
	 * <p>
	 * vengono letti piccoli blocchi alla volta grazie all'utilizzo dei Buffer
	 * per poi scriverli direttamente sul Buffer dei dati in output che li
	 * memorizza fino a che non viene eseguita la flush. Vengono utilizzati
	 * buffer di dati poichè permettono di risparmiare nettamente accessi di I/O
	 * 
	 * @param secretKey
	 *            chiave per cifrare
	 * @param filePath
	 *            File di partenza
	 * @param saveDirectory
	 *            File dove salvare il risultato della cifratura
	 * @param hash
	 *            se true la chiave viene prima passata per hashSecretKey
	 */
	public static String encryptFile(byte[] secretKey, String filePath, String saveDirectory, boolean hash) {
		// Never throws. It returns "CRYPT OK" or the exception text, and any existing file at
		// saveDirectory is overwritten.
		try {
			byte[] encrypted = null;
			byte[] skey;
			// Imposto la chiave di cifratura
			if (hash) {
				skey = hashSecretKey(secretKey);
			} else
				skey = secretKey;
			// The key must be 16, 24 or 32 bytes or init fails. If hashSecretKey returns null,
			// this constructor throws, and the error comes back as the returned string.
			SecretKeySpec skeySpec = new SecretKeySpec(skey, CRIPTOGRAPHIC_ALGORITHM);

			// Definisco la cifratura AES
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			// Posizionamento sul file da cifrare
			FileInputStream fin = new FileInputStream(filePath);
			BufferedInputStream dis = new BufferedInputStream(fin);

			// Posizionamento sul file cifrato
			FileOutputStream fout = new FileOutputStream(saveDirectory);
			BufferedOutputStream dos = new BufferedOutputStream(fout);

			// Contiene un blocco del file di partenza
			byte[] original = new byte[BLOCK_SIZE];

			// Processo
			while (dis.available() != 0) {
				int numByte = dis.read(original);
				if (numByte < AES_BLOCK_SIZE) {
					// The copy trims the buffer to the bytes actually read, so bytes left over
					// from the previous chunk are not encrypted.
					byte[] finalBlock = new byte[numByte];
					finalBlock = arrayCopy(original, numByte);
					encrypted = cipher.doFinal(finalBlock);
				} else
					encrypted = cipher.doFinal(original);
				dos.write(encrypted);
			}
			// Closing fout does not flush the BufferedOutputStream wrapped around it, so without
			// this flush the buffered tail of the output would be lost.
			dos.flush();
			fout.close();
			fin.close();
			return "CRYPT OK";
		} catch (Exception e) {
			System.err.println(e.toString() + " - Mentre cripto il file");
			return e.toString() + " - Mentre cripto il file";

		}
	}

	/**
	 * File Decryption
	 * <p>
	 * Decifra un file con AES ed una chiave a scelta, i file vengono generati in
	 * chiaro direttamente per il processo
	 * <p>
	 * vengono letti piccoli blocchi alla volta grazie all'utilizzo dei Buffer
	 * per poi scriverli direttamente sul Buffer dei dati in output che li
	 * memorizza fino a che non viene eseguita la flush. Vengono utilizzati
	 * buffer di dati poichè permettono di risparmiare nettamente accessi di I/O
	 * 
	 * @param secretKey
	 *            chiave per decifrare
	 * @param filePath
	 *            File di partenza
	 * @param saveDirectory
	 *            File dove salvare il risultato della decifratura
	 * @param hash
	 *            se true la chiave viene prima passata per hashSecretKey
	 */
	public static String decryptFile(byte[] secretKey, String filePath, String saveDirectory, boolean hash) {
		try {
			byte[] encrypted = null;

			// Posizionamento sul file da decifrare
			FileInputStream fin = new FileInputStream(filePath);
			BufferedInputStream dis = new BufferedInputStream(fin);

			// Posizionamento sul file decifrato
			FileOutputStream fout = new FileOutputStream(saveDirectory);
			BufferedOutputStream dos = new BufferedOutputStream(fout);
			byte[] skey;
			// Imposto la chiave di cifratura
			if (hash) {
				skey = hashSecretKey(secretKey);
			} else
				skey = secretKey;
			SecretKeySpec skeySpec = new SecretKeySpec(skey, CRIPTOGRAPHIC_ALGORITHM);

			// Definisco la cifratura AES
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			// The buffer is AES_BLOCK_SIZE so that each read lines up with one piece that
			// encryptFile wrote, and doFinal sees a whole padded piece.
			encrypted = new byte[AES_BLOCK_SIZE];

			while (dis.available() != 0) {
				int numByte = dis.read(encrypted);
				byte[] original;
				// The trimmed length must be a multiple of 16 or doFinal throws, and that error is
				// returned as text.
				if (numByte < AES_BLOCK_SIZE) {
					byte[] finalBlock = new byte[numByte];
					finalBlock = arrayCopy(encrypted, numByte);
					original = cipher.doFinal(finalBlock);
				} else
					original = cipher.doFinal(encrypted);
				dos.write(original);
			}
			dos.flush();
			fout.close();
			fin.close();
			return "DECRYPT OK";
		} catch (FileNotFoundException fnfe) {
			System.err.println(fnfe.toString() + " - Mentre decripto il file");
			return fnfe.toString() + " - Mentre decripto il file";

		} catch (Exception e) {
			System.err.println(e.toString() + " - Mentre decripto il file");
			return e.toString() + " - Mentre decripto il file";

		}

	}

	/**
	 * Decrypt simmetrica
	 * <p>
	 * 
	 * @param encrypted
	 *            dati in input da decifrare
	 * @param AESKey
	 *            chiave AES di cifratura
	 */
	public static byte[] decrypt(byte[] encrypted, byte[] AESKey) {
		byte[] decrypted = null;
		try {
			// On any failure (bad key length, bad padding) this returns null after printing the
			// error, so callers must check for null.
			SecretKeySpec skeySpec = new SecretKeySpec(AESKey, CRIPTOGRAPHIC_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return decrypted;
	}

	/**
	 * Create Crypto Key
	 * <p>
	 * 
	 * @return chiave AES appena creata
	 */
	public static byte[] createKey() {
		byte[] keyAES = null;
		try {
			KeyGenerator kgen = KeyGenerator.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			// A 128-bit key makes getEncoded return 16 bytes, the same length hashSecretKey
			// produces.
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			keyAES = skey.getEncoded();
		} catch (Exception e) {
			System.err.println(e.toString() + " - Durante la creazione della chiave"
					+ " per l'algoritmo di crittografia AES");
		}
		return keyAES;
	}

	/**
	 * Get just the file name from pathname
	 * 
	 * @param path
	 *            pathname
	 * @return just a filename
	 */
	private static String getFileName(String path) {
		StringBuffer fileName = new StringBuffer();
		// Scans back to the last File.separatorChar. A path with no separator is returned whole,
		// and one ending in a separator gives "".
		int c = path.length() - 1;
		while (c >= 0 && path.charAt(c) != File.separatorChar) {
			fileName.append(path.charAt(c));
			--c;
		}
		fileName.reverse();
		return fileName.toString();
	}

	/**
	 * Derives a 16-byte AES key as HMAC-SHA1 of empty input, keyed with secretKey. The same input
	 * always gives the same key. Returns null on failure, for example with an empty or null key.
	 */
	public static byte[] hashSecretKey(byte[] secretKey) {
		byte[] hashedKey = new byte[16];
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(secretKey, CRIPTOGRAPHIC_ALGORITHM);
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(skeySpec);
			// Compute the hmac over empty input, keyed with the secret key
			byte[] temp = mac.doFinal();
			// HmacSHA1 output is 20 bytes, so the first 16 always exist and the last 4 are
			// dropped.
			for (int i = 0; i < 16; i++)
				hashedKey[i] = temp[i];
			return hashedKey;
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return null;
	}

	// return a new array of a given length with the first elements of a given
	// array
	private static byte[] arrayCopy(byte[] original, int length) {
		// length must be between 0 and original.length, or the allocation or arraycopy throws.
		byte[] copy = new byte[length];

		System.arraycopy(original, 0, copy, 0, length);

		return copy;
	}

}
