/*
 * Holds the state of a cleanup card in the web UI, both its option settings and its pending deltas
 * of files, translation memories and source-file error ids, and turns that state into a map named
 * qtCleanupElement. Every accessor reads and writes the QtCleanupContext resolved through
 * provideContext, so the element's own fields are just the two data handlers. createState
 * publishes each delta only when it is non-null. When the clear-all flag is raised, it also sends
 * the full lists of report types and TU update options plus a snapshot of the option settings.
 * postProcessReading then nulls the deltas and drops the flag but keeps the option settings, so
 * settings persist between states while each delta is sent only until the next reset.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.analyzer.services.TmCleanupOptionEnum;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtCleanupWuiDataHandler;
import org.brarimex.editor.wui.data.handlers.QtTmWuiDataHandler;
import org.brarimex.editor.wui.elements.QtCleanupElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtCleanupElementImpl extends ComplexCacheableElement implements QtCleanupElement {

    /**
     * Keys of the state map and of the nested option maps built below; readers of the resulting
     * WuiState see exactly these strings.
     */
    private static final String ADD_ATTRIBUTE = "addAttribute";

    private static final String ADD_FILE_NAME_AS_ATTRIBUTE = "addFileNameAsAttribute";

    private static final String ATTRIBUTES = "attributes";

    private static final String CLEANUP_OPTIONS = "cleanupOptions";

    private static final String CLEAR_ALL = "clearAll";

    private static final String DISPLAY = "display";

    private static final String ELEMENT_NAME = "qtCleanupElement";

    private static final String FILES_TO_ADD = "filesToAdd";

    private static final String FILES_TO_REMOVE = "filesToRemove";

    private static final String TMS_TO_ADD = "tmsToAdd";

    private static final String TMS_TO_REMOVE = "tmsToRemove";

    private static final String PURGE_PRIVATE_TUS = "purgePrivateTUs";

    private static final String REPORT_DISPLAY_TYPE = "reportDisplayType";

    private static final String REPORT_EXTENSION = "reportExtension";

    private static final String REPORT_FILE_LOCATION = "reportFileLocation";

    private static final String REPORT_TYPE = "reportType";

    private static final String REPORT_TYPES = "reportTypes";

    private static final String SOURCE_FILE_ERROR_IDS = "sourceFileErrorIds";

    private static final String TU_UPDATE_OPTIONS = "tuUpdateOptions";

    private static final String UPDATE_OPTION = "updateOption";

    private static final String VALUE = "value";

    private static final String WRITE_CONTEXT_MATCHES = "writeContextMatches";

    private static final String WRITE_EXACT_MATCHES = "writeExactMatches";

    private static final String WRITE_FUZZY_MATCHES = "writeFuzzyMatches";

    private static final String WRITE_UNEDITED_AUTOPROPAGETED_FUZZY = "writeUneditedAutopropagatedFuzzy";

    private static final String WRITE_UNEDITED_MT = "writeUneditedMt";

    /**
     * Unlike the other keys this one is protected. The txlf files location is published under the
     * key storingType.
     */
    protected static final String TXLF_FILES_LOCATION = "storingType";

    /**
     * Non-static inner class holding everything the element reads and writes. Null in any list or
     * map field means no change of that kind to report, and the booleans default to false.
     */
    private class QtCleanupContext extends CacheableElementContext {

        private boolean _addAttribute;

        private List<QtStructure<XmlFileInfo>> _addedFiles;

        private boolean _addFileNameAsAttribute;

        private String _attributes;

        private boolean _clearAllNeeded;

        private String _filenameOption;

        private boolean _purgePrivateTUs;

        private List<String> _removedFiles;

        private String _reportFileLocation;

        private String _reportType;

        /**
         * Reported under sourceFileErrorIds and nulled by postProcessReading, unlike the option
         * settings around it.
         */
        private List<String> _sourceFileErrorIds;

        private String _txlfFilesLocation;

        private String _updateOption;

        private boolean _writeContextMatches;

        private boolean _writeExactMatches;

        private boolean _writeFuzzyMatches;

        private boolean _writeUneditedAutopropagatedFuzzy;

        private boolean _writeUneditedMt;

        /**
         * These two fields have no accessors; the enclosing class reads and writes them directly,
         * which Java allows for private members of an inner class.
         */
        private Map<String, TmConnectionDescriptorHolder> _addedTms;

        private List<String> _removedTms;

        protected List<QtStructure<XmlFileInfo>> getAddedFiles() {
            return _addedFiles;
        }

        protected String getAttributes() {
            return _attributes;
        }

        protected String getFilenameOption() {
            return _filenameOption;
        }

        protected List<String> getRemovedFiles() {
            return _removedFiles;
        }

        protected String getReportFileLocation() {
            return _reportFileLocation;
        }

        protected String getReportType() {
            return _reportType;
        }

        protected List<String> getSourceFileErrorIds() {
            return _sourceFileErrorIds;
        }

        protected String getTxlfFilesLocation() {
            return _txlfFilesLocation;
        }

        protected String getUpdateOption() {
            return _updateOption;
        }

        protected boolean isAddAttribute() {
            return _addAttribute;
        }

        protected boolean isAddFileNameAsAttribute() {
            return _addFileNameAsAttribute;
        }

        protected boolean isClearAllNeeded() {
            return _clearAllNeeded;
        }

        protected boolean isPurgePrivateTUs() {
            return _purgePrivateTUs;
        }

        protected boolean isWriteContextMatches() {
            return _writeContextMatches;
        }

        protected boolean isWriteExactMatches() {
            return _writeExactMatches;
        }

        protected boolean isWriteFuzzyMatches() {
            return _writeFuzzyMatches;
        }

        protected boolean isWriteUneditedAutopropagatedFuzzy() {
            return _writeUneditedAutopropagatedFuzzy;
        }

        protected boolean isWriteUneditedMt() {
            return _writeUneditedMt;
        }

        protected void setAddAttribute(boolean addAttribute) {
            this._addAttribute = addAttribute;
        }

        protected void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
            this._addedFiles = files;
        }

        protected void setAddFileNameAsAttribute(boolean addFileNameAsAttribute) {
            this._addFileNameAsAttribute = addFileNameAsAttribute;
        }

        protected void setAttributes(String attributes) {
            this._attributes = attributes;
        }

        protected void setClearAllNeeded(boolean clearAllNeeded) {
            this._clearAllNeeded = clearAllNeeded;
        }

        protected void setFilenameOption(String filenameOption) {
            this._filenameOption = filenameOption;
        }

        protected void setPurgePrivateTUs(boolean purgePrivateTUs) {
            this._purgePrivateTUs = purgePrivateTUs;
        }

        protected void setRemovedFiles(List<String> removedFiles) {
            this._removedFiles = removedFiles;
        }

        protected void setReportFileLocation(String reportFileLocation) {
            this._reportFileLocation = reportFileLocation;
        }

        protected void setReportType(String reportType) {
            this._reportType = reportType;
        }

        protected void setSourceFileErrorIds(List<String> sourceFileErrorIds) {
            this._sourceFileErrorIds = sourceFileErrorIds;
        }

        protected void setTxlfFilesLocation(String txlfFilesLocation) {
            _txlfFilesLocation = txlfFilesLocation;
        }

        protected void setUpdateOption(String updateOption) {
            this._updateOption = updateOption;
        }

        protected void setWriteContextMatches(boolean writeContextMatches) {
            this._writeContextMatches = writeContextMatches;
        }

        protected void setWriteExactMatches(boolean writeExactMatches) {
            this._writeExactMatches = writeExactMatches;
        }

        protected void setWriteFuzzyMatches(boolean writeFuzzyMatches) {
            this._writeFuzzyMatches = writeFuzzyMatches;
        }

        protected void setWriteUneditedAutopropagatedFuzzy(boolean writeUneditedAutopropagatedFuzzy) {
            this._writeUneditedAutopropagatedFuzzy = writeUneditedAutopropagatedFuzzy;
        }

        protected void setWriteUneditedMt(boolean writeUneditedMt) {
            this._writeUneditedMt = writeUneditedMt;
        }
    }

    /**
     * Both handlers are created with the element. createState uses the first to convert added
     * files and the second to convert added TMs into their map form.
     */
    private final QtCleanupWuiDataHandler _cleanupWuiDataHandler = new QtCleanupWuiDataHandler();

    private final QtTmWuiDataHandler _tmWuiDataHandler = new QtTmWuiDataHandler();

    /**
     * Writes the context field directly. Null, as postProcessReading passes, means no TM additions
     * are reported.
     */
    @Override
    public void setAddedTms(Map<String, TmConnectionDescriptorHolder> addedTms) {
        provideRealContext()._addedTms = addedTms;
    }

    @Override
    public void setRemovedTms(List<String> removedTms) {
        provideRealContext()._removedTms = removedTms;
    }

    @Override
    public List<QtStructure<XmlFileInfo>> getAddedFiles() {
        return provideRealContext().getAddedFiles();
    }

    @Override
    public String getAttributes() {
        return provideRealContext().getAttributes();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getFilenameOption() {
        return provideRealContext().getFilenameOption();
    }

    @Override
    public List<String> getRemovedFiles() {
        return provideRealContext().getRemovedFiles();
    }

    @Override
    public String getReportFileLocation() {
        return provideRealContext().getReportFileLocation();
    }

    @Override
    public String getReportType() {
        return provideRealContext().getReportType();
    }

    @Override
    public List<String> getSourceFileErrorIds() {
        return provideRealContext().getSourceFileErrorIds();
    }

    @Override
    public String getTxlfFilesLocation() {
        return provideRealContext().getTxlfFilesLocation();
    }

    @Override
    public String getUpdateOption() {
        return provideRealContext().getUpdateOption();
    }

    @Override
    public boolean isAddAttribute() {
        return provideRealContext().isAddAttribute();
    }

    @Override
    public boolean isAddFileNameAsAttribute() {
        return provideRealContext().isAddFileNameAsAttribute();
    }

    @Override
    public boolean isClearAllNeeded() {
        return provideRealContext().isClearAllNeeded();
    }

    @Override
    public boolean isPurgePrivateTUs() {
        return provideRealContext().isPurgePrivateTUs();
    }

    @Override
    public boolean isWriteContextMatches() {
        return provideRealContext().isWriteContextMatches();
    }

    @Override
    public boolean isWriteExactMatches() {
        return provideRealContext().isWriteExactMatches();
    }

    @Override
    public boolean isWriteFuzzyMatches() {
        return provideRealContext().isWriteFuzzyMatches();
    }

    @Override
    public boolean isWriteUneditedAutopropagatedFuzzy() {
        return provideRealContext().isWriteUneditedAutopropagatedFuzzy();
    }

    @Override
    public boolean isWriteUneditedMt() {
        return provideRealContext().isWriteUneditedMt();
    }

    @Override
    public void setAddAttribute(boolean addAttribute) {
        provideRealContext().setAddAttribute(addAttribute);
    }

    @Override
    public void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
        provideRealContext().setAddedFiles(files);
    }

    @Override
    public void setAddFileNameAsAttribute(boolean addFileNameAsAttribute) {
        provideRealContext().setAddFileNameAsAttribute(addFileNameAsAttribute);
    }

    @Override
    public void setAttributes(String attributes) {
        provideRealContext().setAttributes(attributes);
    }

    /**
     * The public form can only raise the flag; lowering it is left to the private overload, which
     * postProcessReading uses.
     */
    @Override
    public void setClearAllNeeded() {
        setClearAllNeeded(true);
    }

    @Override
    public void setFilenameOption(String filenameOption) {
        provideRealContext().setFilenameOption(filenameOption);
    }

    @Override
    public void setPurgePrivateTUs(boolean purgePrivateTUs) {
        provideRealContext().setPurgePrivateTUs(purgePrivateTUs);
    }

    @Override
    public void setRemovedFiles(List<String> files) {
        provideRealContext().setRemovedFiles(files);
    }

    @Override
    public void setReportFileLocation(String reportFileLocation) {
        provideRealContext().setReportFileLocation(reportFileLocation);
    }

    @Override
    public void setReportType(String reportType) {
        provideRealContext().setReportType(reportType);
    }

    @Override
    public void setSourceFileErrorIds(List<String> fileIds) {
        provideRealContext().setSourceFileErrorIds(fileIds);
    }

    @Override
    public void setTxlfFilesLocation(String txlfFilesLocation) {
        provideRealContext().setTxlfFilesLocation(txlfFilesLocation);
    }

    @Override
    public void setUpdateOption(String updateOption) {
        provideRealContext().setUpdateOption(updateOption);
    }

    @Override
    public void setWriteContextMatches(boolean writeContextMatches) {
        provideRealContext().setWriteContextMatches(writeContextMatches);
    }

    @Override
    public void setWriteExactMatches(boolean writeExactMatches) {
        provideRealContext().setWriteExactMatches(writeExactMatches);
    }

    @Override
    public void setWriteFuzzyMatches(boolean writeFuzzyMatches) {
        provideRealContext().setWriteFuzzyMatches(writeFuzzyMatches);
    }

    @Override
    public void setWriteUneditedAutopropagatedFuzzy(boolean writeUneditedAutopropagatedFuzzy) {
        provideRealContext().setWriteUneditedAutopropagatedFuzzy(writeUneditedAutopropagatedFuzzy);
    }

    @Override
    public void setWriteUneditedMt(boolean writeUneditedMt) {
        provideRealContext().setWriteUneditedMt(writeUneditedMt);
    }

    private QtCleanupWuiDataHandler getCleanupWuiDataHandler() {
        return _cleanupWuiDataHandler;
    }

    /**
     * Turns one TmCleanupOptionEnum constant into a two-key map, with display holding its
     * description and value holding its value, so each option in the list carries both a text to
     * show and a value.
     */
    private Map<String, Object> getTmUpdateOption(TmCleanupOptionEnum option) {
        Map<String, Object> map = new HashMap<>();
        map.put(DISPLAY, option.getDescription());
        map.put(VALUE, option.getValue());

        return map;
    }

    /**
     * Snapshots the current option settings from the context into one map of thirteen entries.
     * Null string settings go in as null values, which HashMap accepts, so every key is present
     * whatever has been set.
     */
    private Map<String, Object> packCleanupOptions() {
        Map<String, Object> cleanupOpts = new HashMap<>();
        cleanupOpts.put(ADD_ATTRIBUTE, isAddAttribute());
        cleanupOpts.put(ATTRIBUTES, getAttributes());
        cleanupOpts.put(REPORT_TYPE, getReportType());
        cleanupOpts.put(ADD_FILE_NAME_AS_ATTRIBUTE, isAddFileNameAsAttribute());
        cleanupOpts.put(WRITE_FUZZY_MATCHES, isWriteFuzzyMatches());
        cleanupOpts.put(WRITE_EXACT_MATCHES, isWriteExactMatches());
        cleanupOpts.put(WRITE_CONTEXT_MATCHES, isWriteContextMatches());
        cleanupOpts.put(WRITE_UNEDITED_AUTOPROPAGETED_FUZZY, isWriteUneditedAutopropagatedFuzzy());
        cleanupOpts.put(WRITE_UNEDITED_MT, isWriteUneditedMt());
        cleanupOpts.put(UPDATE_OPTION, getUpdateOption());
        cleanupOpts.put(REPORT_FILE_LOCATION, getReportFileLocation());
        cleanupOpts.put(TXLF_FILES_LOCATION, getTxlfFilesLocation());
        cleanupOpts.put(PURGE_PRIVATE_TUS, isPurgePrivateTUs());

        return cleanupOpts;
    }

    /**
     * Builds one map per ReportFileType constant in declaration order, with the list presized to
     * the constant count. Both reportExtension and reportDisplayType take getName(), so for n
     * constants the list holds n maps whose two keys carry the same text.
     */
    private List<Object> packReportTypes() {
        ReportFileType[] reportFileTypes = ReportFileType.values();
        List<Object> reportTypesSet = new ArrayList<>(reportFileTypes.length);
        for (ReportFileType reportType : reportFileTypes) {
            Map<String, Object> reportTypeMap = new HashMap<>();
            reportTypeMap.put(REPORT_EXTENSION, reportType.getName());
            reportTypeMap.put(REPORT_DISPLAY_TYPE, reportType.getName());
            reportTypesSet.add(reportTypeMap);
        }

        return reportTypesSet;
    }

    /**
     * Lists every TmCleanupOptionEnum constant in declaration order, each converted by
     * getTmUpdateOption.
     */
    private List<Object> packTmUpdateOptions() {
        List<Object> tmUpdateOption = new ArrayList<>();
        TmCleanupOptionEnum[] options = TmCleanupOptionEnum.values();
        for (TmCleanupOptionEnum option : options) {
            tmUpdateOption.add(getTmUpdateOption(option));
        }

        return tmUpdateOption;
    }

    /**
     * Central lookup used by every accessor, so all reads and writes reach the context object
     * resolved for QtCleanupContext.
     */
    private QtCleanupContext provideRealContext() {
        return provideContext(QtCleanupContext.class);
    }

    /**
     * Private overload taking a value, needed so postProcessReading can put the flag back to
     * false.
     */
    private void setClearAllNeeded(boolean clearAllNeeded) {
        provideRealContext().setClearAllNeeded(clearAllNeeded);
    }

    /**
     * Creates a context of the same class that provideRealContext asks provideContext for.
     */
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new QtCleanupContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<>();

        // Add files
        List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
        // Added files are converted by the cleanup handler. As with every delta here, a null list
        // is omitted while an empty one is still sent.
        if (filesToAdd != null) {
            stateMap.put(FILES_TO_ADD, getCleanupWuiDataHandler().prepareFilesList(filesToAdd));
        }

        // Remove files
        List<String> filesToRemove = getRemovedFiles();
        // Removed files are plain strings and go in unconverted.
        if (filesToRemove != null) {
            stateMap.put(FILES_TO_REMOVE, filesToRemove);
        }

        // The TM deltas of the card's grid follow the same rule as the files.
        if (provideRealContext()._addedTms != null) {
            // provideRealContext is called again for each access rather than held in a local, so
            // each access goes through provideContext.
            stateMap.put(TMS_TO_ADD, _tmWuiDataHandler.prepareGridTms(provideRealContext()._addedTms));
        }
        if (provideRealContext()._removedTms != null) {
            stateMap.put(TMS_TO_REMOVE, provideRealContext()._removedTms);
        }

        // Source file error ids
        List<String> sourceFileLocationErrorIds = getSourceFileErrorIds();
        // Error ids follow the same null rule; since postProcessReading nulls them, each setting
        // is reported until the next reset.
        if (sourceFileLocationErrorIds != null) {
            stateMap.put(SOURCE_FILE_ERROR_IDS, sourceFileLocationErrorIds);
        }

        // Only a clear-all state carries the choice lists and the option snapshot. For example,
        // after setClearAllNeeded() and one setAddedFiles call, the map holds filesToAdd,
        // reportTypes, tuUpdateOptions, cleanupOptions and clearAll true; without the flag it
        // would hold filesToAdd alone.
        if (isClearAllNeeded()) {
            stateMap.put(REPORT_TYPES, packReportTypes());
            stateMap.put(TU_UPDATE_OPTIONS, packTmUpdateOptions());
            stateMap.put(CLEANUP_OPTIONS, packCleanupOptions());
            stateMap.put(CLEAR_ALL, Boolean.TRUE);
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Only the deltas and the flag are reset. Option settings such as report type or the write
        // flags stay in the context, so the next clear-all snapshot still reflects them.
        setAddedFiles(null);
        setRemovedFiles(null);
        setSourceFileErrorIds(null);
        setAddedTms(null);
        setRemovedTms(null);
        setClearAllNeeded(false);

        // Returns true regardless of what was reset.
        return true;
    }
}
