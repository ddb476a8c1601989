package clientFunction;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * A connection of its own to the database that Configuration names
 */
public class DBConnection {

	private Connection connection = null;

	public Connection getConnection() throws Exception {
		if (connection == null)
			connection = DriverManager.getConnection(setting("URL"), setting("USER"), setting("PASSWORD"));
		return connection;
	}

	public void closeConnection() {
		try {
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	// the address, user and password stay only in Configuration
	private static String setting(String name) throws Exception {
		Field field = Configuration.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}
}
