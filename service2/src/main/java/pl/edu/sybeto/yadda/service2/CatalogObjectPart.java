package pl.edu.sybeto.yadda.service2;

import java.util.Date;

/**
 * A typed part of a catalog object.
 * @param <T> type of the part's data
 */
public class CatalogObjectPart<T> {

	private final String type;
	private final Date timestamp;
	private final T data;

	public CatalogObjectPart(String type, Date timestamp, T data) {
		this.type = type;
		this.timestamp = timestamp;
		this.data = data;
	}

	public CatalogObjectPart(String type, T data) {
		this(type, null, data);
	}

	public String getType() {
		return type;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public T getData() {
		return data;
	}
}
