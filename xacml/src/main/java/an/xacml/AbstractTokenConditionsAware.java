package an.xacml;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.aas.xacml.policy.parser.Token;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ITokenCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.TypeCondition;

/**
 * Checks objects against the type conditions of attribute id tokens. A type names the class its
 * objects are instances of, through typeToClassNameMap; types starting with '#' name special
 * checks, which subclasses make themselves.
 */
public abstract class AbstractTokenConditionsAware {

	private static final Logger logger = LoggerFactory.getLogger(AbstractTokenConditionsAware.class);

	/** Class name for each type name. */
	protected final Map<String, String> typeToClassNameMap = new HashMap<String, String>();

	/**
	 * @return the token's type condition of that type, or null when it has none
	 */
	protected TypeCondition getTypeCondition(Token token, String type) {
		for (ITokenCondition condition : token.getConditions()) {
			if (condition instanceof TypeCondition && type.equals(((TypeCondition) condition).getType())) {
				return (TypeCondition) condition;
			}
		}
		return null;
	}

	/**
	 * @return true when the object is an instance of the class mapped for each type the token's
	 * type conditions name, leaving out the types starting with '#'
	 */
	protected boolean checkTokenConditions(Token token, Object object) {
		for (ITokenCondition condition : token.getConditions()) {
			if (condition instanceof TypeCondition) {
				String type = ((TypeCondition) condition).getType();
				if (!type.startsWith("#") && !isOfType(object, type)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean isOfType(Object object, String type) {
		String className = typeToClassNameMap.get(type);
		if (className == null) {
			logger.warn("no class mapped for type: " + type);
			return false;
		}
		try {
			return Class.forName(className).isInstance(object);
		} catch (ClassNotFoundException e) {
			logger.warn("class " + className + " mapped for type " + type + " not found", e);
			return false;
		}
	}
}
