/*
 * Exercises CryptoFunction's file and byte encryption, its key hashing and its error reporting,
 * along with the older CopyOfCryptoFunction and the pair key from DHKeyAgreementFunction. Results
 * are checked through the status strings or booleans the file methods return and the bytes they
 * write to disk.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CryptoFunctionTest extends DatabaseTest {

	/**
	 * A second 16-byte key, different from GROUP_KEY, used wherever decryption has to fail.
	 */
	static final byte[] OTHER_KEY = "7766554433221100".getBytes();

	@Test
	void encryptsAndDecryptsAFileOfSeveralBlocks() throws Exception {
		// Ten thousand bytes from a seeded Random span many cipher blocks and are the same on
		// every run.
		byte[] data = new byte[10000];
		new Random(1).nextBytes(data);
		Files.write(Path.of("plain.bin"), data);
		byte[] key = CryptoFunction.createKey();
		assertEquals(16, key.length);
		// Each pass overwrites sealed.bin and opened.bin, so after the loop sealed.bin holds the
		// output of the hashed pass, which the next step relies on.
		for (boolean hash : new boolean[] { false, true }) {
			assertEquals("CRYPT OK", CryptoFunction.encryptFile(key, "plain.bin", "sealed.bin", hash));
			assertFalse(Arrays.equals(data, Files.readAllBytes(Path.of("sealed.bin"))));
			assertEquals("DECRYPT OK", CryptoFunction.decryptFile(key, "sealed.bin", "opened.bin", hash));
			assertArrayEquals(data, Files.readAllBytes(Path.of("opened.bin")));
		}
		// with hash the file is sealed under hashSecretKey(key)
		assertEquals("DECRYPT OK",
				CryptoFunction.decryptFile(CryptoFunction.hashSecretKey(key), "sealed.bin", "opened.bin", false));
		assertArrayEquals(data, Files.readAllBytes(Path.of("opened.bin")));
	}

	@Test
	void wrongKeyOrMissingSourceIsReported() throws Exception {
		Files.writeString(Path.of("plain.txt"), "some text");
		CryptoFunction.encryptFile(GROUP_KEY, "plain.txt", "sealed.bin", false);
		// Failures are returned as text starting with the exception's class name rather than
		// thrown; this holds for a wrong key and for a missing source on either side.
		assertTrue(CryptoFunction.decryptFile(OTHER_KEY, "sealed.bin", "opened.txt", false)
				.startsWith("javax.crypto.BadPaddingException"));
		assertTrue(CryptoFunction.encryptFile(CryptoFunction.createKey(), "missing.txt", "x.bin", false)
				.startsWith("java.io.FileNotFoundException"));
		assertTrue(CryptoFunction.decryptFile(CryptoFunction.createKey(), "missing.bin", "x.txt", false)
				.startsWith("java.io.FileNotFoundException"));
		// an empty key is refused, not hashed to a key of zeros
		assertTrue(CryptoFunction.encryptFile(new byte[0], "plain.txt", "x.bin", true)
				.startsWith("java.lang.IllegalArgumentException"));
		// The older copy returns null for the same empty key.
		assertNull(CopyOfCryptoFunction.hashSecretKey(new byte[0]));

		// the older copy keeps the whole file name and tells a failed decryption
		new File("copy").mkdirs();
		Files.deleteIfExists(Path.of("copy", "plain.txt"));
		// The older encryptFile takes a destination folder and writes under the source's own name,
		// returning true.
		assertTrue(CopyOfCryptoFunction.encryptFile(GROUP_KEY, "plain.txt", "copy" + File.separator, false));
		assertTrue(CopyOfCryptoFunction.decryptFile(GROUP_KEY, "copy" + File.separator + "plain.txt", "x.txt", false));
		assertEquals("some text", Files.readString(Path.of("x.txt")));
		// Decrypting with the wrong key gives false here instead of a message.
		assertFalse(CopyOfCryptoFunction.decryptFile(OTHER_KEY, "copy" + File.separator + "plain.txt", "x.txt", false));
	}

	@Test
	void decryptsDataAndHashesKeys() throws Exception {
		byte[] key = GROUP_KEY;
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// decrypt opens bytes that a plain "AES" Cipher sealed under the same key; with another
		// key it returns null.
		assertEquals("data", new String(CryptoFunction.decrypt(cipher.doFinal("data".getBytes()), key)));
		assertNull(CryptoFunction.decrypt(cipher.doFinal("data".getBytes()), OTHER_KEY));

		assertEquals(16, CryptoFunction.hashSecretKey(key).length);
		// The hash is 16 bytes for this key and depends only on the key's contents, since a clone
		// hashes alike.
		assertArrayEquals(CryptoFunction.hashSecretKey(key), CryptoFunction.hashSecretKey(key.clone()));
		assertFalse(Arrays.equals(CryptoFunction.hashSecretKey(key), CryptoFunction.hashSecretKey(OTHER_KEY)));
	}

	@Test
	void pairKeyIsTheSameFromBothSides() throws Exception {
		register("alice", true);
		register("bobby", true);
		register("carol", true);
		// Registration after RESTART IDENTITY makes alice, bobby and carol ids 1, 2 and 3.
		// buildDHKey gives the same 16-byte key from either side of a pair and a different key for
		// another pair.
		byte[] key = DHKeyAgreementFunction.buildDHKey("2", "1");
		assertEquals(16, key.length);
		assertArrayEquals(key, DHKeyAgreementFunction.buildDHKey("1", "2"));
		assertFalse(Arrays.equals(key, DHKeyAgreementFunction.buildDHKey("3", "1")));
	}
}
