/*
 * Holds a group of numeric user IDs as a node linked to ancestor and descendant groups, with a
 * node number and a list of Intervallo ranges. addUser keeps the list sorted and rebuilds the ID
 * from it. setIntervallo and setIntervalli re-normalize the ranges through SistemaIntervalli after
 * each addition. equals, contains and sub compare user lists regardless of order, and addAncestor
 * relies on equals to skip duplicates.
 */
package clientFunction;

import java.util.LinkedList;

public class ACL {

	private String ID;
	private LinkedList<String> UserList = null;
	private LinkedList<ACL> Ancestors = null;
	private LinkedList<ACL> Descendents = null;
	private int NumNodo;
	private LinkedList<Intervallo> Interval = null;

	public ACL() {
		UserList = new LinkedList<String>();
		Ancestors = new LinkedList<ACL>();
		Descendents = new LinkedList<ACL>();
		Interval = new LinkedList<Intervallo>();
	}

	public ACL(String id) {
		ID = id;
		UserList = new LinkedList<String>();
		Ancestors = new LinkedList<ACL>();
		Descendents = new LinkedList<ACL>();
		Interval = new LinkedList<Intervallo>();
	}

	public ACL(String id, LinkedList<String> userlist) {
		ID = id;
		UserList = new LinkedList<String>();
		// Any user in the list makes addUser overwrite the id argument with the ID derived from
		// the users.
		addUsers(userlist);
		Ancestors = new LinkedList<ACL>();
		Descendents = new LinkedList<ACL>();
		Interval = new LinkedList<Intervallo>();
	}

	public void setID(String id) {
		ID = id;
	}

	public int getNum() {
		return this.NumNodo;
	}

	public void setNum(int n) {
		NumNodo = n;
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

	/**
	 * Replaces the list with one holding the same Intervallo objects, without normalizing, so
	 * overlaps stay as given.
	 */
	public void copiaIntervalli(LinkedList<Intervallo> list) {

		Interval = new LinkedList<Intervallo>();
		for (int k = 0; k < list.size(); k++) {
			Interval.add(list.get(k));
		}
	}

	/**
	 * Starts from 0, so an empty list yields 0.
	 */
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

	/**
	 * E.g. ranges with min 1, max 3 and min 5, max 7 give "1,3/5,7"; no ranges give an empty
	 * string.
	 */
	public String CreaStringaIntervalli() {
		String s = "";

		for (int i = 0; i < this.getIntervalli().size(); i++) {
			s += this.getIntervalli().get(i).getMin() + "," + this.getIntervalli().get(i).getMax();
			if (i != this.getIntervalli().size() - 1) s += "/";
		}

		return s;
	}

	/**
	 * vet flags each interval by index, 1 once dropped. Flagged ones stay in Interval until the
	 * final sweep, so indexes stay valid during the passes.
	 */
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
						//se un intervallo contiene l'altro si cancella dalla lista il piu piccolo
						if (Interval.get(i).contains(Interval.get(j))) {
							vet.set(j, 1);
							fatto = true;
						}
						else
						//se sono consecutivi vanno unificati
						if (Interval.get(i).Consecutivo(Interval.get(j))) {
							// The merged interval is appended with its own 0 flag. Since the loops
							// re-read Interval.size(), it is compared again in the same pass.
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
				// Each earlier removal shifts later items left, hence j - cont: flags [1,0,1]
				// remove index 0, then index 1.
				Interval.remove(j - cont);
				cont++;
			}
	}

	/**
	 * A leaf returns NumNodo. Otherwise each descendant is matched in albero by ID, with the last
	 * match winning. When that node's number is below the current result, the result becomes its
	 * first interval's min. An unmatched descendant is an empty ACL with number 0, and get(0) on
	 * its empty list throws if it passes the test.
	 */
	public int getEstremo(LinkedList<ACL> albero) {
		int min = Integer.MAX_VALUE, i, j;
		ACL disc;
		if (this.getDescendents().size() > 0) {
			for (i = 0; i < this.getDescendents().size(); i++) {
				disc = new ACL();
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

	public void setAncestor(LinkedList<ACL> ancestor) {
		Ancestors = ancestor;
	}

	public void setDescendents(LinkedList<ACL> descendents) {
		Descendents = descendents;
	}

	public String getID() {
		return ID;
	}

	public LinkedList<ACL> getAncestor() {
		return Ancestors;
	}

	public LinkedList<ACL> getDescendents() {
		return Descendents;
	}

	/**
	 * Parses every user as an int, so a non-numeric one throws NumberFormatException. The
	 * bubble-sorted numbers replace the strings, so "007" becomes "7", and ID is rebuilt: e.g.
	 * "12","3" plus "7" gives "3-7-12". Duplicates are kept.
	 */
	public boolean addUser(String user) {
		int i, j, s;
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
		return UserList.size();
	}

	public LinkedList<String> getUserList() {
		return UserList;
	}

	/**
	 * Overload, not an override of Object.equals. True when sizes match and each user here appears
	 * in toCheck, in any order.
	 */
	public boolean equals(ACL toCheck) {
		int a;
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

	public boolean contains(ACL toCheck) {
		int a, i;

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
	 * Works on a new list, removing one occurrence per user of toSubtract: e.g. [1,2,3] minus
	 * [2,5] gives [1,3].
	 */
	public LinkedList<String> sub(ACL toSubtract) {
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

	public boolean addAncestor(ACL anc) {
		for (int i = 0; i < this.Ancestors.size(); i++) {
			if (this.Ancestors.get(i).equals(anc)) return false;
		}
		Ancestors.add(anc);
		return true;
	}

	/**
	 * No duplicate check, unlike addAncestor.
	 */
	public boolean addDescendent(ACL desc) {
		Descendents.add(desc);
		return true;
	}
}
