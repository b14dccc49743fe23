package pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond;

import java.util.Collection;

/**
 * A type condition carrying nested conditions of its own, such as the trust level in
 * <code>#signed[HIGH]</code>.
 */
public class ConditionAwareTypeCondition extends TypeCondition {

	private final Collection<ITokenCondition> conditions;

	public ConditionAwareTypeCondition(String type, Collection<ITokenCondition> conditions) {
		super(type);
		this.conditions = conditions;
	}

	public Collection<ITokenCondition> getConditions() {
		return conditions;
	}
}
