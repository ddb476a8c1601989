package clientFunction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class declares all the crypto function like Encrypt and Decrypt File
 */
public class CopyOfCryptoFunction {
	
	/**
	 * Total Block size for read the file.
	 * This size is one byte less than the cipher block size.
	 */
	public static int BLOCK_SIZE = 4095;
	
	/** Total block size for write the encrypted file*/
	public static int AES_BLOCK_SIZE = ((BLOCK_SIZE  / 16) + 1) * 16;
	
	/** CRIPTOGRAPHIC_ALGORITHM = 'AES' */
	public static String CRIPTOGRAPHIC_ALGORITHM = "AES";
	
	/**
	 * This function encrypts a file which is splitted in blocks of BLOCK_SIZE bytes.
	 * After that this blocks are encrypted with AES algorithm and with a 16 byte secretKey
	 * and write this fragments in the specified saveDirectory, keeping the original file name.
	 * 
	 * @param byte[] secretKey is the secret key which will be used for the encrypt operation
	 * @param String filePath is the filepath of the unencrypted file
	 * @param String saveDirectory is the destination directory which will contains the encrypted file
	 * @param boolean hash is the indicator which indicates if the secretKey must be hashed before use
	 * @return is the encryption status
	 */
	
	public static boolean encryptFile(byte[] secretKey,String filePath,String saveDirectory,boolean hash){
		try 
		{
		
			byte[] original = null;
			byte[] encrypted = null;
			byte[] skey;
			
						
			if(hash)
				skey = hashSecretKey(secretKey);
			else
				skey = secretKey;
				
			SecretKeySpec skeySpec = new SecretKeySpec(skey,CRIPTOGRAPHIC_ALGORITHM);	
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			FileInputStream fin = new FileInputStream(filePath);
			BufferedInputStream dis = new BufferedInputStream(fin); 
			
			// The output path is saveDirectory followed directly by the file name, so
			// saveDirectory must end with a separator.
			FileOutputStream fout = new FileOutputStream(saveDirectory + getFileName(filePath));
			BufferedOutputStream dos = new BufferedOutputStream(fout); 
					
			
			original = new byte[BLOCK_SIZE];
			//encryption
			while(dis.available() != 0)
			{
				int numByte = dis.read(original);
				// original holds only BLOCK_SIZE (4095) bytes, so numByte is always below
				// AES_BLOCK_SIZE (4096). This branch handles every chunk and trims a short final
				// read.
				if(numByte < AES_BLOCK_SIZE)
				{
					byte[] finalBlock = new byte[numByte];
					System.arraycopy(original, 0, finalBlock, 0, numByte);
					encrypted =  cipher.doFinal(finalBlock); 
				}else
					encrypted =  cipher.doFinal(original); 
				dos.write(encrypted);
			}
			dos.flush();		
			fout.close();
			fin.close();
			
			return true;
			
					
		}   
		catch(Exception e){
			System.err.println(e.toString());
			return false;
		}
	   	   
	  
	}
	
	public static boolean decryptFile(byte[] secretKey,String filePath,String saveDirectory,boolean hash)
	{
		try 
		{
			byte[] original =  null;
			byte[] encrypted = null;
			
			FileInputStream fin = new FileInputStream(filePath);
			BufferedInputStream dis = new BufferedInputStream(fin); 
			
			// Here saveDirectory is used as the full output file path.
			FileOutputStream fout = new FileOutputStream(saveDirectory);
			BufferedOutputStream dos = new BufferedOutputStream(fout); 
					
			byte[] skey;
			
			if(hash)
				skey = hashSecretKey(secretKey);
			else
				skey = secretKey;
				
			SecretKeySpec skeySpec = new SecretKeySpec(skey,CRIPTOGRAPHIC_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			encrypted = new byte[AES_BLOCK_SIZE];
								
			//decryption
			while(dis.available() != 0)
			{
				int numByte = dis.read(encrypted);
				// Only a final short read is trimmed; a full 4096-byte read decrypts to one
				// 4095-byte chunk.
				if(numByte < AES_BLOCK_SIZE)
				{
					byte[] finalBlock = new byte[numByte];
					System.arraycopy(encrypted, 0, finalBlock, 0, numByte);
					original = cipher.doFinal(finalBlock); 
				}else
					original =  cipher.doFinal(encrypted); 
				dos.write(original);
			}
			dos.flush();		
			fout.close();
			fin.close();
			return true;
		}   
		catch(Exception e){System.err.println(e.toString());	return false; }
	}
	
	/**
	 * This function decrypts the byte[] encrypted with 16 byte secretKey.
	 * 
	 * @param byte[] encrypted
	 * @param byte[] AESKey
	 * @return byte[] was the original cipher 
	 */
	
	public static byte[] decrypt(byte[] encrypted, byte[] AESKey){
		byte[] decrypted = null;
		try
		{
			SecretKeySpec skeySpec = new SecretKeySpec(AESKey,CRIPTOGRAPHIC_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
			
		}catch(Exception e){ System.err.println(e.toString());	}
		// Returns null when decryption fails.
		return decrypted; 
	}
	
	
	/**
	 * This function creates a new random secret Key with lenght = 16
	 * @return byte[] was an array which contains the generated secreteKey 
	 */
	
	public static byte[] createKey(){
		byte[] keyAES = null;
		try
		{
			KeyGenerator kgen = KeyGenerator.getInstance(CRIPTOGRAPHIC_ALGORITHM);
			// 128 bits gives a 16-byte key.
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			keyAES = skey.getEncoded();
		}catch(Exception e){ System.err.println(e.toString()); }	
		return keyAES;
	}
	
	/**
	 * Given a path the functions returns the real file name
	 * 
	 * @param String path is the filepath of the file.
	 * 
	 * @return String fileName
	 */
	
	private static String getFileName(String path)
	{
		StringBuffer fileName = new StringBuffer();
		
		int c = path.length() - 1;
		
		// Scans back to the last File.separatorChar; a path without one returns the whole path.
		while((c >= 0 ) && path.charAt(c) != File.separatorChar) 
		{
			fileName.append(path.charAt(c));
			c--;
		}
		
		fileName.reverse();
		
		return fileName.toString();
	}
	
	/**
	 * This function mades an HMAC operation. It takes the secretKay and try to generate a fixed
	 * length unique hash value with key value.
	 * The hash value is computed with HmacSHA1 and truncated to 16 bytes.
	 * 
	 * @param secretKey is the array which contains the secret key in byte form.
	 * @return Returns the byte[] which contains the hashed value of the secretKey
	 */
	public static byte[] hashSecretKey(byte[] secretKey) 
	{
		byte[] hashedKey = new byte[16];
		try
		{
		SecretKeySpec skeySpec =  new SecretKeySpec(secretKey,CRIPTOGRAPHIC_ALGORITHM);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(skeySpec);
         
        // doFinal() with no update gives the HmacSHA1 of an empty message keyed by secretKey. Its
        // 20 bytes are cut to the 16 an AES-128 key needs.
        byte[] temp = mac.doFinal();
        for(int i=0; i<16; i++)
        	hashedKey[i] = temp[i];
        return hashedKey;
		}catch(Exception e){ System.err.println(e.toString());	}
		// Returns null when the MAC cannot be computed.
		return null;
		
	}
}
