package clientFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Builds an ACLSEL graph from the tokentable rows of one level, turns it into a numbered tree and
 * stores an interval string for each token. A type of 0 selects the 'BEL' rows; any other value
 * selects 'SEL'.
 */
public class AccessGraphSEL{
	
	private LinkedList<ACLSEL> ACLList = new LinkedList<ACLSEL>();
	int type;
	private LinkedList<ACLSEL> bottom;
	private LinkedList<ACLSEL> albero;
	
	/**
	 * Costructor
	 * @param type
	 */
	
	public AccessGraphSEL (int type){
		this.type = type;
		bottom = new LinkedList<ACLSEL>();
		// The constructor already reads the database, and CreaIntervalli calls buildAccessGraph
		// again on the same lists.
		buildAccessGraph();
	}
	
	/**
	 * Add an acl to the foglie LinkedList
	 * @param acl ACLSEL
	 */
	public void addACLBottom(ACLSEL acl){
		bottom.add(acl);
	}
	
	/**
	 * Return a list of all foglie
	 * @return foglie LinkedList
	 */
	public LinkedList<ACLSEL> getAllBottom(){
		return bottom;
	}
	
	/**
	 * Add an acl to the ACLList
	 * @param newElement ACLSEL
	 */
	public void addAcl(ACLSEL newElement) {
		// Skips an element whose ID is already in ACLList. The bottom list is not checked, and the
		// other two overloads add without any check.
		LinkedList<String> ll=new LinkedList<String>();
		for(int i=0; i < ACLList.size(); i++)
			ll.add(ACLList.get(i).getID());
		
		//if the acl is not already inserted	
		if(!ll.contains(newElement.getID()))
			ACLList.add(newElement);
	}

	/**
	 * Add an acl to the ACLList
	 * @param id String, userList LinkedList<String>
	 */
	public void addAcl(String id, LinkedList<String> userList) {
		ACLList.add(new ACLSEL(id, userList));
	}
	
	/**
	 * Add an acl to the ACLList with only the ID
	 * @param id String
	 */
	public void addAcl(String id) {
		ACLList.add(new ACLSEL(id));
	}
	
	/**
	 * Retrun the LinkList with all acl
	 * @return ACLList LinkedList<ACLSEL>
	 */
	public LinkedList<ACLSEL> getAllAcl(){
		return ACLList;
	}
	
	/**
	 * Retrun all acl with the number of users
	 * @param size int
	 * @return acl LinkedList<ACLSEL>
	 */
	public LinkedList<ACLSEL> getAclListBySize(int size){
		LinkedList<ACLSEL> acl = new LinkedList<ACLSEL>();
		if(size > 0)
		for(int i=0; i<ACLList.size(); i++){
			if(ACLList.get(i).getSize() == size){
				acl.add(ACLList.get(i));
			}
		}
		// Returns null rather than an empty list when nothing matches, including when size is 0 or
		// less, so callers must test for null.
		if(acl.size() == 0) return null;
		return acl;
	}
	
	/**
	 * Check the existence of an acl with a given id
	 * @param ID
	 * @return boolean
	 */
	private boolean exist(String ID) {
		for(int i = 0; i < ACLList.size(); i++){
			if(ACLList.get(i).getID().equals(ID))
				return true;
		}
		
		// exist also searches bottom, but getAclById searches only ACLList, so an id that exist
		// accepts can still give null from getAclById.
		for(int i = 0; i < bottom.size(); i++){
			if(bottom.get(i).getID().equals(ID))
				return true;
		}
		return false;
	}
	
	/**
	 * Return the acl with a given id
	 * @param ID
	 * @return acl ACLSEL
	 */
	private ACLSEL getAclById(String ID) {
		for(int i = 0; i < ACLList.size(); i++){
			if(ACLList.get(i).getID().equals(ID))
				return ACLList.get(i);
		}
		return null;
	}
	
