/*
 * Runs AbstractSAMLObjectAttributeRetriever over hand-made SAML objects. setUp gives the retriever
 * a config mapping type names to classes, a security facade that unwraps Encrypted and accepts a
 * signature whose trust level is at least the one asked for, a validator that rejects the issuer
 * "evil", and a converter that upper-cases each value. values() passes five fixed roots through an
 * ExtendedRequest and collects the converted values for an attribute id. The tests check which
 * roots each id's conditions let through, and when the call turns indeterminate.
 */
package an.xacml;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import an.config.ConfigElement;
import an.xacml.context.Request;
import an.xacml.engine.EvaluationContext;
import an.xacml.policy.AttributeValue;
import an.xml.XMLParserWrapper;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.opensaml.lite.common.SAMLObject;
import org.opensaml.lite.common.SignableSAMLObject;
import org.opensaml.lite.saml2.core.EncryptedElementType;
import org.opensaml.lite.security.TrustLevel;

import pl.edu.sybeto.yadda.aas.saml.validator.ISAMLObjectValidator;
import pl.edu.sybeto.yadda.aas.saml.validator.SAMLObjectValidationContext;
import pl.edu.sybeto.yadda.aas.security.ISecurityFacade;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.Token;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.XACMLAttributeIdURIParser;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.TypeCondition;

public class SAMLObjectAttributeRetrieverTest {

	static final String SAML = "urn:oasis:names:tc:SAML:2.0:";

	/**
	 * The tests expect a path ending in Subjects/Names to reach these names through getSubjects
	 * and then getNames.
	 */
	public static class Subject {
		final List<String> names;
		Subject(String... names) { this.names = asList(names); }
		public List<String> getNames() { return names; }
	}

	/**
	 * Not an Assertion, so the [Assertion] type condition drops it (ED is missing on the second
	 * assertion), while a bare first element still takes it.
	 */
	public static class Other implements SAMLObject {
		final Subject[] subjects;
		Other(String... names) { subjects = new Subject[] { new Subject(names) }; }
		public Subject[] getSubjects() { return subjects; }
	}

	/**
	 * The signature is the TrustLevel itself, or null for an unsigned assertion; the facade below
	 * compares it directly.
	 */
	public static class Assertion extends Other implements SignableSAMLObject {
		final TrustLevel signature;
		Assertion(TrustLevel signature, String... names) { super(names); this.signature = signature; }
		public Object getSignature() { return signature; }
	}

	/**
	 * The facade's decrypt returns the wrapped content, so the Assertion inside counts as an
	 * Assertion once unwrapped (DI passes [Assertion]).
	 */
	static class Encrypted implements EncryptedElementType {
		final SAMLObject content;
		Encrypted(SAMLObject content) { this.content = content; }
	}

	AbstractSAMLObjectAttributeRetriever<TrustLevel> retriever;

	@Before
	public void setUp() throws Exception {
		String config = "<r><Map><e key='Assertion' value='" + Assertion.class.getName() + "'/><e key='Ghost' value='no.Such'/></Map></r>";
		retriever = new AbstractSAMLObjectAttributeRetriever<TrustLevel>(
				new ConfigElement(XMLParserWrapper.parse(new ByteArrayInputStream(config.getBytes("UTF-8")), null))) {
			protected TrustLevel provideSigningCriteria(TypeCondition condition) throws IndeterminateException {
				return getTrustLevel(condition);
			}
		};
		retriever.setSecurityFacade(new ISecurityFacade<TrustLevel>() {
			public SAMLObject decrypt(EncryptedElementType encrypted) { return ((Encrypted) encrypted).content; }
			public boolean verifySignature(Object signature, TrustLevel level) {
				// A null signature never passes. Otherwise HIGH passes a request for LOW because
				// HIGH compares at or above LOW, but LOW fails a request for HIGH.
				return signature != null && ((TrustLevel) signature).compareTo(level) >= 0;
			}
		});
		retriever.setSamlObjectValidator(new ISAMLObjectValidator<TrustLevel>() {
			public boolean validate(SAMLObjectValidationContext context) { return !"evil".equals(context.getIssuer()); }
			public TrustLevel getDefaultTrustLevel() { return TrustLevel.LOW; }
		});
		// Upper-casing shows that every value went through the converter: "al" becomes "AL".
		retriever.setAttributeValueDataConverter((data, type) -> data.toString().toUpperCase());
	}

