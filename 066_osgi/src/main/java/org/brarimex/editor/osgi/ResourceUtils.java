/*
 * Lazily created singleton whose helpers look up entries directly inside a bundle with
 * Bundle.findEntries, without recursing into subdirectories. exists only tests for a match.
 * findSortedEntries lists the matching URLs ordered by their file part. getFiles copies each
 * matching file into the bundle's data area and returns the copies. getInputStream opens the first
 * match.
 */
package org.brarimex.editor.osgi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.osgi.framework.Bundle;

public class ResourceUtils {

	public static final String RESOURCES = "resources";

	private static ResourceUtils _resourceUtils;

	private static final String NO_ENTRY_FOUND_BUNDLE_PATH_PATTERN = "No entry found: bundle=%s, path=%s, pattern=%s";

	/**
	 * The unlocked null check avoids taking the lock once the instance exists. initialize repeats
	 * the check under the class lock, so only one instance is created.
	 */
	public static ResourceUtils getInstance() {
		if (_resourceUtils == null) {
			initialize();
		}
		return _resourceUtils;
	}

	private static synchronized void initialize() {
		if (_resourceUtils == null) {
			_resourceUtils = new ResourceUtils();
		}
	}

	private ResourceUtils() {
	}

	/**
	 * findEntries returns null when nothing matches, so both the null case and the empty case give
	 * false.
	 */
	public boolean exists(Bundle bundle, String path, String pattern) {
		Enumeration<URL> entries = bundle.findEntries(path, pattern, false /* recurse */);

		return entries != null && entries.hasMoreElements();
	}

	public List<URL> findSortedEntries(Bundle bundle, String path, String pattern) {
		List<URL> result = new ArrayList<URL>();

		Enumeration<URL> entries = bundle.findEntries(path, pattern, false /* recurse */);

		if (entries != null && entries.hasMoreElements()) {

			while (entries.hasMoreElements()) {
				URL url = entries.nextElement();

				result.add(url);
			}

			// Ordering is a plain string comparison of URL.getFile, so "/a/b10.txt" sorts before
			// "/a/b2.txt".
			Collections.sort(result, new Comparator<URL>() {
				@Override
				public int compare(URL o1, URL o2) {
					return o1.getFile().compareTo(o2.getFile());
				}
			});
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Unlike findSortedEntries, this returns null, not an empty list, when no entry matches. An
	 * entry whose copy throws IOException is left out of the returned list.
	 */
	public List<File> getFiles(Bundle bundle, String path, String pattern) {
		Enumeration<URL> entries = bundle.findEntries(path, pattern, false /* recurse */);

		if (entries != null && entries.hasMoreElements()) {
			List<File> files = new ArrayList<File>();

			while (entries.hasMoreElements()) {
				URL elementUrl = entries.nextElement();

				// copy the file from the entry URL for later use
				try {
					String elementPath = elementUrl.getPath();

					// The copy is placed under the bundle's persistent data area, at the same path
					// the entry has inside the bundle.
					File destination = bundle.getDataFile(elementPath);

					// NOTE: we only want to copy the contents of files, pattern may return namespaces also, which are not files
					String fullPath = FilenameUtils.getFullPath(elementPath);
					// For an entry path that ends in a separator, getFullPath returns the path
					// unchanged. Such a path is a directory, so it is skipped and nothing is
					// copied.
					if (fullPath.equals(elementPath)) {
						continue;
					}
					FileUtils.copyURLToFile(elementUrl, destination);
					files.add(destination);
				} catch (IOException e) {
					// simply continue
				}
			}
			return files;
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null bundle, an empty path, no match, or a failed open. Otherwise the
	 * caller receives, and must close, the stream of the first matching entry.
	 */
	public InputStream getInputStream(Bundle bundle, String path, String pattern) {
		InputStream input = null;

		if (bundle == null || path == null || path.isEmpty()) {
			return null;
		}

		Enumeration<URL> en = bundle.findEntries(path, pattern, false /* recurse */);

		// open an input stream directly from the URL
		if (en != null && en.hasMoreElements()) {
			URL entry = en.nextElement();

			try {
				input = entry.openStream();
			} catch (IOException e) {
				// no action
			}
		}

		return input;
	}
}
