/*
 * Mirrors ACL's user-group node and adds an "all" mode: a group of every user except those in
 * esclusi, named "ALL-" followed by the sorted excluded IDs. The flag and the exclusion list are
 * set separately through setall and AddEsclusi. getSize, equals and contains branch on the flag,
 * while sub and the interval methods work as for a plain group. Ancestors and descendants are
 * deduplicated by ID string.
 */
package clientFunction;

import java.util.LinkedList;
import java.util.Objects;

public class ACLSEL {
	private String ID;
	private LinkedList<String> UserList = null;
	private LinkedList<ACLSEL> Ancestors = null;
	private LinkedList<ACLSEL> Descendents = null;
	private boolean all;
	/**
	 * Left null by the two constructors that take an id; AddEsclusi and contains handle that case.
	 */
	private LinkedList<String> esclusi = null;
	private int NumNodo;
	private LinkedList<Intervallo> Interval = null;

	public ACLSEL() {
		UserList = new LinkedList<String>();
		Ancestors = new LinkedList<ACLSEL>();
		Descendents = new LinkedList<ACLSEL>();
		esclusi = new LinkedList<String>();
		Interval = new LinkedList<Intervallo>();
		all = false;
	}

	public ACLSEL(String id) {
		ID = id;
		UserList = new LinkedList<String>();
		Ancestors = new LinkedList<ACLSEL>();
		Descendents = new LinkedList<ACLSEL>();
		Interval = new LinkedList<Intervallo>();
		all = false;
	}

	public ACLSEL(String id, LinkedList<String> userlist) {
		ID = id;
		UserList = new LinkedList<String>();
		addUsers(userlist);
		Ancestors = new LinkedList<ACLSEL>();
		Descendents = new LinkedList<ACLSEL>();
		Interval = new LinkedList<Intervallo>();
		all = false;
	}

	public void setID(String id) {
		ID = id;
	}

	public void setall(boolean a) {
		all = a;
	}

	public boolean getall() {
		return all;
	}

	/**
	 * Same lookup as ACL.getEstremo: NumNodo for a leaf. Otherwise the result is the
	 * first-interval min of descendants matched in albero by ID whose number is below the running
	 * result.
	 */
	public int getEstremo(LinkedList<ACLSEL> albero) {
		int min = Integer.MAX_VALUE, i, j;
		ACLSEL disc;
		if (this.getDescendents().size() > 0) {
			for (i = 0; i < this.getDescendents().size(); i++) {
				disc = new ACLSEL();
				for (j = 0; j < albero.size(); j++) {
					if (this.getDescendents().get(i).getID().equals(albero.get(j).getID())) disc = albero.get(j);
				}
				if (disc.getNum() < min) min = disc.getIntervalli().get(0).getMin();
			}
			return min;
		}
		else {
			min = NumNodo;
		}
		return min;
	}

	public int getNum() {
		return this.NumNodo;
	}

	public void setNum(int n) {
		this.NumNodo = n;
	}

	public void setIntervallo(int min, int max) {
		Intervallo i = new Intervallo();
		i.setMinMax(min, max);
		Interval.add(i);
		SistemaIntervalli();
	}

	public void setIntervalli(LinkedList<Intervallo> list) {
		for (int k = 0; k < list.size(); k++) {
			Interval.add(list.get(k));
			SistemaIntervalli();
		}
	}

	public void copiaIntervalli(LinkedList<Intervallo> list) {

		Interval = new LinkedList<Intervallo>();
		for (int k = 0; k < list.size(); k++) {
			Interval.add(list.get(k));
		}
	}

	public int RicavaMax() {
		int max = 0;
		for (int i = 0; i < Interval.size(); i++) {
			if (Interval.get(i).getMax() > max) max = Interval.get(i).getMax();
		}
		return max;
	}

	public LinkedList<Intervallo> getIntervalli() {
		return Interval;
	}

	public String CreaStringaIntervalli() {
		String s = "";

		for (int i = 0; i < this.getIntervalli().size(); i++) {
			s += this.getIntervalli().get(i).getMin() + "," + this.getIntervalli().get(i).getMax();
			if (i != this.getIntervalli().size() - 1) s += "/";
		}

		return s;
	}

