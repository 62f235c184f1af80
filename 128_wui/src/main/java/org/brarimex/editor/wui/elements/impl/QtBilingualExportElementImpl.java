/*
 * Holds the bilingual export form's settings and pending file-list changes in a per-element
 * context, and turns them into a state map named after this element. Every public getter and
 * setter forwards through provideRealContext to the private context class, so the element keeps no
 * option values of its own. createState sends the added files after the data handler converts them
 * and the removed files as given. Only when the clear-all flag is set does it also send the full
 * option map with a clearAll marker. postProcessReading then nulls both file lists and drops the
 * flag, so a later createState on the same context leaves them out until they are set again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtBilingualExportWuiDataHandler;
import org.brarimex.editor.wui.elements.QtBilingualExportElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtBilingualExportElementImpl extends ComplexCacheableElement implements QtBilingualExportElement {

    /**
     * BILINGUAL_EXPORT_OPTIONS, CLEAR_ALL, FILES_TO_ADD and FILES_TO_REMOVE name entries of the
     * top-level state map. The two location keys name entries inside the nested option map.
     */
    private static final String BILINGUAL_EXPORT_OPTIONS = "bilingualExportOptions";

    private static final String BILINGUAL_EXPORT_LOCATION = "bilingualExportLocation";

    private static final String CUSTOM_INSTRUCTIONS_LOCATION = "customInstructionLocation";

    private static final String CLEAR_ALL = "clearAll";

    private static final String ELEMENT_NAME = "qtBilingualExportElement";

    private static final String FILES_TO_ADD = "filesToAdd";

    private static final String FILES_TO_REMOVE = "filesToRemove";

    /**
     * Keys of the nested option map filled by packBilingualExportOptions. Renaming any of these
     * strings changes the keys in every state this element produces.
     */
    protected static final String EXCLUDE_NOTES = "excludeNotes";
    protected static final String EXPORT_AS_DOCX = "exportAsDocx";
    protected static final String EXPORT_AS_ONE_BILINGUAL = "exportAsOneBilingualFile";
    protected static final String SELECTED_EXPORT_LOCATION_OPTION = "bilingualExportLocationOption";
    protected static final String OPEN_REPORT_AFTER_EXPORT = "openReportAfterExport";
    protected static final String PROTECT_DOCUMENT = "protectDocument";
    protected static final String SELECTED_OPTION = "selectedOption";
    protected static final String SELECTED_WFC_EXPORT_OPTION = "selectedWFCExportOption";
    protected static final String TRACK_CHANGES = "trackChanges";
    protected static final String APP_NAME = "appName";
    protected static final String INSTRUCTIONS = "instructions";
    protected static final String LEGEND = "legend";
    protected static final String THIS_DOCUMENT = "thisDocument";

    /**
     * Storage behind all of the element's accessors. Fields start at Java defaults, so until they
     * are set the lists and strings are null and every flag is false. createState skips a null
     * list, but an empty list is still sent.
     */
    private class QtBilingualExportContext extends CacheableElementContext {

        /**
         * Files added since the last reset. The data handler converts them only when the state is
         * built.
         */
        private List<QtStructure<XmlFileInfo>> _addedFiles;
        private String _bilingualExportLocation;
        /**
         * Set to true only through the public no-argument setClearAllNeeded and back to false by
         * postProcessReading. While it is true, createState includes the whole option map.
         */
        private boolean _clearAllNeeded;
        private boolean _excludeNotes;
        private boolean _exportAsDocx;
        private boolean _exportAsOneBilingualFile;
        private boolean _openReportAfterExport;
        private boolean _protectDocument;
        /**
         * Removed files as plain strings, put into the state without conversion.
         */
        private List<String> _removedFiles;
        private String _selectedOption;
        private String _selectedWFCExportOption;
        private boolean _trackChanges;
        private String _selectedExportLocationOption;

        private boolean _appName;
        private boolean _instructions;
        private boolean _legend;
        private boolean _thisDocument;
        private String _customInstructionLocation;

        protected List<QtStructure<XmlFileInfo>> getAddedFiles() {
            return _addedFiles;
        }

        protected String getBilingualExportLocation() {
            return _bilingualExportLocation;
        }

        protected String getCustomInstructionLocation() {
            return _customInstructionLocation;
        }

        protected List<String> getRemovedFiles() {
            return _removedFiles;
        }

        protected String getSelectedExportLocationOption() {
            return _selectedExportLocationOption;
        }

        protected String getSelectedOption() {
            return _selectedOption;
        }

        protected String getSelectedWFCExportOption() {
            return _selectedWFCExportOption;
        }

        protected boolean isAppName() {
            return _appName;
        }

        protected boolean isClearAllNeeded() {
            return _clearAllNeeded;
        }

        protected boolean isExcludeNotes() {
            return _excludeNotes;
        }

        protected boolean isExportAsDocx() {
            return _exportAsDocx;
        }

        protected boolean isExportAsOneBilingualFile() {
            return _exportAsOneBilingualFile;
        }

        protected boolean isInstructions() {
            return _instructions;
        }

        protected boolean isLegend() {
            return _legend;
        }

        protected boolean isOpenReportAfterExport() {
            return _openReportAfterExport;
        }

        protected boolean isProtectDocument() {
            return _protectDocument;
        }

        protected boolean isThisDocument() {
            return _thisDocument;
        }

        protected boolean isTrackChanges() {
            return _trackChanges;
        }

        protected void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
            _addedFiles = files;
        }

        protected void setAppName(boolean appName) {
            _appName = appName;
        }

        protected void setBilingualExportLocation(String bilingualExportLocation) {
            _bilingualExportLocation = bilingualExportLocation;
        }

        protected void setClearAllNeeded(boolean clearAllNeeded) {
            _clearAllNeeded = clearAllNeeded;
        }

        protected void setCustomInstructionLocation(String customInstructionLocation) {
            _customInstructionLocation = customInstructionLocation;
        }

        protected void setExcludeNotes(boolean excludeNotes) {
            _excludeNotes = excludeNotes;
        }

        protected void setExportAsDocx(boolean exportAsDocx) {
            _exportAsDocx = exportAsDocx;
        }

        protected void setExportAsOneBilingualFile(boolean exportAsOneBilingualFile) {
            _exportAsOneBilingualFile = exportAsOneBilingualFile;
        }

        protected void setInstructions(boolean instructions) {
            _instructions = instructions;
        }

        protected void setLegend(boolean legend) {
            _legend = legend;
        }

        protected void setOpenReportAfterExport(boolean openReportAfterExport) {
            _openReportAfterExport = openReportAfterExport;
        }

        protected void setProtectDocument(boolean protectDocument) {
            _protectDocument = protectDocument;
        }

        protected void setRemovedFiles(List<String> removedFiles) {
            _removedFiles = removedFiles;
        }

        protected void setSelectedExportLocationOption(String selectedExportLocationOption) {
            _selectedExportLocationOption = selectedExportLocationOption;
        }

        protected void setSelectedOption(String selectedOption) {
            _selectedOption = selectedOption;
        }

        protected void setSelectedWFCExportOption(String selectedWFCExportOption) {
            _selectedWFCExportOption = selectedWFCExportOption;
        }

        protected void setThisDocument(boolean thisDocument) {
            _thisDocument = thisDocument;
        }

        protected void setTrackChanges(boolean trackChanges) {
            _trackChanges = trackChanges;
        }
    }

    /**
     * One handler per element instance. Only createState uses it, to turn the added file
     * structures into the form placed under FILES_TO_ADD.
     */
    private final QtBilingualExportWuiDataHandler _bilingualExportWuiDataHandler = new QtBilingualExportWuiDataHandler();

    /**
     * Each public accessor reads or writes the context returned by provideRealContext rather than
     * a field of this element.
     */
    public List<QtStructure<XmlFileInfo>> getAddedFiles() {
        return provideRealContext().getAddedFiles();
    }

    public String getBilingualExportLocation() {
        return provideRealContext().getBilingualExportLocation();
    }

    public String getCustomInstructionLocation() {
        return provideRealContext().getCustomInstructionLocation();
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public List<String> getRemovedFiles() {
        return provideRealContext().getRemovedFiles();
    }

    public String getSelectedExportLocationOption() {
        return provideRealContext().getSelectedExportLocationOption();
    }

    public String getSelectedOption() {
        return provideRealContext().getSelectedOption();
    }

    public String getSelectedWFCExportOption() {
        return provideRealContext().getSelectedWFCExportOption();
    }

    public boolean isAppName() {
        return provideRealContext().isAppName();
    }

    public boolean isClearAllNeeded() {
        return provideRealContext().isClearAllNeeded();
    }

    public boolean isExcludeNotes() {
        return provideRealContext().isExcludeNotes();
    }

    public boolean isExportAsDocx() {
        return provideRealContext().isExportAsDocx();
    }

    public boolean isExportAsOneBilingualFile() {
        return provideRealContext().isExportAsOneBilingualFile();
    }

    public boolean isInstructions() {
        return provideRealContext().isInstructions();
    }

    public boolean isLegend() {
        return provideRealContext().isLegend();
    }

    public boolean isOpenReportAfterExport() {
        return provideRealContext().isOpenReportAfterExport();
    }

    public boolean isProtectDocument() {
        return provideRealContext().isProtectDocument();
    }

    public boolean isThisDocument() {
        return provideRealContext().isThisDocument();
    }

    public boolean isTrackChanges() {
        return provideRealContext().isTrackChanges();
    }

    public void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
        provideRealContext().setAddedFiles(files);
    }

    public void setAppName(boolean appName) {
        provideRealContext().setAppName(appName);
    }

    public void setBilingualExportLocation(String bilingualFileLocation) {
        provideRealContext().setBilingualExportLocation(bilingualFileLocation);
    }

    /**
     * Takes no argument because outside callers may only raise the flag. Lowering it is left to
     * the private overload, which postProcessReading calls.
     */
    public void setClearAllNeeded() {
        setClearAllNeeded(true);
    }

    public void setCustomInstructionLocation(String customInstructionLocation) {
        provideRealContext().setCustomInstructionLocation(customInstructionLocation);
    }

    public void setExcludeNotes(boolean excludeNotes) {
        provideRealContext().setExcludeNotes(excludeNotes);
    }

    public void setExportAsDocx(boolean exportAsDocx) {
        provideRealContext().setExportAsDocx(exportAsDocx);
    }

    public void setExportAsOneBilingualFile(boolean exportAsOneBilingualFile) {
        provideRealContext().setExportAsOneBilingualFile(exportAsOneBilingualFile);
    }

    public void setInstructions(boolean instructions) {
        provideRealContext().setInstructions(instructions);
    }

    public void setLegend(boolean legend) {
        provideRealContext().setLegend(legend);
    }

    public void setOpenReportAfterExport(boolean openReportAfterExport) {
        provideRealContext().setOpenReportAfterExport(openReportAfterExport);
    }

    public void setProtectDocument(boolean protectDocument) {
        provideRealContext().setProtectDocument(protectDocument);
    }

    public void setRemovedFiles(List<String> files) {
        provideRealContext().setRemovedFiles(files);
    }

    public void setSelectedExportLocationOption(String selectedExportLocationOption) {
        provideRealContext().setSelectedExportLocationOption(selectedExportLocationOption);
    }

    public void setSelectedOption(String selectedOption) {
        provideRealContext().setSelectedOption(selectedOption);
    }

    public void setSelectedWFCExportOption(String selectedWFCExportOption) {
        provideRealContext().setSelectedWFCExportOption(selectedWFCExportOption);
    }

    public void setThisDocument(boolean thisDocument) {
        provideRealContext().setThisDocument(thisDocument);
    }

    public void setTrackChanges(boolean trackChanges) {
        provideRealContext().setTrackChanges(trackChanges);
    }

    private QtBilingualExportWuiDataHandler getBilingualExportWuiDataHandler() {
        return _bilingualExportWuiDataHandler;
    }

    /**
     * Copies all fifteen option values into a fresh map. Booleans are boxed, and a string option
     * that was never set is stored as a null value, which HashMap accepts. The file lists and the
     * clear-all flag are not included.
     */
    private Map<String, Object> packBilingualExportOptions() {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put(OPEN_REPORT_AFTER_EXPORT, isOpenReportAfterExport());
        options.put(EXCLUDE_NOTES, isExcludeNotes());
        options.put(TRACK_CHANGES, isTrackChanges());
        options.put(PROTECT_DOCUMENT, isProtectDocument());
        options.put(EXPORT_AS_ONE_BILINGUAL, isExportAsOneBilingualFile());
        options.put(SELECTED_OPTION, getSelectedOption());
        options.put(SELECTED_WFC_EXPORT_OPTION, getSelectedWFCExportOption());
        options.put(BILINGUAL_EXPORT_LOCATION, getBilingualExportLocation());
        options.put(CUSTOM_INSTRUCTIONS_LOCATION, getCustomInstructionLocation());
        options.put(EXPORT_AS_DOCX, isExportAsDocx());
        options.put(SELECTED_EXPORT_LOCATION_OPTION, getSelectedExportLocationOption());
        options.put(APP_NAME, isAppName());
        options.put(INSTRUCTIONS, isInstructions());
        options.put(LEGEND, isLegend());
        options.put(THIS_DOCUMENT, isThisDocument());
        return options;
    }

    /**
     * Looks up the context by this element's private context class. createNewElementContext
     * creates instances of that same class.
     */
    private QtBilingualExportContext provideRealContext() {
        return provideContext(QtBilingualExportContext.class);
    }

    private void setClearAllNeeded(boolean clearAllNeeded) {
        provideRealContext().setClearAllNeeded(clearAllNeeded);
    }

    /**
     * Returns an empty context, so a fresh element reports null files and locations and false for
     * every flag.
     */
    protected CacheableElementContext createNewElementContext() {
        return new QtBilingualExportContext();
    }

    /**
     * Example: after setAddedFiles with two files and then setClearAllNeeded, the map holds
     * FILES_TO_ADD with the handler's converted list, BILINGUAL_EXPORT_OPTIONS with fifteen
     * entries and CLEAR_ALL true. FILES_TO_REMOVE is absent because the removed list is still
     * null.
     */
    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
        // Only a null list is skipped; an empty list still produces an entry.
        if (filesToAdd != null) {
            stateMap.put(FILES_TO_ADD, getBilingualExportWuiDataHandler().prepareFilesList(filesToAdd));
        }
        List<String> filesToRemove = getRemovedFiles();
        if (filesToRemove != null) {
            stateMap.put(FILES_TO_REMOVE, filesToRemove);
        }
        // The option map goes out only together with the clear-all marker. Changing options alone
        // adds nothing to the state until setClearAllNeeded is called.
        if (isClearAllNeeded()) {
            stateMap.put(BILINGUAL_EXPORT_OPTIONS, packBilingualExportOptions());
            stateMap.put(CLEAR_ALL, Boolean.TRUE);
        }
        // When nothing is pending, an empty map is still wrapped and returned.
        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Resets only the one-shot parts of the state: the two file lists and the clear-all flag.
     * Locations and checkbox flags are kept, so the next clear-all sends them again without their
     * being set anew. Always returns true.
     */
    protected boolean postProcessReading() {
        setAddedFiles(null);
        setRemovedFiles(null);
        setClearAllNeeded(false);
        return true;
    }
}
