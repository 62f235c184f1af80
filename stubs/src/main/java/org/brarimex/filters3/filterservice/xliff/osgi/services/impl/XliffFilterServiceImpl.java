// Stand-in for the maker's file filter library (filters3): the XLIFF filter. An XLIFF file (also
// TXLF, SDLXLIFF) is opened as it is, given the project's languages where it names none; its
// translated file is the edited document itself.
package org.brarimex.filters3.filterservice.xliff.osgi.services.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.configuration.Configuration;
import org.brarimex.filters3.filterservice.AbstractFilterService;
import org.brarimex.filters3.filterservice.ConfigurationValueHolder;
import org.brarimex.filters3.filterservice.FileInfo;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.filterservice.XliffFileWriter;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.brarimex.foundation3.xliff.notification.XliffNotificationTypeEnum;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.xml.sax.SAXException;

public class XliffFilterServiceImpl extends AbstractFilterService {

	public XliffFilterServiceImpl() {
		super("XLIFF", "xliff", "xlf", "xliff", "txlf", "sdlxliff");
	}

	@Override
	public void align(File sourceFile, XliffDocument document, File targetFile, Configuration configuration,
			XliffNotificationListener listener) throws FilterServiceException {
		if (listener != null) {
			document.registerListener(listener);
		}
		try {
			document.save(targetFile);
		} catch (IllegalStateException e) {
			throw new FilterServiceException(e.getMessage(), e);
		} finally {
			if (listener != null) {
				document.unregisterListener(listener);
			}
		}
	}

	@Override
	public XliffDocument createXliffDocument(File sourceFile, File xliffFile, Locale sourceLocale,
			Locale targetLocale, Configuration configuration, Integer paragraphsPerPage,
			XliffNotificationListener listener) throws FilterServiceException {
		try {
			Document xliff = parse(sourceFile);
			NodeList files = xliff.getElementsByTagNameNS(XliffFileWriter.XLIFF_NAMESPACE, "file");
			boolean changed = false;
			for (int i = 0; i < files.getLength(); i++) {
				Element file = (Element) files.item(i);
				changed |= setIfMissing(file, "source-language", sourceLocale);
				changed |= setIfMissing(file, "target-language", targetLocale);
			}
			File parent = xliffFile.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			if (changed) {
				DOMImplementationLS ls = (DOMImplementationLS) xliff.getImplementation().getFeature("LS", "3.0");
				LSOutput output = ls.createLSOutput();
				output.setEncoding("UTF-8");
				try (OutputStream out = Files.newOutputStream(xliffFile.toPath())) {
					output.setByteStream(out);
					ls.createLSSerializer().write(xliff, output);
				}
			} else if (!sourceFile.getCanonicalFile().equals(xliffFile.getCanonicalFile())) {
				Files.copy(sourceFile.toPath(), xliffFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException | RuntimeException e) {
			throw new FilterServiceException("Cannot read " + sourceFile + ": " + e.getMessage(), e);
		}
		notifyProgress(listener, XliffNotificationTypeEnum.LOADING, 100f);
		return new XliffDocument(xliffFile);
	}

	/** The languages of the first file element; null unless it names both. */
	@Override
	public FileInfo getFileInfo(File file) throws FilterServiceException {
		String[] languages = readLanguages(file);
		Locale source = languages[0] == null ? null : Locale.get(languages[0]);
		Locale target = languages[1] == null ? null : Locale.get(languages[1]);
		return source == null || target == null ? null : new FileInfo(source, target);
	}

	@Override
	public Map<String, ConfigurationValueHolder> getPossibleConfigurations() {
		return Collections.emptyMap();
	}

	/** Only files whose root element is xliff. */
	@Override
	protected boolean accepts(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			XMLStreamReader reader = inputFactory().createXMLStreamReader(in);
			try {
				return reader.nextTag() == XMLStreamReader.START_ELEMENT && "xliff".equals(reader.getLocalName());
			} finally {
				reader.close();
			}
		} catch (IOException | XMLStreamException e) {
			return false;
		}
	}

	@Override
	protected AbstractFilterService newInstance() {
		return new XliffFilterServiceImpl();
	}

	private static XMLInputFactory inputFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		return factory;
	}

	private static Document parse(File file) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static String[] readLanguages(File file) throws FilterServiceException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			XMLStreamReader reader = inputFactory().createXMLStreamReader(in);
			try {
				while (reader.hasNext()) {
					if (reader.next() == XMLStreamReader.START_ELEMENT && "file".equals(reader.getLocalName())) {
						return new String[] { reader.getAttributeValue(null, "source-language"),
								reader.getAttributeValue(null, "target-language") };
					}
				}
				return new String[2];
			} finally {
				reader.close();
			}
		} catch (IOException | XMLStreamException e) {
			throw new FilterServiceException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	private static boolean setIfMissing(Element file, String attribute, Locale locale) {
		if (locale == null || !file.getAttribute(attribute).isEmpty()) {
			return false;
		}
		file.setAttribute(attribute, locale.getCode());
		return true;
	}
}