	// drops contained intervals and merges consecutive ones until nothing changes
	private void SistemaIntervalli() {
		boolean fatto = false;
		LinkedList<Integer> vet = new LinkedList<Integer>();
		int cont = 0;
		for (int j = 0; j < Interval.size(); j++)
			vet.add(0);
		do {
			fatto = false;
			for (int i = 0; i < Interval.size(); i++) {
				for (int j = 0; j < Interval.size(); j++) {
					if (i != j && vet.get(i) == 0 && vet.get(j) == 0) {
						if (Interval.get(i).contains(Interval.get(j))) {
							vet.set(j, 1);
							fatto = true;
						}
						else
						if (Interval.get(i).Consecutivo(Interval.get(j))) {
							// Appended with its own 0 flag in vet. As the loops re-read
							// Interval.size(), it is compared again within the same pass.
							Interval.add(Intervallo.unisci(Interval.get(i), Interval.get(j)));
							vet.add(0);
							vet.set(i, 1);
							vet.set(j, 1);
							fatto = true;
						}
					}
				}
			}
		}
		while (fatto);

		for (int j = 0; j < vet.size(); j++)
			if (vet.get(j) == 1) {
				// j - cont offsets for items already removed: flags [0,1,1] remove index 1, then
				// index 2-1 = 1.
				Interval.remove(j - cont);
				cont++;
			}
	}

	/**
	 * Rejects an exact duplicate string with false. Otherwise it parses, sorts and rebuilds
	 * esclusi the way addUser does and sets ID: e.g. excluding "9" then "4" gives "ALL-4-9". It
	 * does not set all; setall(true) is needed for equals, contains and getSize to treat the group
	 * as ALL.
	 */
	public boolean AddEsclusi(String a) {
		int i, j, s;

		if (esclusi != null) {
			for (i = 0; i < esclusi.size(); i++)
				if (esclusi.get(i).equals(a)) return false;
		}
		else esclusi = new LinkedList<String>();

		esclusi.add(a);

		int[] vet = new int[esclusi.size()];
		for (i = 0; i < esclusi.size(); i++) {
			vet[i] = Integer.parseInt(esclusi.get(i));
		}
		for (i = 0; i < vet.length; i++) {
			for (j = 0; j < vet.length - 1; j++) {
				if (vet[j] > vet[j + 1]) {
					s = vet[j];
					vet[j] = vet[j + 1];
					vet[j + 1] = s;
				}
			}
		}
		esclusi.clear();
		for (i = 0; i < vet.length; i++) {
			esclusi.add(Integer.toString(vet[i]));
		}
		String s1 = "ALL-";
		for (i = 0; i < esclusi.size(); i++) {

			if (i != 0) s1 += "-";
			s1 += esclusi.get(i);
		}
		ID = s1;
		return true;
	}

	public void setAncestor(LinkedList<ACLSEL> ancestor) {
		Ancestors = ancestor;
	}

	public void setDescendents(LinkedList<ACLSEL> descendents) {
		Descendents = descendents;
	}

	public String getID() {
		return ID;
	}

	public LinkedList<ACLSEL> getAncestor() {
		return Ancestors;
	}

	public LinkedList<ACLSEL> getDescendents() {
		return Descendents;
	}

	/**
	 * Unlike ACL.addUser, an exact duplicate string returns false before anything changes.
	 * Otherwise the list is sorted and ID is rebuilt without the "ALL-" prefix.
	 */
	public boolean addUser(String user) {
		int i, j, s;
		for (i = 0; i < UserList.size(); i++)
			if (UserList.get(i).equals(user)) return false;
		UserList.add(user);
		int[] vet = new int[UserList.size()];
		for (i = 0; i < UserList.size(); i++)
			vet[i] = Integer.parseInt(UserList.get(i));
		for (i = 0; i < vet.length; i++) {
			for (j = 0; j < vet.length - 1; j++) {
				if (vet[j] > vet[j + 1]) {
					s = vet[j];
					vet[j] = vet[j + 1];
					vet[j + 1] = s;
				}
			}
		}
		UserList.clear();
		for (i = 0; i < vet.length; i++) {
			UserList.add(Integer.toString(vet[i]));
		}
		String s1 = "";
		for (i = 0; i < UserList.size(); i++) {

			if (i != 0) s1 += "-";
			s1 += UserList.get(i);
		}
		ID = s1;
		return true;
	}

