/*
 * Pairs a user id with an optional name and surname; toString shows "name surname", so text built
 * from the id-only constructor shows "null null" until both setters run.
 */
package clientFunction;

public class UserListElement{ 
	
	private String ULE_UserID;
	private String ULE_Name;
	private String ULE_Surname;
	
	public UserListElement(String UserID, String Name, String Surname){
		this.ULE_UserID=UserID;
		this.ULE_Name=Name;
		this.ULE_Surname=Surname;
	}
	
	public UserListElement(String UserID){
		this.ULE_UserID=UserID;
		this.ULE_Name=null;
		this.ULE_Surname=null;
	}
	
	public String toString(){
		return this.ULE_Name+" "+this.ULE_Surname;
	}
	
	public String getID(){
		return this.ULE_UserID;
	}
	
	public String getName(){
		return this.ULE_Name;
	}
	
	public String getSurname(){
		return this.ULE_Surname;
	}
	
	public void setName(String name){
		this.ULE_Name=name;
	}
	
	public void setSurname(String surname){
		this.ULE_Surname=surname;
	}

}
