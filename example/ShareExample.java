// Example: alice shares a file with bobby and carol through the BEL graph; bobby reads it, david sees nothing.
// Run from target/ after db/setup.sh and mvn package: java -cp "classes:dependency/*" ../example/ShareExample.java
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;

import clientFunction.AccessGraph;
import clientFunction.Conversion;
import clientFunction.CryptoFunction;
import clientFunction.DHKeyAgreementFunction;
import clientFunction.SharedFile;
import clientFunction.Token;
import clientFunction.User;

public class ShareExample {

	static String register(String username, boolean keys) throws Exception {
		User user = new User();
		user.setUser("Name", "Surname", "1990-01-01", "Rome", "IT", "single", username, "secret", "secret");
		user.register();
		Files.write(Path.of("Key", username), CryptoFunction.createKey());
		System.out.println(username + " logged in: " + user.login(username, "secret") + ", id " + user.getId());
		if (keys)
			user.addDHKPair();
		return user.getId().toString();
	}

	public static void main(String[] args) throws Exception {
		new File("Key").mkdirs();
		String send = "BEL_File" + File.separator + "To Send" + File.separator;
		new File(send).mkdirs();
		String alice = register("alice", true), bobby = register("bobby", true), carol = register("carol", true);
		String david = register("david", false);

		// alice: one token from each pair key toward the group, then the file encrypted with the group key
		Files.writeString(Path.of("report.txt"), "Quarterly report: all is well.");
		SharedFile file = new SharedFile();
		file.setFileToEncrypt("report.txt", alice, new String[] { bobby, carol });
		JSONObject json = file.createJSONBEL("");
		JSONArray entries = json.getJSONArray("values");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String[] pair = entry.getString("grpsrc").split("-");
			String other = pair[0].equals(alice) ? pair[1] : pair[0];
			byte[] pairKey = DHKeyAgreementFunction.buildDHKey(other, alice);
			String label = Token.createLabel();
			entry.put("token", Conversion.toStr(Token.createToken(pairKey, CryptoFunction.createKey(), label)));
			entry.put("label", label);
		}
		System.out.println("tokens stored: " + SharedFile.putTokensInDB(json.toString(), "BEL"));
		AccessGraph graph = new AccessGraph(0);
		graph.CaricaIntervalli();
		byte[] groupKey = SharedFile.getKeyFromOwnerKey(file.getGroupIDBEL(), graph, alice, alice);
		System.out.println(CryptoFunction.encryptFile(groupKey, "report.txt", send + "BEL_report.txt", false));
		System.out.println("file stored: " + file.putFileInDB(file.getGroupIDBEL(), "") + ", id " + file.fileID);

		// bobby: alice's files for him, the key from his pair key and the tokens, the text
		JSONObject files = SharedFile.getFilesOfFriend(bobby, alice);
		System.out.println("bobby's list: " + files);
		JSONObject shared = files.getJSONArray("values").getJSONObject(0);
		graph = new AccessGraph(0);
		graph.CaricaIntervalli();
		byte[] key = SharedFile.getKeyFromOwnerKey(shared.getString("keyIdBel"), graph, bobby, alice);
		System.out.println(CryptoFunction.decryptFile(key, send + "BEL_" + shared.getString("fileId"),
				"bobby_report.txt", false));
		String text = Files.readString(Path.of("bobby_report.txt"));
		System.out.println("bobby reads: " + text + " (the text alice shared: " + text.equals(Files.readString(Path.of("report.txt"))) + ")");
		System.out.println("david's list: " + SharedFile.getFilesOfFriend(david, alice));
	}
}
