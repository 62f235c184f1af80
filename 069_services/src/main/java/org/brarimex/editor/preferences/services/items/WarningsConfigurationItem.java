package org.brarimex.editor.preferences.services.items;

import static org.brarimex.editor.preferences.services.items.WarningsConfigurationItemTypeEnum.*;

import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Collectors;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class WarningsConfigurationItem implements ApplicationConfigurationItem {

	/**
	 * True once at least one setter has changed a value since construction or since the last
	 * clearModified; starts false.
	 */
	private boolean _modified;

	/**
	 * The key set is fixed at construction: setters only replace the values of keys already
	 * present and never add new ones.
	 */
	private final Map<WarningsConfigurationItemTypeEnum, Boolean> _warnings;

	/**
	 * Construction never sets the modified flag, so a fresh item reports isModified() as false.
	 */
	public WarningsConfigurationItem(Map<WarningsConfigurationItemTypeEnum, Boolean> warnings) {
		if (warnings == null) {
			// With no keys, every is* getter returns false and every setter is ignored, because
			// canModifyWarningOption requires the type to be present.
			_warnings = Collections.emptyMap();
		} else {
			// Entries with a null key or a null value are dropped, so a type mapped to null is
			// treated as unknown and can never be set. The result is a new map, so later setters
			// do not write into the caller's map. For example, {SHOW_EOF=true, SHOW_NO_TM=null}
			// keeps only SHOW_EOF.
			_warnings = warnings.entrySet().stream()
					.filter(e -> e.getKey() != null && e.getValue() != null)
					.collect(Collectors.toMap(Entry::getKey, Entry::getValue));
		}
	}

	/**
	 * Resets the modified flag without touching any warning values.
	 */
	@Override
	public void clearModified() {
		setModified(false);
	}

	/**
	 * Returns null for a type not in the map, whereas the is* getters turn that case into false.
	 */
	public Boolean getWarning(WarningsConfigurationItemTypeEnum type) {
		return getWarnings().get(type);
	}

	public boolean isModified() {
		return _modified;
	}

	/**
	 * Each is* getter reads one fixed type through getPrimitiveValue, so a type missing from the
	 * map reads as false rather than null.
	 */
	public boolean isShowChangeDefaultLocationTmGlossaryBlocklistWarn() {
		return getPrimitiveValue(SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN);
	}

	public boolean isShowClearAllTargetsWarn() {
		return getPrimitiveValue(SHOW_CLEAR_ALL_TARGETS_WARN);
	}

	public boolean isShowClearTargetWarn() {
		return getPrimitiveValue(SHOW_CLEAR_TARGET_WARN);
	}

	public boolean isShowConfigureMsWordTable() {
		return getPrimitiveValue(SHOW_CONFIGURE_MS_WORD_TABLE);
	}

	public boolean isShowCopyAllSource() {
		return getPrimitiveValue(SHOW_COPY_ALL_SOURCE);
	}

	public boolean isShowDuplicateShortcutWarn() {
		return getPrimitiveValue(SHOW_DUPLICATE_SHORTCUT_WARN);
	}

	public boolean isShowEOF() {
		return getPrimitiveValue(SHOW_EOF);
	}

	public boolean isShowLicenceExpiration() {
		return getPrimitiveValue(SHOW_LICENCE_EXPIRATION);
	}

	public boolean isShowLockAllSegmentsWarn() {
		return getPrimitiveValue(SHOW_LOCK_ALL_SEGMENTS_WARN);
	}

	public boolean isShowMandatoryCnRWarn() {
		return getPrimitiveValue(SHOW_MANDATORY_CNR_WARN);
	}

	public boolean isShowMarkFinishedPhaseEmptySegmentWarn() {
		return getPrimitiveValue(SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN);
	}

	public boolean isShowMissingSpellcheckDictionaryWarn() {
		return getPrimitiveValue(SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN);
	}

	public boolean isShowNoTm() {
		return getPrimitiveValue(SHOW_NO_TM);
	}

	public boolean isShowPcReuseProjectWarn() {
		return getPrimitiveValue(SHOW_PC_REUSE_PROJECT_WARN);
	}

	public boolean isShowRemoveAllTagsWarn() {
		return getPrimitiveValue(SHOW_REMOVE_ALL_TAGS_WARN);
	}

	public boolean isShowRemoveBlacklistWarn() {
		return getPrimitiveValue(SHOW_REMOVE_BLACKLIST_WARN);
	}

	public boolean isShowRemoveGlossaryWarn() {
		return getPrimitiveValue(SHOW_REMOVE_GLOSSARY_WARN);
	}

	public boolean isShowRemoveTagsWarn() {
		return getPrimitiveValue(SHOW_REMOVE_TAGS_WARN);
	}

	public boolean isShowRemoveTermWarnInEditor() {
		return getPrimitiveValue(SHOW_REMOVE_TERM_WARN_IN_EDITOR);
	}

	public boolean isShowRemoveTmWarn() {
		return getPrimitiveValue(SHOW_REMOVE_TM_WARN);
	}

	public boolean isShowSegmentStateChangeWarn() {
		return getPrimitiveValue(SHOW_SEGMENT_STATE_CHANGE_WARN);
	}

	public boolean isShowTargetNotEmpty() {
		return getPrimitiveValue(SHOW_TARGET_NOT_EMPTY);
	}

	public boolean isShowTargetWithTagsWarn() {
		return getPrimitiveValue(SHOW_TARGET_WITH_TAGS_WARN);
	}

	public boolean isShowTerminologyHighlightAllUpdate() {
		return getPrimitiveValue(SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE);
	}

	public boolean isShowTranscheck() {
		return getPrimitiveValue(SHOW_TRANSCHECK);
	}

	public boolean isShowTranscheckAll() {
		return getPrimitiveValue(SHOW_TRANSCHECK_ALL);
	}

	public boolean isShowUnlockSegmentWarn() {
		return getPrimitiveValue(SHOW_UNLOCK_SEGMENT_WARN);
	}

	public boolean isShowWelcome() {
		return getPrimitiveValue(SHOW_WELCOME);
	}

	/**
	 * Returns a read-only view of the live map, not a copy: later setter calls show through it,
	 * and writes through it throw UnsupportedOperationException.
	 */
	public Map<WarningsConfigurationItemTypeEnum, Boolean> packAllWarnings() {
		return Collections.unmodifiableMap(getWarnings());
	}

	/**
	 * The argument is unboxed into the primitive field, so it must not be null.
	 */
	public void setModified(Boolean modified) {
		_modified = modified;
	}

	/**
	 * Each named setter applies the same rule as setWarning to one fixed type. With the map
	 * holding SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN=true, passing true changes
	 * nothing and leaves the modified flag as it was, while passing false stores false and sets
	 * modified to true.
	 */
	public void setShowChangeDefaultLocationTmGlossaryBlocklistWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowClearAllTargetsWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_CLEAR_ALL_TARGETS_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowClearTargetWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_CLEAR_TARGET_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowConfigureMsWordTable(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_CONFIGURE_MS_WORD_TABLE;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowCopyAllSource(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_COPY_ALL_SOURCE;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowDuplicateShortcutWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_DUPLICATE_SHORTCUT_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowEOF(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_EOF;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowLicenceExpiration(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_LICENCE_EXPIRATION;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowLockAllSegmentsWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_LOCK_ALL_SEGMENTS_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowMandatoryCnRWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_MANDATORY_CNR_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowMarkFinishedPhaseEmptySegmentWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowMissingSpellcheckDictionaryWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	/**
	 * If SHOW_NO_TM was absent at construction, this call does nothing, even with a non-null
	 * value.
	 */
	public void setShowNoTm(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_NO_TM;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowPcReuseProjectWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_PC_REUSE_PROJECT_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveAllTagsWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_ALL_TAGS_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveBlacklistWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_BLACKLIST_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveGlossaryWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_GLOSSARY_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveTagsWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_TAGS_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveTermWarnInEditor(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_TERM_WARN_IN_EDITOR;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowRemoveTmWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_REMOVE_TM_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowSegmentStateChangeWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_SEGMENT_STATE_CHANGE_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowTargetNotEmpty(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_TARGET_NOT_EMPTY;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowTargetWithTagsWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_TARGET_WITH_TAGS_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowTerminologyHighlightAllUpdate(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowTranscheck(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_TRANSCHECK;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowTranscheckAll(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_TRANSCHECK_ALL;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	public void setShowUnlockSegmentWarn(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_UNLOCK_SEGMENT_WARN;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	/**
	 * As with every setter, passing null is ignored rather than clearing the entry.
	 */
	public void setShowWelcome(Boolean show) {
		WarningsConfigurationItemTypeEnum type = SHOW_WELCOME;
		if (canModifyWarningOption(type, show)) {
			getWarnings().put(type, show);
			setModified(true);
		}
	}

	/**
	 * Generic form of the named setters: any type can be passed, but only types present since
	 * construction are updated.
	 */
	public void setWarning(WarningsConfigurationItemTypeEnum type, Boolean value) {
		if (canModifyWarningOption(type, value)) {
			getWarnings().put(type, value);
			setModified(true);
		}
	}

	/**
	 * All three conditions must hold: a non-null value, a type already in the map, and a value
	 * that differs from the stored one. Example: with SHOW_WELCOME=false stored, true gives true
	 * (write), false gives false (no-op), and null gives false.
	 */
	private boolean canModifyWarningOption(WarningsConfigurationItemTypeEnum type, Boolean value) {
		return value != null && getWarnings().containsKey(type) && !Objects.equals(getWarnings().get(type), value);
	}

	/**
	 * Maps an absent entry to false. The map holds no null values, since the constructor filters
	 * them out and the setters reject null.
	 */
	private boolean getPrimitiveValue(WarningsConfigurationItemTypeEnum warningType) {
		Boolean warningValue = getWarnings().get(warningType);
		return (warningValue == null) ? false : warningValue;
	}

	/**
	 * Single access point for the map; it returns the live instance that all getters and setters
	 * share.
	 */
	private Map<WarningsConfigurationItemTypeEnum, Boolean> getWarnings() {
		return _warnings;
	}
}