	/**
	 * Method to build the TREE
	 */
	public void buildAccessGraph(){
		ResultSet rset;
		Statement stmt ;
		DBConnection connection = new DBConnection();
		try{
			stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			
			if(type == 0) {
			rset = stmt.executeQuery("SELECT groupidsource, groupiddestination from tokentable where level='BEL'");
			}
			else
			rset = stmt.executeQuery("SELECT groupidsource, groupiddestination from tokentable where level='SEL'");
			
			// Loop on the results
			while (rset.next()){
		
				//Creating the acl from the results
				ACLSEL acl1 = new ACLSEL(rset.getString(1));
				// Splits the group id on "-", so an id "a-b" gives the users [a, b].
				acl1.addUsers(getUserFromIdGroup(rset.getString(1)));
				ACLSEL acl2 = new ACLSEL(rset.getString(2));

				//Adding users to the source group
				LinkedList<String> supp = getUserFromIdGroup(rset.getString(2));
				//ACCESSO con all
				if(supp.get(0).equals("ALL")){
				acl2.setall(true);
				for(int i=1; i<supp.size(); i++)
					acl2.AddEsclusi(supp.get(i));
				acl2.setDescendents(new LinkedList<ACLSEL>());
				}
				else
				acl2.addUsers(getUserFromIdGroup(rset.getString(2)));
			
				
				//the first id already exists, the destination is added as descendent
				if (this.exist(acl1.getID())){
					for(int i = 0; i < ACLList.size(); i++){
						if(ACLList.get(i).getID().equals(acl1.getID()))
							ACLList.get(i).addDescendent(acl2);
					}
				}
				// if not it is inserted as new and its destination as descendent 
				else 
				{	
					acl1.addDescendent(acl2);
					
					this.addAcl(acl1);
				}
				
				//destination exists only the ancestor is added.
				if(exist(acl2.getID())){
					for(int i = 0; i < ACLList.size(); i++){
						if(ACLList.get(i).getID().equals(acl2.getID()))
							ACLList.get(i).addAncestor(acl1);
					}
					for(int i = 0; i < bottom.size(); i++){
						if(bottom.get(i).getID().equals(acl2.getID()))
							bottom.get(i).addAncestor(acl1);
					}
				}else {
					 acl2.addAncestor(acl1);
					//Se la source ha accesso all
					if(acl2.getall())
					 addACLBottom(acl2);
					else
					addAcl(acl2);
					}
				
			}
			rset.close();
            stmt.close();
	    }catch(Exception e){System.err.println(e.toString());	}
	    connection.closeConnection();
	}
	
