// Stand-in for the maker's foundation library (project packages): reads a project package.
package org.brarimex.foundation3.exchangeproject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ExchangedProjectReader {

	private static final Logger LOG = LoggerFactory.getLogger(ExchangedProjectReader.class);

	private final File _packageFile;

	private final CompressType _compressType;

	private final EncryptionType _encryptionType;

	private ClassLoader _customClassLoader;

	public ExchangedProjectReader(File packageFile, CompressType compressType, EncryptionType encryptionType) {
		_packageFile = packageFile;
		_compressType = compressType;
		_encryptionType = encryptionType;
	}

	/** The loader that finds the classes of the other libraries' items. */
	public void setCustomClassLoader(ClassLoader customClassLoader) {
		_customClassLoader = customClassLoader;
	}

	/**
	 * Reads the description of the package. An item of another library whose class cannot be found
	 * or read is left out, with a warning.
	 */
	public ExchangedProject read() throws ExchangeProjectException {
		checkType();
		try (ZipFile zip = new ZipFile(_packageFile)) {
			ZipEntry descriptor = zip.getEntry(PackageFormat.DESCRIPTOR_ENTRY);
			if (descriptor == null) {
				throw new ExchangeProjectException(_packageFile + " is not a project package.");
			}
			JsonObject root;
			try (Reader reader = new InputStreamReader(zip.getInputStream(descriptor), StandardCharsets.UTF_8)) {
				root = JsonParser.parseReader(reader).getAsJsonObject();
			}
			Gson gson = PackageFormat.createGson();
			ExchangedProject project = gson.fromJson(root.get(PackageFormat.PROJECT), ExchangedProject.class);
			project.setExternalItemContainer(readExternalItems(gson, root.get(PackageFormat.EXTERNAL_ITEMS)));
			return project;
		} catch (IOException | RuntimeException e) {
			if (e instanceof ExchangeProjectException) {
				throw (ExchangeProjectException) e;
			}
			throw new ExchangeProjectException("Cannot read " + _packageFile + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Extracts stored entries: each key is an archive path, a stored file goes to the file it maps
	 * to, a stored folder into the folder it maps to (created as needed).
	 */
	public void extractFiles(Map<String, File> extractionMap) throws ExchangeProjectException {
		checkType();
		Map<String, File> targets = new HashMap<>();
		for (Map.Entry<String, File> mapping : extractionMap.entrySet()) {
			targets.put(PackageFormat.entryName(mapping.getKey()), mapping.getValue());
		}
		try (ZipFile zip = new ZipFile(_packageFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory()) {
					File target = findTarget(PackageFormat.entryName(entry.getName()), targets);
					if (target != null) {
						extract(zip, entry, target);
					}
				}
			}
		} catch (IOException e) {
			throw new ExchangeProjectException("Cannot extract from " + _packageFile + ": " + e.getMessage(), e);
		}
	}

	/** The target of the entry itself, or of the nearest stored folder that holds it. */
	private File findTarget(String name, Map<String, File> targets) {
		File target = targets.get(name);
		if (target != null) {
			return target;
		}
		for (int slash = name.lastIndexOf('/'); slash > 0; slash = name.lastIndexOf('/', slash - 1)) {
			File folder = targets.get(name.substring(0, slash));
			if (folder != null) {
				Path base = folder.toPath().toAbsolutePath().normalize();
				Path file = base.resolve(name.substring(slash + 1)).normalize();
				// An entry name must not lead out of its folder.
				return file.startsWith(base) ? file.toFile() : null;
			}
		}
		return null;
	}

	private void extract(ZipFile zip, ZipEntry entry, File target) throws IOException {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		try (InputStream in = zip.getInputStream(entry)) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private ExternalExchangeableItemContainerImpl readExternalItems(Gson gson, JsonElement items) {
		ExternalExchangeableItemContainerImpl container = new ExternalExchangeableItemContainerImpl();
		if (items == null || !items.isJsonArray()) {
			return container;
		}
		for (JsonElement element : items.getAsJsonArray()) {
			JsonObject item = element.getAsJsonObject();
			String className = item.get(PackageFormat.CLASS).getAsString();
			try {
				Class<?> itemClass = Class.forName(className, true, classLoader());
				container.setExternalItem(gson.fromJson(item.get(PackageFormat.DATA), itemClass));
			} catch (ClassNotFoundException | RuntimeException e) {
				LOG.warn("Package item {} cannot be read: {}", className, e.toString());
			}
		}
		return container;
	}

	private ClassLoader classLoader() {
		if (_customClassLoader != null) {
			return _customClassLoader;
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? context : ExchangedProjectReader.class.getClassLoader();
	}

	private void checkType() {
		if (_compressType != CompressType.ZIP || _encryptionType != EncryptionType.NONE) {
			throw new ExchangeProjectException("Unsupported package type: " + _compressType + "/" + _encryptionType);
		}
	}
}
