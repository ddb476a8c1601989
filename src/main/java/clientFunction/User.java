/*
 * Holds one user's registration data and ties it to the usertable, grouptable and dhkatable tables
 * through the shared connection from Configuration. A user is filled with setUser, validated by
 * check and inserted by save, or it is loaded by login, which sets the id and the logged flag.
 * Most later queries key on that id, so login normally comes first, while getSubjecID can still
 * find the row by username. Key handling stores either a Diffie-Hellman pair made here, with the
 * private half encrypted by Utility.getKey, or one supplied as JSON, and getPinInfo, hasKeys and
 * getUsersList then read key and user data back as JSON or flags.
 */
package clientFunction;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.crypto.spec.DHParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	/**
	 * Set from the database by login; -1 means no row is known yet, and getSubjecID and hasKeys
	 * test for exactly that value.
	 */
	private Integer id=-1;
	private String name;
	private String surname;
	/**
	 * Raw birth date text from the form; check parses it and only then fills birthDate, which save
	 * writes.
	 */
	private String stringBirthDate;
	private java.sql.Date birthDate;
	private String birthPlace;
	private String nationality;
	private String maritalStatus;
	private String username;
	/**
	 * Both passwords start empty rather than null, so check can call length() on them before any
	 * setter runs.
	 */
	private String password="";
	private String confirmPassword="";
	/**
	 * Becomes true only through a successful login.
	 */
	private Boolean logged=false;
	
	
	
	// ///////////////////////////////////////////////////////
	// Costruttore di default
	//
	public User() {
		
	}
	
	// ////////////////////////////////////////////////////////
	// Carica tutti i parametri della struttura
	//
	public void setUser( 		String name,  String surname,         String birthDate, 
			                        String birthPlace,  String nationality,   String maritalStatus,
			                        String username,    String password,      String confirmPassword ){
		
		// Stores all nine form values without checking them; check and save must run afterwards
		// for them to reach the database.
		this.setName(name);	this.setSurname(surname); this.setBirthDate(birthDate); this.setBirthPlace(birthPlace);
		this.setNationality(nationality);	this.setMaritalStatus(maritalStatus); this.setUsername(username);
		this.setPassword(password); this.setConfirmPassword(confirmPassword);
	}
	
	// ///////////////////////////////////////////////////////
	// Registra l'utente
	//
	public final void register() throws Exception{
		save( );
	}
	
	/**
	 * Hashes the given password with Utility.SHA1 and compares it, as text from Utility.toStr,
	 * with the stored password bytes of the row found by username. On a match it copies subjectid,
	 * username and name into this object and sets logged; an unknown username and a wrong password
	 * both give false.
	 */
	public boolean login(String username, String password) throws Exception{		
		String sql = "SELECT  subjectid, name, username, password from usertable where username = ?";
		PreparedStatement pstmt = Configuration.getConnection().prepareStatement( sql );
		pstmt.setString(1, username);
		ResultSet rset = pstmt.executeQuery();
		if (rset.next()) {
    		if(Utility.toStr(Utility.SHA1(password)).equals(Utility.toStr(rset.getBytes("password")))){
    			setId(rset.getInt("subjectid"));
    			this.setUsername(rset.getString("username"));
    			this.setName(rset.getString("name"));	
    			setLogged(true);
    			pstmt.close();
    			return true;
    		}else{
    			pstmt.close();
    			return false;
    		}
		}
		pstmt.close();
		return false;
	}
	
	public boolean login() throws Exception{		
		// Uses the username and password already set on this object, for example by setUser.
		return login(getUsername(), getPassword());
	}
	
	/**
	 * The key comes from Utility.getKey for the current username; addDHKPair encrypts the private
	 * key with it.
	 */
	public byte[] getKey() throws Exception{
		 return Utility.getKey(this.getUsername());

	}
	
	// ///////////////////////////////////////////////////////
	// Salva nel DB il nuovo utente.
	// ATTENZIONE: controllare che username non sia già nel DB
	//             gestire la chiave (Crittografia - DH )
	//
	public void save() throws Exception {
		// Runs first because it both rejects bad input by throwing and turns stringBirthDate into
		// birthDate, which the insert below needs.
		check();
		Statement stmt = Configuration.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		// The whole table is opened only to reach its insert row; the password column gets the
		// SHA1 bytes, the same form login compares against.
		ResultSet r = stmt.executeQuery( "select * from usertable" );
		r.moveToInsertRow();
		r.updateString("name", name);
		r.updateString("surname", surname);
		r.updateDate("birthdate", birthDate);
		r.updateString("birthplace", birthPlace);
		r.updateString("nationality", nationality);
		r.updateString("maritalstatus", maritalStatus);
		r.updateString("username", username);
		r.updateBytes("password", Utility.SHA1(password));
		r.insertRow();		
		stmt.close();
	}
	
	// ///////////////////////////////////////////////////////
	// Controlla che:
	// - il form sia compilo correttamente 
	// - tutti i campi siano sintatticamente corretti.
	//
	public void check() throws Exception{
		// Every failing rule adds one line, so all problems are reported together in a single
		// exception; for a name "Ann", length 3 is under 4 and "- Name must have at least 4
		// characters" is added.
		String errors = "";

		// Name, surname, birth place, nationality, marital status and username must have been set,
		// or length() is called on null.
		if (getName().length() < 4)
			errors += "- Name must have at least 4 characters\n";

		if (getSurname().length() < 4)
			errors += "- Surname must have at least 4 characters\n";

		// Parsing runs twice here, once for the test and once for the stored value; a null result
		// is what marks the text as not a date.
		if (Utility.stringToDate(getStringBirthDate())==null)
			errors += "- Birth date is not a date\n";
		else
			setBirthDate(Utility.stringToDate(getStringBirthDate()));

		if (getBirthPlace().length() < 4)
			errors += "- Birth Place must have at least 4 characters\n";

		if (getNationality().length() < 2)
			errors += "- Nationality must have at least 2 characters\n";

		if (getMaritalStatus().length() == 0)
			errors += "- Marital Status must be selected\n";

		if (getUsername().length() < 4)
			errors += "- Username must have at least 8 characters\n";

		if (getPassword().length() < 4 || getConfirmPassword().length() < 4)
			errors += "- Password must have at least 4 characters\n";

		if (!getPassword().equals(getConfirmPassword()))
			errors += "- Passwords do not match\n";

		if (errors.length() > 0)
			throw new Exception(errors);
	}
	
	public Vector<String> loadGroups() throws Exception{
		Vector<String> vector=new Vector<String>();
		// The owner is matched to this user's id, so before login it is -1.
		String sql="SELECT name from grouptable where owner = '%s';";
		sql=String.format(sql, this.getId());
		ResultSet rset = Configuration.getConnection().createStatement().executeQuery( sql );
		if(rset!=null){
			while (rset.next()){
				vector.add(rset.getString("name"));
			}
			// Closing the statement that made the result set also releases the result set.
			rset.getStatement().close();
			return vector;
		}
		return vector;
	}
	
	//prova restituzione array json.
	public static String prova() throws JSONException{
		JSONObject ob2=new JSONObject();
		ob2.put("pwd", "minchia");
		ob2.put("nome", "Alice");
		
		JSONObject ob1=new JSONObject();
		ob1.put("pwd", "aSFASDV");
		ob1.put("nome", "Bob");
		
		JSONArray array=new JSONArray();
		array.put(ob1);
		array.put(ob2);
		
		JSONObject finale=new JSONObject();
		finale.put("values", array);
		return finale.toString();		
	}
	
	// Restituisce l'hash del pin e le informazioni dell'utente corrente
	public JSONObject getPinInfo() throws Exception{
		JSONObject finale=new JSONObject();
		// Reads by id, so login (or setId) must have run; with no matching row the result is an
		// empty JSON object with no "values" key.
		String sql = "SELECT  subjectid, name, surname, hashpwd from usertable where subjectid = '%s'";
		sql =String.format(sql, this.getId());
		ResultSet rset = Configuration.getConnection().createStatement().executeQuery( sql );
		if (rset.next()){
			JSONObject ob2=new JSONObject();
			ob2.put("hashpin", rset.getString("hashpwd"));
			// The three columns are joined with no separator, so subjectid 7, name "Anna", surname
			// "Rossi" gives "7AnnaRossi".
			ob2.put("info", rset.getString("subjectid")+rset.getString("name")+rset.getString("surname"));
			JSONArray array=new JSONArray();
			array.put(ob2);
			finale.put("values", array);
		}
		rset.getStatement().close();
		return finale;
	}
	
	/**
	 * Expects JSON text with "public", "private" and "hash" string fields. The key pair goes into
	 * dhkatable and the hash into usertable.hashpwd, which hasKeys later checks; a missing
	 * "public" or "private" throws before anything is written, but a missing "hash" throws only
	 * after the dhkatable row exists.
	 */
	public void insertDHandHashInDB(String json) throws SQLException,Exception{
		JSONObject root = new JSONObject(json);
		
		
		String sql = "INSERT INTO dhkatable (subjectid,publickey,privatekey) VALUES(?, ?, ?);";
		PreparedStatement pstmt = Configuration.getConnection().prepareStatement( sql );
		pstmt.setInt(1, this.getId());
		pstmt.setString(2, root.getString("public"));
		pstmt.setString(3, root.getString("private"));
		pstmt.execute();
		pstmt.close();
		
		sql= "UPDATE usertable SET hashpwd = ? WHERE subjectid = ?;";
		pstmt = Configuration.getConnection().prepareStatement( sql );
		pstmt.setString(1, root.getString("hash"));
		pstmt.setInt(2, this.getId());
		pstmt.execute();
		pstmt.close();
	}
	
	public JSONObject getUsersList() throws JSONException {
		JSONObject response= new JSONObject();
		JSONArray array= new JSONArray();
		Statement stmt;
		try {
			stmt = Configuration.getConnection().createStatement();
			// Lists every user except this one and subjectid 0, sorted by surname, then name.
			ResultSet rset = stmt.executeQuery("SELECT subjectid,name,surname from usertable where subjectid <> "+getId()+" AND subjectid <> 0 order by surname, name " );
			if(rset!= null){
				while(rset.next()){
					JSONObject temp =new JSONObject();
					// Each column is read as a string, so ids appear as JSON strings such as
					// {"id":"12","name":...,"surname":...}.
					temp.put("id", rset.getString(1));
					temp.put("name", rset.getString(2));
					temp.put("surname", rset.getString(3));
					array.put(temp);
				}
			}
			rset.close();
			stmt.close();
		}catch(Exception e){
			// Errors are only printed, so the caller still gets a "values" array holding whatever
			// rows were read before the failure.
			System.err.println(e.toString());
		}
		
		response.put("values", array);
		return response;
	}
	
	public static void main(String args[]){
		try {
			new SELSharedFile();
			String users="38,39,42,43";
			users.split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	boolean isStored( ) throws Exception{
		// True when either the loaded id or a lookup by username gives a value other than -1.
		return (getSubjecID()!=-1);
		
	}
	
	//ottiene l'id dell'utente per poterlo utilizzare nelle varie funzioni.
	public Integer getSubjecID() throws Exception{
		 Integer subjectid=getId();
		 if(subjectid == -1){
			 
			 String sql ="SELECT subjectid from usertable where username=?";
			 PreparedStatement pstmt = Configuration.getConnection().prepareStatement( sql );
			 pstmt.setString(1, this.username);
			 ResultSet rset = pstmt.executeQuery();
			 if(rset.next()) {
				 subjectid=rset.getInt("subjectid");
			 }else{
				 subjectid=-1;
			 }
			 rset.close();
		 }
		 return subjectid;
	}
	
	public void addDHKPair() throws Exception{
		
		// The pair is generated before the existence check, so a missing user still costs a key
		// generation before the exception.
		KeyPair KPair = generateKPair();
		Integer id = getSubjecID();
		
		if(id == -1){
			throw new Exception("User not exists!");
		}
		
		String sql = "INSERT INTO dhkatable (subjectid,publickey,privatekey) VALUES('%d', '%s', '%s');";
		// The public key is stored as Utility.toStr text of its encoded form, while the private
		// key is first encrypted with getKey, derived from the username.
		sql=String.format(sql, id , Utility.toStr(KPair.getPublic().getEncoded()), Utility.toStr(Utility.encrypt(KPair.getPrivate().getEncoded(), getKey()))  );
		Statement stmt = Configuration.getConnection().createStatement();
		stmt.execute( sql );
		stmt.close();
		
	}
	
	/**
	 * Builds Diffie-Hellman parameters from the fixed modulus and base below and asks the standard
	 * "DH" KeyPairGenerator for a fresh pair each call.
	 */
	private KeyPair generateKPair( ) throws Exception{
		KeyPair KPair = null;
		
		DHParameterSpec dhSkipParamSpec = new DHParameterSpec( skip1024Modulus, skip1024Base );
		
		KeyPairGenerator KpairGen = KeyPairGenerator.getInstance( "DH" );
		
		KpairGen.initialize( dhSkipParamSpec );

		KPair = KpairGen.generateKeyPair();
		
		return KPair;
	}
	
	/**
	 * The signum 1 given to BigInteger below makes these bytes a positive number even though the
	 * first byte has its high bit set.
	 */
	private static final byte[] skip1024ModulusBytes = {
        (byte) 0xF4, (byte) 0x88, (byte) 0xFD, (byte) 0x58,
	    (byte) 0x4E, (byte) 0x49, (byte) 0xDB, (byte) 0xCD,
	    (byte) 0x20, (byte) 0xB4, (byte) 0x9D, (byte) 0xE4,
	    (byte) 0x91, (byte) 0x07, (byte) 0x36, (byte) 0x6B,
	    (byte) 0x33, (byte) 0x6C, (byte) 0x38, (byte) 0x0D,
	    (byte) 0x45, (byte) 0x1D, (byte) 0x0F, (byte) 0x7C,
	    (byte) 0x88, (byte) 0xB3, (byte) 0x1C, (byte) 0x7C,
	    (byte) 0x5B, (byte) 0x2D, (byte) 0x8E, (byte) 0xF6,
	    (byte) 0xF3, (byte) 0xC9, (byte) 0x23, (byte) 0xC0,
	    (byte) 0x43, (byte) 0xF0, (byte) 0xA5, (byte) 0x5B,
	    (byte) 0x18, (byte) 0x8D, (byte) 0x8E, (byte) 0xBB,
	    (byte) 0x55, (byte) 0x8C, (byte) 0xB8, (byte) 0x5D,
	    (byte) 0x38, (byte) 0xD3, (byte) 0x34, (byte) 0xFD,
	    (byte) 0x7C, (byte) 0x17, (byte) 0x57, (byte) 0x43,
	    (byte) 0xA3, (byte) 0x1D, (byte) 0x18, (byte) 0x6C,
	    (byte) 0xDE, (byte) 0x33, (byte) 0x21, (byte) 0x2C,
	    (byte) 0xB5, (byte) 0x2A, (byte) 0xFF, (byte) 0x3C,
	    (byte) 0xE1, (byte) 0xB1, (byte) 0x29, (byte) 0x40,
	    (byte) 0x18, (byte) 0x11, (byte) 0x8D, (byte) 0x7C,
	    (byte) 0x84, (byte) 0xA7, (byte) 0x0A, (byte) 0x72,
	    (byte) 0xD6, (byte) 0x86, (byte) 0xC4, (byte) 0x03,
	    (byte) 0x19, (byte) 0xC8, (byte) 0x07, (byte) 0x29,
	    (byte) 0x7A, (byte) 0xCA, (byte) 0x95, (byte) 0x0C,
	    (byte) 0xD9, (byte) 0x96, (byte) 0x9F, (byte) 0xAB,
	    (byte) 0xD0, (byte) 0x0A, (byte) 0x50, (byte) 0x9B,
	    (byte) 0x02, (byte) 0x46, (byte) 0xD3, (byte) 0x08,
	    (byte) 0x3D, (byte) 0x66, (byte) 0xA4, (byte) 0x5D,
	    (byte) 0x41, (byte) 0x9F, (byte) 0x9C, (byte) 0x7C,
	    (byte) 0xBD, (byte) 0x89, (byte) 0x4B, (byte) 0x22,
	    (byte) 0x19, (byte) 0x26, (byte) 0xBA, (byte) 0xAB,
	    (byte) 0xA2, (byte) 0x5E, (byte) 0xC3, (byte) 0x55,
	    (byte) 0xE9, (byte) 0x2F, (byte) 0x78, (byte) 0xC7
	};

    // The 1024 bit Diffie-Hellman modulus values used by SKIP

    private static final BigInteger skip1024Modulus
        = new BigInteger(1, skip1024ModulusBytes);

    // The base used with the 1024 bit Diffie-Hellman modulus
    // value for SKIP

    private static final BigInteger skip1024Base = BigInteger.valueOf(2);

	public Date getBirthDate() {
		return birthDate;
	}

	public String getStringBirthDate() {
		return stringBirthDate;
	}
	
	public void setBirthDate(java.sql.Date date) {
		this.birthDate = date;
	}
	
	/**
	 * Sets only the text form; birthDate stays unchanged until check parses this text.
	 */
	public void setBirthDate(String birthDate) {
		this.stringBirthDate = birthDate;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	

	
	public String getName() {
		return name;
	}
	
	/**
	 * Returns true when this user's usertable row has a non-null hashpwd, which
	 * insertDHandHashInDB writes. An id of -1 gives false without a query, so login or setId must
	 * come first.
	 */
	public boolean hasKeys() throws Exception{
		Integer subjectid = getId();
		Boolean hasKey=false;
		if(subjectid != -1){
			String sql = "SELECT hashpwd from usertable where subjectid="+subjectid;
			
			ResultSet rset = Configuration.getConnection().createStatement().executeQuery( sql );
			if (rset!=null){
				rset.next();
				if(rset.getString("hashpwd")!= null){
					hasKey=true;
				}
			}
			rset.close();
		}
		return hasKey;
		
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLogged(Boolean logged) {
		this.logged = logged;
	}

	public Boolean getLogged() {
		return logged;
	}
}
