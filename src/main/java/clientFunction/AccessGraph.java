/*
 * Builds an access graph of ACLs from the token table rows of one level (BEL when type is 0, SEL
 * otherwise), where each row links a source group ID to a destination group ID. It then turns the
 * graph into numbered intervals that are stored back in the table. The constructor loads the graph
 * at once. CreaIntervalli copies the graph into a tree under a synthetic "radice" node holding the
 * size-2 ACLs, numbers the tree in post-order, copies the intervals onto the graph ACLs, passes
 * them to ancestors and writes one string per token row. CaricaIntervalli reads those strings
 * back, and nodes are matched by ID throughout.
 */
package clientFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * creo un grafo di tutte le ACL scorrendo il db facendo una query su tutti i token-> se le ACL ci sono crea due nodi ed una freccia tra di loro
 * 
 * di tipo=0 creo il grafo token Bel
 * di tipo=1 creo il grafo token Sel
 */
public class AccessGraph {

	/**
	 * Graph nodes. addAcl(ACL) keeps IDs unique here, while the other addAcl overloads append
	 * without checking.
	 */
	private LinkedList<ACL> ACLList;
	/**
	 * 0 selects BEL token rows and any other value selects SEL rows, in every query.
	 */
	int type;
	/**
	 * Tree copy of the graph, sorted by post-order number. It stays null until TrasformaInAlbero
	 * runs, so getAlbero and getACLfromNum need that call first.
	 */
	private LinkedList<ACL> albero;
	
	/**
	 * 
	 * @param tipo 0 per i token BEL, altrimenti SEL
	 */
	public AccessGraph(int tipo) {

		ACLList = new LinkedList<ACL>();
		type = tipo;
		buildAccessGraph();
	}

	public void addAcl(ACL newElement) {

		// Compares by ID only, so an ACL whose ID is already known is dropped even if its users or
		// links differ.
		LinkedList<String> ll = new LinkedList<String>();
		for (int i = 0; i < ACLList.size(); i++) {
			ll.add(ACLList.get(i).getID());
		}
		if (!ll.contains(newElement.getID()))
			ACLList.add(newElement);
	}

	public void addAcl(String id, LinkedList<String> usL) {

		ACLList.add(new ACL(id, usL));
	}

	public void addAcl(String id) {

		ACLList.add(new ACL(id));
	}

	public LinkedList<ACL> getAllAcl() {

		return ACLList;
	}
	
	public LinkedList<ACL> getAlbero(){
		
		return albero;
	}

	public LinkedList<ACL> getAclListBySize(int n) {

		LinkedList<ACL> acl = new LinkedList<ACL>();
		if (n > 0) {
			for (int i = 0; i < ACLList.size(); i++) {
				if (ACLList.get(i).getSize() == n)
					acl.add(ACLList.get(i));
			}
		}
		// Returns null rather than an empty list when n is zero or less, or when no ACL has that
		// size, so callers must check before iterating.
		if (acl.size() == 0)
			return null;
		return acl;
	}

	/**
	 * metodo che serve a capire se esiste l'id dell'acl passato come parametro
	 * 
	 * @param ID
	 *            serve ad identificare la acl
	 * @return vero o falso
	 */
	private boolean exist(String ID) {

		for (int i = 0; i < ACLList.size(); i++) {
			if (ACLList.get(i).getID().equals(ID))
				return true;
		}
		return false;
	}

	/**
	 * metodo che ricava l'acl con quell' id
	 * 
	 * @param ID
	 *            serve ad identificare la acl
	 * @return l'acl trovata oppure null
	 */
	private ACL getAclById(String ID) {

		for (int i = 0; i < ACLList.size(); i++) {
			if (ACLList.get(i).getID().equals(ID))
				return ACLList.get(i);
		}
		return null;
	}

	/**
	 * Returns 0 when the graph is empty.
	 */
	public int getNmax() {

		int max = 0;
		for (int i = 0; i < ACLList.size(); i++) {
			if (ACLList.get(i).getSize() > max)
				max = ACLList.get(i).getSize();
		}

		return max;
	}