	List<Object> values(String issuer, String attributeId) throws Exception {
		// Roots in order: signed HIGH, signed LOW with two names, unsigned, encrypted unsigned,
		// and a non-Assertion. The expected lists keep this order.
		List<SAMLObject> roots = asList(new Assertion(TrustLevel.HIGH, "al"), new Assertion(TrustLevel.LOW, "bo", "b"),
				new Assertion(null, "cy"), new Encrypted(new Assertion(null, "di")), new Other("ed"));
		List<Object> values = new ArrayList<Object>();
		for (AttributeValue value : retriever.retrieveAttributeValues(new EvaluationContext(new ExtendedRequest(roots)),
				URI.create(attributeId), Constants.TYPE_STRING, issuer, null)) {
			values.add(value.getValue());
		}
		return values;
	}

	@Test
	public void retrievesValuesFromSAMLObjects() throws Exception {
		assertEquals(asList("AL", "BO", "B", "CY", "DI", "ED"), values(null, SAML + "Assertion/Subjects/Names"));
		assertEquals(asList("AL", "BO", "B", "CY"), values(null, SAML + "Assertion[Assertion]/Subjects/Names"));
		// Only the encrypted root qualifies; plain roots are dropped.
		assertEquals(asList("DI"), values(null, SAML + "Assertion[#encrypted]/Subjects/Names"));
		assertEquals(asList("AL"), values(null, SAML + "Assertion[#signed[HIGH]]/Subjects/Names"));
		// The default LOW level admits HIGH and LOW, so AL, BO and B pass; CY has no signature and
		// fails.
		assertEquals(asList("AL", "BO", "B"), values(null, SAML + "Assertion[#signed]/Subjects/Names"));
		assertEquals(asList(), values("evil", SAML + "Assertion/Subjects/Names"));
		// An id without the SAML prefix gives no values and no error.
		assertEquals(asList(), values(null, "urn:other:Assertion/Subjects/Names"));
		// A malformed id (unclosed '[') is expected to give an empty result, not an exception.
		assertEquals(asList(), values(null, SAML + "Assertion[/Subjects"));
		assertThrows(IndeterminateException.class, () -> values(null, SAML + "Assertion[#signed[TOP]]/Subjects/Names"));
		// A plain Request carries no SAML roots, and that is expected to make the call
		// indeterminate.
		assertThrows(IndeterminateException.class, () -> retriever.retrieveAttributeValues(
				new EvaluationContext(new Request()), URI.create(SAML + "Assertion/Subjects"), Constants.TYPE_STRING, null, null));
	}

	@Test
	public void checksTypeConditionsOfTokens() throws Exception {
		Token token = XACMLAttributeIdURIParser.parse("A[Assertion,#signed[HIGH],#encrypted]")[0];
		// The object is unsigned and unencrypted yet passes, so only the plain type name decides
		// in this check.
		assertTrue(retriever.checkTokenConditions(token, new Assertion(null)));
		assertFalse(retriever.checkTokenConditions(token, new Other()));
		assertTrue(retriever.checkTokenConditions(XACMLAttributeIdURIParser.parse("A")[0], new Other()));
		// Every type condition must hold; "Unmapped" has no class in the config, so the token
		// fails.
		assertFalse(retriever.checkTokenConditions(XACMLAttributeIdURIParser.parse("A[Assertion,Unmapped]")[0], new Assertion(null)));
		assertFalse(retriever.checkTokenConditions(XACMLAttributeIdURIParser.parse("A[Ghost]")[0], new Assertion(null)));
	}
}
