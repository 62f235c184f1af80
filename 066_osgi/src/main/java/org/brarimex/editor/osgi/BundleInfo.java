/*
 * Holds the symbolic name, version and file path of a bundle jar as final strings and prints them
 * on one line.
 */
package org.brarimex.editor.osgi;

/**
 * A bundle jar to install: its symbolic name, version and file path.
 */
public class BundleInfo {

    private final String _name;

    private final String _path;

    private final String _version;

    /**
     * Takes the version before the path, which differs from the field order.
     */
    public BundleInfo(String name, String version, String path) {
        _name = name;
        _version = version;
        _path = path;
    }

    public String getName() {
        return _name;
    }

    public String getPath() {
        return _path;
    }

    public String getVersion() {
        return _version;
    }

    @Override
    public String toString() {
        // For example, name a, version 1.0 and path /p print as "a 1.0 (/p)".
        return _name + " " + _version + " (" + _path + ")";
    }
}
