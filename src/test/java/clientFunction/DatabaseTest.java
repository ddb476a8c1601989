package clientFunction;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

/**
 * Empty tables and folders before each test; users and shares made as a caller makes them
 */
abstract class DatabaseTest {

	/**
	 * Folder that holds sealed files, each named "BEL_" plus its file id once it is stored.
	 */
	static final String SEND = "BEL_File" + File.separator + "To Send" + File.separator;

	// the key that Token.createToken always leads to
	static final byte[] GROUP_KEY = "0011223344556677".getBytes();

	@BeforeEach
	void emptyTables() throws Exception {
		// RESTART IDENTITY restarts the ids at 1 for every test, so the first user and the first
		// file are both 1, as the tests expect.
		Configuration.getConnection().createStatement()
				.execute("TRUNCATE usertable, dhkatable, tokentable, filetable, grouptable RESTART IDENTITY");
		new File("Key").mkdirs();
		new File(SEND).mkdirs();
	}

	/**
	 * The key file under Key/<username> is written before login and before addDHKPair, which
	 * throws without it.
	 */
	static User register(String username, boolean keys) throws Exception {
		User user = new User();
		user.setUser("Name", "Surname", "1990-01-01", "Rome", "IT", "single", username, "secret", "secret");
		user.register();
		Files.write(Path.of("Key", username), CryptoFunction.createKey());
		user.login(username, "secret");
		if (keys)
			user.addDHKPair();
		return user;
	}

	/**
	 * Stores a BEL, SEL or HBEL token from source to destination that rebuilds GROUP_KEY from
	 * sourceKey with label "l".
	 */
	static void putToken(String source, byte[] sourceKey, String destination, String level) {
		Token.putTokenInDB(source, destination, Token.createToken(sourceKey, GROUP_KEY, "l"), "l", level);
	}

	static String query(String sql) throws Exception {
		var rset = Configuration.getConnection().createStatement().executeQuery(sql);
		// Returns null when the query gives no row.
		return rset.next() ? rset.getString(1) : null;
	}

	static int connections() throws Exception {
		return Integer.parseInt(query("SELECT count(*) from pg_stat_activity"
				+ " where datname = current_database() and backend_type = 'client backend'"));
	}

	/**
	 * Fails if the calls leave a connection to the database open (one that they close may take a moment to end)
	 */
	static void closesItsConnections(Executable calls) throws Throwable {
		int open = connections();
		calls.execute();
		// Waits up to 50 × 20 ms = 1 s for connections that were closed to end.
		for (int wait = 0; connections() > open && wait < 50; wait++)
			Thread.sleep(20);
		assertTrue(connections() <= open, "a connection was left open");
	}

	/**
	 * The owner's part: tokens from the pair keys toward the group, the file encrypted with the group key
	 * and stored; returns the file id
	 */
	static String share(String owner, String fileName, String text, String... others) throws Exception {
		Files.writeString(Path.of(fileName), text);
		SharedFile file = new SharedFile();
		file.setFileToEncrypt(fileName, owner, others);
		JSONObject json = file.createJSONBEL("");
		JSONArray entries = json.getJSONArray("values");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			// A pair id is "a-b". The member that is not the owner, together with the owner, gives
			// the pair key.
			String[] pair = entry.getString("grpsrc").split("-");
			byte[] pairKey = DHKeyAgreementFunction.buildDHKey(pair[0].equals(owner) ? pair[1] : pair[0], owner);
			entry.put("token", Conversion.toStr(Token.createToken(pairKey, GROUP_KEY, "l")));
			entry.put("label", "l");
		}
		// Tokens must be stored before the graph loads its intervals, or the owner's key could not
		// be found.
		SharedFile.putTokensInDB(json.toString(), "BEL");
		AccessGraph graph = new AccessGraph(0);
		graph.CaricaIntervalli();
		byte[] key = SharedFile.getKeyFromOwnerKey(file.getGroupIDBEL(), graph, owner, owner);
		// Sealed under the file name; putFileInDB then renames it to the new file id.
		CryptoFunction.encryptFile(key, fileName, SEND + "BEL_" + fileName, false);
		file.putFileInDB(file.getGroupIDBEL(), "");
		return file.fileID;
	}
}
