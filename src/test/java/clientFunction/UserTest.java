/*
 * These tests check User against the database set up by DatabaseTest: rejecting bad registrations,
 * logging in, storing and reading Diffie-Hellman key rows, listing other users and groups, and
 * running main. Each test adds rows through the inherited register helper or direct SQL, then
 * checks the tables through query or User's own getters.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The assertions expect each test to start with empty tables, with user ids given from 1 in the
 * order users are registered.
 */
class UserTest extends DatabaseTest {

	@Test
	void registersAndLogsIn() throws Exception {
		register("alice", false);
		User user = new User();
		user.setUsername("alice");
		user.setPassword("secret");
		// The no-argument login uses the username and password set above; "secret" is the password
		// the register helper is expected to store.
		assertTrue(user.login());
		assertEquals(1, user.getId());
		assertEquals("Name", user.getName());
		assertEquals("alice", user.getUsername());
		assertTrue(user.getLogged());
	}

	@Test
	void checkNamesEachFaultAndStoresNothing() throws Exception {
		User user = new User();
		// All nine inputs are invalid at once, so one exception message must name every fault, and
		// the user count of zero shows nothing was written.
		user.setUser("Al", "Bo", "1990-13-45", "Ro", "I", "", "al", "abc", "abd");
		Exception e = assertThrows(Exception.class, user::register);
		for (String fault : new String[] { "Name must", "Surname must", "Birth date is not a date", "Birth Place must",
				"Nationality must", "Marital Status must", "Username must", "Password must", "Passwords do not match" })
			assertTrue(e.getMessage().contains(fault), fault);
		assertEquals("0", query("SELECT count(*) from usertable"));
	}

	@Test
	void wrongPasswordOrUnknownUserFailsToLogIn() throws Exception {
		register("alice", false);
		assertFalse(new User().login("alice", "wrong"));
		assertFalse(new User().login("nobody", "secret"));
	}

	@Test
	void keysOfAUser() throws Exception {
		User alice = register("alice", true);
		// With the flag set, the user gets one dhkatable row, yet hasKeys still reports false.
		assertEquals("1", query("SELECT count(*) from dhkatable where subjectid = " + alice.getId()));
		assertFalse(alice.hasKeys());

		User bobby = register("bobby", false);
		bobby.insertDHandHashInDB("{\"public\":\"0a\",\"private\":\"0b\",\"hash\":\"ff00\"}");
		assertEquals("0a", query("SELECT publickey from dhkatable where subjectid = 2"));
		assertTrue(bobby.hasKeys());
		JSONObject pin = bobby.getPinInfo().getJSONArray("values").getJSONObject(0);
		assertEquals("ff00", pin.getString("hashpin"));
		// The expected info is id 2 followed by the name "Name" and surname "Surname".
		assertEquals("2NameSurname", pin.getString("info"));

		User byName = new User();
		byName.setUsername("bobby");
		assertEquals(2, byName.getSubjecID());
		byName = new User();
		byName.setUsername("nobody");
		// An unknown username gives -1 rather than throwing.
		assertEquals(-1, byName.getSubjecID());
	}

	@Test
	void addDHKPairWithoutAKeyFileThrows() throws Exception {
		User user = register("alice", false);
		// Deleting the key file under Key/alice makes addDHKPair throw, and no dhkatable row may
		// be left behind.
		Files.delete(Path.of("Key", "alice"));
		assertThrows(Exception.class, user::addDHKPair);
		assertEquals("0", query("SELECT count(*) from dhkatable"));
	}

	@Test
	void listsOtherUsersAndGroups() throws Exception {
		Configuration.getConnection().createStatement()
				.execute("INSERT INTO usertable (subjectid, name, surname) VALUES (0, 'Server', 'Aaa')");
		User carol = register("carol", false);
		User bobby = register("bobby", false);
		// Giving bobby a surname that sorts before carol's means bobby, though registered later,
		// is expected first; the server row with id 0 and alice herself are both left out.
		Configuration.getConnection().createStatement()
				.execute("UPDATE usertable SET surname = 'Abbot' where username = 'bobby'");
		User alice = register("alice", false);
		JSONArray others = alice.getUsersList().getJSONArray("values");
		assertEquals(2, others.length());
		assertEquals(bobby.getId().toString(), others.getJSONObject(0).getString("id"));
		assertEquals(carol.getId().toString(), others.getJSONObject(1).getString("id"));

		Configuration.getConnection().createStatement().execute(
				"INSERT INTO grouptable VALUES ('friends', '" + alice.getId() + "'), ('work', '" + bobby.getId() + "')");
		assertEquals("[friends]", alice.loadGroups().toString());
		// prova is expected to return JSON text with two entries in values.
		assertEquals(2, new JSONObject(User.prova()).getJSONArray("values").length());
	}

	@Test
	void mainRunsToItsEnd() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stderr is captured and put back in finally, so a failure in main cannot leave later
		// tests printing into the buffer.
		System.setErr(new PrintStream(printed));
		try {
			User.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}
}
