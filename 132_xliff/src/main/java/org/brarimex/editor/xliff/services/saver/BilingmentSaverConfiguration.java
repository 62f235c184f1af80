/*
 * Holds every input for one save of a translated file as a single parameter object for
 * BilingmentSaverService.saveTranslatedFile: a Bilingment, a filter configuration item, a process
 * monitor, and source and target files. Each object field starts null and the code checks none of
 * them, so the caller must set the ones it needs before passing the configuration on.
 */
package org.brarimex.editor.xliff.services.saver;

import java.io.File;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;

public class BilingmentSaverConfiguration {

    private Bilingment _bilingment;

    /**
     * Defaults to true, so a new configuration asks for a unique target file unless
     * setCreateUniqueTargetFile(false) is called.
     */
    private boolean _createUniqueTargetFile = true;

    private FiltersProjectConfigurationItem _filterItem;

    private ProcessMonitor _monitor;

    private File _sourceFile;

    /**
     * Source and target are set separately and are not tied together here; either one can be left
     * null.
     */
    private File _targetFile;

    public Bilingment getBilingment() {
        return _bilingment;
    }

    public FiltersProjectConfigurationItem getFilterItem() {
        return _filterItem;
    }

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public File getSourceFile() {
        return _sourceFile;
    }

    public File getTargetFile() {
        return _targetFile;
    }

    public boolean isCreateUniqueTargetFile() {
        return _createUniqueTargetFile;
    }

    public void setBilingment(Bilingment bilingment) {
        _bilingment = bilingment;
    }

    public void setCreateUniqueTargetFile(boolean createUniqueTargetFile) {
        _createUniqueTargetFile = createUniqueTargetFile;
    }

    public void setFilterItem(FiltersProjectConfigurationItem filterItem) {
        _filterItem = filterItem;
    }

    public void setMonitor(ProcessMonitor monitor) {
        _monitor = monitor;
    }

    public void setSourceFile(File sourceFile) {
        _sourceFile = sourceFile;
    }

    public void setTargetFile(File targetFile) {
        _targetFile = targetFile;
    }
}
