// Stand-in for the maker's library for SDL project packages (sdlt): writes the return package
// (<path>.sdlrpx): a zip holding the original package's project file, the translated files (one
// folder per target locale) and ReturnPackage.xml, which lists the files with their dates and
// counts.
package org.brarimex.sdlt.packages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.brarimex.sdlt.packages.items.FileDescription;

public class SdltProjectWriter {

	public static final String RETURN_PACKAGE_EXTENSION = ".sdlrpx";

	/**
	 * Returns true once the package is written; fails when there are no translated files.
	 */
	public boolean write(ExportSdltConfiguration configuration) throws IOException, SdltProjectException {
		File filesDir = new File(String.valueOf(configuration.getTemporaryExportSdlProjectLocationPath()));
		List<Path> files = new ArrayList<>();
		if (filesDir.isDirectory()) {
			try (Stream<Path> paths = Files.walk(filesDir.toPath())) {
				paths.filter(Files::isRegularFile).sorted().forEach(files::add);
			}
		}
		if (files.isEmpty()) {
			throw new SdltProjectException("No translated files in " + filesDir);
		}
		File packageFile = new File(configuration.getExportSdlProjectLocationPath() + RETURN_PACKAGE_EXTENSION);
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packageFile.toPath()))) {
			copyProjectFile(configuration.getOriginalSdlProjectFilePath(), zip);
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(filesDir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
			zip.putNextEntry(new ZipEntry("ReturnPackage.xml"));
			writeDescription(configuration, zip);
			zip.closeEntry();
		}
		return true;
	}

	private void copyProjectFile(String originalPackagePath, ZipOutputStream zip) throws IOException {
		if (originalPackagePath == null || !new File(originalPackagePath).isFile()) {
			return;
		}
		try (ZipFile original = new ZipFile(originalPackagePath)) {
			for (Enumeration<? extends ZipEntry> entries = original.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().toLowerCase(Locale.ROOT).endsWith(".sdlproj")) {
					zip.putNextEntry(new ZipEntry(entry.getName()));
					try (InputStream in = original.getInputStream(entry)) {
						in.transferTo(zip);
					}
					zip.closeEntry();
				}
			}
		}
	}

	private void writeDescription(ExportSdltConfiguration configuration, OutputStream out) throws IOException {
		try {
			XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeStartElement("ReturnPackage");
			attribute(xml, "User", configuration.getUsername());
			attribute(xml, "SourceLanguageCode", configuration.getSourceLocale());
			attribute(xml, "TargetLanguageCodes", String.join(" ", configuration.getTargetLocales()));
			for (FileDescription file : configuration.getFiles()) {
				xml.writeStartElement("File");
				attribute(xml, "Name", file.getFileName());
				attribute(xml, "LanguageCode", file.getTargetLocale());
				attribute(xml, "Size", String.valueOf(file.getSize()));
				attribute(xml, "Created", file.getCreationDate());
				attribute(xml, "LastModified", file.getLastModificationDate());
				attribute(xml, "AnalysisTimeStamp", file.getAnalysisFileTimeStamp());
				attribute(xml, "WordCountTimeStamp", file.getWordCountTimeStamp());
				if (file.getFileAnalysis() != null) {
					attribute(xml, "Segments", String.valueOf(file.getFileAnalysis().getTotalSegmentsCount()));
					attribute(xml, "TranslatedSegments",
							String.valueOf(file.getFileAnalysis().getTranslatedSegmentsCount()));
					attribute(xml, "Words", String.valueOf(file.getFileAnalysis().getWordsCount()));
				}
				xml.writeEndElement();
			}
			xml.writeEndElement();
			xml.writeEndDocument();
			xml.flush();
		} catch (XMLStreamException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static void attribute(XMLStreamWriter xml, String name, String value) throws XMLStreamException {
		if (value != null) {
			xml.writeAttribute(name, value);
		}
	}
}
