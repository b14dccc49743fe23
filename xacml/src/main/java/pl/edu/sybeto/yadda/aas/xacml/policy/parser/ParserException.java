package pl.edu.sybeto.yadda.aas.xacml.policy.parser;

/**
 * Thrown when an attribute id does not follow the grammar of {@link XACMLAttributeIdURIParser}.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
