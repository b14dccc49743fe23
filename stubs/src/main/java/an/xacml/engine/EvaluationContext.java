/* Stand-in for the XACML engine's EvaluationContext: the request under evaluation. */
package an.xacml.engine;

import an.xacml.context.Request;

/**
 * The state of one evaluation.
 */
public class EvaluationContext {

	private final Request request;

	public EvaluationContext(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
