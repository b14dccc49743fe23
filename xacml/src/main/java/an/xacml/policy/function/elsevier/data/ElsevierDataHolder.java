package an.xacml.policy.function.elsevier.data;

import pl.edu.sybeto.yadda.elsevier.parser.ElsevierOrganizationParser;

/**
 * Holds the current Elsevier organization data of each data source. Handed in by the deployment.
 */
public interface ElsevierDataHolder {

  /**
   * @param sourceId identifier of the data source
   * @return the data of the source
   * @throws ElsevierDataHolderException when the data cannot be had
   */
  ElsevierOrganizationParser.ElsevierOrganizationDataContainer getData(String sourceId) throws ElsevierDataHolderException;
}
