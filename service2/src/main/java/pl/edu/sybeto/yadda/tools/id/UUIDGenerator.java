package pl.edu.sybeto.yadda.tools.id;

import java.util.UUID;

/**
 * Generates random UUID identifiers.
 */
public class UUIDGenerator {

	/**
	 * @param data unused
	 * @return a new random UUID string
	 */
	public String generate(Object data) {
		return UUID.randomUUID().toString();
	}
}
