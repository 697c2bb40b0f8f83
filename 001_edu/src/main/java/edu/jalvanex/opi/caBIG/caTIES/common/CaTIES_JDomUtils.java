package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.StringReader;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Conversions between XML text and JDOM trees. A null Format means the raw format.
 */
public class CaTIES_JDomUtils {

	private static final Logger logger = Logger.getLogger(CaTIES_JDomUtils.class);

	public static String convertDocumentToString(Document document, Format format) {
		return new XMLOutputter(format == null ? Format.getRawFormat() : format).outputString(document);
	}

	public static String convertElementToString(Element element, Format format) {
		return new XMLOutputter(format == null ? Format.getRawFormat() : format).outputString(element);
	}

	/**
	 * @return the parsed document, or null when the text is not well-formed XML
	 */
	public static Document convertXmlToDocument(String xml) {
		try {
			return new SAXBuilder().build(new StringReader(xml));
		} catch (Exception x) {
			logger.error("Cannot parse XML: " + x.getMessage());
			return null;
		}
	}
}
