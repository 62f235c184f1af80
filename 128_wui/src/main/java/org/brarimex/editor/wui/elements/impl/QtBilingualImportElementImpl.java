/*
 * Keeps the bilingual import form's options and pending file-list changes in a per-element
 * context, and builds a state map named after this element. Public accessors forward through
 * provideRealContext to the private context class. createState adds the converted added files and
 * the removed files as given. Only when clear-all is flagged does it add the four import options
 * plus a clearAll marker. postProcessReading then clears the lists and the flag but keeps the
 * options.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtBilingualImportWuiDataHandler;
import org.brarimex.editor.wui.elements.QtBilingualImportElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtBilingualImportElementImpl extends ComplexCacheableElement implements QtBilingualImportElement {

    /**
     * Keys of the top-level state map. The protected keys below name entries inside the nested
     * import option map.
     */
    private static final String BILINGUAL_FILES_TO_ADD = "bilingualFilesToAdd";

    private static final String BILINGUAL_FILES_TO_REMOVE = "bilingualFilesToRemove";

    private static final String BILINGUAL_IMPORT_OPTIONS = "bilingualImportOptions";

    private static final String CLEAR_ALL = "clearAll";

    private static final String ELEMENT_NAME = "qtBilingualImportElement";

    protected static final String ACCEPT_TRACKED_CHANGES = "acceptTrackedChanges";

    protected static final String CREATE_MERGED_FILE = "createMergedFile";

    protected static final String TXLF_FILES_LOCATION = "txlfFilesLocation";

    protected static final String OPEN_REPORT_AFTER_IMPORT = "openReportAfterImport";

    /**
     * All fields start at Java defaults: null lists and location, false flags. createState treats
     * a null list as nothing to send.
     */
    private class QtBilingualImportContext extends CacheableElementContext {

        private boolean _acceptTrackedChanges;

        private List<QtStructure<BilingualWordFileInfo>> _addedBilingualFiles;
        /**
         * Raised only through the public no-argument setClearAllNeeded and lowered by
         * postProcessReading. While it is true, the option map is sent.
         */
        private boolean _clearAllNeeded;
        private boolean _openReportAfterImport;
        private List<String> _removedBilingualFiles;

        private boolean _createMergedFile;
        private String _txlfFilesLocation;

        protected List<QtStructure<BilingualWordFileInfo>> getAddedBilingualFiles() {
            return _addedBilingualFiles;
        }

        protected List<String> getRemovedBilingualFiles() {
            return _removedBilingualFiles;
        }

        protected String getTxlfFilesLocation() {
            return _txlfFilesLocation;
        }

        protected boolean isAcceptTrackedChanges() {
            return _acceptTrackedChanges;
        }

        protected boolean isClearAllNeeded() {
            return _clearAllNeeded;
        }

        protected boolean isCreateMergedFile() {
            return _createMergedFile;
        }

        protected boolean isOpenReportAfterImport() {
            return _openReportAfterImport;
        }

        protected void setAcceptTrackedChanges(boolean acceptTrackedChanges) {
            _acceptTrackedChanges = acceptTrackedChanges;
        }

        protected void setAddedBilingualFiles(List<QtStructure<BilingualWordFileInfo>> files) {
            _addedBilingualFiles = files;
        }

        protected void setClearAllNeeded(boolean clearAllNeeded) {
            _clearAllNeeded = clearAllNeeded;
        }

        protected void setCreateMergedFile(boolean createMergedFile) {
            _createMergedFile = createMergedFile;
        }

        protected void setOpenReportAfterImport(boolean openReportAfterImport) {
            _openReportAfterImport = openReportAfterImport;
        }

        protected void setRemovedBilingualFiles(List<String> removedBilingualFiles) {
            _removedBilingualFiles = removedBilingualFiles;
        }

        protected void setTxlfFilesLocation(String txlfFilesLocation) {
            _txlfFilesLocation = txlfFilesLocation;
        }
    }

    /**
     * Converts the added bilingual file structures for BILINGUAL_FILES_TO_ADD. Removed files do
     * not pass through it.
     */
    private final QtBilingualImportWuiDataHandler _bilingualImportWuiDataHandler = new QtBilingualImportWuiDataHandler();

    public List<QtStructure<BilingualWordFileInfo>> getAddedBilingualFiles() {
        return provideRealContext().getAddedBilingualFiles();
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public List<String> getRemovedBilingualFiles() {
        return provideRealContext().getRemovedBilingualFiles();
    }

    public String getTxlfFilesLocation() {
        return provideRealContext().getTxlfFilesLocation();
    }

    public boolean isAcceptTrackedChanges() {
        return provideRealContext().isAcceptTrackedChanges();
    }

    public boolean isClearAllNeeded() {
        return provideRealContext().isClearAllNeeded();
    }

    public boolean isCreateMergedFile() {
        return provideRealContext().isCreateMergedFile();
    }

    public boolean isOpenReportAfterImport() {
        return provideRealContext().isOpenReportAfterImport();
    }

    public void setAcceptTrackedChanges(boolean acceptTrackedChanges) {
        provideRealContext().setAcceptTrackedChanges(acceptTrackedChanges);
    }

    public void setAddedBilingualFiles(List<QtStructure<BilingualWordFileInfo>> files) {
        provideRealContext().setAddedBilingualFiles(files);
    }

    /**
     * Outside callers can only raise the flag. The private overload that can also lower it is used
     * by postProcessReading.
     */
    public void setClearAllNeeded() {
        setClearAllNeeded(true);
    }

    public void setCreateMergedFile(boolean createMergedFile) {
        provideRealContext().setCreateMergedFile(createMergedFile);
    }

    public void setOpenReportAfterImport(boolean openReportAfterImport) {
        provideRealContext().setOpenReportAfterImport(openReportAfterImport);
    }

    public void setRemovedBilingualFiles(List<String> files) {
        provideRealContext().setRemovedBilingualFiles(files);
    }

    public void setTxlfFilesLocation(String txlfFilesLocation) {
        provideRealContext().setTxlfFilesLocation(txlfFilesLocation);
    }

    private QtBilingualImportWuiDataHandler getBilingualImportWuiDataHandler() {
        return _bilingualImportWuiDataHandler;
    }

    /**
     * Copies the four current option values into a new map. Booleans are boxed, and a location
     * that was never set is stored as a null value.
     */
    private Map<String, Object> packBilingualImportOptions() {
        Map<String, Object> options = new HashMap<String, Object>(2);
        options.put(OPEN_REPORT_AFTER_IMPORT, isOpenReportAfterImport());
        options.put(ACCEPT_TRACKED_CHANGES, isAcceptTrackedChanges());
        options.put(CREATE_MERGED_FILE, isCreateMergedFile());
        options.put(TXLF_FILES_LOCATION, getTxlfFilesLocation());
        return options;
    }

    /**
     * Fetches the context by the private context class, which is the same class
     * createNewElementContext instantiates.
     */
    private QtBilingualImportContext provideRealContext() {
        return provideContext(QtBilingualImportContext.class);
    }

    private void setClearAllNeeded(boolean clearAllNeeded) {
        provideRealContext().setClearAllNeeded(clearAllNeeded);
    }

    protected CacheableElementContext createNewElementContext() {
        return new QtBilingualImportContext();
    }

    /**
     * Example: if only setRemovedBilingualFiles was given a one-element list, the map holds just
     * BILINGUAL_FILES_TO_REMOVE. No options are sent because the clear-all flag is still false.
     */
    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        List<QtStructure<BilingualWordFileInfo>> addedBilingualFiles = getAddedBilingualFiles();
        // Only null is skipped; an empty but non-null list is still sent.
        if (addedBilingualFiles != null) {
            stateMap.put(BILINGUAL_FILES_TO_ADD,
                    getBilingualImportWuiDataHandler().prepareFilesList(addedBilingualFiles));
        }
        List<String> bilingualFilesToRemove = getRemovedBilingualFiles();
        if (bilingualFilesToRemove != null) {
            stateMap.put(BILINGUAL_FILES_TO_REMOVE, bilingualFilesToRemove);
        }
        // The options go out only together with the clearAll marker, so option changes alone do
        // not reach the state.
        if (isClearAllNeeded()) {
            stateMap.put(BILINGUAL_IMPORT_OPTIONS, packBilingualImportOptions());
            stateMap.put(CLEAR_ALL, Boolean.TRUE);
        }
        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Resets the lists to null and the flag to false, so a later createState on the same context
     * sends none of them until they are set again. The four options stay as they were. Always
     * returns true.
     */
    protected boolean postProcessReading() {
        setAddedBilingualFiles(null);
        setRemovedBilingualFiles(null);
        setClearAllNeeded(false);
        return true;
    }
}
