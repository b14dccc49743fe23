/*
 * Names one version of a catalog object by three strings: id, branch and version. Any of them may
 * be null; the copy constructor copies all three.
 */
package pl.edu.sybeto.yadda.service2;

/**
 * Identifier of a catalog object: its id, branch and version.
 */
public class YaddaObjectID {

	private String id;
	private String branch;
	private String version;

	public YaddaObjectID() {
	}

	public YaddaObjectID(String id) {
		this.id = id;
	}

	public YaddaObjectID(YaddaObjectID other) {
		this.id = other.id;
		this.branch = other.branch;
		this.version = other.version;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Shows null parts as "null", so new YaddaObjectID("book-1") prints "book-1[null:null]".
		return id + "[" + branch + ":" + version + "]";
	}
}
