package an.xacml;

import an.xacml.engine.PDP;

/**
 * Something the PDP it serves is injected into.
 */
public interface IPDPInjectable {

	void setPdp(PDP pdp);
}
