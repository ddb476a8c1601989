/*
 * Checks the group types without a database: how ACL and ACLSEL build their ids, refuse duplicates
 * and excluded users twice, compare by containment and equality, and subtract one group from
 * another; then how Intervallo compares and joins ranges and how an ACL merges and prints the
 * ranges it is given.
 */
package clientFunction;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ACLTest {

	/**
	 * Builds a plain ACL from users in the order given, so tests can compare groups written in
	 * different orders.
	 */
	static ACL acl(String... users) {
		ACL acl = new ACL();
		for (String user : users)
			acl.addUser(user);
		return acl;
	}

	@Test
	void groupIdIsItsUsersInNumericOrder() {
		// The id sorts users as numbers, not as text: "10" comes last although as a string it
		// would sort before "2".
		assertEquals("1-2-10", acl("10", "2", "1").getID());
		ACLSEL sel = new ACLSEL();
		sel.addUser("10");
		sel.addUser("2");
		// A second add of the same user returns false and leaves the id as it was.
		assertFalse(sel.addUser("2"));
		assertEquals("2-10", sel.getID());
	}

	@Test
	void allGroupNamesTheExcluded() {
		ACLSEL all = new ACLSEL();
		all.setall(true);
		assertTrue(all.AddEsclusi("5"));
		assertTrue(all.AddEsclusi("3"));
		assertFalse(all.AddEsclusi("3"));
		// An all-group's id is "ALL" followed by its excluded users in sorted order, and its size
		// is Integer.MAX_VALUE whatever it excludes.
		assertEquals("ALL-3-5", all.getID());
		assertEquals(Integer.MAX_VALUE, all.getSize());

		// it holds every user it does not exclude, and the ALL groups that exclude as much
		ACLSEL group = new ACLSEL();
		group.addUser("1");
		group.addUser("2");
		assertTrue(all.contains(group));
		group.addUser("3");
		assertFalse(all.contains(group));
		ACLSEL other = new ACLSEL();
		other.setall(true);
		other.AddEsclusi("5");
		other.AddEsclusi("3");
		assertTrue(all.equals(other));
		other.AddEsclusi("7");
		assertFalse(all.equals(other));
		// Excluding more users narrows the group: the one excluding 3 and 5 contains the one that
		// also excludes 7, but not the other way round.
		assertTrue(all.contains(other));
		assertFalse(other.contains(all));
	}

	@Test
	void containsEqualsAndSub() {
		ACL group = acl("1", "2", "3");
		assertTrue(group.contains(acl("3", "1")));
		assertFalse(group.contains(acl("1", "4")));
		assertFalse(acl("1", "2").contains(group));
		assertTrue(group.equals(acl("3", "2", "1")));
		assertFalse(group.equals(acl("1", "2", "4")));
		assertFalse(group.equals(acl("1", "2")));
		// sub gives the members of this group that are not in the argument, printed as a list.
		assertEquals("[1, 3]", group.sub(acl("2")).toString());

		ACLSEL sel = new ACLSEL();
		sel.addUser("1");
		sel.addUser("2");
		ACLSEL one = new ACLSEL();
		one.addUser("2");
		assertTrue(sel.contains(one));
		assertEquals("[1]", sel.sub(one).toString());
	}

	@Test
	void intervals() {
		Intervallo i = new Intervallo(2, 6);
		assertTrue(i.contains(new Intervallo(3, 6)));
		assertFalse(i.contains(new Intervallo(1, 3)));
		assertTrue(i.contiene(2));
		assertFalse(i.contiene(7));
		// Consecutivo holds for a range that overlaps this one on either side; 7-9 starts after 6
		// and does not count.
		assertTrue(i.Consecutivo(new Intervallo(1, 3)));
		assertTrue(i.Consecutivo(new Intervallo(5, 9)));
		assertFalse(i.Consecutivo(new Intervallo(7, 9)));
		Intervallo union = Intervallo.unisci(new Intervallo(5, 9), i);
		assertEquals(2, union.getMin());
		assertEquals(9, union.getMax());

		ACL acl = new ACL();
		acl.setIntervallo(1, 3);
		acl.setIntervallo(2, 6);
		acl.setIntervallo(8, 9);
		acl.setIntervallo(4, 5);
		// Ranges that overlap merge: 1-3, 2-6 and 4-5 collapse into 1,6, while 8,9 stays apart;
		// ranges are joined by "/". RicavaMax is the largest upper bound, 9.
		assertEquals("1,6/8,9", acl.CreaStringaIntervalli());
		assertEquals(9, acl.RicavaMax());
	}
}
