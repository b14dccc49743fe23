package pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond;

/**
 * A condition naming a type: a type of object, or a special check when it starts with '#'
 * (such as <code>#encrypted</code> or <code>#signed</code>).
 */
public class TypeCondition implements ITokenCondition {

	private final String type;

	public TypeCondition(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
