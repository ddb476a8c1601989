/*
 * Runs AccessGraph and AccessGraphSEL against the token table. A graph is built from the stored
 * tokens, CreaIntervalli writes each token row's interval text, and CaricaIntervalli reads that
 * text back into a fresh graph. The helper intervals dumps the whole table, so one assertion
 * checks every row at once.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class AccessGraphTest extends DatabaseTest {

	/**
	 * Lists each row as source>destination=interval in token id order, so the expected strings
	 * follow insertion order; a row with no interval prints null.
	 */
	static String intervals() throws Exception {
		ResultSet rset = Configuration.getConnection().createStatement()
				.executeQuery("SELECT groupidsource, groupiddestination, interval from tokentable order by tokenid");
		String text = "";
		while (rset.next())
			text += rset.getString(1) + ">" + rset.getString(2) + "=" + rset.getString(3) + " ";
		return text;
	}

	// a first row whose intervals are not saved yet, then a saved one
	static void unsavedRowFirst(String level) throws Exception {
		// Drops the rows the test built earlier, so the next graph sees only these two.
		Configuration.getConnection().createStatement().execute("TRUNCATE tokentable");
		putToken("1-2", GROUP_KEY, "1-2-5", level);
		putToken("1-5", GROUP_KEY, "1-2-5", level);
		// Only the second row gets an interval, so the loader meets a null interval on the first
		// row before it reaches a saved one.
		Configuration.getConnection().createStatement()
				.execute("UPDATE tokentable SET interval = '1,1*2,2' where groupidsource = '1-5'");
	}

	@Test
	void belGraphSavesAndLoadsItsIntervals() throws Exception {
		// With no tokens stored the call must simply return; nothing is asserted.
		new AccessGraph(0).CreaIntervalli(); // no pair group yet
		putToken("1-2", GROUP_KEY, "1-2-3", "BEL");
		putToken("1-3", GROUP_KEY, "1-2-3", "BEL");
		putToken("1-2", GROUP_KEY, "1-2-4", "BEL");
		putToken("2-3", GROUP_KEY, "2-3-4", "SEL");
		AccessGraph graph = new AccessGraph(0);
		// The BEL graph holds 1-2, 1-3, 1-2-3 and 1-2-4; the SEL token toward 2-3-4 is left out,
		// so 2-3 is absent.
		assertEquals(4, graph.getAllAcl().size());
		assertNull(graph.getACLfromID("2-3"));
		assertEquals(2, graph.getACLfromID("1-2-3").getAncestor().size());
		assertEquals(2, graph.getACLfromID("1-2").getDescendents().size());

		graph.CreaIntervalli();
		// In each saved text the part before * is the destination's ranges and the part after is
		// the source's: 1-2 carries 1,3 in both of its rows. The SEL row keeps a null interval.
		assertEquals("1-2>1-2-3=1,1*1,3 1-3>1-2-3=1,1*4,4/1,1 1-2>1-2-4=2,2*1,3 2-3>2-3-4=null ", intervals());
		AccessGraph loaded = new AccessGraph(0);
		loaded.CaricaIntervalli();
		for (ACL acl : graph.getAllAcl()) {
			assertEquals(acl.CreaStringaIntervalli(), loaded.getACLfromID(acl.getID()).CreaStringaIntervalli());
			assertEquals(acl.getNum(), loaded.getACLfromID(acl.getID()).getNum());
		}
		assertEquals(4, loaded.getACLfromID("1-3").getNum());

		// the SEL class builds, saves and loads a BEL graph as well
		Configuration.getConnection().createStatement().execute("UPDATE tokentable SET interval = NULL");
		new AccessGraphSEL(0).CreaIntervalli();
		assertEquals("1-2>1-2-3=1,1*1,3 1-3>1-2-3=1,1*4,4/1,1 1-2>1-2-4=2,2*1,3 2-3>2-3-4=null ", intervals());
		AccessGraphSEL sel = new AccessGraphSEL(0);
		sel.CaricaIntervalli();
		assertEquals(4, sel.getACLfromID("1-3").getNum());

		unsavedRowFirst("BEL");
		loaded = new AccessGraph(0);
		loaded.CaricaIntervalli();
		// 1-5 takes "2,2" from the part after * in the saved row, even though the unsaved row came
		// first.
		assertEquals("2,2", loaded.getACLfromID("1-5").CreaStringaIntervalli());
	}

	@Test
	void selGraphHasAllGroupsAtTheBottom() throws Exception {
		new AccessGraphSEL(1).CreaIntervalli(); // no pair group yet
		putToken("1-2", GROUP_KEY, "1-2-4", "SEL");
		putToken("1-4", GROUP_KEY, "1-2-4", "SEL");
		putToken("1-2", GROUP_KEY, "ALL-3", "SEL");
		putToken("1-4", GROUP_KEY, "ALL-3", "SEL");
		AccessGraphSEL graph = new AccessGraphSEL(1);
		// The two ALL-3 tokens give three groups: 1-2, 1-4 and ALL-3. ALL-3 is first among the
		// bottom groups and has both pairs as ancestors.
		assertEquals(3, graph.getAllAcl().size());
		assertEquals("ALL-3", graph.getAllBottom().get(0).getID());
		assertEquals(2, graph.getACLfromID("ALL-3").getAncestor().size());

		graph.CreaIntervalli();
		assertEquals("1-2>1-2-4=1,1*1,3 1-4>1-2-4=1,1*4,4/2,2/1,1 1-2>ALL-3=2,2*1,3 1-4>ALL-3=2,2*4,4/2,2/1,1 ",
				intervals());
		AccessGraphSEL loaded = new AccessGraphSEL(1);
		loaded.CaricaIntervalli();
		assertEquals("2,2", loaded.getACLfromID("ALL-3").CreaStringaIntervalli());
		// ALL-3 takes "2,2" from the part before * in both of its rows, and its number is 2.
		assertEquals(2, loaded.getACLfromID("ALL-3").getNum());

		unsavedRowFirst("SEL");
		loaded = new AccessGraphSEL(1);
		loaded.CaricaIntervalli();
		assertEquals("2,2", loaded.getACLfromID("1-5").CreaStringaIntervalli());
	}
}
