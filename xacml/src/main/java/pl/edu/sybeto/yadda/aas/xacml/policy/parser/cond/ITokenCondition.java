package pl.edu.sybeto.yadda.aas.xacml.policy.parser.cond;

/**
 * A condition that an element of an attribute id puts on the objects it names.
 */
public interface ITokenCondition {
}