	/**
	 * metodo che costruisce tutto l'access graph anche disconnesso con autofreccia
	 * e se non le trova le aggiunge
	 */
	public void buildAccessGraph() 
	{
		DBConnection connection = new DBConnection();
		try 
		{
			Statement stmt = connection.getConnection().createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ResultSet rset;
			if (type == 0) 
				rset = stmt.executeQuery("SELECT groupidsource, groupiddestination from tokentable where level='BEL'");
			else
				rset = stmt.executeQuery("SELECT groupidsource, groupiddestination from tokentable where level='SEL'");


			while (rset.next()) 
			{
				// Each row yields a fresh pair of ACLs whose users come from splitting the group
				// IDs on '-'.
				ACL acl1 = new ACL(rset.getString(1));
				acl1.addUsers(getUserFromIdGroup(rset.getString(1)));
				ACL acl2 = new ACL(rset.getString(2));
				acl2.addUsers(getUserFromIdGroup(rset.getString(2)));
				
				// A stored source gets the new destination appended. Otherwise the fresh source
				// carries the link and is stored. Linked objects are the row's fresh ones, not the
				// stored entries, which is why later code looks nodes up by ID.
				if (exist(acl1.getID())) 
				{
					for (int i = 0; i < ACLList.size(); i++) {
						if (ACLList.get(i).getID().equals(acl1.getID()))
							ACLList.get(i).addDescendent(acl2);
					}
				}
				else {
					acl1.addDescendent(acl2);
					addAcl(acl1);
				}

				if (!exist(acl2.getID())) 
				{
					acl2.addAncestor(acl1);
					addAcl(acl2);
				} 
				else {
					for (int i = 0; i < ACLList.size(); i++) {
						if (ACLList.get(i).getID().equals(acl2.getID()))
							ACLList.get(i).addAncestor(acl1);
					}
				}
			}
			rset.close();
			stmt.close();
		} 
		catch (Exception e) {
			System.err.println(e.toString());
		}
		// Reached after a caught error too, so the connection is closed whether or not the query
		// succeeded.
		connection.closeConnection();
	}

