/* Stand-in for the XACML engine's PDP: the decision point that owns the loaded policies. */
package an.xacml.engine;

/**
 * A policy decision point.
 */
public class PDP {
}
