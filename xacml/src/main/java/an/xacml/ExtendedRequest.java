package an.xacml;

import an.xacml.context.Request;

import java.util.List;

import org.opensaml.lite.common.SAMLObject;

/**
 * A request that also carries SAML objects and a cache of data read for it.
 */
public class ExtendedRequest extends Request {

	private final List<SAMLObject> samlObjects;
	private final RequestCache requestCache = new RequestCache();

	public ExtendedRequest(List<SAMLObject> samlObjects) {
		this.samlObjects = samlObjects;
	}

	public List<SAMLObject> getSAMLObjects() {
		return samlObjects;
	}

	public RequestCache getRequestCache() {
		return requestCache;
	}
}
