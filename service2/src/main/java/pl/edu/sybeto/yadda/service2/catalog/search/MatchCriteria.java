package pl.edu.sybeto.yadda.service2.catalog.search;

import java.util.Date;

/**
 * Criteria of a catalog search: a part search key, and part types stamped between from and until.
 */
public class MatchCriteria {

	private PartSearchKey partSearchKey;
	private String[] partTypes;
	private Date from;
	private Date until;

	public PartSearchKey getPartSearchKey() {
		return partSearchKey;
	}

	public void setPartSearchKey(PartSearchKey partSearchKey) {
		this.partSearchKey = partSearchKey;
	}

	public String[] getPartTypes() {
		return partTypes;
	}

	public void setPartTypes(String[] partTypes) {
		this.partTypes = partTypes;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}
}
