/*
 * Mutable holder for split options, filled through setters and read by SplitXliffServiceImpl,
 * which checks the file list and custom location, maps the split option to a split method and
 * copies the rest into configuration keys. Fields start as null or 0, and setFiles keeps the
 * caller's list reference.
 */
package org.brarimex.editor.quicktools.xliff.tools;

import java.util.List;

import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;

public class SplitServiceConfiguration {

    private List<String> _files;
    /**
     * Passed on as is with no range check; if the setter is never called, the value is 0.
     */
    private int _maxEntries;
    private String _customLocation;
    private String _subfolderName;
    /**
     * Chooses the split method; it must be set before splitting, because a null value fails in the
     * switch that maps it.
     */
    private QtAdvancedSplitFileOption _splitFileOption;

    public String getCustomLocation() {
        return _customLocation;
    }

    public List<String> getFiles() {
        return _files;
    }

    public int getMaxEntries() {
        return _maxEntries;
    }

    public QtAdvancedSplitFileOption getSplitFileOption() {
        return _splitFileOption;
    }

    public String getSubfolderName() {
        return _subfolderName;
    }

    public void setCustomLocation(String customLocation) {
        _customLocation = customLocation;
    }

    public void setFiles(List<String> files) {
        _files = files;
    }

    public void setMaxEntries(int maxEntries) {
        _maxEntries = maxEntries;
    }

    public void setSplitFileOption(QtAdvancedSplitFileOption splitFileOption) {
        _splitFileOption = splitFileOption;
    }

    public void setSubfolderName(String subfolderName) {
        _subfolderName = subfolderName;
    }
}
