package pl.edu.sybeto.yadda.aas.xacml.policy.parser;

import java.util.ArrayList;
import java.util.List;

import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ConditionAwareTypeCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.ITokenCondition;
import pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond.TypeCondition;

/**
 * Parses what follows <em>urn:oasis:names:tc:SAML:2.0:</em> in an attribute id into tokens, one for
 * each element name, e.g. <code>Assertion[Assertion,#signed[HIGH]]/Subject/NameID/Value</code>.
 * The first element names the request's root SAML objects. The grammar:
 * <pre>
 * path       ::= element ( '/' element )*
 * element    ::= name [ conditions ]
 * conditions ::= '[' condition ( ',' condition )* ']'
 * condition  ::= name [ conditions ]
 * name       ::= one or more characters other than '/', '[', ']' and ','
 * </pre>
 * A condition gives a {@link TypeCondition} of its name, or a {@link ConditionAwareTypeCondition}
 * when it carries conditions of its own.
 */
public final class XACMLAttributeIdURIParser {

	private final String input;
	private int position;

	private XACMLAttributeIdURIParser(String input) {
		this.input = input;
	}

	/**
	 * @param attributeId the attribute id without its SAML prefix
	 * @return the tokens, in order
	 * @throws ParserException when the id does not follow the grammar
	 */
	public static Token[] parse(String attributeId) throws ParserException {
		XACMLAttributeIdURIParser parser = new XACMLAttributeIdURIParser(attributeId);
		List<Token> tokens = new ArrayList<Token>();
		do {
			String name = parser.name();
			tokens.add(new Token(name, parser.conditions()));
		} while (parser.accept('/'));
		if (parser.position < attributeId.length()) {
			throw parser.error("unexpected '" + attributeId.charAt(parser.position) + "'");
		}
		return tokens.toArray(new Token[tokens.size()]);
	}

	private List<ITokenCondition> conditions() throws ParserException {
		List<ITokenCondition> conditions = new ArrayList<ITokenCondition>();
		if (accept('[')) {
			do {
				String type = name();
				List<ITokenCondition> nested = conditions();
				conditions.add(nested.isEmpty() ? new TypeCondition(type) : new ConditionAwareTypeCondition(type, nested));
			} while (accept(','));
			if (!accept(']')) {
				throw error("expected ',' or ']'");
			}
		}
		return conditions;
	}

	private String name() throws ParserException {
		int start = position;
		while (position < input.length() && "/[],".indexOf(input.charAt(position)) < 0) {
			position++;
		}
		if (position == start) {
			throw error("expected a name");
		}
		return input.substring(start, position);
	}

	private boolean accept(char c) {
		if (position < input.length() && input.charAt(position) == c) {
			position++;
			return true;
		}
		return false;
	}

	private ParserException error(String message) {
		return new ParserException(message + " at position " + position + " of: " + input);
	}
}
