/* Stand-in for the XACML engine's BuiltInFunction: a function that policies call by its id. */
package an.xacml.policy.function;

import an.xacml.engine.EvaluationContext;

import java.net.URI;

/**
 * A function of the engine.
 */
public interface BuiltInFunction {

	URI getFunctionId();

	/**
	 * Evaluates the function on its parameters, as a rule calls it.
	 */
	Object invoke(EvaluationContext ctx, Object[] params) throws Exception;

	Object[] getAllAttributes();

	Object getAttribute(Object key);
}
