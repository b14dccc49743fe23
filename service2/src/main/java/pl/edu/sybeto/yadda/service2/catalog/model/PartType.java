package pl.edu.sybeto.yadda.service2.catalog.model;

/**
 * A registered part type; changes limited to transient parts don't make a new version.
 */
public class PartType {

	private final String name;
	private final boolean transientType;

	public PartType(String name, boolean transientType) {
		this.name = name;
		this.transientType = transientType;
	}

	public String getName() {
		return name;
	}

	public boolean isTransient() {
		return transientType;
	}
}
