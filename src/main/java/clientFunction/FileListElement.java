/*
 * Holds the identifiers for one file entry: its ID, its name, two key identifiers labelled BEL and
 * SEL, and an owner ID, set only through the constructors and read through getters.
 */
package clientFunction;

public class FileListElement {
	private String fileID;
	private String filename;
	private String fileIDKeyBEL;
	/**
	 * Stays null unless the four- or five-argument constructor is used, so callers of
	 * getFileIDKeySEL must handle null.
	 */
	private String fileIDKeySEL = null;
	private String ownerID;

	public FileListElement(String fileID) {
		this.fileID = fileID;
	}

	public FileListElement(String fileID, String filename, String fileIDKeyBEL) {
		this.fileID = fileID;
		this.filename = filename;
		this.fileIDKeyBEL = fileIDKeyBEL;
	}

	public FileListElement(String fileID, String filename, String fileIDKeyBEL, String fileIDKeySEL) {
		this.fileID = fileID;
		this.filename = filename;
		this.fileIDKeyBEL = fileIDKeyBEL;
		this.fileIDKeySEL = fileIDKeySEL;

	}

	public FileListElement(String fileID, String filename, String fileIDKeyBEL, String fileIDKeySEL, String ownerID) {
		this.fileID = fileID;
		this.filename = filename;
		this.fileIDKeyBEL = fileIDKeyBEL;
		this.fileIDKeySEL = fileIDKeySEL;
		this.ownerID = ownerID;

	}

	/**
	 * Returns the file name, so an element built with only an ID returns null here.
	 */
	@Override
	public String toString() {
		return filename;
	}

	/**
	 * @return the iD
	 */
	public String getID() {
		return fileID;
	}

	/**
	 * @return the name
	 */
	public String getFileName() {
		return filename;
	}

	/**
	 * @return the key
	 */
	public String getFileIDKeyBEL() {
		return fileIDKeyBEL;
	}

	/**
	 * @return the key
	 */
	public String getFileIDKeySEL() {
		return fileIDKeySEL;
	}

	/**
	 * @return the owner ID
	 */
	public String getOwnerID() {
		return ownerID;
	}
}
