// Stand-in for the maker's foundation library (project packages): writes a project package.
package org.brarimex.foundation3.exchangeproject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ExchangedProjectWriter {

	private static final Logger LOG = LoggerFactory.getLogger(ExchangedProjectWriter.class);

	private final CompressType _compressType;

	private final EncryptionType _encryptionType;

	public ExchangedProjectWriter(CompressType compressType, EncryptionType encryptionType) {
		_compressType = compressType;
		_encryptionType = encryptionType;
	}

	/**
	 * Writes the description and every stored file and folder to the package file, replacing it.
	 * A file that cannot be read fails the whole package, which is then removed.
	 */
	public void write(ExchangedProject project, File packageFile) throws ExchangeProjectException {
		if (_compressType != CompressType.ZIP || _encryptionType != EncryptionType.NONE) {
			throw new ExchangeProjectException("Unsupported package type: " + _compressType + "/" + _encryptionType);
		}
		boolean written = false;
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(packageFile.toPath()))) {
			zip.putNextEntry(new ZipEntry(PackageFormat.DESCRIPTOR_ENTRY));
			zip.write(describe(project).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();

			Set<String> entries = new HashSet<>();
			for (StorableFile storable : project.collectStorableFiles()) {
				store(zip, storable, entries);
			}
			written = true;
		} catch (IOException | RuntimeException e) {
			throw new ExchangeProjectException("Cannot write " + packageFile + ": " + e.getMessage(), e);
		} finally {
			if (!written) {
				packageFile.delete();
			}
		}
	}

	private String describe(ExchangedProject project) {
		Gson gson = PackageFormat.createGson();
		JsonObject root = new JsonObject();
		root.add(PackageFormat.PROJECT, gson.toJsonTree(project));
		JsonArray externalItems = new JsonArray();
		for (Object item : project.getExternalItemContainer().getExternalItems()) {
			JsonObject entry = new JsonObject();
			entry.addProperty(PackageFormat.CLASS, item.getClass().getName());
			entry.add(PackageFormat.DATA, gson.toJsonTree(item));
			externalItems.add(entry);
		}
		root.add(PackageFormat.EXTERNAL_ITEMS, externalItems);
		return gson.toJson(root);
	}

	private void store(ZipOutputStream zip, StorableFile storable, Set<String> entries) throws IOException {
		String base = PackageFormat.entryName(storable.getArchivePath());
		Path source = storable.getFile().toPath();
		if (storable.isDirectory()) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(source)) {
				files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
			}
			for (Path file : files) {
				String relative = source.relativize(file).toString().replace(File.separatorChar, '/');
				addEntry(zip, base + "/" + relative, file, entries);
			}
		} else {
			addEntry(zip, base, source, entries);
		}
	}

	private void addEntry(ZipOutputStream zip, String name, Path file, Set<String> entries) throws IOException {
		// Two items may name the same archive path; the first one is kept.
		if (!entries.add(name)) {
			LOG.warn("Package entry {} is stored already; {} is left out.", name, file);
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		Files.copy(file, zip);
		zip.closeEntry();
	}

}
