/*
 * Derives and stores the key material for files shared with groups of users, using JDBC against
 * the filetable, tokentable, dhkatable and usertable tables. A group is modelled as an ACL whose
 * ID the class treats as user IDs joined by "-"; groups sit in an AccessGraph, and a key for a
 * larger group is reached from a two-member group by walking down the graph with esplora_albero
 * and collecting the stored token for each step. Instance methods share filePath, ownerID, userID,
 * authList and groupIDBEL, so setFileToEncrypt (or a constructor) or getJSONBEL must fill them
 * before the token builders run. Results go out either as JSON objects with "private", "public"
 * and "tokens" entries or as byte arrays rebuilt by chaining Token.rebuildKey. The listing methods
 * decide what a user may see from the keyidbel and keyidsel columns, with a leading "ALL" part
 * handled by controllaALL.
 */
package clientFunction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state describes one file and its group; the static methods work from database rows and
 * their arguments, apart from the shared static accessGraph.
 */
public class SharedFile {
	/**
	 * Path given by the caller; putFileInDB stores only its last element as the file name, while
	 * putJSONFileInDB stores it whole.
	 */
	String filePath;
	/**
	 * ownerID is the file's owner, except after getJSONBEL, which swaps in another group member
	 * when the requester is the owner; userID is assigned in this class only by getJSONBEL and is
	 * read by the decrypt helpers.
	 */
	public String ownerID, userID;
	public String fileID;
	/**
	 * ownerKey is filled with up to 16 bytes from the owner's file under the Key directory by the
	 * four-argument constructor.
	 */
	byte[] ownerKey, ownerPrivateDHKey;
	/**
	 * Members of the file's group, one UserListElement each; setFileToEncrypt appends the owner as
	 * the last element, setSharedFile and the constructor take the array as given, and getJSONBEL
	 * rebuilds it from keyidbel.
	 */
	UserListElement[] authList;
	/**
	 * Static, so every instance and the static putTokensInDB share one graph; createBEL,
	 * getJSONBEL and createJSONBEL replace it with a new AccessGraph(0), and putTokensInDB
	 * replaces it after inserting tokens, so a graph built by one of these calls is not kept
	 * across the next.
	 */
	static AccessGraph accessGraph;
	/**
	 * ID of the ACL built from authList, set by getJSONBEL and createJSONBEL; createBEL computes
	 * the same ID into a local variable and leaves this field untouched.
	 */
	String groupIDBEL = null;

	public String getGroupIDBEL() {
		return groupIDBEL;
	}

	/**
	 * Leaves every field unset; setSharedFile, setFileToEncrypt or getJSONBEL must run before the
	 * methods that read authList or ownerID.
	 */
	public SharedFile() {

	}