	/**
	 * rset must be scrollable and already on a row, because the do-while reads before calling
	 * next(). The current row is saved, the recursion restarts from the first row to find des's
	 * children, and the saved position is restored afterwards.
	 */
	private void buildPath(ACLSEL src, ResultSet rset){
		ACLSEL des=null;
		
		try{
			if(rset != null )
			do{
				if(rset.getString(1).equals(src.getID())){
		
					if(!exist(rset.getString(2)))
					{ 
						des= new ACLSEL(rset.getString(2), src.getUserList());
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
			}while(rset.next());
		}catch(Exception e){System.err.println(e.toString());}
	}
	
	
	/**
	 * Retrun all users which belong to a groupID
	 * @param ID
	 * @return Users LinkedList<String>
	 */
	private static LinkedList<String> getUserFromIdGroup(String ID){
		StringTokenizer group = new StringTokenizer(ID, "-");
		LinkedList<String> list = new LinkedList<String>();
		while(group.hasMoreTokens()) {
			list.add(group.nextToken());
		}
		return list;
	}
	
	/**
	 * Retrun the ACL with a given key
	 * @param key
	 * @return ACLSEL
	 */
	public ACLSEL getACLfromID(String key){
		
		// Searches ACLList first and then bottom, and returns null if neither holds the key.
		if(ACLList != null)
		for(int i=0; i<ACLList.size(); i++){
			if(key.equals(ACLList.get(i).getID()))
				return ACLList.get(i);
		}
		for(int i=0; i<bottom.size(); i++){
			if(key.equals(bottom.get(i).getID()))
				return bottom.get(i);
		}
		return null;
	}
	
	/**
	 * Retrun the higher N
	 * @return max
	 */
	public int getNmax(){
		// Counts only ACLList, not bottom, and returns 0 when ACLList is empty.
		int max=0;
		for(int i=0; i<ACLList.size(); i++){
			if(ACLList.get(i).getSize()>max)
				max=ACLList.get(i).getSize();
		}
		return max;
	}
	
	/**
	 * Retrun the ACL with a given number
	 * @param n
	 * @return ACLSEL
	 */
	public ACLSEL getACLfromNum(int n){
		// albero is null until TrasformaInAlbero has run.
		for(int i=0; i<albero.size(); i++){
			if(n==albero.get(i).getNum() )
				return albero.get(i);
		}
		return null;
	}
	
	/**
	 * Numbering the nodes in the TREE
	 * @param id
	 * @param n
	 * @param albero
	 * @return the next free number
	 */
	public int numera(String id,int n,LinkedList<ACLSEL> albero){
		
		// If no node in albero has this id, the number is set on this detached object instead.
		ACLSEL acl=new ACLSEL();
		
		for(int i=0; i<albero.size(); i++)
			if(albero.get(i).getID().equals(id) )
				acl=albero.get(i);
			
		// Post-order numbering gives children lower numbers than their parent. Example: radice
		// with two leaf children, starting from 1, gives leaves 1 and 2, radice 3, and returns 4.
		if(acl.getDescendents().size()>0){
			for(int i=0; i<acl.getDescendents().size(); i++)
				n=numera(acl.getDescendents().get(i).getID(),n,albero);
			}
	
		acl.setNum(n);
		n++;
		return n;
	}
	
	/**
	 * Build the TREE
	 * @return albero
	 */
	public LinkedList<ACLSEL> TrasformaInAlbero(){
		
		// The tree roots are the ACLs with exactly two users, hung under a node named "radice".
		LinkedList<ACLSEL> albero=new LinkedList<ACLSEL>();
		ACLSEL radice=new ACLSEL("radice");
		if(this.getAclListBySize(2)!=null)
		for(int i=0; i<this.getAclListBySize(2).size(); i++)
			radice.addDescendent(this.getAclListBySize(2).get(i));
		LinkedList<String> giafatto=new LinkedList<String>();	
		this.CreaAlbero(albero, giafatto, radice);
		// Drops the radice copy that CreaAlbero added and appends a fresh radice whose descendants
		// are the graph's size-2 ACLs. numera looks up these descendants by id.
		for(int j=0; j<albero.size(); j++){
			if(albero.get(j).getID().equals("radice"))
				albero.remove(j);
		}
		ACLSEL rad=new ACLSEL("radice");
		if(this.getAclListBySize(2)!=null)
		for(int i=0; i<this.getAclListBySize(2).size(); i++)
			rad.addDescendent(this.getAclListBySize(2).get(i));
		albero.add(rad);
		this.numera("radice", 1,albero);
		// Bubble sort by num in ascending order. With dense numbering from 1, index i then holds
		// number i+1.
		for(int i=0; i<albero.size(); i++){
			for(int j=0; j<albero.size()-1; j++){
				ACLSEL supp=new ACLSEL();
				if(albero.get(j).getNum()>albero.get(j+1).getNum()){
					supp=albero.get(j);
					albero.set(j, albero.get(j+1));
					albero.set(j+1,supp);
				}
			}
		}
		this.albero=albero;
		return albero;

	 }
	
	/**
	 * Check if the ACL is in the TREE
	 * @param list
	 * @param acl
	 * @return boolean
	 */
	private boolean ACLcontenutoInAlbero(LinkedList<ACLSEL> list,ACLSEL acl){
		for(int i=0; i<list.size(); i++){
			if(list.get(i).getID().equals(acl.getID()))
				return true;
		}
		return false;
	}
	
	/**
	 * Return the ACL of the TREE with a given id
	 * @param albero
	 * @param id
	 * @return ACLSEL
	 */
	private ACLSEL getACLdaAlbero(LinkedList<ACLSEL> albero,String id){
		for(int i=0; i<albero.size(); i++){
			if(albero.get(i).getID().equals(id))
				return albero.get(i);
		}
		return null;
	}
	
	/**
	 * Creating the TREE
	 * @param albero
	 * @param giafatto
	 * @param acl
	 */
	public void CreaAlbero(LinkedList<ACLSEL> albero,LinkedList<String> giafatto,ACLSEL acl){
		// Every node except radice is resolved to the stored graph node. The tree itself holds new
		// id-only copies.
		if(!acl.getID().equals("radice"))
          acl=this.getACLfromID(acl.getID());
		if(acl.getDescendents().size() == 0){
			albero.add(new ACLSEL(acl.getID()));
		} else {
			ACLSEL nuovo=null;
			if(!ACLcontenutoInAlbero(albero,acl))
			nuovo=new ACLSEL(acl.getID());
			else
			nuovo=getACLdaAlbero(albero,acl.getID());
			for(int i=0; i<acl.getDescendents().size(); i++){
		
				boolean t=false;
				ACLSEL figlio=acl.getDescendents().get(i);
				
				 // giafatto makes each child id attach only under the first parent that reaches
				 // it, so a node shared by several parents appears once.
				 if(!giafatto.contains(figlio.getID())){
				     nuovo.addDescendent(new ACLSEL(figlio.getID()));
				     giafatto.add(figlio.getID());
				     t=true; }
				 
				// The parent copy is appended on the last descendant, before the recursion into
				// that child, so it comes before that child's subtree.
				if(i==acl.getDescendents().size()-1)
				albero.add(nuovo);
				 if(t){
				 CreaAlbero(albero,giafatto,acl.getDescendents().get(i));
				t=true;}
				 
			 
	       }
	         
	   }
		
	 }
	
	/**
	 * Return TREE
	 * @return albero LinkedList<ACLSEL>
	 */
	public LinkedList<ACLSEL> getAlbero(){
		return albero;
	}

	
	
	
	/**
	 * Creates the intervals 
	 */
	public void CreaIntervalli(){
		this.buildAccessGraph();
		this.TrasformaInAlbero();
		
		// Assumes numera gave every tree node a number from 1 to albero.size(), so each
		// getACLfromNum(i) call finds a node.
		for(int i=1; i<(albero.size()+1); i++){
			this.getACLfromNum(i).setIntervallo(this.getACLfromNum(i).getEstremo(this.getAlbero()), i);
		}
		
		for(int i=0; i<albero.size(); i++){
			if(!albero.get(i).getID().equals("radice")){
			// Copies the first interval and the number from each tree copy back to the graph node
			// with the same id.
			this.getACLfromID(albero.get(i).getID()).setIntervallo(albero.get(i).getIntervalli().get(0).getMin(), albero.get(i).getIntervalli().get(0).getMax());
			this.getACLfromID(albero.get(i).getID()).setNum(albero.get(i).getNum());}
		}
	
		for(int j=0; j<bottom.size(); j++){
			for(int t=0; t<bottom.get(j).getAncestor().size(); t++)
		      this.getACLfromID(bottom.get(j).getAncestor().get(t).getID()).setIntervalli(bottom.get(j).getIntervalli());
		}
		
		// Working from the largest user count down to 3, each ACL passes its intervals to its
		// ancestors. The size-2 roots never pass theirs on.
		for(int i=this.getNmax(); i>2; i--){
			LinkedList<ACLSEL> list1= this.getAclListBySize(i);
			if(list1!=null)
			for(int j=0; j<list1.size(); j++){
				for(int t=0; t<list1.get(j).getAncestor().size(); t++)
				this.getACLfromID(list1.get(j).getAncestor().get(t).getID()).setIntervalli(list1.get(j).getIntervalli());
			}
		}
		
		this.SalvaIntervalliInDB();		
		
	}
	
	public void UpdateToken(DBConnection connection, String s, String tokenID){
		PreparedStatement stmt;
			try {
				// Uses the caller's connection and leaves it open.
				stmt = connection.getConnection().prepareStatement("Update tokentable set interval=? where tokenid = ?");
				stmt.setString(1, s);
				stmt.setString(2, tokenID);
				stmt.execute(); 
				stmt.close();
			} catch (Exception e) { System.err.println(e.toString());}
		
	}
	
public void SalvaIntervalliInDB(){
		
		ResultSet rset;
		Statement stmt ;
		DBConnection connection = new DBConnection();
		try{
			stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			if(type == 0)
			rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,tokenid from tokentable where level='BEL'");
			else
			rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,tokenid from tokentable where level='SEL'");
			while (rset.next()){
				ACLSEL aclsource=getACLfromID(rset.getString(1));
				ACLSEL acldest=getACLfromID(rset.getString(2));
			    // Format of the stored string: the destination's intervals, then "*" and the
			    // source's intervals when the source has two users. CaricaIntervalli reads the
			    // same split.
			    if(aclsource.getSize()==2)
				this.UpdateToken(connection, acldest.CreaStringaIntervalli()+"*"+aclsource.CreaStringaIntervalli(), rset.getString(3));
			    else
			    this.UpdateToken(connection, acldest.CreaStringaIntervalli(), rset.getString(3));

		
	}
		rset.close();
	    stmt.close();
		}catch(Exception e){System.err.println(e.toString());	}
	    connection.closeConnection(); 

	
	
}

	
	public void CaricaIntervalli(){
		
		ResultSet rset;
		Statement stmt ;
		DBConnection connection = new DBConnection();
		try{
			stmt = connection.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
			
			
			if(type == 0)
			rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,interval from tokentable where level='BEL'");
			else
			rset = stmt.executeQuery("SELECT groupidsource,groupiddestination,interval from tokentable where level='SEL'");
			
			while (rset.next()){
				
				ACLSEL aclsource=getACLfromID(rset.getString(1));
				ACLSEL acldest=getACLfromID(rset.getString(2));
				String inter=rset.getString(3);
				// A null interval column becomes "", which gives no parts, so nothing is loaded
				// for that row.
				StringTokenizer group = new StringTokenizer(inter == null ? "" : inter, "*");
				LinkedList<String> list = new LinkedList<String>();
				if(group!=null){
				while(group.hasMoreTokens()) 
					list.add(group.nextToken());
				}
				for(int i=0; i<list.size(); i++){
					// Each part is "/"-separated "min,max" pairs. For example, "1,4/6,6" becomes
					// the intervals [1,4] and [6,6].
					StringTokenizer group2 = new StringTokenizer(list.get(i), "/");
					LinkedList<String> intervalli=new LinkedList<String>();
					while(group2.hasMoreTokens())
						intervalli.add(group2.nextToken());
						
					if(i==0){
					LinkedList<Intervallo> interv=this.RicavaIntervalli(intervalli);
					acldest.copiaIntervalli(interv);
					acldest.setNum(acldest.RicavaMax());
					}
					if(i==1){
					LinkedList<Intervallo> interv=this.RicavaIntervalli(intervalli);
					aclsource.copiaIntervalli(interv);
					aclsource.setNum(aclsource.RicavaMax());
					}
				}
				
			}
		rset.close();
	    stmt.close();
		}catch(Exception e){System.err.println(e.toString());	}
	    connection.closeConnection(); 
	    
		
		
	}
	
	public LinkedList<Intervallo> RicavaIntervalli(LinkedList<String> i){
		LinkedList<Intervallo> inter=new LinkedList<Intervallo>();
		for(int j=0; j<i.size(); j++){
			StringTokenizer group2 = new StringTokenizer(i.get(j), ",");
			LinkedList<String> valori=new LinkedList<String>();
			while(group2.hasMoreTokens())
				valori.add(group2.nextToken());
			// An entry without a comma fails at valori.get(1), and a non-numeric value fails in
			// parseInt. Either error ends the whole CaricaIntervalli loop.
			Intervallo supp=new Intervallo(Integer.parseInt(valori.get(0)),Integer.parseInt(valori.get(1)));
			inter.add(supp);
			}
		return inter;
		
	}
}
