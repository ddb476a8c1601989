/*
 * Holds shared constants for block sizes, algorithm names, layer labels and the user separator,
 * and lazily opens one PostgreSQL connection that later calls reuse.
 */
package clientFunction;

import java.sql.Connection;
import java.sql.DriverManager;

public class Configuration {
	
	public static int BLOCK_SIZE = 4095;
	/**
	 * Integer division rounds BLOCK_SIZE up to a multiple of 16: 4095 / 16 = 255, plus 1 gives
	 * 256, times 16 gives 4096.
	 */
	public static int AES_BLOCK_SIZE = ((BLOCK_SIZE  / 16) + 1) * 16;
	public static String CRIPTOGRAPHIC_ALGORITHM = "AES";
	public static String DIFFIE_HELLMAN ="DH";
	public static final String BEL_LAYER = "BEL";
	public static final String SEL_LAYER = "SEL";
	public static final String USER_SEPARATOR = "-";
	public static final String HASHING_ALGORITHM= "HmacSHA1";
	
	public static final Connection getConnection() throws Exception
	{
		// Loads the driver and connects only on the first call, then returns the cached
		// connection.
		if (connection == null) 
		{
			Class.forName(DRIVER);
			connection = DriverManager.getConnection (URL, USER, PASSWORD);
		}
		return connection;
	}
	
	private static Connection connection = null;
	static final String USER = "postgres";
	static final String URL = "jdbc:postgresql://localhost:5432/iOverEncryptDB?stringtype=unspecified";
	static final String PASSWORD = "postgres";
	private static final String DRIVER = "org.postgresql.Driver";
}