	/**
	 * Takes authList as given and loads ownerKey from the file named after ownerUserName in the
	 * Key directory under the working directory. If the file cannot be opened, the error is
	 * printed and ownerKey stays null; the object is still built.
	 */
	public SharedFile(String filePath, String ownerID, String ownerUserName, UserListElement[] authList) {
		this.filePath = filePath;
		this.ownerID = ownerID;
		this.authList = authList;
		try {
			FileInputStream fin = new FileInputStream("Key" + File.separatorChar + ownerUserName);
			DataInputStream dis = new DataInputStream(fin);
			this.ownerKey = new byte[16];
			dis.read(this.ownerKey);
			fin.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * Plain assignment: unlike setFileToEncrypt the owner is not appended, so callers who want the
	 * owner in the group must include it in authList themselves.
	 */
	public void setSharedFile(String filePath, String ownerID, UserListElement[] authList) {
		this.filePath = filePath;
		this.ownerID = ownerID;
		this.authList = authList;
	}

	/**
	 * Converts the string IDs into UserListElement objects and appends the owner, so the group
	 * built later holds the owner. Example: {"5","7"} with owner "2" gives [5, 7, 2]; a
	 * one-element list holding an empty string gives [2] alone.
	 */
	public void setFileToEncrypt(String filePath, String ownerID, String[] authList) {
		this.filePath = filePath;
		this.ownerID = ownerID;
		int numUser = authList.length;
		// Only the first entry is tested: when it is empty the request is treated as having no
		// other users and the array shrinks to the owner's slot.
		if (authList[0].equals(""))
			numUser = 0;
		// One extra slot is reserved for the owner, so the size is numUser + 1.
		UserListElement[] userAuth = new UserListElement[numUser + 1];
		for (int i = 0; i < authList.length; i++) {
			if (!authList[i].equals("")) {
				userAuth[i] = new UserListElement(authList[i]);
			}
		}
		// The owner lands at index numUser, the last slot, whatever the input held.
		userAuth[numUser] = new UserListElement(ownerID.toString());
		this.authList = userAuth;
	}

	public void setID(String id) {
		fileID = id;
	}

	private void setOwnerId(String id) {
		ownerID = id;
	}

	/**
	 * Builds the group ACL from authList and checks its ID against the ACLs already in a freshly
	 * loaded graph. A new group with more than one member is added to the graph; for a new group
	 * above two members, or for an existing group of any size, the token JSON from
	 * createTokenToEncrypt is printed to standard error rather than returned. A new one-member
	 * group produces nothing. The method returns true on every path, and JSON errors are printed
	 * instead of thrown.
	 */
	public boolean createBEL(String keysel) {

		String groupIDBEL = null;
		// Assigns the shared static graph through this, so every other instance sees the
		// replacement too.
		this.accessGraph = new AccessGraph(0);

		// Creo l'ACL con gli utenti a cui
		// è destinato il file
		ACL newAcl = new ACL();
		for (int a = 0; a < this.authList.length; a++) {
			newAcl.addUser(authList[a].getID());
		}
		groupIDBEL = newAcl.getID();
		LinkedList<String> listcod = new LinkedList<String>();
		// IDs are compared as strings, so membership is decided by ACL ID rather than by object
		// identity.
		for (int t = 0; t < this.accessGraph.getAllAcl().size(); t++) {
			listcod.add(this.accessGraph.getAllAcl().get(t).getID());
		}

		if (!listcod.contains(newAcl.getID())) {
			// A group of one member, the owner alone, gets no graph entry and no tokens.
			if (authList.length != 1) {
				this.accessGraph.addAcl(newAcl);
				// A new two-member group gets no token output here; pairs take their key from the
				// pair's Diffie-Hellman keys, as getKeyFromOwnerKey does for size 2.
				if (newAcl.getSize() == 2) {
					String userID = null;
					if (newAcl.getUserList().get(0).equals(ownerID.toString())) {
						userID = newAcl.getUserList().get(1);
					}
					if (newAcl.getUserList().get(1).equals(ownerID.toString())) {
						userID = newAcl.getUserList().get(0);
					}
				} else {
					try {
						System.err.println(this.createTokenToEncrypt(this.accessGraph, groupIDBEL));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// The group already exists, so only the intervals are loaded before asking for its
			// tokens; createTokenToEncrypt loads them again itself.
			this.accessGraph.CaricaIntervalli();

			try {
				System.err.println(this.createTokenToEncrypt(this.accessGraph, groupIDBEL));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Every validation failure in copy goes through here, so all its IOException messages start
	 * with "FileCopy: ".
	 */
	private static void abort(String msg) throws IOException {
		throw new IOException("FileCopy: " + msg);
	}

	/**
	 * Copies one regular file byte for byte. Checks run in order: source exists, is a file, is
	 * readable, then the destination's directory exists, is a directory and is writable; the first
	 * failing check throws. An existing destination file is truncated and overwritten by
	 * FileOutputStream.
	 */
	public static void copy(String from_name, String to_name) throws IOException {
		File from_file = new File(from_name); // These are not streams. Just
												// File
												// objects.
		File to_file = new File(to_name);

		if (!from_file.exists())
			abort("no such source file: " + from_name);
		if (!from_file.isFile())
			abort("can't copy directory: " + from_name);
		if (!from_file.canRead())
			abort("source file is unreadable: " + from_name);

		// If the destination is a directory, use the source file name
		// as the destination file name
		if (to_file.isDirectory())
			to_file = new File(to_file, from_file.getName());

		// Make sure the destination directory exists and is writeable.
		String parent = to_file.getParent(); // The destination directory
		// A bare name such as "out.bin" has no parent, so the check falls back to the working
		// directory from the user.dir property.
		if (parent == null)
			parent = System.getProperty("user.dir");
		File dir = new File(parent); // Convert it to a file.
		if (!dir.exists())
			abort("destination directory doesn't exist: " + parent);
		if (dir.isFile())
			abort("destination is not a directory: " + parent);
		if (!dir.canWrite())
			abort("destination directory is unwriteable: " + parent);

		// If we've gotten this far, then everything is okay.
		// So we copy the file, a buffer of bytes at a time.
		FileInputStream from = null; // Stream to read from source
		FileOutputStream to = null; // Stream to write to destination
		try {
			from = new FileInputStream(from_file); // Create input stream
			to = new FileOutputStream(to_file); // Create output stream
			byte[] buffer = new byte[4096]; // A buffer to hold file contents
			int bytes_read; // How many bytes in buffer
			// Read a chunk of bytes into the buffer, then write them out,
			// looping until we reach the end of the file (when read() returns
			// -1).
			while ((bytes_read = from.read(buffer)) != -1)
				// Read bytes until EOF
				to.write(buffer, 0, bytes_read); // write bytes
		}
		// Always close the streams, even if exceptions were thrown
		finally {
			if (from != null)
				try {
					from.close();
				} catch (IOException e) {
					// A failing close is ignored so that an exception from the copy loop, if any,
					// is the one that leaves the method.
					;
				}
			if (to != null)
				try {
					to.close();
				} catch (IOException e) {
					;
				}
		}
	}

	/**
	 * Returns true when some already-handled group contains acl, tested with ACL.contains.
	 * createTokenToEncrypt goes from larger parent groups to smaller ones, so this keeps a smaller
	 * parent that sits inside one already linked from being linked a second time.
	 */
	private boolean ingiafatto(ACL acl, LinkedList<ACL> giafatto) {
		int i = 0;
		for (i = 0; i < giafatto.size(); i++) {
			if (giafatto.get(i).contains(acl)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds a SEL key as raw bytes. For a two-member group the key is the Diffie-Hellman key of
	 * userid and ownerID. For a larger group the walk starts at the pair (ownerID, userid),
	 * follows esplora_albero down to the target group, and applies the SEL token of each step in
	 * order. Any exception is printed and the key assigned so far, null if none, is returned.
	 */
	public static byte[] getKeySEL(String keyID, AccessGraphSEL accessgraph, String ownerID, String userid) {
		// PRENDO KEYID
		byte[] aesKey = null;
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		try {
			// PRENDO ACL DAL KEYID
			ACLSEL acl = new ACLSEL();
			// The group is looked up by keyID in the SEL graph; the rest of the method reads its
			// size.
			acl = accessgraph.getACLfromID(key);

			// CARICO LA LIST DEI CODICI CON QUELLI DELL'ACL
			LinkedList<String> codici = new LinkedList<String>();
			codici = acl.getUserList();

			// PRENDO LE FOGLIE DELL'ACLGPH
			LinkedList<ACLSEL> foglie = new LinkedList<ACLSEL>();
			foglie = accessgraph.getAclListBySize(2);

			// A group of size 2 needs no path: the pair's own Diffie-Hellman key is the result.
			if (acl.getSize() == 2) {
				// DEVO PRENDERE LA CHIAVE DELLA COPPIA DIFFIE-HELLMAN
				aesKey = DHKeyAgreementFunction.buildDHKey(userid, ownerID.toString());
			} else {
				// antenato è il padre del gruppo
				antenato.addUser(ownerID);
				// The pair of the owner and the requesting user is the starting point of the walk;
				// its ID is what esplora_albero starts from.
				antenato.addUser(userid);

				// PRENDO PERCORSO PER ARRIVARE AL GRUPPO SEL
				LinkedList<ACLSEL> percorso = new LinkedList<ACLSEL>();
				// esplora_albero fills percorso in place and empties it when the target is not
				// reached; an empty path leaves tokenPath empty, and the result is then the bare
				// Diffie-Hellman key.
				esplora_albero(accessgraph, antenato.getID(), percorso, acl);

				// PRENDER LA TABELLA TOKEN
				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				// Every SEL token row is loaded once, and the scroll-insensitive type lets the
				// loop below rewind it for each step of the path.
				ResultSet rset = stmt.executeQuery(
						"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'SEL'");

				// ESPLORO SE E SOLO SE I TOKEN RELATIVI ADESSO
				// SONO NEL PERCORSO GIUSTO E LI MEMORIZZO IN UNA
				// LISTA
				for (int j = 0; j < percorso.size() - 1; j++) {
					// Rewinds to the first row for each consecutive pair of path nodes. Example:
					// path [A, B, C] looks for a row A→B on the first pass and B→C on the second.
					// An empty token table makes the first getString fail; the exception is caught
					// and null is returned.
					rset.first();
					do {
						if ((rset.getString(1).equals(percorso.get(j).getID()))
								&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
							Token newToken = new Token(rset.getString(1), rset.getString(2),
									Conversion.toBytes(rset.getString(3)), rset.getString(4));
							tokenPath.add(newToken);

						}

					} while (rset.next());

				}

				// Costruzione della chiave DH, poi decifrata
				// con i token del percorso
				aesKey = DHKeyAgreementFunction.buildDHKey(userid, ownerID.toString());

				// Tokens are applied in path order, each rebuildKey taking the previous output:
				// for path [A, B, C] the result is rebuildKey(rebuildKey(dh, tokenAB), tokenBC).
				for (int i = 0; i < tokenPath.size(); i++) {

					aesKey = Token.rebuildKey(aesKey, tokenPath.get(i).getToken(), tokenPath.get(i).getLabel());

				}
				// FINE CICLO FOR CHE COINVOLGE I TOKEN
			}

			// AES key calculated.

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		// Closed after the try, whether the key was built or an exception was printed.
		connection.closeConnection();
		return aesKey;
	}

	/**
	 * Returns false if any row for fileID has a null or empty third column, the column
	 * getUserListByFileID reads as the SEL key ID. No matching row, or a failure before the loop,
	 * leaves the result true.
	 */
	public static boolean checkEncStatus(String fileID) {
		DBConnection connection = new DBConnection();
		boolean status = true;
		try {

			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT * from filetable  where objectid = ?");
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					String keyidsel = rset.getString(3);
					if (keyidsel == null || keyidsel.equals("")) {
						status = false;
					}
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return status;

	}

	/**
	 * Removes the BEL tokens from each ancestor of newAcl to figlio, but only for ancestors that
	 * figlio contains; each deletion opens and closes its own connection through
	 * removeTokenFromDB.
	 */
	private static void pulisci(ACL newAcl, ACL figlio) {
		// rimuovo i token dei padri verso questo
		// figlio
		LinkedList<ACL> padri = newAcl.getAncestor();
		for (int i = 0; i < padri.size(); i++) {
			if (figlio.contains(padri.get(i))) {
				removeTokenFromDB(padri.get(i).getID(), figlio.getID(), "BEL");
			}
		}

	}

	/**
	 * Deletes every token row matching source, destination and level, where tipo is the level such
	 * as "BEL". It returns false only when an exception is thrown, so deleting zero rows still
	 * counts as success.
	 */
	private static boolean removeTokenFromDB(String keyIDSource, String keyIDDestination, String tipo) {
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"select * from tokentable where groupidsource = ? and groupiddestination = ? and level = ?");
			stmt.setString(1, keyIDSource);
			stmt.setString(2, keyIDDestination);
			stmt.setString(3, tipo);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				PreparedStatement delete = connection.getConnection().prepareStatement(
						"delete from tokentable where groupidsource = ? and groupiddestination = ? and level = ?");
				delete.setString(1, keyIDSource);
				delete.setString(2, keyIDDestination);
				delete.setString(3, tipo);
				delete.execute();
				delete.close();
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
			return false;
		} finally {
			// The finally block closes the connection on both the success and the failure return.
			connection.closeConnection();
		}
		return true;

	}

	/**
	 * Walks down the graph from sorgente toward destinazione. Each round appends the current group
	 * to list, then looks at all its descendants and moves to the last one having an interval that
	 * contains the destination's number; the walk ends when a round moves nowhere. If it did not
	 * end on the destination's ID, list is emptied, so callers test for an empty list. list is
	 * filled in place and must arrive empty.
	 */
	private static void esplora_albero(AccessGraph ag, String sorgente, LinkedList<ACL> list, ACL destinazione) {
		// The destination's number, read from its copy in the graph, is what the descendant
		// intervals are tested against.
		int ndest = ag.getACLfromID(destinazione.getID()).getNum();

		String corr = sorgente;
		String copia = null;
		do {
			list.add(ag.getACLfromID(corr));
			ACL acl = ag.getACLfromID(corr);
			copia = corr;
			for (int i = 0; i < acl.getDescendents().size(); i++) {
				ACL disc = ag.getACLfromID(acl.getDescendents().get(i).getID());
				for (int j = 0; j < disc.getIntervalli().size(); j++) {

					// Example: if only descendant D2 has an interval whose contiene(ndest) is
					// true, corr becomes D2's ID and the next round starts there; when several
					// descendants match, the last one scanned wins.
					if (disc.getIntervalli().get(j).contiene(ndest)) {
						corr = disc.getID();
					}
				}
			}
		} while ((!copia.equals(corr)) && (!corr.equals(destinazione)));

		// Reaching the destination is judged by ID; otherwise the caller's list is cleared so no
		// partial path is used.
		if (!corr.equals(destinazione.getID())) {
			list.clear();
			list = new LinkedList<ACL>();

		}
	}

	/**
	 * Same descent as the AccessGraph version, over the SEL graph types; getKeySEL is its caller.
	 */
	private static void esplora_albero(AccessGraphSEL ag, String sorgente, LinkedList<ACLSEL> list,
			ACLSEL destinazione) {

		// Partendo dall'antenato scendo nel discendente il cui
		// intervallo contiene la destinazione, poi riparto da quel
		// discendente, finché non si trova più un discendente adatto.

		int ndest = ag.getACLfromID(destinazione.getID()).getNum();

		String corr = sorgente;
		String copia = null;
		do {
			list.add(ag.getACLfromID(corr));
			ACLSEL acl = ag.getACLfromID(corr);
			copia = corr;

			for (int i = 0; i < acl.getDescendents().size(); i++) {
				ACLSEL disc = ag.getACLfromID(acl.getDescendents().get(i).getID());
				for (int j = 0; j < disc.getIntervalli().size(); j++) {

					if (disc.getIntervalli().get(j).contiene(ndest)) {
						corr = disc.getID();
					}

				}
			}
		} while ((!copia.equals(corr)) && (!corr.equals(destinazione)));

		if (!corr.equals(destinazione.getID())) {
			list.clear();
			list = new LinkedList<ACLSEL>();

		}
	}

	// -------------------------------------------------------------------
	// --------------Generate Token-----------------------------
	// -------------------------------------------------------------------

	private JSONObject createTokenToEncrypt(AccessGraph accessGraph, String newGroup) throws JSONException {
		// Builds the tokens that link a new group to its parent groups. For a group of more than
		// two, each missing (owner, member) pair is first added to the graph. Sizes are then
		// scanned from one below the group's size down to 2; a group of that size holding the
		// owner, contained in the new group and not inside a parent already used becomes a parent,
		// giving one entry with its keys, its ID as grpsrc and newGroup as grpdst. Example: for
		// {owner,a,b,c} with an existing {owner,a,b}, that triple is used first, {owner,a} and
		// {owner,b} are then skipped, and {owner,c} is used.
		ACL newAcl = new ACL();
		// Intervals must be loaded before getTokenToEncrypt calls esplora_albero, which reads each
		// group's intervals.
		accessGraph.CaricaIntervalli();

		// Response JSONObject.
		JSONObject response = new JSONObject();

		// Values JSONArray.
		JSONArray array = new JSONArray();

		// creo il nuovo gruppo dalla lista degli autorizzati
		for (int a = 0; a < this.authList.length; a++) {
			newAcl.addUser(authList[a].getID());
		}
		LinkedList<String> userList = newAcl.getUserList();

		// se il gruppo è superiore a due che ha utenti diversi dal proprietario
		// allora devo creargli gli "antenati" in forma (owner,user) di tutti
		// gli altri utenti
		if (newAcl.getSize() > 2) {
			// Pairs of the owner with each other member; example: owner 1 and members 4 and 9 give
			// pairs (1,4) and (1,9), each added unless getAllAcl already contains an equal ACL.
			LinkedList<ACL> antenati = new LinkedList<ACL>();
			for (int i = 0; i < userList.size(); i++) {
				if (!userList.get(i).equals(ownerID.toString())) {
					ACL nuovo = new ACL();
					nuovo.addUser(ownerID.toString());
					nuovo.addUser(userList.get(i));
					antenati.add(nuovo);
				}
			}
			for (int i = 0; i < antenati.size(); i++) {
				if (!accessGraph.getAllAcl().contains(antenati.get(i))) {
					accessGraph.addAcl(antenati.get(i));
				}
			}

		}

		LinkedList<ACL> giafatto = new LinkedList<ACL>();
		LinkedList<ACL> list = new LinkedList<ACL>();
		// CICLO DALLA DIMENSIONE DEL NUOVO GRUPPO A DIMENSIONE 2
		for (int i = newAcl.getSize() - 1; i > 1; i--) { // salgo sull'albero
			// getAclListBySize can return null for a size with no groups, which skips that size.
			list = accessGraph.getAclListBySize(i);
			if (list != null) {
				// scandisco tutti
				for (int j = 0; j < list.size(); j++) {
					// All three conditions must hold: the candidate holds the owner, lies inside
					// the new group, and is not inside a parent already used.
					if ((list.get(j).getUserList().contains(ownerID.toString())) && (newAcl.contains(list.get(j)))
							&& (!this.ingiafatto(list.get(j), giafatto))) {
						// Links are set both ways in the in-memory graph, descendant on the parent
						// and ancestor on the new group.
						list.get(j).addDescendent(newAcl);
						newAcl.addAncestor(list.get(j));
						// For a pair parent this gives the owner's private key, the other member's
						// public key and no tokens.
						JSONObject keys = this.getTokenToEncrypt(list.get(j).getID(), accessGraph);
						AccessGraph temp = new AccessGraph(0);
						temp.CaricaIntervalli();
						// For a parent bigger than a pair, the entry instead comes from
						// getExistentTokenToEncrypt run on a freshly loaded graph, which climbs
						// from that parent to a pair and carries the tokens back down.
						if (list.get(j).getSize() > 2) {
							keys = this.getExistentTokenToEncrypt(list.get(j).getID(), temp);
						}
						JSONObject ob = new JSONObject();
						ob.put("private", keys.get("private"));
						ob.put("public", keys.get("public"));
						ob.put("grpsrc", list.get(j).getID());
						ob.put("grpdst", newGroup);
						ob.put("tokens", keys.get("tokens"));
						array.put(ob);
						// Marks the parent as used so smaller groups inside it are skipped at
						// later sizes.
						giafatto.add(list.get(j));
					}
				}
			}
		}

		// The array is empty when no parent qualifies; the caller then receives a values entry
		// with no elements.
		response.put("values", array);
		return response;
	}

	/**
	 * Returns the owner-side keys for reaching group keyID. For a pair: owner's private key, other
	 * member's public key, empty tokens. For a larger group: find a pair of the owner and another
	 * member of the group, walk down from it, and list the BEL token and label of each step. Any
	 * exception is printed and the partly filled object is returned.
	 */
	private JSONObject getTokenToEncrypt(String keyID, AccessGraph accessgraph) {
		// PRENDO KEYID
		byte[] aesKey = null;
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		JSONObject ob = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject temp = new JSONObject();
		try {
			// PRENDO ACL DAL KEYID
			ACL acl = new ACL();
			acl = accessgraph.getACLfromID(key);

			// CARICO LA LIST DEI CODICI CON QUELLI DELL'ACL
			LinkedList<String> codici = new LinkedList<String>();
			codici = acl.getUserList();

			// PRENDO LE FOGLIE DELL'ACLGPH
			LinkedList<ACL> foglie = new LinkedList<ACL>();
			foglie = accessgraph.getAclListBySize(2);

			// Other user's ID to use to obtain keys in DHKTable.
			String userid = new String();

			// Two-member group: the other member is whichever of the two list entries is not the
			// owner.
			if (acl.getSize() == 2) {
				// Other user's ID to use to obtain keys in DHKTable.

				if (acl.getUserList().get(0).equals(ownerID.toString())) {
					userid = acl.getUserList().get(1);
				}
				if (acl.getUserList().get(1).equals(ownerID.toString())) {
					userid = acl.getUserList().get(0);
				}

				// Scroll-insensitive so that first() can be called on each result.
				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset;

				// Retrieving private key of owner.
				rset = stmt.executeQuery(
						"SELECT privatekey from dhkatable where subjectid = " + ownerID.toString()
				);
				// first() positions on the row expected for the subject; if none exists the
				// following getString throws and the object comes back without keys.
				rset.first();
				ob.put("private", rset.getString(1));

				// Retrieving public key of other user.
				rset = stmt.executeQuery(
						"SELECT publickey from dhkatable where subjectid = " + userid
				);
				rset.first();
				ob.put("public", rset.getString(1));

				ob.put("tokens", array);
			} else {
				// CERCO L'ANTENATO IN FOGLIE

				for (int i = 0; i < foglie.size(); i++) {
					// Searches the pairs for one made of the owner and a member of the target
					// group; if several match, the last one scanned wins. Example: target {1,4,9},
					// owner 1, pairs (1,4) and (1,9) in that order give (1,9).
					LinkedList<String> list = new LinkedList<String>();
					list = foglie.get(i).getUserList();
					if (ownerID.toString().equals(list.get(0))) {
						for (int j = 0; j < codici.size(); j++) {
							if (list.get(1).equals(codici.get(j))) {
								antenato = foglie.get(i);
							}
						}
					}
					if (ownerID.toString().equals(list.get(1))) {
						for (int j = 0; j < codici.size(); j++) {
							if (list.get(0).equals(codici.get(j))) {
								antenato = foglie.get(i);
							}
						}
					}
				}

				LinkedList<ACL> percorso = new LinkedList<ACL>();
				esplora_albero(accessgraph, antenato.getID(), percorso, acl);

				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset = stmt.executeQuery(
						"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'BEL'");
				// Same step-by-step match as in getKeySEL, but rows are returned as token and
				// label objects rather than rebuilt into a key.
				for (int j = 0; j < percorso.size() - 1; j++) {
					rset.first();

					do {
						if ((rset.getString(1).equals(percorso.get(j).getID()))
								&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
							temp = new JSONObject();
							temp.put("token", rset.getString(3));
							temp.put("label", rset.getString(4));
							array.put(temp);
						}
					} while (rset.next());
				}

				// The public key is that of the non-owner member of the starting pair, matching
				// the Diffie-Hellman pair the tokens start from.
				if (antenato.getUserList().get(0).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(1);
				}
				if (antenato.getUserList().get(1).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(0);
				}
				rset = stmt.executeQuery("SELECT privatekey from dhkatable where subjectid = " + ownerID.toString());
				rset.first();
				ob.put("private", rset.getString(1));
				rset = stmt.executeQuery("SELECT publickey from dhkatable where subjectid = " + userid);
				rset.first();
				ob.put("public", rset.getString(1));
				ob.put("tokens", array);
			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ob;
	}

	/**
	 * Mirrors getTokenToEncrypt; only the pair case differs, taking the other member's private key
	 * and the public key of userID, so userID must be set first. The larger-group branch is the
	 * same as in getTokenToEncrypt and returns the owner's private key.
	 */
	private JSONObject getTokenToDecrypt(String keyID, AccessGraph accessgraph) {
		// PRENDO KEYID
		byte[] aesKey = null;
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		JSONObject ob = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject temp = new JSONObject();
		try {
			// PRENDO ACL DAL KEYID
			ACL acl = new ACL();
			acl = accessgraph.getACLfromID(key);

			// CARICO LA LIST DEI CODICI CON QUELLI DELL'ACL
			LinkedList<String> codici = new LinkedList<String>();
			codici = acl.getUserList();

			// PRENDO LE FOGLIE DELL'ACLGPH
			LinkedList<ACL> foglie = new LinkedList<ACL>();
			foglie = accessgraph.getAclListBySize(2);

			// Other user's ID to use to obtain keys in DHKTable.
			String userid = new String();

			if (acl.getSize() == 2) {
				// Other user's ID to use to obtain keys in DHKTable.

				if (acl.getUserList().get(0).equals(ownerID.toString())) {
					userid = acl.getUserList().get(1);
				}
				if (acl.getUserList().get(1).equals(ownerID.toString())) {
					userid = acl.getUserList().get(0);
				}

				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset;

				// Retrieving private key of other user.
				rset = stmt.executeQuery(
						"SELECT privatekey from dhkatable where subjectid = " + userid
				);
				rset.first();
				ob.put("private", rset.getString(1));

				// Retrieving public key of current user.
				rset = stmt.executeQuery(
						"SELECT publickey from dhkatable where subjectid = " + userID
				);
				rset.first();
				ob.put("public", rset.getString(1));

				ob.put("tokens", array);

			} else {
				// CERCO L'ANTENATO IN FOGLIE

				for (int i = 0; i < foglie.size(); i++) {
					LinkedList<String> list = new LinkedList<String>();
					list = foglie.get(i).getUserList();
					if (ownerID.toString().equals(list.get(0))) {
						for (int j = 0; j < codici.size(); j++) {
							if (list.get(1).equals(codici.get(j))) {
								antenato = foglie.get(i);
							}
						}
					}
					if (ownerID.toString().equals(list.get(1))) {
						for (int j = 0; j < codici.size(); j++) {
							if (list.get(0).equals(codici.get(j))) {
								antenato = foglie.get(i);
							}
						}
					}
				}

				LinkedList<ACL> percorso = new LinkedList<ACL>();
				esplora_albero(accessgraph, antenato.getID(), percorso, acl);

				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset = stmt.executeQuery(
						"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'BEL'");
				for (int j = 0; j < percorso.size() - 1; j++) {
					rset.first();

					do {
						if ((rset.getString(1).equals(percorso.get(j).getID()))
								&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
							temp = new JSONObject();
							temp.put("token", rset.getString(3));
							temp.put("label", rset.getString(4));
							array.put(temp);
						}
					} while (rset.next());
				}
				if (antenato.getUserList().get(0).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(1);
				}
				if (antenato.getUserList().get(1).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(0);
				}
				rset = stmt.executeQuery("SELECT privatekey from dhkatable where subjectid = " + ownerID.toString());
				rset.first();
				ob.put("private", rset.getString(1));
				rset = stmt.executeQuery("SELECT publickey from dhkatable where subjectid = " + userid);
				rset.first();
				ob.put("public", rset.getString(1));
				ob.put("tokens", array);

			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ob;
	}

	/**
	 * Returns the keys and tokens that let userID reach group keyID. The size is read from the ID
	 * itself by groupLength, not from the graph. For a pair: userID's private key and ownerID's
	 * public key. For a larger group it climbs to a pair holding userID, or falls back to an HBEL
	 * token when no usable ancestor is found, then returns userID's private key, the other pair
	 * member's public key and the tokens. Exceptions are printed and the partly filled object is
	 * returned.
	 */
	private JSONObject getExistentTokenToDecrypt(String keyID, AccessGraph accessgraph) {
		// PRENDO KEYID
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		JSONObject ob = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject temp = new JSONObject();
		try {
			// PRENDO ACL DAL KEYID
			ACL acl = new ACL();
			acl = accessgraph.getACLfromID(key);

			// Other user's ID to use to obtain keys in DHKTable.
			String userid = new String();

			// Example: "4-9" has length 2 and takes this branch; "4-9-12" has 3 and takes the
			// climbing branch.
			if (this.groupLength(key) == 2) {
				// The requester is the private side and ownerID the public side; getJSONBEL swaps
				// ownerID to another member when the requester is the owner, so this pairs the
				// requester with the other member.
				userid = userID;

				PreparedStatement stmt = connection.getConnection().prepareStatement(
						"SELECT privatekey from dhkatable where subjectid = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset;

				// Retrieving private key of current user.
				stmt.setString(1, userid);
				rset = stmt.executeQuery();
				rset.first();
				ob.put("private", rset.getString(1));

				// Retrieving public key of primary key owner.
				stmt = connection.getConnection().prepareStatement(
						"SELECT publickey from dhkatable where subjectid = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setString(1, ownerID);
				rset = stmt.executeQuery();
				rset.first();
				ob.put("public", rset.getString(1));

				ob.put("tokens", array);

			} else {

				// RETRIEVING PUBLIC AND PRIVATE KEYS.
				String idPubblica = null;
				// idPrivata and idPubblica end up as the requester and the other member of the
				// starting pair; if the requester is in neither of its first two places they stay
				// null and the key lookups fail and are printed.
				String idPrivata = null;

				// Used by ACL retrieving cycle.
				String corr = keyID;
				// corr remembers where each round started, so an unchanged dest shows that no
				// ancestor qualified.
				String dest = keyID;
				String currentGroup = "";

				// count tallies ancestors examined since the last move; it is reset only when dest
				// moves, not at the start of a round.
				int count = 0;

				// PRENDO LA TABELLA TOKEN

				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);

				// Example: keyID "1-2-3-4", userID "3", with ancestor "1-2-3" of the group and
				// ancestor "1-3" of "1-2-3": the first round moves to "1-2-3", the second to
				// "1-3", and the loop stops because that length is 2.
				do {
					corr = dest;
					// Retrieving temporary ACL (check).
					ACL tempAcl = accessgraph.getACLfromID(dest);

					// Scanning through current ACL father groups.
					for (int i = 0; i < tempAcl.getAncestor().size(); i++) {
						// Incrementing control. variable.
						count++;

						// Current father group.
						currentGroup = tempAcl.getAncestor().get(i).getID();

						// The father group to use in the ACL retrieving cycle
						// must contain the current user and be smaller than
						// the current destination group.
						if (groupContainsUser(currentGroup, this.userID)
								&& groupLength(currentGroup) < groupLength(
										dest
								)) {

							// dest can move more than once in one round, since later ancestors of
							// the same group are compared against the new, shorter dest.
							dest = currentGroup;

							// Resetting control
							// variable.
							count = 0;
							// continue only skips the sentinel test for this ancestor; the scan
							// goes on with the next one.
							continue;
						}

						// If the group's length is 2 and the control variable is
						// over the limit, no usable father was found: the
						// destination becomes the special group "0-0".
						if (groupLength(currentGroup) == 2) {
							// "0-0" has length 2, so setting it also ends the climb.
							if (count > i + 10) {
								dest = "0-0";
							}
						}
					}
					// A whole pass without a usable father: "0-0" as well.
					if (corr.equals(dest))
						dest = "0-0";

				} while (groupLength(dest) > 2); // End: do-while.
				ResultSet rset;

				// In this fallback the key comes from a single HBEL token stored from a source
				// group straight to keyID.
				if (dest.equals("0-0"))// No usable father group: I take a
										// father from the HBEL token table
				{
					PreparedStatement hbelStmt = connection.getConnection().prepareStatement(
							"SELECT groupidsource from tokentable where level = 'HBEL' and groupiddestination = ?");
					hbelStmt.setString(1, keyID);
					ResultSet rset1 = hbelStmt.executeQuery();
					// Of the HBEL sources that hold userID, the last one read becomes the starting
					// pair.
					while (rset1.next()) {
						if (groupContainsUser(rset1.getString(1), this.userID)) {
							dest = rset1.getString(1);
						}
					}

					// Controllo UTENTE NEI DUE IN CODA AL GRUPPO
					if (userID.equals(dest.split("-")[0])) {
						// The pair is split on "-": the requester's part becomes the private-key
						// subject and the other part the public-key subject.
						idPrivata = dest.split("-")[0];
						idPubblica = dest.split("-")[1];
					} else if (userID.equals(dest.split("-")[1])) {
						idPrivata = dest.split("-")[1];
						idPubblica = dest.split("-")[0];
					}
					hbelStmt = connection.getConnection().prepareStatement(
							"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'HBEL' and groupidsource = ? and groupiddestination = ?");
					hbelStmt.setString(1, dest);
					hbelStmt.setString(2, keyID);
					rset1 = hbelStmt.executeQuery();
					// Only the first HBEL row from dest to keyID is used; if none exists,
					// getString throws and the object is returned without keys.
					rset1.next();
					temp = new JSONObject();
					temp.put("token", rset1.getString(3));
					temp.put("label", rset1.getString(4));
					array.put(temp);
				} else {
					// The climb reached a pair: its two members decide the key subjects, as in the
					// HBEL branch.
					antenato = accessgraph.getACLfromID(dest);
					if (userID.equals(antenato.getUserList().get(0))) {
						idPrivata = antenato.getUserList().get(0);
						idPubblica = antenato.getUserList().get(1);
					} else if (userID.equals(antenato.getUserList().get(1))) {
						idPrivata = antenato.getUserList().get(1);
						idPubblica = antenato.getUserList().get(0);
					}

					// PRENDO PERCORSO PER ARRIVARE AL GRUPPO BEL
					LinkedList<ACL> percorso = new LinkedList<ACL>();
					// From here the path and BEL tokens are gathered as in getTokenToEncrypt,
					// starting at the pair the climb reached.
					esplora_albero(accessgraph, antenato.getID(), percorso, acl);

					// PRENDER LA TABELLA TOKEN
					rset = stmt.executeQuery(
							"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'BEL'");

					// ESPLORO SE E SOLO SE I TOKEN RELATIVI ADESSO
					// SONO NEL PERCORSO GIUSTO E LI MEMORIZZO IN UNA
					// LISTA
					for (int j = 0; j < percorso.size() - 1; j++) {
						rset.first();
						do {
							if ((rset.getString(1).equals(percorso.get(j).getID()))
									&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
								temp = new JSONObject();
								temp.put("token", rset.getString(3));
								temp.put("label", rset.getString(4));
								array.put(temp);

							}

						} while (rset.next());

					}

				}

				// Both key lookups run after either branch, with the subjects chosen there.
				rset = stmt.executeQuery(
						"SELECT privatekey from dhkatable where subjectid = " + idPrivata
				);

				rset.first();
				ob.put("private", rset.getString(1));
				rset = stmt.executeQuery(
						"SELECT publickey from dhkatable where subjectid = " + idPubblica
				);

				rset.first();
				ob.put("public", rset.getString(1));
				ob.put("tokens", array);

			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ob;
	}

	/**
	 * Splits the group ID on "-" and compares whole parts, so "12-5-7" contains "5" but not "1" or
	 * "12-5".
	 */
	private boolean groupContainsUser(String group, String user)

	{
		StringTokenizer users = new StringTokenizer(group, "-");
		while (users.hasMoreTokens()) {
			String tempToken = users.nextToken();

			if (tempToken.equals(user)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts "-"-separated parts: "12-5-7" gives 3, "ALL" gives 1; StringTokenizer skips empty
	 * parts, so "1--2" gives 2.
	 */
	private int groupLength(String group) {
		StringTokenizer users = new StringTokenizer(group, "-");
		return users.countTokens();
	}

	/**
	 * Owner-side counterpart of getExistentTokenToDecrypt. Pairs get the owner's private key and
	 * the other member's public key. Larger groups climb through ancestors holding ownerID that
	 * are shorter than the current group, stopping at length 2 or when a round finds none, then
	 * gather BEL tokens down to the group. There is no HBEL fallback here. Exceptions are printed
	 * and the partly filled object is returned.
	 */
	private JSONObject getExistentTokenToEncrypt(String keyID, AccessGraph accessgraph) {
		// PRENDO KEYID
		byte[] aesKey = null;
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		JSONObject ob = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject temp = new JSONObject();
		try {
			// PRENDO ACL DAL KEYID
			ACL acl = new ACL();
			acl = accessgraph.getACLfromID(key);

			// CARICO LA LIST DEI CODICI CON QUELLI DELL'ACL
			LinkedList<String> codici = new LinkedList<String>();
			codici = acl.getUserList();

			// PRENDO LE FOGLIE DELL'ACLGPH
			LinkedList<ACL> foglie = new LinkedList<ACL>();
			foglie = accessgraph.getAclListBySize(2);

			// Other user's ID to use to obtain keys in DHKTable.
			String userid = new String();

			if (acl.getSize() == 2) {

				// Other user's ID to use to obtain keys in DHKTable.

				if (acl.getUserList().get(0).equals(ownerID.toString())) {
					userid = acl.getUserList().get(1);
				}
				if (acl.getUserList().get(1).equals(ownerID.toString())) {
					userid = acl.getUserList().get(0);
				}

				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset;

				// Retrieving private key of owner.
				rset = stmt.executeQuery(
						"SELECT privatekey from dhkatable where subjectid = " + ownerID.toString()
				);
				rset.first();
				ob.put("private", rset.getString(1));

				// Retrieving public key of other user.
				rset = stmt.executeQuery(
						"SELECT publickey from dhkatable where subjectid = " + userid
				);
				rset.first();
				ob.put("public", rset.getString(1));

				ob.put("tokens", array);

			} else {

				String corr = keyID;
				String dest = keyID;
				String currentGroup = "";
				// Example: keyID "1-4-9-12" with owner 1: an ancestor "1-4-9" moves dest there,
				// then an ancestor "1-9" of it moves dest to a pair and the loop stops.
				do {
					corr = dest;
					ACL tempAcl = accessgraph.getACLfromID(dest);

					// Scanning through current ACL father groups.
					for (int i = 0; i < tempAcl.getAncestor().size(); i++) {

						// Current father group.
						currentGroup = tempAcl.getAncestor().get(i).getID();

						// The father group to use in the ACL retrieving cycle
						// must contain the owner and be smaller than the
						// current destination group.
						if (groupContainsUser(currentGroup, this.ownerID)
								&& groupLength(currentGroup) < groupLength(
										dest
								)) {

							// No count or sentinel here: when a round moves nowhere the loop ends,
							// and antenato may then be a group larger than a pair.
							dest = currentGroup;
						}

					}

				} while (groupLength(dest) > 2 && !corr.equals(dest)); // End: do-while, or no smaller father.

				antenato = accessgraph.getACLfromID(dest);

				// PRENDO PERCORSO PER ARRIVARE AL GRUPPO BEL
				LinkedList<ACL> percorso = new LinkedList<ACL>();
				esplora_albero(accessgraph, antenato.getID(), percorso, acl);

				// PRENDER LA TABELLA TOKEN
				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset = stmt.executeQuery(
						"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'BEL'");

				// ESPLORO SE E SOLO SE I TOKEN RELATIVI ADESSO
				// SONO NEL PERCORSO GIUSTO E LI MEMORIZZO IN UNA
				// LISTA
				for (int j = 0; j < percorso.size() - 1; j++) {
					rset.first();

					do {
						if ((rset.getString(1).equals(percorso.get(j).getID()))
								&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
							temp = new JSONObject();
							temp.put("token", rset.getString(3));
							temp.put("label", rset.getString(4));
							array.put(temp);
						}

					} while (rset.next());

				}

				// Only the first two members of antenato are checked for the owner; if the owner
				// sits elsewhere, userid is not assigned here.
				if (antenato.getUserList().get(0).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(1);
				}
				if (antenato.getUserList().get(1).equals(ownerID.toString())) {
					userid = antenato.getUserList().get(0);
				}
				rset = stmt.executeQuery("SELECT privatekey from dhkatable where subjectid = " + ownerID);
				rset.first();
				ob.put("private", rset.getString(1));
				rset = stmt.executeQuery("SELECT publickey from dhkatable where subjectid = " + userid);
				rset.first();
				ob.put("public", rset.getString(1));
				ob.put("tokens", array);

			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ob;
	}

	/**
	 *
	 * This method puts tokens into the tokentable.
	 *
	 * @param input
	 *            (<code>String</code> holding the JSON values of the tokens
	 *            to create.)
	 * @param belType
	 *            (<code>String</code> level stored with each token.)
	 * @return a <code>boolean</code> value
	 * @throws Exception
	 */
	public static boolean putTokensInDB(String input, String belType)

			throws Exception {

		// Get the DB connection.
		Connection connection = Configuration.getConnection();

		// Get new statement from connection.
		PreparedStatement stmt = connection.prepareStatement(
				"Insert into tokentable (groupidsource,groupiddestination,token,label,level) values (?,?,?,?,?)");

		// Get JSONObject to put into the database.
		JSONObject tokens = new JSONObject(input);

		// Retrieving JSONArray of tokens.
		JSONArray array = tokens.getJSONArray("values");
		// Each element of "values" must carry string fields grpsrc, grpdst, token and label; each
		// becomes one tokentable row with belType as the level. A missing field or SQL error
		// returns false, and the elements before it have already been executed. Input that is not
		// JSON throws from the JSONObject constructor above instead.
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				// Put new data into the token table (JSON array insertion).
				stmt.setString(1, temp.getString("grpsrc"));
				stmt.setString(2, temp.getString("grpdst"));
				stmt.setString(3, temp.getString("token"));
				stmt.setString(4, temp.getString("label"));
				stmt.setString(5, belType);
				stmt.execute();
			}
			stmt.close();
			// UPDATING ACCESSGRAPH
			accessGraph = new AccessGraph(0);
			// After the inserts the shared graph is replaced and its intervals are built with
			// CreaIntervalli, so the graph is reloaded after the table changes.
			accessGraph.CreaIntervalli();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Prepares the decrypt-side answer for user userId and file fileId. It reads the file's row,
	 * sets ownerID, userID, authList and groupIDBEL from it, and returns a values array with one
	 * entry from getExistentTokenToDecrypt. A one-member group returns an empty values array. A
	 * missing file row makes the getString after first() throw to the caller.
	 */
	public JSONObject getJSONBEL(String fileId, String userId) throws SQLException, Exception {
		// Replaces the shared static graph for every instance.
		this.accessGraph = new AccessGraph(0);
		ACL newAcl = new ACL();
		PreparedStatement stmt = Configuration.getConnection().prepareStatement(
				"SELECT * from filetable where objectid = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		stmt.setString(1, fileId);
		ResultSet rset = stmt.executeQuery();
		rset.first();
		this.ownerID = rset.getString("owner");
		this.userID = userId;

		// Se userId corrisponde all'ownerID, cerco un altro
		// elemento del gruppo.
		if (this.ownerID.toString().equals(userId)) {
			// When the requester is the owner, ownerID becomes the first other ID in keyidbel.
			// Example: keyidbel "4-9-12", owner 4, requester 4: ownerID becomes "9", so the pair
			// case pairs the requester with member 9.
			StringTokenizer tempStringTokenizer = new StringTokenizer(
					rset.getString("keyidbel"), "-"
			);
			String tempToken;
			while (tempStringTokenizer.hasMoreTokens()) {
				tempToken = (String) tempStringTokenizer.nextElement();
				if (!tempToken.equals(this.ownerID.toString())) {
					this.ownerID = tempToken;
					break;
				}
			}
		}

		StringTokenizer tempStringTokenizer = new StringTokenizer(
				rset.getString("keyidbel"), "-"
		);
		// Sized from the token count, so every part of keyidbel becomes one authList entry.
		UserListElement[] userAuth = new UserListElement[tempStringTokenizer.countTokens()];
		int cont = 0;
		while (tempStringTokenizer.hasMoreTokens()) {
			userAuth[cont] = new UserListElement((String) tempStringTokenizer.nextElement());
			cont++;
		}

		this.authList = userAuth;

		for (int a = 0; a < this.authList.length; a++) {
			newAcl.addUser(authList[a].getID());
		}
		// This ACL ID is the group handed to getExistentTokenToDecrypt.
		this.groupIDBEL = newAcl.getID();

		LinkedList<String> listcod = new LinkedList<String>();

		for (int t = 0; t < this.accessGraph.getAllAcl().size(); t++) {
			listcod.add(this.accessGraph.getAllAcl().get(t).getID());
		}

		// Intervals are loaded before getExistentTokenToDecrypt walks the graph.
		this.accessGraph.CaricaIntervalli();
		if (this.authList.length == 1) {
			// A single user has no tokens.
			JSONObject temp = new JSONObject();
			JSONArray array = new JSONArray();
			temp.put("values", array);
			return temp;
		}

		JSONObject result = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject temp = new JSONObject();

		temp = this.getExistentTokenToDecrypt(this.groupIDBEL, this.accessGraph);
		// grpsrc and grpdst are set empty so the entry has the same fields as those built by
		// createTokenToEncrypt.
		temp.put("grpsrc", "");
		temp.put("grpdst", "");
		array.put(temp);

		result.put("values", array);
		return result;
	}

	/**
	 * Prepares the encrypt-side answer for authList. A new one-member group returns an empty
	 * values array; a new pair returns the owner's private key and the other member's public key
	 * with no tokens; a new larger group returns createTokenToEncrypt's entries, or null on a JSON
	 * error; an existing group returns getExistentTokenToEncrypt's entry, except a one-member
	 * group, which returns the string "ownerkey" as values.
	 */
	public JSONObject createJSONBEL(String keysel) throws SQLException, Exception {

		this.accessGraph = new AccessGraph(0);

		// Creo l'ACL con gli utenti a cui
		// è destinato il file
		ACL newAcl = new ACL();
		for (int a = 0; a < this.authList.length; a++) {
			newAcl.addUser(authList[a].getID());
		}
		this.groupIDBEL = newAcl.getID();

		LinkedList<String> listcod = new LinkedList<String>();

		for (int t = 0; t < this.accessGraph.getAllAcl().size(); t++) {
			listcod.add(this.accessGraph.getAllAcl().get(t).getID());
		}
		// Membership is by ID, as in createBEL; a new group is added to the graph before its
		// tokens are built.
		if (!listcod.contains(newAcl.getID())) {
			if (authList.length == 1) {
				JSONObject temp = new JSONObject();
				JSONArray array = new JSONArray();
				temp.put("values", array);
				return temp;
			}

			this.accessGraph.addAcl(newAcl);

			if (newAcl.getSize() == 2) {
				// This local userID hides the field, which stays unchanged.
				String userID = null;
				if (newAcl.getUserList().get(0).equals(ownerID.toString())) {
					userID = newAcl.getUserList().get(1);
				}
				if (newAcl.getUserList().get(1).equals(ownerID.toString())) {
					userID = newAcl.getUserList().get(0);
				}
				JSONObject temp = new JSONObject();
				// Insert the dhk of the owner as private key (the first one).
				Statement stmt = Configuration.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset = stmt.executeQuery(
						"SELECT privatekey from dhkatable where subjectid = " + ownerID.toString()
				);
				rset.first();
				temp.put("private", rset.getString(1));

				// Retrieving public key of other user.
				rset = stmt.executeQuery(
						"SELECT publickey from dhkatable where subjectid = " + userID
				);
				rset.first();
				temp.put("public", rset.getString(1));
				// Empty tokens because a pair's key needs no path.
				temp.put("tokens", new JSONArray());
				temp.put("grpsrc", "");
				temp.put("grpdst", "");
				JSONObject response = new JSONObject();
				JSONArray array = new JSONArray();
				array.put(temp);
				response.put("values", array);
				return response;
			} else {
				try {
					return this.createTokenToEncrypt(this.accessGraph, this.groupIDBEL);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		} else {
			this.accessGraph.CaricaIntervalli();
			if (this.authList.length == 1) {
				JSONObject temp = new JSONObject();
				// Unlike the other cases, values here is a string, not an array, so callers must
				// check its type.
				temp.put("values", "ownerkey");
				return temp;
			}

			JSONObject result = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject temp = new JSONObject();
			temp = this.getExistentTokenToEncrypt(this.groupIDBEL, this.accessGraph);
			temp.put("grpsrc", "");
			temp.put("grpdst", "");
			array.put(temp);
			result.put("values", array);

			return result;
		}

	}

	/**
	 * Inserts a file row with an empty keyidsel literal and the full filePath as file name, then
	 * returns the largest objectID in the table as the new row's ID. Returns an empty string on
	 * failure; the connection is closed in finally either way.
	 */
	public String putJSONFileInDB(String keyIdBEL) {
		DBConnection connection = new DBConnection();
		try {
			Statement stmt = connection.getConnection().createStatement();
			PreparedStatement insert = connection.getConnection().prepareStatement(
					"Insert into filetable (keyidbel,owner,filename,keyidsel) values (?,?,?,'')");
			insert.setString(1, keyIdBEL);
			insert.setString(2, this.ownerID);
			insert.setString(3, this.filePath);
			insert.execute();
			ResultSet rset = stmt.executeQuery("SELECT max(objectID) from filetable");
			rset.next();
			String ID = rset.getString(1);
			rset.close();
			stmt.close();
			return ID;
		} catch (Exception e) {
			System.err.println(e.toString());
			return "";
		} finally {
			connection.closeConnection();
		}
	}

	/**
	 * Lists the users who own at least one file visible to userID, as values entries with id, name
	 * and surname, ordered by surname then name. Per row: when keyidsel is empty or controllaALL
	 * accepts userID, the row counts if keyidbel is "ALL" or lists userID; otherwise it counts
	 * when keyidbel is not "ALL" and keyidsel lists userID. Repeated owners in proprietari do not
	 * repeat in the output, which is driven by usertable rows.
	 */
	public static JSONObject getFriendList(String userID) throws JSONException {

		// Response Object
		JSONObject response = new JSONObject();
		JSONArray array = new JSONArray();

		DBConnection connection = new DBConnection();
		LinkedList<String> proprietari = new LinkedList<String>();
		try {
			Statement stmt = connection.getConnection().createStatement();
			// coalesce turns a null keyidsel into an empty string, so getString(2) is not null
			// here.
			ResultSet rset = stmt.executeQuery("SELECT keyidbel,coalesce(keyidsel,''),owner from filetable");
			if (rset != null) {
				while (rset.next()) {
					StringTokenizer group = new StringTokenizer(rset.getString(1), "-");
					LinkedList<String> list = new LinkedList<String>();
					// Example: keyidbel "3-7-9", keyidsel empty, userID "7": the bel list holds 7,
					// so the owner counts; with keyidsel "3-9" instead, the row falls to the else
					// branch and does not count.
					if (rset.getString(2) == null || rset.getString(2).equals("")
							|| controllaALL(rset.getString(2), userID)) {

						// se sel è ALL prendi il proprietario
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")) {
							proprietari.add(rset.getString(3));
							continue;
						} else if (rset.getString(1).equals("ALL") && rset.getString(2).equals("")) {
							// se bel è ALL e sel è vuoto, sel è uguale a bel
							proprietari.add(rset.getString(3));
						}
						while (group.hasMoreTokens()) {
							list.add(group.nextToken());
						}

						if (list.contains(userID)) {
							proprietari.add(rset.getString(3));
						}
					} else {

						// In this branch controllaALL is already false, so the row counts only
						// when keyidbel is not "ALL" and keyidsel lists userID.
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")
								|| !rset.getString(1).equals("ALL")) {
							group = new StringTokenizer(rset.getString(2), "-");
							list = new LinkedList<String>();
							while (group.hasMoreTokens()) {
								list.add(group.nextToken());
							}
							if (list.contains(userID)) {
								proprietari.add(rset.getString(3));

							}

						}
					}
				}
			}
			// Re-executing the same Statement closes the first result set, which has been fully
			// read by now.
			rset = stmt.executeQuery("SELECT subjectid,name,surname from usertable order by surname, name");
			if (rset != null) {
				while (rset.next()) {
					if (proprietari.contains(rset.getString(1))) {
						JSONObject temp = new JSONObject();
						temp.put("id", rset.getString(1));
						temp.put("name", rset.getString(2));
						temp.put("surname", rset.getString(3));
						array.put(temp);
					}
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();

		response.put("values", array);

		return response;
	}

	/**
	 * Lists the files of ownerID that userID may see, ordered by file name, as values entries with
	 * fileName, keyIdBel, keyIdSel and fileId. With keyidsel empty or accepted by controllaALL, a
	 * file counts when keyidbel is "ALL" or lists userID; otherwise it counts when keyidsel lists
	 * userID and does not start with "ALL". Each file is added at most once.
	 */
	public static JSONObject getFilesOfFriend(String userID, String ownerID) throws JSONException {
		LinkedList<FileListElement> fileList = new LinkedList<FileListElement>();
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"SELECT keyidbel,coalesce(keyidsel,''),objectid,filename from filetable where owner = ? order by filename");
			stmt.setString(1, ownerID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					StringTokenizer group = new StringTokenizer(rset.getString(1), "-");
					LinkedList<String> list = new LinkedList<String>();
					if (rset.getString(2) == null || rset.getString(2).equals("")
							|| controllaALL(rset.getString(2), userID)) {// se sel è null o è all
						// se sel è ALL prendi il proprietario
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")) {
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
							continue;
						} else if (rset.getString(1).equals("ALL") && rset.getString(2).equals("")) {
							// se bel è ALL e sel è vuoto, sel è uguale a bel
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
						}
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")
								|| !rset.getString(1).equals("ALL")) {
							while (group.hasMoreTokens()) {
								list.add(group.nextToken());
							}

							if (list.contains(userID)) {
								FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
										rset.getString(1), rset.getString(2), ownerID);
								fileList.add(fle);
							}
						}
					} else {
						group = new StringTokenizer(rset.getString(2), "-");
						list = new LinkedList<String>();
						while (group.hasMoreTokens()) {
							list.add(group.nextToken());
						}
						// keyidbel is not consulted here. Example: keyidsel "ALL-7" with userID
						// "7" is rejected by controllaALL and by this test, so the file is hidden.
						if (list.contains(userID) && !list.get(0).equals("ALL")) {
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
						}
					}
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}

		connection.closeConnection();
		JSONObject JSONfileList = new JSONObject();
		JSONArray fileArray = new JSONArray();
		// Only these four fields go out; the owner stored in each element is left out of the JSON.
		for (int i = 0; i < fileList.size(); i++) {
			JSONObject temp = new JSONObject();
			temp.put("fileName", fileList.get(i).getFileName());
			temp.put("keyIdBel", fileList.get(i).getFileIDKeyBEL());
			temp.put("keyIdSel", fileList.get(i).getFileIDKeySEL());
			temp.put("fileId", fileList.get(i).getID());
			fileArray.put(temp);
		}
		JSONfileList.put("values", fileArray);
		return JSONfileList;
	}

	/**
	 *
	 * This method returns key from DH parameters comparison between owners.
	 *
	 * @param keyID
	 *            (<code>String</code> value containing the BEL Key
	 * @param accessgraph
	 *            (<code>AccessGraph</code> current BEL tree.)
	 * @param ownerID
	 *            (<code>String</code> value containing the current user ID.)
	 * @param userid
	 *            (<code>String</code> value containing the other user ID.)
	 * @return a <code>byte</code> array containing AES key.
	 */
	public static byte[] getKeyFromOwnerKey(String keyID, AccessGraph accessgraph, String ownerID, String userid) {
		// PRENDO KEYID
		byte[] aesKey = null;
		// Rebuilds a BEL key as bytes, following getKeySEL's steps over the BEL graph and BEL
		// tokens. The difference is the owner's own request on a larger group: when ownerID equals
		// userid, a pair holding the owner and another group member is found first and that member
		// takes userid's place. Errors are printed and the key assigned so far, null if none, is
		// returned.
		String key = keyID;
		DBConnection connection = new DBConnection();
		ACL antenato = new ACL();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		try {
			// PRENDO ACL DAL KEYID
			ACL acl = new ACL();
			acl = accessgraph.getACLfromID(key);

			// CARICO LA LIST DEI CODICI CON QUELLI DELL'ACL
			LinkedList<String> codici = new LinkedList<String>();
			codici = acl.getUserList();

			// PRENDO LE FOGLIE DELL'ACLGPH
			LinkedList<ACL> foglie = new LinkedList<ACL>();
			foglie = accessgraph.getAclListBySize(2);

			if (acl.getSize() == 2) {
				// DEVO PRENDERE LA CHIAVE DELLA COPPIA DIFFIE-HELLMAN
				aesKey = DHKeyAgreementFunction.buildDHKey(userid, ownerID.toString());
			} else {
				if (ownerID.equals(userid)) {
					LinkedList<ACL> list = accessgraph.getAclListBySize(2);
					boolean trovato = false;
					boolean dentroif = false;
					int i = 0;
					// Scans pairs in graph order until one holds the owner and a member of the
					// group. Example: group {4,9,12}, owner 4, pairs (2,4) then (4,9): (2,4) sets
					// userid to 2, not in the group, so the scan goes on; (4,9) sets 9 and stops.
					// With no such pair the index runs past the list, the exception is caught and
					// null returned.
					do {
						if (list.get(i).getUserList().get(0).equals(ownerID.toString())) {
							dentroif = true;
							userid = list.get(i).getUserList().get(1);
						}
						if (list.get(i).getUserList().get(1).equals(ownerID.toString())) {
							dentroif = true;
							userid = list.get(i).getUserList().get(0);
						}
						if (acl.getUserList().contains(userid) && dentroif) {
							trovato = true;
						}
						// Reset each round so that a pair without the owner, which leaves userid
						// as it was, cannot satisfy the test.
						dentroif = false;
						i++;
					} while (!trovato);
				}
				// fine if userId==owner

				antenato.addUser(ownerID);
				// Starting pair of the walk: the owner with the chosen member.
				antenato.addUser(userid);
				// PRENDO PERCORSO PER ARRIVARE AL GRUPPO BEL
				LinkedList<ACL> percorso = new LinkedList<ACL>();
				esplora_albero(accessgraph, antenato.getID(), percorso, acl);

				// PRENDER LA TABELLA TOKEN
				Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_UPDATABLE);
				ResultSet rset = stmt.executeQuery(
						"SELECT groupidsource,groupiddestination,token,label from tokentable where level = 'BEL'");

				// ESPLORO SE E SOLO SE I TOKEN RELATIVI ADESSO
				// SONO NEL PERCORSO GIUSTO E LI MEMORIZZO IN UNA
				// LISTA
				for (int j = 0; j < percorso.size() - 1; j++) {
					rset.first();
					do {
						if ((rset.getString(1).equals(percorso.get(j).getID()))
								&& (rset.getString(2).equals(percorso.get(j + 1).getID()))) {
							Token newToken = new Token(rset.getString(1), rset.getString(2),
									Conversion.toBytes(rset.getString(3)), rset.getString(4));
							tokenPath.add(newToken);

						}

					} while (rset.next());

				}
				// The Diffie-Hellman key of the starting pair is the seed; the tokens are then
				// applied in path order, as in getKeySEL.
				aesKey = DHKeyAgreementFunction.buildDHKey(userid, ownerID.toString());
				for (int i = 0; i < tokenPath.size(); i++) {

					aesKey = Token.rebuildKey(aesKey, tokenPath.get(i).getToken(), tokenPath.get(i).getLabel());
				}
				// FINE CICLO FOR CHE COINVOLGE I TOKEN
			}

		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return aesKey;
	}

	/**
	 * Stores the file row, finds its new objectID, renames the staged file "BEL_<name>" under
	 * BEL_File and To Send to "BEL_<ID>", and records the ID in fileID. Returns false on any
	 * exception; the connection is closed in finally.
	 */
	public boolean putFileInDB(String keyIdBEL, String keysel) {
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"Insert into filetable (keyidbel,owner,filename,keyidsel) values (?,?,?,?)");
			stmt.setString(1, keyIdBEL);
			stmt.setString(2, this.ownerID);
			stmt.setString(3, SharedFile.getFileName(this.filePath));
			stmt.setString(4, keysel);
			stmt.execute();
			// get file ID, the newest row of that name
			stmt = connection.getConnection().prepareStatement("SELECT objectID from filetable where keyidbel = ? and "
					+ "owner = ? and filename = ? order by objectid desc");
			// Sorting by objectid descending makes rset.next() land on the newest matching row, so
			// earlier rows with the same group, owner and name are passed over.
			stmt.setString(1, keyIdBEL);
			stmt.setString(2, this.ownerID);
			stmt.setString(3, this.getFileName(this.filePath));
			ResultSet rset = stmt.executeQuery();
			rset.next();
			String ID = rset.getString(1);

			// CHANGING FILE NAME.
			Rename(
					"BEL_File" + File.separatorChar + "To Send" + File.separatorChar + "BEL_"
							+ this.getFileName(this.filePath),
					"BEL_File" + File.separatorChar + "To Send" + File.separatorChar + "BEL_" + ID
			);
			// The instance keeps the new row's ID for later calls.
			this.fileID = ID;

			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
			return false;
		} finally {
			connection.closeConnection();
		}
		return true;
	}

	/**
	 *
	 * This method puts encrypted files to DB.
	 *
	 * @param keyIdBEL
	 *            (<code>String</code> value containing the BEL Key
	 * @param ownerID
	 *            (<code>String</code> value containing the current user ID.)
	 * @param filePath
	 *            (<code>String</code> value containing path of file to DB.)
	 * @param keysel
	 *            (<code>String</code> value containing the SEL Key
	 * @return a <code>String</code> value value with the file ID.
	 */
	public static String putFileInDB(String keyIdBEL, String ownerID, String filePath, String keysel) {
		// Static form of putFileInDB working from its arguments; returns the new objectID, or null
		// when an exception is printed.
		DBConnection connection = new DBConnection();
		String ID = null;
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"Insert into filetable (keyidbel,owner,filename,keyidsel) values (?,?,?,?)");
			stmt.setString(1, keyIdBEL);
			stmt.setString(2, ownerID);
			stmt.setString(3, SharedFile.getFileName(filePath));
			stmt.setString(4, keysel);
			stmt.execute();
			// get file ID, the newest row of that name
			stmt = connection.getConnection().prepareStatement("SELECT objectID from filetable where keyidbel = ? and "
					+ "owner = ? and filename = ? order by objectid desc");
			stmt.setString(1, keyIdBEL);
			stmt.setString(2, ownerID);
			stmt.setString(3, SharedFile.getFileName(filePath));
			ResultSet rset = stmt.executeQuery();
			rset.next();
			ID = rset.getString(1);
			// Same renaming of the staged file to its database ID as the instance method.
			SharedFile.Rename(
					"BEL_File" + File.separatorChar + "To Send" + File.separatorChar + "BEL_"
							+ SharedFile.getFileName(filePath),
					"BEL_File" + File.separatorChar + "To Send" + File.separatorChar + "BEL_" + ID
			);
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ID;

	}

	/**
	 * File.renameTo reports failure by returning false, not by throwing; the result is passed back
	 * unchanged.
	 */
	public static boolean Rename(String nome_prima, String nome_dopo) throws IOException {
		File file1 = new File(nome_prima);
		File file2 = new File(nome_dopo);
		boolean success = file1.renameTo(file2);
		return success;
	}

	/**
	 * Copies the characters after the last platform separator. Example with '/' as separator:
	 * "docs/report.txt" gives "report.txt", and a path without a separator is returned whole.
	 */
	private static String getFileName(String path) {

		StringBuffer fileName = new StringBuffer();
		char pathElementSeparator = File.separatorChar;
		// Reading backward stops at the first separator met, so the characters come out reversed
		// and are put right by reverse().
		for (int c = path.length() - 1; c >= 0 && path.charAt(c) != pathElementSeparator; c--) {
			fileName.append(path.charAt(c));
		}
		fileName.reverse();
		return fileName.toString();
	}

	/**
	 * True only when the first "-" part is "ALL" and user is not among the later parts. Examples:
	 * "ALL" accepts every user; "ALL-5-8" rejects 5 and accepts 7; "5-ALL" rejects everyone; a key
	 * with no parts returns false.
	 */
	public static boolean controllaALL(String key, String user) {
		StringTokenizer group = new StringTokenizer(key, "-");
		LinkedList<String> list = new LinkedList<String>();
		while (group.hasMoreTokens()) {
			list.add(group.nextToken());
		}
		if (list.size() == 0) {
			return false;
		}
		if (!list.get(0).equals("ALL")) {
			return false;
		}
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i).equals(user)) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Same visibility rule as getFriendList, but returns UserListElement objects in the order
	 * usertable yields them, with no sort.
	 */
	public static LinkedList<UserListElement> buildAvailableFileOwnerList(String userID) {

		LinkedList<UserListElement> ownerList = new LinkedList<UserListElement>();
		DBConnection connection = new DBConnection();
		LinkedList<String> proprietari = new LinkedList<String>();
		try {
			Statement stmt = connection.getConnection().createStatement();
			ResultSet rset = stmt.executeQuery("SELECT keyidbel,coalesce(keyidsel,''),owner from filetable");
			if (rset != null) {
				while (rset.next()) {
					StringTokenizer group = new StringTokenizer(rset.getString(1), "-");
					LinkedList<String> list = new LinkedList<String>();
					if (rset.getString(2) == null || rset.getString(2).equals("")
							|| controllaALL(rset.getString(2), userID)) {

						// se sel è ALL prendi il proprietario
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")) {
							proprietari.add(rset.getString(3));
							continue;
						} else if (rset.getString(1).equals("ALL") && rset.getString(2).equals("")) {
							// se bel è ALL e sel è vuoto, sel è uguale a bel
							proprietari.add(rset.getString(3));
						}
						while (group.hasMoreTokens()) {
							list.add(group.nextToken());
						}

						if (list.contains(userID)) {
							proprietari.add(rset.getString(3));
						}
					} else {

						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")
								|| !rset.getString(1).equals("ALL")) {
							group = new StringTokenizer(rset.getString(2), "-");
							list = new LinkedList<String>();
							while (group.hasMoreTokens()) {
								list.add(group.nextToken());
							}
							if (list.contains(userID)) {
								proprietari.add(rset.getString(3));

							}

						}
					}
				}
			}
			rset = stmt.executeQuery("SELECT subjectid,name,surname from usertable");
			if (rset != null) {
				while (rset.next()) {
					if (proprietari.contains(rset.getString(1))) {
						UserListElement user = new UserListElement(rset.getString(1), rset.getString(2),
								rset.getString(3));
						ownerList.add(user);
					}
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return ownerList;
	}

	/**
	 * Same selection rule as getFilesOfFriend, returned as FileListElement objects without
	 * ordering by name.
	 */
	public static LinkedList<FileListElement> getAvaiableFileList(String userID, String ownerID) {
		LinkedList<FileListElement> fileList = new LinkedList<FileListElement>();
		DBConnection connection = new DBConnection();
		try {
			Statement stmt = connection.getConnection().createStatement();
			PreparedStatement files = connection.getConnection().prepareStatement(
					"SELECT keyidbel,coalesce(keyidsel,''),objectid,filename from filetable where owner = ?");
			files.setString(1, ownerID);
			ResultSet rset = files.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					StringTokenizer group = new StringTokenizer(rset.getString(1), "-");
					LinkedList<String> list = new LinkedList<String>();
					if (rset.getString(2) == null || rset.getString(2).equals("")
							|| controllaALL(rset.getString(2), userID)) {// se sel è null o è all
						// se sel è ALL prendi il proprietario
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")) {
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
							continue;
						} else if (rset.getString(1).equals("ALL") && rset.getString(2).equals("")) {
							// se bel è ALL e sel è vuoto, sel è uguale a bel
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
						}
						if (controllaALL(rset.getString(2), userID) && rset.getString(1).equals("ALL")
								|| !rset.getString(1).equals("ALL")) {
							while (group.hasMoreTokens()) {
								list.add(group.nextToken());
							}

							if (list.contains(userID)) {
								FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
										rset.getString(1), rset.getString(2), ownerID);
								fileList.add(fle);
							}
						}
					} else {
						group = new StringTokenizer(rset.getString(2), "-");
						list = new LinkedList<String>();
						while (group.hasMoreTokens()) {
							list.add(group.nextToken());
						}
						if (list.contains(userID) && !list.get(0).equals("ALL")) {
							FileListElement fle = new FileListElement(rset.getString(3), rset.getString(4),
									rset.getString(1), rset.getString(2), ownerID);
							fileList.add(fle);
						}
					}
				}
			}
			rset = stmt.executeQuery("SELECT subjectid,name,surname from usertable");
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}

		connection.closeConnection();
		return fileList;
	}

	/**
	 * Rebuilds a file key for userID from the user's own key instead of a Diffie-Hellman pair. It
	 * reads the username, loads up to 16 bytes from the Key directory, then assembles a chain of
	 * BEL tokens: first the one from "own-<userID>" to "usr-<ownerID>-<userID>", then steps that
	 * lead on to fileKeyID. The tokens are applied in order starting from the user key; with no
	 * tokens found the result is null.
	 */
	public static byte[] getKeyFromUserKey(String fileKeyID, String userID, String ownerID) {
		byte[] Key = null;
		byte[] userKey = null;
		// key is the current end of the chain; it starts at the user's own node and moves to each
		// accepted token's destination.
		String key = "own-" + userID;
		String userName = null;

		DBConnection connection = new DBConnection();
		LinkedList<Token> tokenPath = new LinkedList<Token>();
		Token newToken;
		try {
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT username from usertable where subjectid = ?");
			stmt.setString(1, userID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				userName = rset.getString(1);
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		try {
			FileInputStream fin = new FileInputStream("Key" + File.separatorChar + userName);
			DataInputStream dis = new DataInputStream(fin);
			userKey = new byte[16]; // chiave dell'utente
			dis.read(userKey);
			fin.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}

		try {
			Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			// The code reads column 2 as the source group, 3 as the destination, 4 as the token
			// and 5 as the label; the scroll-insensitive type allows first(), absolute() and
			// beforeFirst() below.
			ResultSet rset = stmt.executeQuery("SELECT * from tokentable where level = 'BEL'");
			// cerco la left del token con il mio id in destra
			// se lo trovo metto il token nella lista di token per la
			// decriptazione
			// e metto la destra in key
			if (rset.first()) {
				do {
					// Only the row from the user's own node to this owner-and-user node is taken,
					// and key then moves to that destination.
					if ((rset.getString(2).equals(key))
							&& rset.getString(3).equals("usr-" + ownerID + "-" + userID)) {
						newToken = new Token(rset.getString(2), rset.getString(3),
								Conversion.toBytes(rset.getString(4)), rset.getString(5));
						tokenPath.add(newToken);
						key = rset.getString(3);
					}
				} while (rset.next());
			}

			// nel while cerco e aggiungo i token finchè key continua a
			// mutare (escono fuori nuovi token con left = key) fino a
			// raggiungere la chiave del file, se non ci riesco torno
			// indietro
			if (rset.first()) {
				// Second scan: from the current key, follows a token whose destination is
				// fileKeyID or from which checkPathToID finds a way to fileKeyID; rows whose
				// source contains "own-" are ignored, and the scan stops adding once key equals
				// fileKeyID.
				do {
					if (!key.equals(fileKeyID) && rset.getString(2).equals(key) && !rset.getString(2).contains("own-")) {

						// The row position is saved because the look-ahead moves the cursor.
						int pos = rset.getRow();
						String keyidsource = rset.getString(3); // y-x |
																// y-w |
																// w...
						rset.first();
						// A direct token to the file's group ends the search.
						if (keyidsource.equals(fileKeyID)) {
							rset.absolute(pos);
							newToken = new Token(rset.getString(2), rset.getString(3),
									Conversion.toBytes(rset.getString(4)), rset.getString(5));
							tokenPath.add(newToken);
							key = rset.getString(3);
							break;
						} else {
							if (checkPathToID(keyidsource, fileKeyID, rset)) {
								rset.absolute(pos);
								newToken = new Token(rset.getString(2), rset.getString(3),
										Conversion.toBytes(rset.getString(4)), rset.getString(5));
								tokenPath.add(newToken);
								key = rset.getString(3);
								// beforeFirst, not first, because the loop's next() then lands on
								// row 1 and the scan restarts from the new key.
								rset.beforeFirst();
							} else {
								// A dead end: the cursor goes back to the saved row and the scan
								// carries on.
								rset.absolute(pos);
							}
						}
					}
				} while (rset.next());
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();

		for (int i = 0; i < tokenPath.size(); i++) {
			// The first token is applied to the user key; each later one to the previous result.
			if (i == 0) {
				Key = Token.rebuildKey(userKey, tokenPath.get(i).getToken(), tokenPath.get(i).getLabel());
			} else {
				Key = Token.rebuildKey(Key, tokenPath.get(i).getToken(), tokenPath.get(i).getLabel());
			}
		}

		return Key;

	}

	/**
	 * Depth-first search over the loaded token rows: true when a chain of rows leads from key to
	 * fileKeyID. Example: rows x→v and v→F give true for key x, through the recursive call from v.
	 * The caller must place the cursor on the first row; any exception is printed and false
	 * returned.
	 */
	private static boolean checkPathToID(String key, String fileKeyID, ResultSet rset) {
		// y-x | y-w | w..
		boolean status = false;
		try {
			do {
				if (rset.getString(2).equals(key)) { // y-x
					if (rset.getString(3).equals(fileKeyID)) {
						return true;
					} else {
						// OK continua la chiamata ricorsiva
						int pos = rset.getRow();
						String keyidsource = rset.getString(3); // x-v|x-w
						// Rewinds so the recursive call scans the whole table from the top;
						// absolute(pos) afterwards lets this level resume where it was.
						rset.first();
						status = checkPathToID(keyidsource, fileKeyID, rset);
						if (status)
							return true;
						rset.absolute(pos);
					}
				} // fine se left = key

			} while (rset.next());
			return status;
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return status;
	}

	/**
	 * True when column 2 of the file's row, read elsewhere as keyidbel, equals "ALL". With several
	 * rows the last wins; with none, keyIdBel stays null and the comparison throws
	 * NullPointerException to the caller.
	 */
	public static boolean FileIsAll(String fileID) {
		String keyIdBel = null;
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT * from filetable  where objectid = ?");
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					keyIdBel = rset.getString(2);
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		if (keyIdBel.equals("ALL")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the members of a file's group other than ownerID and the ID "0", as user records
	 * from usertable. keyidsel is used when present, keyidbel otherwise, and any "ALL" part is
	 * dropped. An ID missing from usertable yields a null element.
	 */
	public static UserListElement[] getUserListByFileID(String fileID, String ownerID) {
		UserListElement[] authListSEL = null;
		String keyIdBel = null;
		String keyIdSel = null;
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT * from filetable  where objectid = ?");
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					keyIdBel = rset.getString(2);
					keyIdSel = rset.getString(3);
				}
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		// The ACL is created from the two key IDs joined by a space, and the members are then
		// added one by one.
		ACL acl = new ACL(keyIdBel + " " + keyIdSel);
		if (keyIdSel == null || keyIdSel.equals("")) {
			StringTokenizer group = new StringTokenizer(keyIdBel, "-");
			LinkedList<String> supp = new LinkedList<String>();
			while (group.hasMoreTokens()) {
				supp.add(group.nextToken());
			}
			for (int i = 0; i < supp.size(); i++) {
				if (!supp.get(i).equals("ALL")) {
					acl.addUser(supp.get(i));
				}
			}
		} else {
			StringTokenizer group = new StringTokenizer(keyIdSel, "-");
			LinkedList<String> supp = new LinkedList<String>();
			while (group.hasMoreTokens()) {
				supp.add(group.nextToken());
			}
			for (int i = 0; i < supp.size(); i++) {
				if (!supp.get(i).equals("ALL")) {
					acl.addUser(supp.get(i));
				}
			}

		}

		// Two passes: the first counts the entries to keep so the result array can be sized
		// exactly, the second fills it.
		UserListElement[] authListsupp = new UserListElement[acl.getSize()];
		int numeropropr = 0;
		for (int i = 0; i < acl.getSize(); i++) {
			authListsupp[i] = new UserListElement(acl.getUserList().get(i));
			if (!authListsupp[i].getID().equals(ownerID) && !authListsupp[i].getID().equals("0")) {
				numeropropr++;
			}
		}

		authListSEL = new UserListElement[numeropropr];
		int cont = 0;
		for (int i = 0; i < authListsupp.length; i++) {
			if (!authListsupp[i].getID().equals(ownerID) && !authListsupp[i].getID().equals("0")) {
				authListSEL[cont] = getUserbyID(authListsupp[i].getID());
				cont++;
			}
		}
		return authListSEL;

	}

	/**
	 * Returns the last matching usertable row as a UserListElement, or null when there is none or
	 * the query fails.
	 */
	public static UserListElement getUserbyID(String ID) {
		UserListElement usl = null;
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT subjectid,name,surname from usertable  where subjectid = ?");
			stmt.setString(1, ID);
			ResultSet rs = stmt.executeQuery();
			if (rs != null)
				while (rs.next()) {
					usl = new UserListElement(rs.getString(1), rs.getString(2), rs.getString(3));
				}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();
		return usl;
	}

	/**
	 * Inverse test of ingiafatto: true when acl contains some group in giafatto.
	 */
	private boolean ingiafatto2(ACL acl, LinkedList<ACL> giafatto) {
		int i = 0;
		for (i = 0; i < giafatto.size(); i++) {
			if (acl.contains(giafatto.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the file's row by column position, in the order the FileListElement constructor takes
	 * elsewhere: ID, file name, keyidbel, keyidsel, owner. The last matching row wins; null when
	 * no row matches.
	 */
	public static FileListElement getFileInfo(String fileID) {
		FileListElement fileInfo = null;
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"SELECT * from filetable where objectid = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					fileInfo = new FileListElement(rset.getString(1), rset.getString(5), rset.getString(2),
							rset.getString(3), rset.getString(4));
				}
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();

		return fileInfo;
	}

	/**
	 * Every file row with exactly this keyidbel, as an array; empty when none match or the query
	 * fails.
	 */
	private static FileListElement[] getFileListByKeyIdBel(String keyIdBel) {
		LinkedList<FileListElement> fileList = new LinkedList<FileListElement>();
		DBConnection connection = new DBConnection();
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"SELECT * from filetable where keyidbel = ?", ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			stmt.setString(1, keyIdBel);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				while (rset.next()) {
					fileList.add(new FileListElement(rset.getString(1), rset.getString(5), rset.getString(2),
							rset.getString(3), rset.getString(4)));
				}
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();

		return fileList.toArray(new FileListElement[fileList.size()]);
	}

	/**
	 * Tests whether the graph has a path from the pair (userID, ownerID) down to group
	 * fileIDKeyBEL. When the owner asks, the last pair in the graph holding the owner supplies the
	 * other member, chosen without regard to the file's group. The result is true exactly when
	 * esplora_albero reached the destination, since it empties the list otherwise.
	 */
	public static boolean existPathBEL(String fileIDKeyBEL, String userID, String ownerID) {
		LinkedList<ACL> percorso = new LinkedList<ACL>();
		AccessGraph ag = new AccessGraph(0);
		if (userID.equals(ownerID)) {
			LinkedList<ACL> antenati = new LinkedList<ACL>();
			antenati = ag.getAclListBySize(2);
			for (int i = 0; i < antenati.size(); i++) {
				if (antenati.get(i).getUserList().get(0).equals(ownerID)) {
					userID = antenati.get(i).getUserList().get(1);
				}
				if (antenati.get(i).getUserList().get(1).equals(ownerID)) {
					userID = antenati.get(i).getUserList().get(0);
				}
			}
		}
		ACL ant = new ACL();
		ant.addUser(userID);
		ant.addUser(ownerID);
		ACL dest = new ACL(fileIDKeyBEL);
		// The pair is added before the intervals are loaded so that the walk can start from it.
		ag.addAcl(ant);
		ag.CaricaIntervalli();
		esplora_albero(ag, ant.getID(), percorso, dest);
		if (percorso.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Rebuilds a key from a single HBEL token: the Diffie-Hellman key of userID and ownerID,
	 * passed through the token stored from their pair straight to fileIDKeyBEL. With no such row,
	 * getString fails, the exception is printed and null returned.
	 */
	public static byte[] getHashedKeyFromUserKey(String fileIDKeyBEL, String userID, String ownerID) {
		byte[] Key = null;

		DBConnection connection = new DBConnection();
		ACL ant = new ACL();
		ant.addUser(userID);
		ant.addUser(ownerID);
		try {
			PreparedStatement stmt = connection.getConnection().prepareStatement(
					"SELECT * from tokentable where level = 'HBEL' and groupiddestination = ? and groupidsource = ?");
			// Columns follow SELECT * and are read as in getKeyFromUserKey, source at 2 through
			// label at 5.
			stmt.setString(1, fileIDKeyBEL);
			stmt.setString(2, ant.getID());
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				Token newToken = new Token(rset.getString(2), rset.getString(3),
						Conversion.toBytes(rset.getString(4)), rset.getString(5));
				Key = DHKeyAgreementFunction.buildDHKey(userID, ownerID);
				Key = Token.rebuildKey(Key, newToken.getToken(), newToken.getLabel());
			}
			rset.close();
			stmt.close();
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		connection.closeConnection();

		return Key;

	}

	/**
	 * True when at least one HBEL token targets the file's keyidbel. The early return inside the
	 * try still runs the finally block, so the connection is closed on every return. A missing
	 * file row throws at getString, is printed, and yields false.
	 */
	public static boolean hasHBELToken(String fileID) {
		DBConnection connection = new DBConnection();
		String keyidbel = null;
		try {
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT keyidbel from filetable where objectid = ?");
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				keyidbel = rset.getString(1);
			}

			// Retrieving HBEL entry, if present.
			PreparedStatement tokenStmt = connection.getConnection().prepareStatement(
					"SELECT groupiddestination from tokentable where groupiddestination = ? and level='HBEL' ");
			tokenStmt.setString(1, keyidbel);
			rset = tokenStmt.executeQuery();
			if (rset != null && rset.next()) {
				return true;
			}

			rset.close();
			tokenStmt.close();

		} catch (Exception e) {
			System.err.println(e.toString());
		} finally {
			connection.closeConnection();
		}
		return false;
	}

	/**
	 * It retrieves users according to SEL on the given file ID.
	 *
	 * @param fileID
	 *            (<code>String</code> containing the file ID.)
	 * @return a <code>String</code> (containing the destination users
	 *         separated by a "-".)
	 *
	 */
	public static String getUsers(String fileID) {
		// Returns the file's keyidsel, or keyidbel when keyidsel is null or empty, as a
		// "-"-separated ID string. If a lookup throws, the trace is printed and the value held at
		// that moment is returned.
		String users = "";
		DBConnection connection = new DBConnection();
		try {
			// Retrieving SEL group ID.
			PreparedStatement stmt = connection.getConnection()
					.prepareStatement("SELECT keyidsel from filetable where objectid = ?");
			stmt.setString(1, fileID);
			ResultSet rset = stmt.executeQuery();
			if (rset != null) {
				rset.next();
				users = rset.getString(1);

				// If SEL is not provided, we take BEL as destination list.
				if (users == null || users.length() <= 0) {
					stmt = connection.getConnection()
							.prepareStatement("SELECT keyidbel from filetable where objectid = ?");
					stmt.setString(1, fileID);
					rset = stmt.executeQuery();
					if (rset != null) {
						rset.next();
						users = rset.getString(1);
					}
				} // End: if...

			} // End: if...

		} catch (Exception e) {
			e.printStackTrace();
		}
		connection.closeConnection();
		return users;
	}

}
