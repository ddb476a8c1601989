package clientFunction;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * A connection of its own to the database that Configuration names
 */
public class DBConnection {

	private Connection connection = null;

	public Connection getConnection() throws Exception {
		if (connection == null)
			connection = DriverManager.getConnection(Configuration.URL, Configuration.USER, Configuration.PASSWORD);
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
}
