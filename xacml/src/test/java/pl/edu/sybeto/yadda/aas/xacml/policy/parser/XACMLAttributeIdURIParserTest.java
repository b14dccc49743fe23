/*
 * Checks that XACMLAttributeIdURIParser.parse splits a slash-separated id into tokens with nested
 * bracketed conditions, and throws ParserException on malformed ids.
 */
package pl.edu.sybeto.yadda.aas.xacml.policy.parser;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ConditionAwareTypeCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ITokenCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.TypeCondition;

public class XACMLAttributeIdURIParserTest {

	@Test
	public void parsesElementsAndNestedConditions() throws Exception {
		// Expected tokens are Assertion, Subject, NameID and Value, with brackets only on the
		// first.
		Token[] tokens = XACMLAttributeIdURIParser.parse("Assertion[Assertion,#signed[HIGH]]/Subject/NameID/Value");
		assertEquals(4, tokens.length);
		assertEquals("NameID", tokens[2].getValue());
		assertTrue(tokens[3].getConditions().isEmpty());
		List<ITokenCondition> conditions = tokens[0].getConditions();
		assertEquals(2, conditions.size());
		// A bare name yields a TypeCondition, while a name with its own brackets, like
		// #signed[HIGH], yields a ConditionAwareTypeCondition.
		assertFalse(conditions.get(0) instanceof ConditionAwareTypeCondition);
		assertEquals("Assertion", ((TypeCondition) conditions.get(0)).getType());
		ConditionAwareTypeCondition signed = (ConditionAwareTypeCondition) conditions.get(1);
		assertEquals("#signed", signed.getType());
		assertEquals("HIGH", ((TypeCondition) signed.getConditions().iterator().next()).getType());

		// Dots and colons stay within one token; here x holds y and z, and z holds w.
		ITokenCondition nested = XACMLAttributeIdURIParser.parse("a.b:c[x[y,z[w]]]")[0].getConditions().get(0);
		Iterator<ITokenCondition> inner = ((ConditionAwareTypeCondition) nested).getConditions().iterator();
		assertEquals("y", ((TypeCondition) inner.next()).getType());
		ConditionAwareTypeCondition z = (ConditionAwareTypeCondition) inner.next();
		assertEquals("w", ((TypeCondition) z.getConditions().iterator().next()).getType());
	}

	@Test
	public void rejectsIdsOutsideTheGrammar() {
		// Covers empty ids or segments, empty or unbalanced brackets, empty list items, trailing
		// text and a top-level comma.
		for (String id : new String[] { "", "/a", "a/", "a//b", "a[", "a[]", "a[b,]", "a[,b]", "a]", "a[b]c", "a[b]]", "a[b[c]", "a,b" }) {
			try {
				XACMLAttributeIdURIParser.parse(id);
				// Reached only when parse accepts the id.
				fail("parsed: " + id);
			} catch (ParserException expected) {
			}
		}
	}
}
