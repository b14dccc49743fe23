package an.xacml.policy.function.elsevier;

import an.xacml.policy.function.elsevier.data.ElsevierDataHolder;

/**
 * Base of the functions that read Elsevier organization data through a data holder.
 */
public abstract class AbstractElsevierOrganizationFunction {

  /** Gives the Elsevier data by data source id. */
  protected ElsevierDataHolder dataHolder;

  /**
   * Sets {@link AbstractElsevierOrganizationFunction#dataHolder}.
   * @param dataHolder value to be set
   */
  public void setDataHolder(ElsevierDataHolder dataHolder) {
    this.dataHolder = dataHolder;
  }

  public Object[] getAllAttributes() {
    // These functions expose no attributes.
    return null;
  }

  public Object getAttribute(Object key) {
    return null;
  }

  /**
   * Converts string tokens to numbers.
   * @param tokens tokens to convert
   * @return the numbers, in order
   * @throws NumberFormatException when a token is not a number
   */
  protected static int[] toIntTokens(String[] tokens) {
    int[] result = new int[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      result[i] = Integer.parseInt(tokens[i]);
    }
    return result;
  }
}
