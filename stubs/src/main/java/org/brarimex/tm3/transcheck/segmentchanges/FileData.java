// Stand-in for the maker's tm3 transcheck library: a file to report segment changes of, and the name
// to show for it.
package org.brarimex.tm3.transcheck.segmentchanges;

public class FileData {

    private final String _path;
    private final String _displayName;

    public FileData(String path, String displayName) {
        _path = path;
        _displayName = displayName;
    }

    public String getPath() {
        return _path;
    }

    public String getDisplayName() {
        return _displayName;
    }
}
