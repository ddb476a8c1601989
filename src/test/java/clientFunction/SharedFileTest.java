/*
 * Drives SharedFile through a full share and the reads that follow it. Users are registered in
 * order, so their ids run from 1 to 4; share stores the tokens and the sealed file, and tests then
 * read rows with query and files under SEND. Covered are the token JSON built for an owner and for
 * a reader, storing and listing files, how keyidsel and keyidbel narrow who sees a file,
 * recovering keys along BEL, SEL and HBEL tokens, and the copy and rename helpers.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SharedFileTest extends DatabaseTest {

	static final String TEXT = "Quarterly report: all is well.";

	// alice (1), bobby (2) and carol (3) hold key pairs, david (4) does not
	static String aliceSharesWithBobbyAndCarol() throws Exception {
		register("alice", true);
		register("bobby", true);
		register("carol", true);
		register("david", false);
		// Owner 1 shares with readers 2 and 3; the returned value is the new file id.
		return share("1", "report.txt", TEXT, "2", "3");
	}

	/**
	 * subject is placed unquoted in the SQL, so callers pass numeric ids.
	 */
	static String key(String column, String subject) throws Exception {
		return query("SELECT " + column + " from dhkatable where subjectid = " + subject);
	}

	/**
	 * The returned status is ignored, so a failed decryption shows only in the text read back.
	 */
	static String decrypt(byte[] key, String fileId) throws Exception {
		CryptoFunction.decryptFile(key, SEND + "BEL_" + fileId, "opened.txt", false);
		return Files.readString(Path.of("opened.txt"));
	}

	@Test
	void ownerSharesAFile() throws Exception {
		String id = aliceSharesWithBobbyAndCarol();
		// The first stored file gets id 1 because identities restart before each test.
		assertEquals("1", id);
		// keyidsel holds the empty string that share passes; a NULL there would make the whole SQL
		// concatenation NULL.
		assertEquals("1-2-3|1|report.txt|",
				query("SELECT keyidbel || '|' || owner || '|' || filename || '|' || keyidsel from filetable"));
		// The sealed BEL_report.txt is renamed to BEL_ plus the new id when the file is stored.
		assertTrue(new File(SEND + "BEL_1").exists());
		assertFalse(new File(SEND + "BEL_report.txt").exists());
		// By the time share returns, both BEL tokens into 1-2-3 have an interval saved.
		assertEquals("2", query("SELECT count(*) from tokentable where groupiddestination = '1-2-3' and level = 'BEL'"
				+ " and interval is not null"));
	}

	@Test
	void createJSONBELForEachKindOfGroup() throws Exception {
		register("alice", true);
		register("bobby", true);
		register("carol", true);
		// Two readers, one of them the owner, make a pair group: the single entry carries alice's
		// private key, bobby's public key and no tokens yet.
		SharedFile pair = new SharedFile("report.txt", "1", "alice",
				new UserListElement[] { new UserListElement("2"), new UserListElement("1") });
		JSONObject entry = pair.createJSONBEL("").getJSONArray("values").getJSONObject(0);
		assertEquals(key("privatekey", "1"), entry.getString("private"));
		assertEquals(key("publickey", "2"), entry.getString("public"));
		assertEquals(0, entry.getJSONArray("tokens").length());

		SharedFile three = new SharedFile();
		three.setFileToEncrypt("report.txt", "1", new String[] { "3", "2" });
		JSONArray entries = three.createJSONBEL("").getJSONArray("values");
		// Three members give one entry for each pair that holds the owner, first 1-2 and then 1-3,
		// both toward 1-2-3; the order of readers passed in does not matter.
		assertEquals(2, entries.length());
		assertEquals("1-2 1-2-3 " + key("publickey", "2"), entries.getJSONObject(0).getString("grpsrc") + " "
				+ entries.getJSONObject(0).getString("grpdst") + " " + entries.getJSONObject(0).getString("public"));
		assertEquals("1-3", entries.getJSONObject(1).getString("grpsrc"));
		assertEquals(key("privatekey", "1"), entries.getJSONObject(1).getString("private"));
		assertTrue(three.createBEL(""));

		SharedFile alone = new SharedFile();
		// A reader list holding only the empty string yields no entries.
		alone.setFileToEncrypt("report.txt", "1", new String[] { "" });
		assertEquals(0, alone.createJSONBEL("").getJSONArray("values").length());

		// Once shared, the 1-2 entry for the same group also lists the stored token text.
		share("1", "report.txt", TEXT, "2", "3");
		entry = three.createJSONBEL("").getJSONArray("values").getJSONObject(0);
		assertEquals(key("publickey", "2"), entry.getString("public"));
		assertEquals(query("SELECT token from tokentable where groupidsource = '1-2'"),
				entry.getJSONArray("tokens").getJSONObject(0).getString("token"));

		// a group that only a pair without the owner leads to: the search for a father ends
		putToken("2-3", GROUP_KEY, "1-2-3-4", "BEL");
		SharedFile four = new SharedFile();
		four.setFileToEncrypt("report.txt", "1", new String[] { "2", "3", "4" });
		// The preemptive timeout turns a search that never ends into a failure after ten seconds
		// instead of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> four.createJSONBEL(""));
	}

	@Test
	void staticAndJSONFormsStoreTheFile() throws Throwable {
		// Every store made inside must close the connections it opens.
		closesItsConnections(() -> {
			Files.writeString(Path.of(SEND + "BEL_notes.txt"), "sealed");
			assertEquals("1", SharedFile.putFileInDB("1-2", "1", "docs" + File.separator + "notes.txt", "1-2"));
			assertEquals("notes.txt", query("SELECT filename from filetable where objectid = 1"));
			assertTrue(new File(SEND + "BEL_1").exists());
			Files.writeString(Path.of(SEND + "BEL_report.txt"), "sealed");
			assertEquals("2", SharedFile.putFileInDB("1-2", "1", "report.txt", ""));
			assertEquals("report.txt", query("SELECT filename from filetable where objectid = 2"));
			assertTrue(new File(SEND + "BEL_2").exists());
			// the same name again is a new file beside the first
			Files.writeString(Path.of(SEND + "BEL_report.txt"), "sealed again");
			assertEquals("3", SharedFile.putFileInDB("1-2", "1", "report.txt", ""));
			// Storing report.txt again gives id 3, and BEL_2 keeps its first contents, so equal
			// names do not overwrite each other.
			assertEquals("sealed", Files.readString(Path.of(SEND + "BEL_2")));

			// a name with an apostrophe
			SharedFile file = new SharedFile();
			// putJSONFileInDB stores the whole path, apostrophe included, as the filename.
			// putFileInDB then takes BEL_ plus the base name and renames it to the id it assigns,
			// here 5.
			file.setFileToEncrypt("docs" + File.separator + "O'Brien notes.txt", "1", new String[] { "2" });
			assertEquals("4", file.putJSONFileInDB("1-2"));
			assertEquals("docs" + File.separator + "O'Brien notes.txt",
					query("SELECT filename from filetable where objectid = 4"));
			Files.writeString(Path.of(SEND + "BEL_O'Brien notes.txt"), "sealed");
			assertTrue(file.putFileInDB("1-2", ""));
			assertEquals("5", file.fileID);
			assertTrue(new File(SEND + "BEL_5").exists());
		});
	}

	@Test
	void recipientFindsFiles() throws Throwable {
		String id = aliceSharesWithBobbyAndCarol();
		// bobby's friend list holds alice (id 1); david is in no group and gets an empty list and
		// no files.
		assertEquals("1", SharedFile.getFriendList("2").getJSONArray("values").getJSONObject(0).getString("id"));
		assertEquals(0, SharedFile.getFriendList("4").getJSONArray("values").length());
		assertEquals("1", SharedFile.buildAvailableFileOwnerList("3").get(0).getID());
		assertEquals(0, SharedFile.buildAvailableFileOwnerList("4").size());
		assertEquals(id, SharedFile.getFilesOfFriend("2", "1").getJSONArray("values").getJSONObject(0).getString("fileId"));
		assertEquals(0, SharedFile.getFilesOfFriend("4", "1").getJSONArray("values").length());
		assertEquals("report.txt", SharedFile.getAvaiableFileList("3", "1").get(0).getFileName());
		assertEquals(0, SharedFile.getAvaiableFileList("4", "1").size());

		FileListElement info = SharedFile.getFileInfo(id);
		assertEquals("report.txt 1-2-3 1", info.getFileName() + " " + info.getFileIDKeyBEL() + " " + info.getOwnerID());
		// Readers listed for owner 1 are 2 and 3; the owner is not among them.
		UserListElement[] readers = SharedFile.getUserListByFileID(id, "1");
		assertEquals("2 3", readers[0].getID() + " " + readers[1].getID());
		assertEquals("Name", SharedFile.getUserbyID("3").getName());
		closesItsConnections(() -> assertEquals("1-2-3", SharedFile.getUsers(id)));
		// Both are false while keyidsel is empty and keyidbel is 1-2-3.
		assertFalse(SharedFile.checkEncStatus(id));
		assertFalse(SharedFile.FileIsAll(id));
	}

	@Test
	void selGroupDecidesOnceSet() throws Exception {
		String id = aliceSharesWithBobbyAndCarol();
		// With keyidsel NULL, every member of the BEL group still sees the file, as with the empty
		// value.
		Configuration.getConnection().createStatement().execute("UPDATE filetable SET keyidsel = NULL");
		assertEquals(1, SharedFile.getFriendList("2").getJSONArray("values").length());
		assertEquals(1, SharedFile.getFilesOfFriend("3", "1").getJSONArray("values").length());
		assertEquals("1-2-3", SharedFile.getUsers(id));

		// Once keyidsel is 1-2 it decides alone: carol is in 1-2-3 but not in 1-2, so she loses
		// the file and loses alice as a friend; getUsers reports the SEL group.
		Configuration.getConnection().createStatement().execute("UPDATE filetable SET keyidsel = '1-2'");
		assertEquals(1, SharedFile.getAvaiableFileList("2", "1").size());
		assertEquals(0, SharedFile.getAvaiableFileList("3", "1").size());
		assertEquals(0, SharedFile.getFriendList("3").getJSONArray("values").length());
		assertEquals(1, SharedFile.getUserListByFileID(id, "1").length);
		assertEquals("1-2", SharedFile.getUsers(id));
		assertTrue(SharedFile.checkEncStatus(id));

		// Under ALL-3, carol, the one excluded, loses the file. david, outside the BEL group,
		// still sees nothing, although controllaALL counts him in ALL-3.
		Configuration.getConnection().createStatement().execute("UPDATE filetable SET keyidsel = 'ALL-3'");
		assertEquals(1, SharedFile.getFilesOfFriend("2", "1").getJSONArray("values").length());
		assertEquals(0, SharedFile.getFilesOfFriend("3", "1").getJSONArray("values").length());
		assertEquals(0, SharedFile.getFilesOfFriend("4", "1").getJSONArray("values").length());
		assertTrue(SharedFile.controllaALL("ALL-3", "4"));
		assertFalse(SharedFile.controllaALL("1-3", "4"));

		// keyidbel ALL lets david see the file, while carol stays excluded by keyidsel until it is
		// cleared.
		Configuration.getConnection().createStatement().execute("UPDATE filetable SET keyidbel = 'ALL'");
		assertTrue(SharedFile.FileIsAll(id));
		assertEquals(1, SharedFile.getAvaiableFileList("4", "1").size());
		assertEquals(1, SharedFile.buildAvailableFileOwnerList("4").size());
		assertEquals(0, SharedFile.getAvaiableFileList("3", "1").size());
		Configuration.getConnection().createStatement().execute("UPDATE filetable SET keyidsel = NULL");
		assertEquals(1, SharedFile.getAvaiableFileList("3", "1").size());
	}

	@Test
	void recipientGetsTheFileKey() throws Exception {
		String id = aliceSharesWithBobbyAndCarol();
		// The intervals are loaded before the key lookups use the graph.
		AccessGraph graph = new AccessGraph(0);
		graph.CaricaIntervalli();
		// Each reader derives the key that opens the sealed file from their own side, with alice
		// as owner.
		assertEquals(TEXT, decrypt(SharedFile.getKeyFromOwnerKey("1-2-3", graph, "2", "1"), id));
		assertEquals(TEXT, decrypt(SharedFile.getKeyFromOwnerKey("1-2-3", graph, "3", "1"), id));

		// From the reader's side the entry holds bobby's private key, alice's public key and the
		// token with its label; rebuilding from the pair key gives the file key.
		JSONObject entry = new SharedFile().getJSONBEL(id, "2").getJSONArray("values").getJSONObject(0);
		assertEquals(key("privatekey", "2"), entry.getString("private"));
		assertEquals(key("publickey", "1"), entry.getString("public"));
		JSONObject token = entry.getJSONArray("tokens").getJSONObject(0);
		byte[] key = Token.rebuildKey(DHKeyAgreementFunction.buildDHKey("1", "2"),
				Conversion.toBytes(token.getString("token")), token.getString("label"));
		assertEquals(TEXT, decrypt(key, id));

		// bobby has a path to 1-2-3 from alice; david has no pair token and no path.
		assertTrue(SharedFile.existPathBEL("1-2-3", "2", "1"));
		assertFalse(SharedFile.existPathBEL("1-2-3", "4", "1"));

		// a group that no father of the reader leads to: the search for a father ends
		putToken("1-2-3", GROUP_KEY, "1-2-3-4", "BEL");
		String four = SharedFile.putFileInDB("1-2-3-4", "1", "four.txt", "");
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new SharedFile().getJSONBEL(four, "4"));
	}

	@Test
	void selKeyForASelGroupAndAnAllGroup() throws Exception {
		register("alice", true);
		register("bobby", true);
		register("carol", false);
		register("david", true);
		// carol has no key pair. Tokens from alice's pairs with bobby and with david lead at SEL
		// level to both 1-2-4 and ALL-3.
		byte[] aliceBobby = DHKeyAgreementFunction.buildDHKey("2", "1");
		byte[] aliceDavid = DHKeyAgreementFunction.buildDHKey("4", "1");
		putToken("1-2", aliceBobby, "1-2-4", "SEL");
		putToken("1-4", aliceDavid, "1-2-4", "SEL");
		putToken("1-2", aliceBobby, "ALL-3", "SEL");
		putToken("1-4", aliceDavid, "ALL-3", "SEL");
		AccessGraphSEL graph = new AccessGraphSEL(1);
		// The same graph object is used after CreaIntervalli, without loading from the table.
		graph.CreaIntervalli();
		// getKeySEL gives the group key with the pair's users passed in either order, for a member
		// group and for an ALL group; asked for the pair group itself, it returns the pair key.
		assertArrayEquals(GROUP_KEY, SharedFile.getKeySEL("1-2-4", graph, "1", "2"));
		assertArrayEquals(GROUP_KEY, SharedFile.getKeySEL("1-2-4", graph, "4", "1"));
		assertArrayEquals(GROUP_KEY, SharedFile.getKeySEL("ALL-3", graph, "2", "1"));
		assertArrayEquals(aliceBobby, SharedFile.getKeySEL("1-2", graph, "1", "2"));
	}

	@Test
	void hashedKeyFromAnHBELToken() throws Throwable {
		register("alice", true);
		register("bobby", true);
		// The file is stored before any token exists, so hasHBELToken is false until an HBEL token
		// into 1-2-3 is added.
		String id = SharedFile.putFileInDB("1-2-3", "1", "report.txt", "");
		assertFalse(SharedFile.hasHBELToken(id));
		putToken("1-2", DHKeyAgreementFunction.buildDHKey("2", "1"), "1-2-3", "HBEL");
		assertTrue(SharedFile.hasHBELToken(id));
		// Along the HBEL token bobby gets GROUP_KEY with alice as owner; for a group with no such
		// token the result is null.
		closesItsConnections(
				() -> assertArrayEquals(GROUP_KEY, SharedFile.getHashedKeyFromUserKey("1-2-3", "2", "1")));
		assertNull(SharedFile.getHashedKeyFromUserKey("1-2-4", "2", "1"));
	}

	@Test
	void keyFromTheUserKeyAlongTheTokens() throws Exception {
		// Neither user has a key pair here. The chain starts from bobby's key through
		// Utility.getKey and runs own-2, usr-1-2, 1-2, 1-2-3; a branch to 9-9, made with another
		// key, leaves usr-1-2 as well.
		register("alice", false);
		register("bobby", false);
		putToken("own-2", Utility.getKey("bobby"), "usr-1-2", "BEL");
		putToken("usr-1-2", CryptoFunction.createKey(), "9-9", "BEL");
		putToken("usr-1-2", GROUP_KEY, "1-2", "BEL");
		putToken("1-2", GROUP_KEY, "1-2-3", "BEL");
		assertArrayEquals(GROUP_KEY, SharedFile.getKeyFromUserKey("1-2-3", "2", "1"));
		// With reader and owner swapped, the lookup gives null.
		assertNull(SharedFile.getKeyFromUserKey("1-2-3", "1", "2"));
	}

	@Test
	void copiesAndRenamesFiles() throws Exception {
		Files.writeString(Path.of("copied.txt"), TEXT);
		new File("copies").mkdirs();
		// copy writes the file into the folder under its own name; a missing source throws an
		// IOException whose message begins "FileCopy: no such source file".
		SharedFile.copy("copied.txt", "copies");
		assertEquals(TEXT, Files.readString(Path.of("copies", "copied.txt")));
		IOException e = assertThrows(IOException.class, () -> SharedFile.copy("missing.txt", "copies"));
		assertTrue(e.getMessage().startsWith("FileCopy: no such source file"));

		// Rename moves the file to the new path and leaves nothing at the old one.
		assertTrue(SharedFile.Rename("copies" + File.separator + "copied.txt", "renamed.txt"));
		assertEquals(TEXT, Files.readString(Path.of("renamed.txt")));
		assertFalse(new File("copies", "copied.txt").exists());
	}
}
