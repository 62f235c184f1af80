// Stand-in for the maker's file filter library (filters3): turns a TXML file (segments with their
// source and target texts, the languages on the root element) into an XLIFF (TXLF) file.
package org.brarimex.filters3.txml.filter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.brarimex.filters3.filterservice.XliffFileWriter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TxmlConverter {

	public static final String DATATYPE = "x-txml";

	/**
	 * Writes the XLIFF file, one trans-unit per TXML segment, and opens it.
	 */
	public XliffDocument convertDocument(File txmlFile, File xliffFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Document txml = factory.newDocumentBuilder().parse(txmlFile);
			Element root = txml.getDocumentElement();
			List<String> sources = new ArrayList<>();
			List<String> targets = new ArrayList<>();
			NodeList segments = txml.getElementsByTagName("segment");
			for (int i = 0; i < segments.getLength(); i++) {
				Element segment = (Element) segments.item(i);
				sources.add(text(segment, "source"));
				String target = text(segment, "target");
				targets.add(target.isEmpty() ? null : target);
			}
			XliffFileWriter.write(xliffFile, txmlFile.getName(), DATATYPE, Locale.get(root.getAttribute("locale")),
					Locale.get(root.getAttribute("targetlocale")), sources, targets, null);
			return new XliffDocument(xliffFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalArgumentException("Cannot read " + txmlFile + ": " + e.getMessage(), e);
		}
	}

	private static String text(Element segment, String name) {
		NodeList elements = segment.getElementsByTagName(name);
		return elements.getLength() == 0 ? "" : elements.item(0).getTextContent();
	}
}
