/*
 * Derives a 16-byte AES key from a Diffie-Hellman agreement between two subjects. It reads
 * userID's public key and ownerID's encrypted private key from dhkatable and ownerID's username
 * from usertable, then loads the owner's 16-byte symmetric key from the file Key/<username>. That
 * key decrypts the private key through CryptoFunction.decrypt, the agreement runs, and hash32to16
 * folds the result. Each stage catches and prints its own exceptions, and the next stage runs on
 * whatever values were already set.
 */
package clientFunction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

public class DHKeyAgreementFunction {

	/**
	 * Build the secret key
	 * 
	 * @param userID
	 * @param ownerID
	 * @return the secret key
	 */
	public static byte[] buildDHKey(String userID, String ownerID) {
		DBConnection connection = new DBConnection();
		String publicKey = null;
		String privateKey = null;
		SecretKey sharedSecretKey32 = null;
		String ownerName = null;
		byte[] ownerKey = null;

		// The public key belongs to userID while the private key and the username belong to
		// ownerID, so the secret is computed on the owner's side; each query reads only the first
		// row returned.
		try {
			// Connessione al db cloud

			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT publickey from dhkatable where subjectid = ?");
			stmt.setString(1, userID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				publicKey = rset.getString(1);
			}
			rset.close();
			stmt.close();
			stmt = connection.getConnection().prepareStatement("SELECT privatekey from dhkatable where subjectid = ?");
			stmt.setString(1, ownerID);
			rset = stmt.executeQuery();

			if (rset != null) {
				rset.next();
				privateKey = rset.getString(1);
			}
			stmt.close();
			stmt = connection.getConnection().prepareStatement("SELECT username from usertable where subjectid = ? ");
			stmt.setString(1, ownerID);
			rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				ownerName = rset.getString(1);
			}
			rset.close();
			stmt.close();

		} catch (Exception e) {
			System.err.println(e.toString());

		}
		connection.closeConnection();
		byte[] publicKeyEncoded = Conversion.toBytes(publicKey);

		// Private Key Encoded is encrypted with simmetric key of user
		byte[] encryptedPrivateKeyEncoded = Conversion.toBytes(privateKey);

		try {
			// Symmetric key of user reading
			FileInputStream fin = new FileInputStream("Key" + File.separatorChar + ownerName);
			DataInputStream dis = new DataInputStream(fin);
			ownerKey = new byte[16];
			dis.read(ownerKey);
			fin.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		// decryption of private Key
		byte[] privateKeyEncoded = CryptoFunction.decrypt(encryptedPrivateKeyEncoded, ownerKey);
		try {
			KeyFactory KeyFac = KeyFactory.getInstance("DH");
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyEncoded);
			PublicKey PubKey = KeyFac.generatePublic(x509KeySpec);

			PKCS8EncodedKeySpec PKCS8KeySpec = new PKCS8EncodedKeySpec(privateKeyEncoded);
			PrivateKey PriKey = KeyFac.generatePrivate(PKCS8KeySpec);

			KeyAgreement KeyAgree = KeyAgreement.getInstance("DH");
			KeyAgree.init(PriKey);
			KeyAgree.doPhase(PubKey, true);

			// Keeps only the first 32 bytes of the agreed secret; the constructor throws
			// IllegalArgumentException if fewer bytes are available.
			sharedSecretKey32 = new javax.crypto.spec.SecretKeySpec(KeyAgree.generateSecret(), 0, 32, "AES");
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return hash32to16(sharedSecretKey32.getEncoded());
	}

	/**
	 * Convert 32 bytes in 16
	 * 
	 * @param secretKey32
	 */
	private static byte[] hash32to16(byte[] secretKey32) {
		// Each output byte is the XOR of an adjacent input pair: byte 3 combines bytes 6 and 7, so
		// each of the 32 input bytes is used exactly once.
		byte[] secretKey16 = new byte[16];
		for (int i = 0; i < 16; i++)
			secretKey16[i] = (byte) (secretKey32[i * 2] ^ secretKey32[(i * 2) + 1]);
		return secretKey16;

	}
}
