package pl.edu.sybeto.yadda.elsevier.parser;

import java.util.Map;

import pl.edu.sybeto.yadda.aas.ipparser.model.IDomainPart;
import pl.edu.sybeto.yadda.aas.ipparser.model.IIPPart;

/**
 * Parser of Elsevier organization data. This module uses only the data it gives,
 * {@link ElsevierOrganizationDataContainer}.
 */
public class ElsevierOrganizationParser {

	/**
	 * The organizations' IP address parts and domain name parts.
	 */
	public static class ElsevierOrganizationDataContainer {

		private final IIPPart[] ipParts;
		private final Map<String, IDomainPart> domainParts;

		public ElsevierOrganizationDataContainer(IIPPart[] ipParts, Map<String, IDomainPart> domainParts) {
			this.ipParts = ipParts;
			this.domainParts = domainParts;
		}

		/**
		 * @return the parts of the first octet, indexed by its value
		 */
		public IIPPart[] getIpParts() {
			return ipParts;
		}

		/**
		 * @return the parts of the last label, by label
		 */
		public Map<String, IDomainPart> getDomainParts() {
			return domainParts;
		}
	}
}
