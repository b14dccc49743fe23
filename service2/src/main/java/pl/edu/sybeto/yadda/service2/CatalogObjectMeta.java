/*
 * Holds the metadata of one catalog object, shared by the object itself, by rows read from the
 * database and by the editor's results. The copy constructor builds new ids and new tag and
 * part-type arrays, so a copy can change those without touching the source. Its dates are shared
 * with the source, and the getters return the stored arrays themselves, not copies.
 */
package pl.edu.sybeto.yadda.service2;

import java.util.Date;

/**
 * Metadata of a catalog object: its id, status, timestamps, alternative id, tags and part types.
 */
public class CatalogObjectMeta {

	/**
	 * Null until set; the DAO reads getId().getId() when writing a row, so an object must have an
	 * id before it is saved.
	 */
	private YaddaObjectID id;
	/**
	 * Starts as READY, so an object built without a status is saved as ready.
	 */
	private YaddaObjectMeta.STATUS status = YaddaObjectMeta.STATUS.READY;
	private Date timestamp;
	private Date creationTimestamp;
	private YaddaObjectID alternativeId;
	/**
	 * Starts empty, never null, so the DAO can loop over it without a check; a null set here later
	 * makes the copy constructor throw when it clones the array.
	 */
	private String[] tags = new String[0];
	/**
	 * Filled by the DAO from the object's stored parts; any value given before a save is replaced
	 * by what the database holds.
	 */
	private String[] partTypes = new String[0];

	public CatalogObjectMeta() {
	}

	/**
	 * Copies the given metadata; ids and arrays are copied too.
	 * @param other metadata to copy
	 */
	public CatalogObjectMeta(CatalogObjectMeta other) {
		// A new YaddaObjectID with the same id, branch and version, so editing the copy's id
		// leaves the source's id as it was.
		this.id = other.id != null ? new YaddaObjectID(other.id) : null;
		this.status = other.status;
		this.timestamp = other.timestamp;
		this.creationTimestamp = other.creationTimestamp;
		this.alternativeId = other.alternativeId != null ? new YaddaObjectID(other.alternativeId) : null;
		// clone() gives a shallow copy; the strings are shared, but replacing an element of one
		// array leaves the other unchanged.
		this.tags = other.tags.clone();
		this.partTypes = other.partTypes.clone();
	}

	public YaddaObjectID getId() {
		return id;
	}

	public void setId(YaddaObjectID id) {
		this.id = id;
	}

	public YaddaObjectMeta.STATUS getStatus() {
		return status;
	}

	public void setStatus(YaddaObjectMeta.STATUS status) {
		this.status = status;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public Date getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public YaddaObjectID getAlternativeId() {
		return alternativeId;
	}

	public void setAlternativeId(YaddaObjectID alternativeId) {
		this.alternativeId = alternativeId;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String[] getPartTypes() {
		return partTypes;
	}

	public void setPartTypes(String[] partTypes) {
		this.partTypes = partTypes;
	}
}
