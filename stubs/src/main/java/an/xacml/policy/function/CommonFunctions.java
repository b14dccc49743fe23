/* Stand-in for the XACML engine's CommonFunctions: checks shared by the functions. */
package an.xacml.policy.function;

import an.xacml.IndeterminateException;

/**
 * Checks shared by the functions.
 */
public final class CommonFunctions {

	private CommonFunctions() {
	}

	/**
	 * @throws IndeterminateException unless there are exactly <code>count</code> parameters
	 */
	public static void checkArguments(Object[] params, int count) throws IndeterminateException {
		int given = params != null ? params.length : 0;
		if (given != count) {
			throw new IndeterminateException("expected " + count + " parameters, got " + given);
		}
	}
}
