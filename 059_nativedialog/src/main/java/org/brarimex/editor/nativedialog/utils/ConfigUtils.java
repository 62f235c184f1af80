/*
 * Fills a NativeFileDialogConfig with an initial directory, an optional initial file name and the
 * paired filter-extension and filter-name arrays. The path helpers fall back to a given default or
 * to the user home when no usable directory comes from the input. They set the file name only when
 * the style is FILE_SAVE, so the style must be set first. The extension helpers turn bare
 * extensions such as "txt" into "*.txt", can add an upper-case variant, and can add an "All
 * supported extensions" entry that joins every pattern with ';', plus an "All" entry of "*.*". The
 * list and array overloads share one array-based routine.
 */
package org.brarimex.editor.nativedialog.utils;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtils {

  private static final String ALL = "All";

  private static final String ALL_SUPPROTED = "All supported extensions";

  /**
   * Prefix added to any extension that does not already contain it.
   */
  private static final String ASTERISK_DOT = "*.";

  private static final boolean DEFAULT_CAPITAL_EXTENSION_REQUIRED = false;

  private static final Logger LOG = LoggerFactory.getLogger(ConfigUtils.class);

  /**
   * Uses the absolute form of dirPath only when it names an existing directory. Null, empty,
   * unparsable or non-directory input falls back to the user home. The initial file name is left
   * as it was.
   */
  public static void setInitialDir(final NativeFileDialogConfig config, final String dirPath) {
    String initialDirectory = null;

    if (StringUtils.isNotEmpty(dirPath)) {
      File file = null;

      try {
        // Paths.get throws on a malformed path. The warning is logged and file stays null, which
        // leads to the user-home fallback.
        file = Paths.get(dirPath).toFile();
      } catch (Exception e) {
        LOG.warn(e.getMessage(), e);
      }

      if (file != null && file.isDirectory()) {
        initialDirectory = file.getAbsolutePath();
      }
    }

    if (initialDirectory == null) {
      initialDirectory = SystemUtils.getUserHome();
    }

    config.setInitialDirPath(initialDirectory);
  }

  /**
   * Sets the directory as setInitialDir does. The name is stored as given, with no check, and only
   * for FILE_SAVE.
   */
  public static void setInitialDirAndFilename(final NativeFileDialogConfig config,
      final String dirPath, final String filename) {
    setInitialDir(config, dirPath);

    if (config.getStyle() == NativeFileDialogStyle.FILE_SAVE) {
      config.setInitialFileName(filename);
    }
  }

  /**
   * Falls back to the user home when no directory can be derived from path.
   */
  public static void setInitialFilepath(final NativeFileDialogConfig config, final String path) {
    setInitialFilepathInternal(config, path, null);
  }

  /**
   * Unlike the two-argument form, this falls back to defaultDirPath before the user home;
   * defaultDirPath is stored unchecked.
   */
  public static void setInitialFilepath(final NativeFileDialogConfig config,
      final String path, final String defaultDirPath) {
    setInitialFilepathInternal(config, path, defaultDirPath);
  }

  /**
   * Passes empty lists. With all true, both arrays hold only the "All" entry at index 0; with all
   * false, both arrays are empty and the index is 0.
   */
  public static void setSupportedExtensions(final NativeFileDialogConfig config, final boolean all) {
    setSupportedExtensions(config, new ArrayList<>(), new ArrayList<>(), false, all);
  }

  public static void setSupportedExtensions(final NativeFileDialogConfig config,
      final List<String> supportedExtensions, final List<String> prettyNames,
      final boolean allSupported, final boolean all) {
    setSupportedExtensionsInternal(config, supportedExtensions, prettyNames, allSupported, all, DEFAULT_CAPITAL_EXTENSION_REQUIRED);
  }

  public static void setSupportedExtensions(final NativeFileDialogConfig config,
      final List<String> supportedExtensions, final List<String> prettyNames,
      final boolean allSupported, final boolean all, final boolean capitalExtensionRequired) {
    setSupportedExtensionsInternal(config, supportedExtensions, prettyNames, allSupported, all, capitalExtensionRequired);
  }

  /**
   * When a value lacks "*.", the prefixed value is put back into the caller's map. One "All
   * supported extensions" entry is then appended after the map's entries and preselected.
   */
  public static void setSupportedExtensions(final NativeFileDialogConfig config,
      final Map<String, String> supportedPrettyNameExtensionPair) {
    final int size = supportedPrettyNameExtensionPair.size();

    Set<String> distinctExtensions = new HashSet<>();
    supportedPrettyNameExtensionPair.forEach((key, extension) -> {
      if (!extension.contains(ASTERISK_DOT)) {
        extension = ASTERISK_DOT + extension;
        supportedPrettyNameExtensionPair.put(key, extension);
      }

      distinctExtensions.add(extension);
    });

    // The arrays get one extra slot for the combined entry. Example: {Text=txt, Image=*.png} gives
    // "*.txt" and "*.png" in map order, the combined pattern last, and filter index 2.
    int arrayLength = size + 1;
    String[] extensions = supportedPrettyNameExtensionPair.values().toArray(new String[arrayLength]);
    String[] prettyNames = supportedPrettyNameExtensionPair.keySet().toArray(new String[arrayLength]);

    // The HashSet drops duplicate patterns but has no fixed order, so the order inside the joined
    // pattern can vary.
    extensions[size] = String.join(";", distinctExtensions);
    prettyNames[size] = ALL_SUPPROTED;

    config.setFilterExtensions(extensions);
    config.setFilterNames(prettyNames);
    config.setFilterIndex(size);
  }

  public static void setSupportedExtensions(final NativeFileDialogConfig config,
      final String[] supportedExtensions, final String[] prettyNames, final boolean allSupported,
      final boolean all) {
    setSupportedExtensionsInternal(config, supportedExtensions, prettyNames, allSupported, all, DEFAULT_CAPITAL_EXTENSION_REQUIRED);
  }

  /**
   * Writes one pattern per input extension into extensions at the same index. Each pattern is also
   * appended to allExtensions, followed by ';'. Example: ["txt", "*.md"] with capitals gives
   * "*.txt;*.TXT" and "*.md;*.MD", and allExtensions becomes "*.txt;*.TXT;*.md;*.MD;". extensions
   * must be at least as long as supportedExtensions.
   */
  private static void prepareExtensions(final String[] supportedExtensions,
      final StringBuilder allExtensions, final String[] extensions,
      final boolean capitalExtensionRequired) {
    int supportedExtensionsCounter = 0;
    String ext;
    StringBuilder extensionToAdd = new StringBuilder();

    for (String extension : supportedExtensions) {

      // This uses contains, not startsWith, so a value holding "*." anywhere is kept unchanged.
      if (extension.contains(ASTERISK_DOT)) {
        ext = extension;
      } else {
        ext = ASTERISK_DOT + extension;
      }

      extensionToAdd.append(ext);

      if (capitalExtensionRequired) {
        extensionToAdd.append(";");
        extensionToAdd.append(ext.toUpperCase(Locale.ROOT));
      }
      extensions[supportedExtensionsCounter] = extensionToAdd.toString();
      // Clears the reused builder so the next pattern starts empty.
      extensionToAdd.setLength(0);

      allExtensions.append(extensions[supportedExtensionsCounter++]);
      // Every pattern, the last included, is followed by ';', so the combined string ends with a
      // separator.
      allExtensions.append(";");
    }
  }

  /**
   * For a directory path, the path itself becomes the directory. For an existing file, its parent
   * becomes the directory and its last segment the file name. A null or non-existent path leaves
   * the name null, and the directory comes from the fallback.
   */
  private static void setInitialFilepathInternal(final NativeFileDialogConfig config,
      final String path, final String defaultDirPath) {
    String initialDirectory = null;
    String initialName = null;

    if (path != null) {
      File file = null;

      try {
        file = Paths.get(path).toFile();
      } catch (Exception e) {
        LOG.warn(e.getMessage(), e);
      }

      if (file != null) {
        if (file.isDirectory()) {
          initialDirectory = file.getAbsolutePath();
        } else if (file.exists()) {
          // If path points to a file, extract the directory from the file path
          initialName = FilenameUtils.getName(path);

          try {
            // getParent() is null for a one-segment path such as "a.txt", so toFile throws. The
            // catch logs it; the directory then falls back, but the name stays set.
            file = Paths.get(path).getParent().toFile();

            if (file.exists()) {
              initialDirectory = file.getAbsolutePath();
            }
          } catch (Exception e) {
            LOG.warn(e.getMessage(), e);
          }
        }
      }
    }

    if (initialDirectory == null) {
      initialDirectory = (defaultDirPath != null) ? defaultDirPath : SystemUtils.getUserHome();
    }

    config.setInitialDirPath(initialDirectory);

    // For FILE_SAVE this replaces any earlier name, with null when path was not an existing file.
    if (config.getStyle() == NativeFileDialogStyle.FILE_SAVE) {
      config.setInitialFileName(initialName);
    }
  }

  /**
   * Copies both lists into arrays of their own size, then delegates.
   */
  private static void setSupportedExtensionsInternal(final NativeFileDialogConfig config,
      final List<String> supportedExtensions, final List<String> prettyNames,
      final boolean allSupported, final boolean all, final boolean capitalExtensionRequired) {
    String[] supportedExtensionArray = new String[supportedExtensions.size()];
    String[] prettyNameArray = new String[prettyNames.size()];

    supportedExtensions.toArray(supportedExtensionArray);
    prettyNames.toArray(prettyNameArray);

    setSupportedExtensionsInternal(config, supportedExtensionArray, prettyNameArray, allSupported, all, capitalExtensionRequired);
  }

  /**
   * Layout: one entry per extension, then the optional combined entry, then the optional "*.*"
   * entry. Example: 2 extensions with both flags give allSupportedIndex 2, allIndex 3 and arrays
   * of length 4. With neither flag, allIndex is 1 and the length is 2.
   */
  private static void setSupportedExtensionsInternal(final NativeFileDialogConfig config,
      final String[] supportedExtensions, final String[] prettyNames, final boolean allSupported,
      final boolean all, final boolean capitalExtensionRequired) {

    final StringBuilder allExtensions = new StringBuilder();
    final int size = supportedExtensions.length;
    final int allSupportedIndex = size - 1 + (allSupported ? 1 : 0);
    final int allIndex = allSupportedIndex + (all ? 1 : 0);

    String[] extensions = new String[allIndex + 1];
    prepareExtensions(supportedExtensions, allExtensions, extensions, capitalExtensionRequired);

    // copyOf pads with null or cuts prettyNames to the final length, so names with no supplied
    // value stay null unless filled below.
    String[] names = Arrays.copyOf(prettyNames, allIndex + 1);

    if (allSupported) {
      extensions[allSupportedIndex] = allExtensions.toString();
      names[allSupportedIndex] = ALL_SUPPROTED;
    }

    if (all) {
      extensions[allIndex] = "*.*";
      names[allIndex] = ALL;
    }

    config.setFilterExtensions(extensions);
    config.setFilterNames(names);

    // The combined entry sits at index size, so it is preselected; otherwise the first entry is.
    if (allSupported) {
      config.setFilterIndex(size);
    } else {
      config.setFilterIndex(0);
    }
  }
}
