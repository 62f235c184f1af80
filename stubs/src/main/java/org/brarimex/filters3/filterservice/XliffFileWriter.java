// Stand-in for the maker's file filter library (filters3): writes an XLIFF 1.2 file: one trans-unit
// per translatable part, with its source text and, where given, its target text; with a page size,
// each page of trans-units is one group.
package org.brarimex.filters3.filterservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.brarimex.foundation.locale.Locale;

public final class XliffFileWriter {

	public static final String XLIFF_NAMESPACE = "urn:oasis:names:tc:xliff:document:1.2";

	private XliffFileWriter() {
	}

	/**
	 * @param targets
	 *            the target texts at the index of their source; null, or a null entry, for none
	 * @param paragraphsPerPage
	 *            trans-units per group; null or 0 for no groups
	 */
	public static void write(File xliffFile, String original, String datatype, Locale sourceLocale,
			Locale targetLocale, List<String> sources, List<String> targets, Integer paragraphsPerPage)
			throws IOException {
		int pageSize = paragraphsPerPage == null ? 0 : paragraphsPerPage;
		File parent = xliffFile.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		try (OutputStream out = Files.newOutputStream(xliffFile.toPath())) {
			XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeCharacters("\n");
			xml.writeStartElement("xliff");
			xml.writeDefaultNamespace(XLIFF_NAMESPACE);
			xml.writeAttribute("version", "1.2");
			xml.writeCharacters("\n");
			xml.writeStartElement("file");
			xml.writeAttribute("original", original);
			xml.writeAttribute("datatype", datatype);
			if (sourceLocale != null) {
				xml.writeAttribute("source-language", sourceLocale.getCode());
			}
			if (targetLocale != null) {
				xml.writeAttribute("target-language", targetLocale.getCode());
			}
			xml.writeCharacters("\n");
			xml.writeEmptyElement("header");
			xml.writeCharacters("\n");
			xml.writeStartElement("body");
			for (int i = 0; i < sources.size(); i++) {
				if (pageSize > 0 && i % pageSize == 0) {
					if (i > 0) {
						xml.writeEndElement();
					}
					xml.writeCharacters("\n");
					xml.writeStartElement("group");
					xml.writeAttribute("id", "page" + (i / pageSize + 1));
				}
				xml.writeCharacters("\n");
				xml.writeStartElement("trans-unit");
				xml.writeAttribute("id", String.valueOf(i + 1));
				xml.writeAttribute("xml", "http://www.w3.org/XML/1998/namespace", "space", "preserve");
				xml.writeStartElement("source");
				xml.writeCharacters(sources.get(i));
				xml.writeEndElement();
				String target = targets == null ? null : targets.get(i);
				if (target != null) {
					xml.writeStartElement("target");
					xml.writeCharacters(target);
					xml.writeEndElement();
				}
				xml.writeEndElement();
			}
			if (pageSize > 0 && !sources.isEmpty()) {
				xml.writeEndElement();
			}
			xml.writeCharacters("\n");
			xml.writeEndElement();
			xml.writeCharacters("\n");
			xml.writeEndElement();
			xml.writeCharacters("\n");
			xml.writeEndElement();
			xml.writeCharacters("\n");
			xml.writeEndDocument();
			xml.close();
		} catch (XMLStreamException e) {
			throw new IOException("Cannot write " + xliffFile + ": " + e.getMessage(), e);
		}
	}
}