	/**
	 * non strttamente necessaria
	 * @param src
	 * @param rset
	 */
	private void buildPath(ACL src, ResultSet rset) {

		ACL des = null;
		try {
			if (rset != null) {
				// The loop reads the current row first, so rset must already sit on a row. Each
				// matching row links src to its destination, and a known destination gains src's
				// users. The method then rescans from the first row for that destination and
				// returns to the saved row, which needs a scrollable result set.
				do {
					if (rset.getString(1).equals(src.getID())) {
						if (!exist(rset.getString(2))) {
							des = new ACL(rset.getString(2), src.getUserList());
							addAcl(des);
						} else {
							des = getAclById(rset.getString(2));
							des.addUsers(src.getUserList());
						}
						src.addDescendent(des);
						des.addAncestor(src);
						int pos = rset.getRow();
						rset.first();
						buildPath(des, rset);
						rset.absolute(pos);
					}
				} while (rset.next());
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}
	}

	/**
	 * prende il token id e lo splitta sul carattere '-'
	 * @param ID ID-relativo a user/server
	 * @return tutti gli utenti/server splittati
	 */
	private static LinkedList<String> getUserFromIdGroup(String ID) {

		// Empty pieces are skipped, so "a--b" gives [a, b] and an ID without '-' gives a
		// one-element list.
		StringTokenizer group = new StringTokenizer(ID, "-");
		LinkedList<String> list = new LinkedList<String>();
		while (group.hasMoreTokens()) {
			list.add(group.nextToken());
		}
		return list;
	}
	
	public ACL getACLfromID(String key) {
		
		for(int i=0;i<ACLList.size();i++) {
			if(key.equals(ACLList.get(i).getID()))
				return ACLList.get(i);
		}
		return null;
	}
	
	public ACL getACLfromNum(int n) {
		
		for(int i=0;i<albero.size();i++) {
			if(n==albero.get(i).getNum())
				return albero.get(i);
		}
		return null;
	}
	
	
	
	// numera i nodi dell'albero in post-ordine partendo da n, restituisce il prossimo numero libero
	public int numera(String id,int n,LinkedList<ACL> albero) {
		
		ACL acl = new ACL();
		
		// Takes the last tree entry with this ID. Children are then reached again by ID, because
		// the children stored on a tree entry are bare copies and only entries in albero receive
		// numbers.
		for(int i=0;i<albero.size(); i++) {	
			
			if(albero.get(i).getID().equals(id)) {
				
				acl=albero.get(i);
			}	
		}
			
		if(acl.getDescendents().size()>0) {
			
			for(int i=0;i<acl.getDescendents().size();i++) {
				
				n=numera(acl.getDescendents().get(i).getID(),n,albero);
			}
		}
		
		// Post-order: for a root with two leaf children, starting at 1, the leaves get 1 and 2,
		// the root gets 3, and 4 is returned.
		acl.setNum(n);
		n++;
			
		return n;
	}
	
	public LinkedList<ACL> TrasformaInAlbero(){
		
		LinkedList<ACL> albero = new LinkedList<ACL>();
		
		ACL radice = new ACL("radice");
		
		if(getAclListBySize(2)!=null)
		for(int i=0;i<getAclListBySize(2).size(); i++) {
			radice.addDescendent(getAclListBySize(2).get(i));
		}
		
		LinkedList<String> giafatto = new LinkedList<String>();
		// giafatto records each child ID already placed, so a node reachable from several parents
		// appears only under the first one reached.
		CreaAlbero(albero,giafatto,radice);
		
		// Drops the root entry built by CreaAlbero. A new root with the same size-2 children is
		// appended next.
		for(int j=0;j<albero.size();j++) {
			if(albero.get(j).getID().equals("radice")) {
				albero.remove(j);
			}
		}
		
		ACL rad = new ACL("radice");
		
		if(getAclListBySize(2)!=null)
		for(int i=0;i<getAclListBySize(2).size(); i++) {
			rad.addDescendent(getAclListBySize(2).get(i));
		}
		albero.add(rad);
		
		// The root is numbered last in post-order, so it gets the highest number.
		numera("radice",1,albero);
	
		// ordina i nodi per numero crescente
		for(int i=0;i<albero.size();i++) {
			// Bubble sort by number. When numbers run without gaps from 1, the node numbered k
			// ends up at index k-1.
			for(int j=0;j<albero.size()-1;j++) {
				ACL supp = new ACL();
				if(albero.get(j).getNum()>albero.get(j+1).getNum()) {
					supp=albero.get(j);
					
					albero.set(j, albero.get(j+1));
					albero.set(j+1, supp);
				}
			}
		}
		this.albero=albero;
		return albero;
	}
	
	private boolean ACLcontenutoInAlbero(LinkedList<ACL> albe, ACL acl) {
		
		for(int i=0;i<albe.size();i++) {
			
			if(albe.get(i).getID().equals(acl.getID())) {
				
				return true;
			}
		}
		return false;
	}
	
	private ACL getACLdaAlbero(LinkedList<ACL> albe, String id) {
		
		for(int i=0;i<albe.size();i++) {
			
			if(albe.get(i).getID().equals(id)) {
				
				return albe.get(i);
			}
		}
		
		return null;
	}
	
	public void CreaAlbero(LinkedList<ACL> albero, LinkedList<String> giafatto,ACL acl) {
		
		// The root is not in ACLList. Any other node is swapped for the stored ACL with its ID,
		// because link lists hold the per-row copies built in buildAccessGraph.
		if(!acl.getID().equals("radice"))
			acl=getACLfromID(acl.getID());
		
		if(acl.getDescendents().size()!=0) {
			
			ACL nuovo=null;
			// Reuses the tree entry with this ID if one exists, so children found later are added
			// to it.
			if(ACLcontenutoInAlbero(albero,acl)==false) {
				nuovo = new ACL(acl.getID());
			}
			else {
				
				nuovo=getACLdaAlbero(albero,acl.getID());
			}

			for(int i=0;i<acl.getDescendents().size();i++) {
				
				boolean t=false;
				
				ACL figlio = acl.getDescendents().get(i);
				
				if(!giafatto.contains(figlio.getID())) {
			
					nuovo.addDescendent(new ACL(figlio.getID()));
					giafatto.add(figlio.getID());
					t=true;
				}
				// The entry is appended when the last child is reached, before that child's
				// subtree is visited. Order does not matter, since TrasformaInAlbero sorts
				// afterwards.
				if(i==acl.getDescendents().size()-1) {
					
					albero.add(nuovo);
				}
				if(t==true) {
				
					CreaAlbero(albero,giafatto,acl.getDescendents().get(i));
					t=true;				
				}	
			}
		}
		else {
			
			if(!albero.contains(acl)) {
			
				albero.add(new ACL(acl.getID()));
			}
		}
	}
	
	public void CreaIntervalli(){
		
		TrasformaInAlbero();
		
		// Relies on the tree holding every number from 1 to its size. The node's own number
		// becomes the upper end and getEstremo's value the lower end, matching the min, max order
		// used below.
		for(int i=1;i<albero.size()+1;i++) {
			
			getACLfromNum(i).setIntervallo(getACLfromNum(i).getEstremo(getAlbero()),i);
		}
	
		for(int i=0;i<albero.size();i++) {
			
			// The root has no graph counterpart. Every other graph ACL receives its tree entry's
			// first interval and number.
			if(!albero.get(i).getID().equals("radice")) {
				
				getACLfromID(albero.get(i).getID()).setIntervallo(albero.get(i).getIntervalli().get(0).getMin(), albero.get(i).getIntervalli().get(0).getMax());
				getACLfromID(albero.get(i).getID()).setNum(albero.get(i).getNum());
			}
		}
		
		// propaga gli intervalli dalle acl piu' grandi ai loro antenati
		for(int i=getNmax();i>2;i--) {
			
			// Sizes run from the largest down to 3, so ACLs of size 2 or less never pass their
			// intervals on. Each ancestor is looked up by ID to reach the stored node.
			LinkedList<ACL> list1 = getAclListBySize(i);
			
			if(list1!=null) {
				for(int j=0;j<list1.size();j++) {
					
					for(int t=0;t<list1.get(j).getAncestor().size();t++) {
						
						getACLfromID(list1.get(j).getAncestor().get(t).getID()).setIntervalli(list1.get(j).getIntervalli());
					}
				}
			}
		}
		SalvaIntervalliInDB();
	}
	
	
	public void UpdateToken(DBConnection connection,String s,String tokenID) {
		
		try {
			// Uses the caller's connection and leaves closing it to the caller. Failures are only
			// printed.
			PreparedStatement stmt = connection.getConnection().prepareStatement("Update tokentable set interval=? where tokenid = ?");
			stmt.setString(1, s);
			stmt.setString(2, tokenID);
			stmt.execute();
			
			
			stmt.close();	
		}
		catch(Exception e) {
			System.err.println( e.toString() );	
		}
	}
	
	public void SalvaIntervalliInDB() {
		
		DBConnection connection = new DBConnection();
		try {
			
			Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rset;
			if(type==0)
				rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,tokenid from tokentable where level='BEL'");
			else
				rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,tokenid from tokentable where level='SEL'");
	
			while(rset.next()) {
				
				ACL aclsource=getACLfromID(rset.getString(1));
				ACL acldest=getACLfromID(rset.getString(2));
				
				// Rows from a size-2 source also store the source's intervals after '*', giving
				// the dest*source format that CaricaIntervalli splits back.
				if(aclsource.getSize()==2) {
					
					UpdateToken(connection,acldest.CreaStringaIntervalli()+"*"+aclsource.CreaStringaIntervalli(),rset.getString(3));
				}
				else {
					UpdateToken(connection,acldest.CreaStringaIntervalli(),rset.getString(3));
				}
			}
			
			rset.close();	
			stmt.close();	
		}
		catch(Exception e) {
			
			System.err.println( e.toString() );	
		}
		connection.closeConnection();
	}
	
	
	public void CaricaIntervalli() {
		
		DBConnection connection = new DBConnection();
		try {
			
			Statement stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rset;
			if(type==0)
				rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,interval from tokentable where level='BEL'");
			else
				rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,interval from tokentable where level='SEL'");
	
			while(rset.next()) {
				
				ACL aclsource=getACLfromID(rset.getString(1));
				ACL acldest=getACLfromID(rset.getString(2));
				
				String inter = rset.getString(3);
				
				// formato: intervalliDestinazione*intervalliSorgente, intervalli separati da '/', estremi da ','
				StringTokenizer group = new StringTokenizer(inter == null ? "" : inter,"*");
				LinkedList<String> list = new LinkedList<String>();
				while(group.hasMoreTokens()){
					list.add(group.nextToken());
				}
				for(int i=0;i<list.size();i++) {

					StringTokenizer group2 = new StringTokenizer(list.get(i),"/");
					LinkedList<String> intervalli = new LinkedList<String>();
					while(group2.hasMoreTokens()){
						intervalli.add(group2.nextToken());
					}

					// Parts past the second are ignored. Each ACL's number is reset to what
					// RicavaMax derives from the loaded intervals.
					if(i==0) {
						LinkedList<Intervallo> interv = RicavaIntervalli(intervalli);
						acldest.copiaIntervalli(interv);
						acldest.setNum(acldest.RicavaMax());
					}
					if(i==1) {
						LinkedList<Intervallo> interv = RicavaIntervalli(intervalli);
						aclsource.copiaIntervalli(interv);
						aclsource.setNum(aclsource.RicavaMax());
					}
				}
			}
			
			rset.close();	
			stmt.close();	
		}
		catch(Exception e) {
			
			System.err.println( e.toString() );	
		}
		connection.closeConnection();
	}
	
	public LinkedList<Intervallo> RicavaIntervalli(LinkedList<String> i){
		
		LinkedList<Intervallo> inter = new LinkedList<Intervallo>();
		for(int j=0;j<i.size();j++) {
		
			StringTokenizer group2 = new StringTokenizer(i.get(j),",");
			LinkedList<String> valori = new LinkedList<String>();
			while(group2.hasMoreTokens()){
				valori.add(group2.nextToken());
			}
			// Only the first two comma-separated values are used. Fewer than two, or a non-numeric
			// value, throws, which in CaricaIntervalli stops the remaining rows from being read.
			Intervallo supp  = new Intervallo(Integer.parseInt(valori.get(0)),Integer.parseInt(valori.get(1)));
			
			inter.add(supp);
		}
		return inter;
		
	}
	
}
