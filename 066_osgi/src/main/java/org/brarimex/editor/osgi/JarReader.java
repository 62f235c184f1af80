/*
 * Reads a jar file's manifest and turns its Bundle-SymbolicName and Bundle-Version main
 * attributes, together with the file's path, into a BundleInfo.
 */
package org.brarimex.editor.osgi;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarReader {
    private static final String BUNDLE_NAME = "Bundle-SymbolicName";

    private static final String BUNDLE_VERSION = "Bundle-Version";

    private static final Logger LOG = LoggerFactory.getLogger(JarReader.class);
    
    public BundleInfo readFileAsBundle(File file) {
        Manifest manifest = getManifest(file);

        BundleInfo bundleInfo = null;

        // A jar that cannot be opened, or that has no manifest, yields null rather than a
        // BundleInfo.
        if (manifest == null) {
            return bundleInfo;
        }

        Attributes attr = manifest.getMainAttributes();

        // Either attribute is null when the manifest lacks it, and the BundleInfo is still built
        // with that null.
        String bundleName = attr.getValue(BUNDLE_NAME);

        String bundleVersion = attr.getValue(BUNDLE_VERSION);

        bundleInfo = new BundleInfo(bundleName, bundleVersion, file.getPath());

        return bundleInfo;
    }

    private Manifest getManifest(File jar) {
        Manifest manifest = null;

        // Try-with-resources closes the jar even if reading fails. An IOException is logged and
        // null is returned.
        try (JarFile jarFile = new JarFile(jar)) {
            manifest = jarFile.getManifest();

        } catch (IOException e) {
            LOG.error(String.format("Error processing file %s", jar.getName()));

            LOG.error(e.getMessage(), e);
        }

        return manifest;
    }
}
