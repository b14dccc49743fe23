/* Stand-in for the XML library's XMLParserWrapper: parses XML through JAXP, namespace-aware, and prints it back. */
package an.xml;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads and writes XML.
 */
public final class XMLParserWrapper {

	private XMLParserWrapper() {
	}

	/**
	 * Parses XML into its root element. The stand-in checks only that the XML is well formed;
	 * the schemas are not used.
	 * @throws XMLGeneralException when the XML cannot be read
	 */
	public static Element parse(InputStream in, String[] schemas) throws XMLGeneralException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new XMLGeneralException("cannot parse XML", e);
		}
	}

	/**
	 * @return the location of the schema, a file or on the class path, or null when it is neither
	 */
	public static String verifySchemaFile(String schema) {
		if (new File(schema).isFile()) {
			return new File(schema).toURI().toString();
		}
		URL url = XMLParserWrapper.class.getClassLoader().getResource(schema);
		return url != null ? url.toString() : null;
	}

	/**
	 * @return the element written as XML text
	 */
	public static String getNodeXMLText(Element element) throws XMLGeneralException {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new XMLGeneralException("cannot write XML", e);
		}
	}
}