	public void addUsers(LinkedList<String> users) {
		for (int i = 0; i < users.size(); i++) {
			addUser(users.get(i));
		}
	}

	public int getSize() {
		// MAX_VALUE makes a plain group's contains reject any ALL group at the size test. equals
		// checks the flag before comparing sizes.
		if (this.all) return Integer.MAX_VALUE;
		else
			return UserList.size();
	}

	public LinkedList<String> getUserList() {
		return UserList;
	}

	public LinkedList<String> getEsclusi() {
		return esclusi;
	}

	/**
	 * Overload of Object.equals. If either group is ALL, only IDs are compared, null-safely;
	 * otherwise sizes are compared, then each user of this list is looked up in toCheck.
	 */
	public boolean equals(ACLSEL toCheck) {
		int a;
		// an ALL group is named by the users it excludes
		if (this.all || toCheck.getall()) return Objects.equals(this.ID, toCheck.getID());
		if (toCheck.getSize() != this.getSize()) return false;
		else {
			for (int i = 0; i < this.getSize(); i++) {
				a = 0;
				while (a < toCheck.getSize() && !this.UserList.get(i).equals(toCheck.getUserList().get(a)))
					a++;
				if (a == toCheck.getSize()) return false;
			}
			return true;
		}
	}

	public boolean contains(ACLSEL toCheck) {
		int a, i;
		// an ALL group holds every user it does not exclude, and the ALL groups that exclude as much
		if (this.all) {
			// E.g. for ALL-4-9: a plain group [1,4] fails since 4 is excluded, ALL-4 fails since
			// it does not exclude 9, and ALL-4-9-11 passes. With no exclusions every group passes.
			for (i = 0; esclusi != null && i < esclusi.size(); i++)
				if (toCheck.getUserList().contains(esclusi.get(i))
						|| toCheck.getall() && (toCheck.getEsclusi() == null || !toCheck.getEsclusi().contains(esclusi.get(i))))
					return false;
			return true;
		}

		// Here this is plain, so an ALL toCheck fails the size test; otherwise every user of
		// toCheck must be found in this list.
		if (this.getSize() < toCheck.getSize()) return false;
		else {
			for (i = 0; i < toCheck.getSize(); i++) {
				a = 0;
				while (a < this.getSize() && !toCheck.getUserList().get(i).equals(this.UserList.get(a)))
					a++;
				if (a == this.getSize()) return false;
			}
			return true;
		}
	}

	/**
	 * Uses only the user lists, ignoring all and esclusi.
	 */
	public LinkedList<String> sub(ACLSEL toSubtract) {
		LinkedList<String> result = new LinkedList<String>(this.getUserList());
		for (int i = 0; i < toSubtract.getUserList().size(); i++) {
			for (int a = 0; a < result.size(); a++) {
				if (result.get(a).equals(toSubtract.getUserList().get(i))) {
					result.remove(a);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Duplicates are judged by ID string, not by equals; a repeat returns false.
	 */
	public boolean addAncestor(ACLSEL anc) {
		for (int i = 0; i < this.Ancestors.size(); i++) {
			if (this.Ancestors.get(i).getID().equals(anc.getID())) return false;
		}
		Ancestors.add(anc);
		return true;
	}

	/**
	 * A descendant with an existing ID is skipped, yet true is returned either way.
	 */
	public boolean addDescendent(ACLSEL desc) {
		for (int i = 0; i < this.Descendents.size(); i++) {
			if (this.Descendents.get(i).getID().equals(desc.getID())) return true;
		}
		Descendents.add(desc);
		return true;
	}
}
