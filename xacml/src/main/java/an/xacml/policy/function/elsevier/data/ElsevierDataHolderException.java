package an.xacml.policy.function.elsevier.data;

/**
 * Thrown when a data holder cannot give the data of a source.
 */
public class ElsevierDataHolderException extends Exception {

  private static final long serialVersionUID = 1L;

  public ElsevierDataHolderException(String message) {
    super(message);
  }

  public ElsevierDataHolderException(String message, Throwable cause) {
    super(message, cause);
  }
}
