/*
 * Keeps a set of option values and two pending file lists in a per-element context and builds the
 * view state from them; the options are named for split, merge, lock and cleanup settings. Setters
 * and getters only pass values to and from the context returned by provideRealContext. createState
 * adds the added files, converted by QtAdvancedWuiDataHandler, and the removed file names. When
 * the clear-all flag is set, it also adds the full option map with a clearAll marker.
 * postProcessReading then resets both file lists and the flag while keeping the option values.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtAdvancedWuiDataHandler;
import org.brarimex.editor.wui.elements.QtAdvancedElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtAdvancedElementImpl extends ComplexCacheableElement implements QtAdvancedElement {

    /**
     * Data holder for one element. It holds two file lists and a clear-all flag that
     * postProcessReading resets, plus option strings, ints and booleans that keep their values
     * until set again.
     */
    private class QtAdvancedContext extends CacheableElementContext {

        /**
         * Stored as given by setAddedFiles; createState sends it converted through the data
         * handler rather than as is.
         */
        private List<QtStructure<XmlFileInfo>> _addedFiles;

        /**
         * Option strings are stored and sent exactly as given, with no check against allowed
         * values here.
         */
        private String _splitFileOption;

        private String _splitLocationOption;

        private String _customSplitLocation;

        private String _mergeLocationOption;

        private String _customMergeLocation;

        private String _originalTxlfLocation;

        /**
         * Numeric split values default to 0 and go into the option map boxed as Integer.
         */
        private int _splitToPartsValue;

        private int _splitWordsValue;

        private int _splitTUsValue;

        /**
         * Option booleans default to false and go into the option map boxed as Boolean.
         */
        private boolean _clearTarget;

        private boolean _lock100Matches;

        private boolean _lockContextMatches;

        private boolean _removeNotes;

        /**
         * Set to true only through the public no-argument setter and back to false by
         * postProcessReading; while it is true, createState adds the whole option map.
         */
        private boolean _clearAllNeeded;

        /**
         * Plain list of names that goes into the state unconverted, unlike the added files.
         */
        private List<String> _removedFiles;

        private String _mergeFileOption;

        protected List<QtStructure<XmlFileInfo>> getAddedFiles() {
            return _addedFiles;
        }

        protected String getCustomMergeLocation() {
            return _customMergeLocation;
        }

        protected String getCustomSplitLocation() {
            return _customSplitLocation;
        }

        protected String getMergeFileOption() {
            return _mergeFileOption;
        }

        protected String getMergeLocationOption() {
            return _mergeLocationOption;
        }

        protected String getOriginalTxlfLocation() {
            return _originalTxlfLocation;
        }

        protected List<String> getRemovedFiles() {
            return _removedFiles;
        }

        protected String getSplitFileOption() {
            return _splitFileOption;
        }

        protected String getSplitLocationOption() {
            return _splitLocationOption;
        }

        protected int getSplitToPartsValue() {
            return _splitToPartsValue;
        }

        protected int getSplitTUsValue() {
            return _splitTUsValue;
        }

        protected int getSplitWordsValue() {
            return _splitWordsValue;
        }

        protected boolean isClearAllNeeded() {
            return _clearAllNeeded;
        }

        protected boolean isClearTarget() {
            return _clearTarget;
        }

        protected boolean isLock100Matches() {
            return _lock100Matches;
        }

        protected boolean isLockContextMatches() {
            return _lockContextMatches;
        }

        protected boolean isRemoveNotes() {
            return _removeNotes;
        }

        protected void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles) {
            _addedFiles = addedFiles;
        }

        protected void setClearAllNeeded(boolean clearAllNeeded) {
            _clearAllNeeded = clearAllNeeded;
        }

        protected void setClearTarget(boolean clearTarget) {
            _clearTarget = clearTarget;
        }

        protected void setCustomMergeLocation(String customMergeLocation) {
            _customMergeLocation = customMergeLocation;
        }

        protected void setCustomSplitLocation(String customSplitLocation) {
            _customSplitLocation = customSplitLocation;
        }

        protected void setLock100Matches(boolean lock100Matches) {
            _lock100Matches = lock100Matches;
        }

        protected void setLockContextMatches(boolean lockContextMatches) {
            _lockContextMatches = lockContextMatches;
        }

        protected void setMergeFileOption(String mergeFileOption) {
            _mergeFileOption = mergeFileOption;
        }

        protected void setMergeLocationOption(String mergeLocationOption) {
            _mergeLocationOption = mergeLocationOption;
        }

        protected void setOriginalTxlfLocation(String originalTxlfLocation) {
            _originalTxlfLocation = originalTxlfLocation;
        }

        protected void setRemovedFiles(List<String> removedFiles) {
            _removedFiles = removedFiles;
        }

        protected void setRemoveNotes(boolean removeNotes) {
            _removeNotes = removeNotes;
        }

        protected void setSplitFileOption(String splitFileOption) {
            _splitFileOption = splitFileOption;
        }

        protected void setSplitLocationOption(String splitLocationOption) {
            _splitLocationOption = splitLocationOption;
        }

        protected void setSplitToPartsValue(int splitToPartsValue) {
            _splitToPartsValue = splitToPartsValue;
        }

        protected void setSplitTUsValue(int splitTUsValue) {
            _splitTUsValue = splitTUsValue;
        }

        protected void setSplitWordsValue(int splitWordsValue) {
            _splitWordsValue = splitWordsValue;
        }
    }

    /**
     * Keys of the option map built by packAdvancedOptions, one key for each option in the context.
     */
    private static final String SPLIT_TO_PARTS_VALUE = "splitToPartsValue";

    private static final String SPLIT_WORDS_VALUE = "splitWordsValue";

    private static final String SPLIT_TUs_VALUE = "splitTUsValue";

    private static final String MERGE_FILE_OPTION = "mergeFileOption";

    private static final String SPLIT_FILE_OPTION = "splitFileOption";

    private static final String SPLIT_LOCATION_OPTION = "splitLocationOption";

    private static final String MERGE_LOCATION_OPTION = "mergeLocationOption";

    private static final String CUSTOM_SPLIT_LOCATION = "customSplitLocation";

    private static final String CUSTOM_MERGE_LOCATION = "customMergeLocation";

    private static final String ORIGINAL_TXLF_LOCATION = "originalTxlfLocation";

    private static final String REMOVE_NOTES = "removeNotes";

    private static final String CLEAR_TARGET = "clearTarget";

    private static final String LOCK_CONTEXT_MATCHES = "lockContextMatches";

    private static final String LOCK_100_MATCHES = "lock100Matches";

    /**
     * Key for the Boolean.TRUE marker that createState adds next to the option map.
     */
    private static final String CLEAR_ALL = "clearAll";

    private static final String ELEMENT_NAME = "qtAdvancedElement";

    /**
     * State keys for the option map and the two file lists; each appears only when its data is
     * present.
     */
    private static final String ADVANCED_OPTIONS = "advancedOptions";

    private static final String FILES_TO_ADD = "filesToAdd";

    private static final String FILES_TO_REMOVE = "filesToRemove";

    /**
     * One handler per element; createState uses it to turn the added-file structures into the list
     * form put in the state.
     */
    private final QtAdvancedWuiDataHandler _wuiDataHandler = new QtAdvancedWuiDataHandler();

    @Override
    public List<QtStructure<XmlFileInfo>> getAddedFiles() {
        return provideRealContext().getAddedFiles();
    }

    @Override
    public String getCustomMergeLocation() {
        return provideRealContext().getCustomMergeLocation();
    }

    @Override
    public String getCustomSplitLocation() {
        return provideRealContext().getCustomSplitLocation();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getMergeFileOption() {
        return provideRealContext().getMergeFileOption();
    }

    @Override
    public String getMergeLocationOption() {
        return provideRealContext().getMergeLocationOption();
    }

    @Override
    public String getOriginalTxlfLocation() {
        return provideRealContext().getOriginalTxlfLocation();
    }

    @Override
    public List<String> getRemovedFiles() {
        return provideRealContext().getRemovedFiles();
    }

    @Override
    public String getSplitFileOption() {
        return provideRealContext().getSplitFileOption();
    }

    @Override
    public String getSplitLocationOption() {
        return provideRealContext().getSplitLocationOption();
    }

    @Override
    public int getSplitToPartsValue() {
        return provideRealContext().getSplitToPartsValue();
    }

    @Override
    public int getSplitTUsValue() {
        return provideRealContext().getSplitTUsValue();
    }

    @Override
    public int getSplitWordsValue() {
        return provideRealContext().getSplitWordsValue();
    }

    @Override
    public boolean isClearAllNeeded() {
        return provideRealContext().isClearAllNeeded();
    }

    @Override
    public boolean isClearTarget() {
        return provideRealContext().isClearTarget();
    }

    @Override
    public boolean isLock100Matches() {
        return provideRealContext().isLock100Matches();
    }

    @Override
    public boolean isLockContextMatches() {
        return provideRealContext().isLockContextMatches();
    }

    @Override
    public boolean isRemoveNotes() {
        return provideRealContext().isRemoveNotes();
    }

    /**
     * Stores the list reference without copying; postProcessReading sets it back to null.
     */
    @Override
    public void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles) {
        provideRealContext().setAddedFiles(addedFiles);
    }

    /**
     * Takes no argument and can only raise the flag; lowering it is left to the private overload
     * that postProcessReading calls.
     */
    @Override
    public void setClearAllNeeded() {
        provideRealContext().setClearAllNeeded(true);
    }

    @Override
    public void setClearTarget(boolean clearTarget) {
        provideRealContext().setClearTarget(clearTarget);
    }

    @Override
    public void setCustomMergeLocation(String customMergeLocation) {
        provideRealContext().setCustomMergeLocation(customMergeLocation);
    }

    @Override
    public void setCustomSplitLocation(String customSplitLocation) {
        provideRealContext().setCustomSplitLocation(customSplitLocation);
    }

    @Override
    public void setLock100Matches(boolean lock100Matches) {
        provideRealContext().setLock100Matches(lock100Matches);
    }

    @Override
    public void setLockContextMatches(boolean lockContextMatches) {
        provideRealContext().setLockContextMatches(lockContextMatches);
    }

    @Override
    public void setMergeFileOption(String mergeFileOption) {
        provideRealContext().setMergeFileOption(mergeFileOption);
    }

    @Override
    public void setMergeLocationOption(String mergeLocationOption) {
        provideRealContext().setMergeLocationOption(mergeLocationOption);
    }

    @Override
    public void setOriginalTxlfLocation(String originalTxlfLocation) {
        provideRealContext().setOriginalTxlfLocation(originalTxlfLocation);
    }

    @Override
    public void setRemovedFiles(List<String> files) {
        provideRealContext().setRemovedFiles(files);
    }

    @Override
    public void setRemoveNotes(boolean removeNotes) {
        provideRealContext().setRemoveNotes(removeNotes);
    }

    @Override
    public void setSplitFileOption(String splitFileOption) {
        provideRealContext().setSplitFileOption(splitFileOption);
    }

    @Override
    public void setSplitLocationOption(String splitLocationOption) {
        provideRealContext().setSplitLocationOption(splitLocationOption);
    }

    @Override
    public void setSplitToPartsValue(int splitToPartsValue) {
        provideRealContext().setSplitToPartsValue(splitToPartsValue);
    }

    @Override
    public void setSplitTUsValue(int splitTUsValue) {
        provideRealContext().setSplitTUsValue(splitTUsValue);
    }

    @Override
    public void setSplitWordsValue(int splitWordsValue) {
        provideRealContext().setSplitWordsValue(splitWordsValue);
    }

    private QtAdvancedWuiDataHandler getWuiDataHandler() {
        return _wuiDataHandler;
    }

    /**
     * Reads each option back through the public getters into a new map of fourteen entries. Ints
     * and booleans are boxed, and null strings are kept as null values, which HashMap accepts.
     */
    private Map<String, Object> packAdvancedOptions() {
        Map<String, Object> options = new HashMap<String, Object>();

        options.put(LOCK_100_MATCHES, isLock100Matches());
        options.put(LOCK_CONTEXT_MATCHES, isLockContextMatches());
        options.put(CLEAR_TARGET, isClearTarget());
        options.put(REMOVE_NOTES, isRemoveNotes());

        options.put(SPLIT_FILE_OPTION, getSplitFileOption());
        options.put(SPLIT_LOCATION_OPTION, getSplitLocationOption());
        options.put(CUSTOM_SPLIT_LOCATION, getCustomSplitLocation());
        options.put(ORIGINAL_TXLF_LOCATION, getOriginalTxlfLocation());

        options.put(MERGE_LOCATION_OPTION, getMergeLocationOption());
        options.put(CUSTOM_MERGE_LOCATION, getCustomMergeLocation());
        options.put(MERGE_FILE_OPTION, getMergeFileOption());

        options.put(SPLIT_TUs_VALUE, getSplitTUsValue());
        options.put(SPLIT_WORDS_VALUE, getSplitWordsValue());
        options.put(SPLIT_TO_PARTS_VALUE, getSplitToPartsValue());

        return options;
    }

    /**
     * Every getter and setter here goes through this lookup, so all element data lives in the
     * context found by class.
     */
    private QtAdvancedContext provideRealContext() {
        return provideContext(QtAdvancedElementImpl.QtAdvancedContext.class);
    }

    /**
     * Private overload that can also lower the flag; postProcessReading uses it to drop the
     * clear-all request.
     */
    private void setClearAllNeeded(boolean clearAllNeeded) {
        provideRealContext().setClearAllNeeded(clearAllNeeded);
    }

    /**
     * Supplies the context instance that provideRealContext later looks up by class.
     */
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new QtAdvancedContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();

        // CollectionUtils.isNotEmpty is false for both null and empty lists, so once
        // postProcessReading has nulled the list the key is left out.
        List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
        if (CollectionUtils.isNotEmpty(filesToAdd)) {
            stateMap.put(
                    FILES_TO_ADD,
                    getWuiDataHandler().prepareFilesList(filesToAdd));
        }

        List<String> filesToRemove = getRemovedFiles();
        if (CollectionUtils.isNotEmpty(filesToRemove)) {
            // The removed names go in as the context's own list, with no conversion by the
            // handler.
            stateMap.put(FILES_TO_REMOVE, getRemovedFiles());
        }

        // Options are sent only with a clear-all request. On other builds the state carries just
        // the file lists, or nothing at all when both lists are empty.
        if (isClearAllNeeded()) {
            stateMap.put(ADVANCED_OPTIONS, packAdvancedOptions());
            stateMap.put(CLEAR_ALL, Boolean.TRUE);
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Nulls the added files, nulls the removed files and lowers the clear-all flag, so the next
     * createState carries none of them until new values are set. The split, merge and lock options
     * are kept. Returns true.
     */
    @Override
    protected boolean postProcessReading() {
        setAddedFiles(null);
        setRemovedFiles(null);
        setClearAllNeeded(false);

        return true;
    }
}
