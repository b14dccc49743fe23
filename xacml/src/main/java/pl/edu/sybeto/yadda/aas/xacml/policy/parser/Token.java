package pl.edu.sybeto.yadda.aas.xacml.policy.parser;

import java.util.List;

import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ITokenCondition;

/**
 * One element name of an attribute id, with the conditions given in brackets after it.
 */
public class Token {

	private final String value;
	private final List<ITokenCondition> conditions;

	public Token(String value, List<ITokenCondition> conditions) {
		this.value = value;
		this.conditions = conditions;
	}

	/**
	 * @return the element name
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the conditions, empty when there are none
	 */
	public List<ITokenCondition> getConditions() {
		return conditions;
	}
}
