// Stand-in for the maker's library for SDL project packages (sdlt): reads a project package, a zip
// holding a project file (*.sdlproj) and the bilingual files (*.sdlxliff, one folder per language).
package org.brarimex.sdlt.packages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.brarimex.sdlt.packages.items.SdlXliffDescription;
import org.brarimex.sdlt.packages.items.SdlXliffExchangeableItem;
import org.brarimex.sdlt.packages.items.StorableFile;

public class SdltProjectReader {

	private final File _packageFile;

	public SdltProjectReader(File packageFile) {
		_packageFile = packageFile;
	}

	/**
	 * Copies one entry of the package (by its archive path) to the file, creating its folder.
	 */
	public void extractFile(String archivePath, File target) throws IOException {
		try (ZipFile zip = new ZipFile(_packageFile)) {
			ZipEntry entry = zip.getEntry(archivePath);
			if (entry == null) {
				throw new IOException("No entry " + archivePath + " in " + _packageFile);
			}
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			try (InputStream in = zip.getInputStream(entry)) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/**
	 * The project name is the project file's GeneralProjectInfo Name (else the file's name); the
	 * source language is the first SourceLanguageCode it names (else that of the bilingual
	 * files). Bilingual files are those whose target language (their own, else their folder's)
	 * differs from the source language.
	 */
	public SdltProject read() throws IOException, SdltProjectException {
		try (ZipFile zip = new ZipFile(_packageFile)) {
			String projectName = null;
			String sourceLanguage = null;
			boolean projectFileFound = false;
			List<String[]> bilingualFiles = new ArrayList<>();
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName().toLowerCase(Locale.ROOT);
				if (name.endsWith(".sdlproj")) {
					projectFileFound = true;
					String[] info = readAttributes(zip, entry, "GeneralProjectInfo", "Name", "SourceLanguageCode");
					projectName = info[0] != null ? info[0] : baseName(entry.getName());
					sourceLanguage = info[1];
				} else if (name.endsWith(".sdlxliff")) {
					String[] languages = readAttributes(zip, entry, "file", "source-language", "target-language");
					bilingualFiles.add(new String[] { entry.getName(), languages[0], languages[1] });
				}
			}
			if (!projectFileFound) {
				throw new SdltProjectException("No project file (*.sdlproj) in " + _packageFile);
			}
			List<SdlXliffDescription> descriptions = new ArrayList<>();
			for (String[] file : bilingualFiles) {
				if (sourceLanguage == null) {
					sourceLanguage = file[1];
				}
				String target = file[2] != null ? file[2] : file[0].contains("/") ? file[0].split("/")[0] : null;
				if (target != null && !target.equalsIgnoreCase(String.valueOf(sourceLanguage))) {
					descriptions.add(new SdlXliffDescription(new StorableFile(file[0]), target));
				}
			}
			if (descriptions.isEmpty()) {
				throw new SdltProjectException("No bilingual files (*.sdlxliff) in " + _packageFile);
			}
			return new SdltProject(projectName, sourceLanguage, new SdlXliffExchangeableItem(descriptions));
		}
	}

	private static String baseName(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Returns the first value found of the first attribute on the named element, and the first
	 * value anywhere of the second attribute; a missing one is null.
	 */
	private static String[] readAttributes(ZipFile zip, ZipEntry entry, String element, String firstAttribute,
			String secondAttribute) throws IOException, SdltProjectException {
		String[] values = new String[2];
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = zip.getInputStream(entry)) {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			try {
				while (reader.hasNext() && (values[0] == null || values[1] == null)) {
					if (reader.next() == XMLStreamReader.START_ELEMENT) {
						if (values[0] == null && element.equals(reader.getLocalName())) {
							values[0] = empty(reader.getAttributeValue(null, firstAttribute));
						}
						if (values[1] == null) {
							values[1] = empty(reader.getAttributeValue(null, secondAttribute));
						}
						if ("file".equals(element) && "file".equals(reader.getLocalName())) {
							break;
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			throw new SdltProjectException("Cannot read " + entry.getName() + ": " + e.getMessage(), e);
		}
		return values;
	}

	private static String empty(String value) {
		return value == null || value.isEmpty() ? null : value;
	}
}
