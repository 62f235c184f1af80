/*
 * Holds the spellcheck panel's data for one element: button enablement, the marked misspelling,
 * suggestions, target content and two one-shot flags. It turns that data into a WuiStateImpl named
 * spellcheck. All data lives in a SpellcheckDataHolder inside a SpellcheckContext reached through
 * provideRealContext, not in fields of the element itself. Each public setter compares the new
 * value with the stored one and calls invalidateState only when something changed. createState
 * serialises the holder into a map, and postProcessReading then resets the restart and
 * segment-finished flags.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.SpellcheckButtonType;
import org.brarimex.editor.wui.elements.SpellcheckButtonsStatus;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.SpellcheckMark;
import org.brarimex.editor.wui.services.WuiException;

public class SpellcheckElementImpl extends ComplexCacheableElement implements
                SpellcheckElement {

    /**
     * Context-held storage wrapping one SpellcheckDataHolder; its accessors are synchronized on
     * the context instance, so reading and replacing the holder reference happen under one lock.
     */
    private class SpellcheckContext extends CacheableElementContext {

        private SpellcheckDataHolder _spellcheckData;

        /**
         * Starts with a fresh holder, so getSpellcheckData is non-null from construction and every
         * button begins in the default state of a new SpellcheckButtonsStatus.
         */
        private SpellcheckContext() {
            setSpellcheckData(new SpellcheckDataHolder());
        }

        private synchronized SpellcheckDataHolder getSpellcheckData() {
            return _spellcheckData;
        }

        private synchronized void setSpellcheckData(SpellcheckDataHolder spellcheckData) {
            _spellcheckData = spellcheckData;
        }
    }

    /**
     * Plain mutable bag of spellcheck values with no locking of its own; only the reference to it
     * is guarded by the context.
     */
    private class SpellcheckDataHolder {

        /**
         * Enabled flags for the six buttons written into the state map; created in the
         * constructor, so it is not null here.
         */
        private SpellcheckButtonsStatus _buttonsStatus;

        /**
         * One-shot flag set by restartSpellchecking, emitted only while true, and reset in
         * postProcessReading.
         */
        private boolean _restartSpellchecking;

        /**
         * Current misspelling range; null until first set, in which case createState emits an
         * empty misspelledWord map.
         */
        private SpellcheckMark _spellcheckMark;

        /**
         * One-shot flag set by spellcheckSegmentFinished and reset in postProcessReading, like the
         * restart flag.
         */
        private boolean _spellcheckSegmentFinished;

        /**
         * Stored by reference; setSuggestions decides on change by object identity, not by array
         * content.
         */
        private String[] _suggestions;

        /**
         * Compared with equals in setTargetContent, so an equal list with a different identity is
         * not stored.
         */
        private List<Object> _targetContent;

        private SpellcheckDataHolder() {
            setButtonsStatus(new SpellcheckButtonsStatus());
        }

        private SpellcheckButtonsStatus getButtonsStatus() {
            return _buttonsStatus;
        }

        private SpellcheckMark getSpellcheckMark() {
            return _spellcheckMark;
        }

        private String[] getSuggestions() {
            return _suggestions;
        }

        private List<Object> getTargetContent() {
            return _targetContent;
        }

        private boolean isRestartSpellchecking() {
            return _restartSpellchecking;
        }

        private boolean isSpellcheckSegmentFinished() {
            return _spellcheckSegmentFinished;
        }

        private void setButtonsStatus(SpellcheckButtonsStatus buttonsStatus) {
            _buttonsStatus = buttonsStatus;
        }

        /**
         * Goes through the outer element's getButtonStatus, which resolves the holder of the
         * current context rather than reading this holder's field directly.
         */
        private void setButtonStatus(SpellcheckButtonType buttonType,
                        boolean enabled) {
            getButtonStatus().setButtonStatus(buttonType, enabled);
        }

        /**
         * Toggles CHANGE and CHANGE_ALL together; the other buttons keep their values.
         */
        private void setButtonStatusForChangeActions(boolean enabled) {
            setButtonStatus(SpellcheckButtonType.CHANGE, enabled);
            setButtonStatus(SpellcheckButtonType.CHANGE_ALL, enabled);
        }

        private void setRestartSpellchecking(boolean restartSpellchecking) {
            _restartSpellchecking = restartSpellchecking;
        }

        private void setSpellcheckMark(SpellcheckMark spellcheckMark) {
            _spellcheckMark = spellcheckMark;
        }

        private void setSpellcheckSegmentFinished(boolean spellcheckSegmentFinished) {
            _spellcheckSegmentFinished = spellcheckSegmentFinished;
        }

        private void setSuggestions(String[] suggestions) {
            _suggestions = suggestions;
        }

        private void setTargetContent(List<Object> targetContent) {
            _targetContent = targetContent;
        }
    }

    /**
     * Keys of the map built in createState; CHANGE through UNDO and PREFERENCES key the nested
     * button map, and OFFSET and LENGTH key the misspelled-word map.
     */
    protected static final String BUTTONS_STATUS = "buttonStatus";

    protected static final String CHANGE = "CHANGE";

    protected static final String CHANGE_ALL = "CHANGE_ALL";

    protected static final String ELEMENT_NAME = "spellcheck";

    protected static final String IGNORE = "IGNORE";

    protected static final String IGNORE_ALL = "IGNORE_ALL";

    protected static final String LENGTH = "length";

    protected static final String MISSPELLED_WORD = "misspelledWord";

    protected static final String OFFSET = "offset";

    protected static final String PREFERENCES = "PREFERENCES";

    protected static final String RESTART_SPELLCHECKING = "restartSpellchecking";

    protected static final String SPELLCHECK_SEGMENT_FINISHED = "spellcheckSegmentFinished";

    protected static final String SUGGESTIONS = "suggestions";

    protected static final String TARGET_CONTENT = "targetContent";

    protected static final String UNDO = "UNDO";

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public SpellcheckMark getSpellcheckMark() {
        SpellcheckContext context = provideRealContext();
        // Returns a new SpellcheckMark constructed from the stored one, so callers do not get the
        // holder's own instance.
        return new SpellcheckMark(context.getSpellcheckData().getSpellcheckMark());
    }

    @Override
    public void restartSpellchecking() {
        // Invalidates only on the false-to-true transition; further calls do nothing until
        // postProcessReading clears the flag.
        if (!provideRealContext().getSpellcheckData().isRestartSpellchecking()) {
            provideRealContext().getSpellcheckData().setRestartSpellchecking(true);
            invalidateState();
        }
    }

    @Override
    public void setButtonStatusForChangeActions(boolean enabled) {
        SpellcheckDataHolder spellcheckDataHolder = provideRealContext().getSpellcheckData();
        SpellcheckButtonsStatus spellcheckButtonsStatus = spellcheckDataHolder.getButtonsStatus();

        boolean changeEnabled = spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.CHANGE);
        boolean changeAllEnabled = spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.CHANGE_ALL);

        // Example: enabled=true with CHANGE on and CHANGE_ALL off differs on CHANGE_ALL, so both
        // are set on and the state is invalidated; with both already on, nothing happens.
        if (enabled != changeEnabled || enabled != changeAllEnabled) {
            spellcheckDataHolder.setButtonStatusForChangeActions(enabled);
            invalidateState();
        }
    }

    @Override
    public void setSpellcheckMark(SpellcheckMark spellcheckMark) {
        SpellcheckDataHolder spellcheckDataHolder = provideRealContext().getSpellcheckData();

        // The change check calls equals on the argument, so the mark passed in must be non-null.
        if (!spellcheckMark.equals(spellcheckDataHolder.getSpellcheckMark())) {
            spellcheckDataHolder.setSpellcheckMark(spellcheckMark);
            invalidateState();
        }
    }

    @Override
    public void setSuggestions(String[] suggestions) {
        SpellcheckDataHolder spellcheckDataHolder = provideRealContext().getSpellcheckData();

        // Null over a stored array counts as a change, and null over null does not. A non-null
        // array counts as new whenever it is a different object, so an equal-content array still
        // invalidates, while passing the same array again does not.
        if ((suggestions == null && spellcheckDataHolder.getSuggestions() != null)
                        || (suggestions != null && suggestions != spellcheckDataHolder.getSuggestions())) {
            spellcheckDataHolder.setSuggestions(suggestions);
            invalidateState();
        }
    }

    @Override
    public void setTargetContent(List<Object> targetContent) {
        SpellcheckDataHolder spellcheckDataHolder = provideRealContext().getSpellcheckData();

        // Same null rules as setSuggestions, but non-null lists are compared with equals, so a
        // newly built equal list leaves the stored one in place and causes no invalidation.
        if ((targetContent == null && spellcheckDataHolder.getTargetContent() != null)
                        || (targetContent != null
                                        && !targetContent.equals(spellcheckDataHolder.getTargetContent()))) {
            spellcheckDataHolder.setTargetContent(targetContent);
            invalidateState();
        }
    }

    @Override
    public void spellcheckSegmentFinished() {
        // Same one-shot pattern as restartSpellchecking: only the first call before the reset
        // invalidates.
        if (!provideRealContext().getSpellcheckData().isSpellcheckSegmentFinished()) {
            provideRealContext().getSpellcheckData().setSpellcheckSegmentFinished(true);
            invalidateState();
        }
    }

    private SpellcheckButtonsStatus getButtonStatus() {
        return provideRealContext().getSpellcheckData().getButtonsStatus();
    }

    private SpellcheckContext provideRealContext() {
        // Fetches the context typed as SpellcheckContext; every accessor in the element goes
        // through here to reach the holder.
        return provideContext(SpellcheckContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        // Supplies a context that already carries an empty holder with default button states.
        return new SpellcheckContext();
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        SpellcheckDataHolder dataHolder = provideRealContext().getSpellcheckData();

        // A missing holder is rejected with WuiException instead of producing a partial state.
        if (dataHolder == null) {
            throw new WuiException("Not implemented yet");
        }

        SpellcheckButtonsStatus spellcheckButtonsStatus = dataHolder.getButtonsStatus();
        // Nested map of button name to enabled flag; all six button types read here are present
        // whether true or false.
        Map<String, Boolean> buttonsStatus = new HashMap<String, Boolean>();
        buttonsStatus.put(CHANGE,
                        spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.CHANGE));
        buttonsStatus.put(CHANGE_ALL,
                        spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.CHANGE_ALL));
        buttonsStatus.put(IGNORE,
                        spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.IGNORE));
        buttonsStatus.put(IGNORE_ALL,
                        spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.IGNORE_ALL));
        buttonsStatus.put(UNDO, spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.UNDO));
        buttonsStatus.put(PREFERENCES,
                        spellcheckButtonsStatus.isButtonEnabled(SpellcheckButtonType.PREFERENCES));
        stateMap.put(BUTTONS_STATUS, buttonsStatus);

        SpellcheckMark spellcheckMark = dataHolder.getSpellcheckMark();
        Map<String, Object> spellcheckMarkMap = new HashMap<String, Object>();

        // With no mark set, the misspelledWord entry still exists, but as an empty map without
        // offset or length.
        if (spellcheckMark != null) {
            spellcheckMarkMap.put(OFFSET, spellcheckMark.getOffset());
            spellcheckMarkMap.put(LENGTH, spellcheckMark.getLength());
        }
        stateMap.put(MISSPELLED_WORD, spellcheckMarkMap);

        List<Object> targetContent = dataHolder.getTargetContent();
        // Target content and suggestions are put even when null, so their keys are present in
        // every state map.
        stateMap.put(TARGET_CONTENT, targetContent);

        String[] suggestions = dataHolder.getSuggestions();
        stateMap.put(SUGGESTIONS, suggestions);

        // The one-shot flags are added only when true; when false, the key is absent rather than
        // mapped to false.
        if (dataHolder.isSpellcheckSegmentFinished()) {
            stateMap.put(SPELLCHECK_SEGMENT_FINISHED, true);
        }

        if (dataHolder.isRestartSpellchecking()) {
            stateMap.put(RESTART_SPELLCHECKING, true);
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    // One-shot flags are cleared once the state has been read.
    @Override
    protected boolean postProcessReading() {
        provideRealContext().getSpellcheckData()
                        .setSpellcheckSegmentFinished(false);
        provideRealContext().getSpellcheckData().setRestartSpellchecking(false);
        // Reports true every time, after both flags are reset.
        return true;
    }
}
