/*
 * Saves and restores a warnings configuration item as one boolean property per warning type, all
 * under a single named child element of a configuration store. A nested parser converts each
 * warning enum constant to its stored property name and back. Loading and storing both walk the
 * keys of the map that packAllWarnings returns on an item and turn each key into a property name
 * through that parser. Loading reads each boolean, falling back to the item's current value.
 * Storing writes each value as text. The factory service that creates fresh items is attached and
 * detached through add and remove methods, and synchronized accessors guard it.
 */
package org.brarimex.editor.preferences.store;

import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItemTypeEnum;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies the warnings-specific hooks of AbstractStorager: copying item data, creating an item,
 * the child element name, and the per-warning load and store loops.
 */
public class WarningsConfigurationItemStorager extends AbstractStorager<WarningsConfigurationItem> {

	/**
	 * Two-way mapping between stored property names and warning enum constants, kept as two
	 * switches that must stay mirror images. Several stored names differ from their constant
	 * names: "showRemoveAllTargets" maps to SHOW_CLEAR_ALL_TARGETS_WARN, and
	 * "showGetBilingualTable" maps to SHOW_CONFIGURE_MS_WORD_TABLE. If a constant is missing from
	 * the enum-to-string switch, storing skips it and loading keeps the item's own value.
	 */
	protected static final class WarningsStoragerTypeEnumParser implements EnumParser<WarningsConfigurationItemTypeEnum> {

		protected static final String NULL_STRING_VALUE = "stringValue for WarningsConfigurationItemTypeEnum type is null.";

		protected static final String NULL_TYPE_VALUE = "warningValue for WarningsConfigurationItemTypeEnum type is null.";

		/**
		 * These strings are the exact property names found in the store. If one is renamed, values
		 * saved under the old name are no longer read, and loading falls back to the item's
		 * current value.
		 */
		protected static final String SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST = "showChangeDefaultLocationTmGlossaryBlocklist";

		protected static final String SHOW_CLEAR_TARGET = "showClearTarget";

		protected static final String SHOW_COPY_ALL_SOURCE = "showCopyAllSource";

		protected static final String SHOW_DUPLICATE_SHORTCUT_WARN = "showDuplicateShortcutWarn";

		protected static final String SHOW_EOF = "showEOF";

		protected static final String SHOW_GET_BILINGUAL_TABLE = "showGetBilingualTable";

		protected static final String SHOW_LICENCE_EXPIRATION = "showLicenceExpiration";

		protected static final String SHOW_LOCK_ALL_SEGMENTS = "showLockAllSegments";

		protected static final String SHOW_MANDATORY_CNR = "showMandatoryCnR";

		protected static final String SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN = "showMarkFinishedPhaseEmptySegmentWarn";

		protected static final String SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN = "showMissingSpellcheckDictionaryWarn";

		protected static final String SHOW_NO_TM = "showNoTm";

		protected static final String SHOW_PC_REUSE_PROJECT_WARN = "showPcReuseProjectWarn";

		protected static final String SHOW_REMOVE_ALL_TAGS = "showRemoveAllTags";

		protected static final String SHOW_REMOVE_ALL_TARGETS = "showRemoveAllTargets";

		protected static final String SHOW_REMOVE_BLACKLIST_WARN = "showRemoveBlacklistWarn";

		protected static final String SHOW_REMOVE_GLOSSARY_WARN = "showRemoveGlossaryWarn";

		protected static final String SHOW_REMOVE_TAGS = "showRemoveTags";

		protected static final String SHOW_REMOVE_TERM_IN_EDITOR = "showRemoveTermInEditor";

		protected static final String SHOW_REMOVE_TM_WARN = "showRemoveTmWarn";

		protected static final String SHOW_SEGMENT_STATE_CHANGE = "showSegmentStateChange";

		protected static final String SHOW_TARGET_NOT_EMPTY = "showTargetNotEmpty";

		protected static final String SHOW_TARGET_WITH_TAGS_WARN = "showTargetWithTagsWarn";

		/**
		 * The stored name has no "Warn" suffix and maps to SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE,
		 * so the constant name, the enum name and the stored text all differ.
		 */
		protected static final String SHOW_TERMINOLOGY_HIGHLIGHT_WARN = "showTerminologyHighlight";

		protected static final String SHOW_TRANSCHECK = "showTranscheck";

		protected static final String SHOW_TRANSCHECK_ALL = "showTranscheckAll";

		protected static final String SHOW_UNLOCK_SEGMENT_WARN = "showUnlockSegmentWarn";

		protected static final String SHOW_WELCOME = "showWelcome";

		/**
		 * The %s receives the rejected enum constant. The template below it takes the rejected
		 * string the same way.
		 */
		protected static final String UNPARSABLE_ENUM_TYPE = "WarningsConfigurationItemTypeEnum %s type isn't available.";

		protected static final String UNPARSABLE_STRING = "stringValue %s for WarningsConfigurationItemTypeEnum type isn't available.";

		@Override
		public WarningsConfigurationItemTypeEnum parse(String stringValue) throws EnumParserException {
			// Null is rejected first because a switch on a null String throws NullPointerException
			// rather than reaching the default branch.
			if (stringValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }
			
			WarningsConfigurationItemTypeEnum warningValue;
			// Matching on a String switch is exact and case-sensitive. For example, "showEOF"
			// gives SHOW_EOF, but "showeof" falls through to the default branch and throws.
			switch (stringValue) {
				case SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN;
					break;
				case SHOW_WELCOME:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_WELCOME;
					break;
				case SHOW_LICENCE_EXPIRATION:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_LICENCE_EXPIRATION;
					break;
				case SHOW_REMOVE_ALL_TAGS:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_ALL_TAGS_WARN;
					break;
				case SHOW_REMOVE_TERM_IN_EDITOR:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TERM_WARN_IN_EDITOR;
					break;
				case SHOW_REMOVE_ALL_TARGETS:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_CLEAR_ALL_TARGETS_WARN;
					break;
				case SHOW_CLEAR_TARGET:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_CLEAR_TARGET_WARN;
					break;
				case SHOW_NO_TM:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_NO_TM;
					break;
				case SHOW_TRANSCHECK:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK;
					break;
				case SHOW_TRANSCHECK_ALL:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_TRANSCHECK_ALL;
					break;
				case SHOW_EOF:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_EOF;
					break;
				case SHOW_COPY_ALL_SOURCE:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_COPY_ALL_SOURCE;
					break;
				case SHOW_TARGET_NOT_EMPTY:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_TARGET_NOT_EMPTY;
					break;
				case SHOW_DUPLICATE_SHORTCUT_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_DUPLICATE_SHORTCUT_WARN;
					break;
				case SHOW_TARGET_WITH_TAGS_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_TARGET_WITH_TAGS_WARN;
					break;
				case SHOW_TERMINOLOGY_HIGHLIGHT_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE;
					break;
				case SHOW_REMOVE_TAGS:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TAGS_WARN;
					break;
				case SHOW_REMOVE_TM_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_TM_WARN;
					break;
				case SHOW_REMOVE_GLOSSARY_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_GLOSSARY_WARN;
					break;
				case SHOW_REMOVE_BLACKLIST_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_REMOVE_BLACKLIST_WARN;
					break;
				case SHOW_UNLOCK_SEGMENT_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_UNLOCK_SEGMENT_WARN;
					break;
				case SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN;
					break;
				case SHOW_PC_REUSE_PROJECT_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_PC_REUSE_PROJECT_WARN;
					break;
				case SHOW_MANDATORY_CNR:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_MANDATORY_CNR_WARN;
					break;
				case SHOW_GET_BILINGUAL_TABLE:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_CONFIGURE_MS_WORD_TABLE;
					break;
				case SHOW_SEGMENT_STATE_CHANGE:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_SEGMENT_STATE_CHANGE_WARN;
					break;
				case SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN;
					break;
				case SHOW_LOCK_ALL_SEGMENTS:
					warningValue = WarningsConfigurationItemTypeEnum.SHOW_LOCK_ALL_SEGMENTS_WARN;
					break;
				default:
					// The message embeds the unmatched input, so "foo" gives "stringValue foo for
					// WarningsConfigurationItemTypeEnum type isn't available.".
					throw new EnumParserException(String.format(UNPARSABLE_STRING, stringValue));
					
			}

			return warningValue;
		}

		@Override
		public String parse(WarningsConfigurationItemTypeEnum warning) throws EnumParserException {
			// As with the String overload, a switch on a null enum would throw
			// NullPointerException, so null gets its own message.
			if (warning == null) {
				throw new EnumParserException(NULL_TYPE_VALUE);
			}
			String warningValue;
			switch (warning) {
				case SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST_WARN:
					warningValue = SHOW_CHANGE_DEFAULT_LOCATION_TM_GLOSSARY_BLOCKLIST;
					break;
				case SHOW_WELCOME:
					warningValue = SHOW_WELCOME;
					break;
				case SHOW_LICENCE_EXPIRATION:
					warningValue = SHOW_LICENCE_EXPIRATION;
					break;
				case SHOW_REMOVE_ALL_TAGS_WARN:
					warningValue = SHOW_REMOVE_ALL_TAGS;
					break;
				case SHOW_REMOVE_TERM_WARN_IN_EDITOR:
					warningValue = SHOW_REMOVE_TERM_IN_EDITOR;
					break;
				case SHOW_CLEAR_ALL_TARGETS_WARN:
					warningValue = SHOW_REMOVE_ALL_TARGETS;
					break;
				case SHOW_CLEAR_TARGET_WARN:
					warningValue = SHOW_CLEAR_TARGET;
					break;
				case SHOW_NO_TM:
					warningValue = SHOW_NO_TM;
					break;
				case SHOW_TRANSCHECK:
					warningValue = SHOW_TRANSCHECK;
					break;
				case SHOW_TRANSCHECK_ALL:
					warningValue = SHOW_TRANSCHECK_ALL;
					break;
				case SHOW_EOF:
					warningValue = SHOW_EOF;
					break;
				case SHOW_COPY_ALL_SOURCE:
					warningValue = SHOW_COPY_ALL_SOURCE;
					break;
				case SHOW_TARGET_NOT_EMPTY:
					warningValue = SHOW_TARGET_NOT_EMPTY;
					break;
				case SHOW_DUPLICATE_SHORTCUT_WARN:
					warningValue = SHOW_DUPLICATE_SHORTCUT_WARN;
					break;
				case SHOW_TARGET_WITH_TAGS_WARN:
					warningValue = SHOW_TARGET_WITH_TAGS_WARN;
					break;
				case SHOW_TERMINOLOGY_HIGHLIGHT_ALL_UPDATE:
					warningValue = SHOW_TERMINOLOGY_HIGHLIGHT_WARN;
					break;
				case SHOW_REMOVE_TAGS_WARN:
					warningValue = SHOW_REMOVE_TAGS;
					break;
				case SHOW_REMOVE_TM_WARN:
					warningValue = SHOW_REMOVE_TM_WARN;
					break;
				case SHOW_REMOVE_GLOSSARY_WARN:
					warningValue = SHOW_REMOVE_GLOSSARY_WARN;
					break;
				case SHOW_REMOVE_BLACKLIST_WARN:
					warningValue = SHOW_REMOVE_BLACKLIST_WARN;
					break;
				case SHOW_UNLOCK_SEGMENT_WARN:
					warningValue = SHOW_UNLOCK_SEGMENT_WARN;
					break;
				case SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN:
					warningValue = SHOW_MISSING_SPELLCHECK_DICTIONARY_WARN;
					break;
				case SHOW_PC_REUSE_PROJECT_WARN:
					warningValue = SHOW_PC_REUSE_PROJECT_WARN;
					break;
				case SHOW_MANDATORY_CNR_WARN:
					warningValue = SHOW_MANDATORY_CNR;
					break;
				case SHOW_CONFIGURE_MS_WORD_TABLE:
					warningValue = SHOW_GET_BILINGUAL_TABLE;
					break;
				case SHOW_SEGMENT_STATE_CHANGE_WARN:
					warningValue = SHOW_SEGMENT_STATE_CHANGE;
					break;
				case SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN:
					warningValue = SHOW_MARK_FINISHED_PHASE_EMPTY_SEGMENT_WARN;
					break;
				case SHOW_LOCK_ALL_SEGMENTS_WARN:
					warningValue = SHOW_LOCK_ALL_SEGMENTS;
					break;
				default:
					// This is reached only by a constant that has no case above. Both loaders
					// react to it: storing logs and skips the constant, and loading keeps the
					// item's current value.
					throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, warning));
			}
			
			return warningValue;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(WarningsConfigurationItemStorager.class);

	/**
	 * The name of the child element under the root that holds every warning property. Load and
	 * store find the child by this exact text.
	 */
	private static final String WARNING_SETTINGS = "warningSetings";

	/**
	 * Null until addFactoryItemCreatorService runs, and null again after a matching
	 * removeFactoryItemCreatorService.
	 */
	private FactoryItemCreatorService _factoryItemCreatorService;

	/**
	 * Created once in the constructor. The parser holds only constants, so load and store share it
	 * without locking.
	 */
	private final WarningsStoragerTypeEnumParser _warningEnumParser;

	public WarningsConfigurationItemStorager() {
		_warningEnumParser = new WarningsStoragerTypeEnumParser();
	}

	/**
	 * The getter and setter synchronize on the same instance, so a service set on one thread is
	 * seen by a later read on another.
	 */
	private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
		return _factoryItemCreatorService;
	}

	private WarningsStoragerTypeEnumParser getWarningEnumParser() {
		return _warningEnumParser;
	}

	private synchronized void setFactoryItemCreatorService(
			FactoryItemCreatorService factoryItemCreatorService) {
		this._factoryItemCreatorService = factoryItemCreatorService;
	}

	/**
	 * Replaces whatever service is currently held; it does not keep more than one.
	 */
	protected void addFactoryItemCreatorService(FactoryItemCreatorService service) {
		setFactoryItemCreatorService(service);
	}

	@Override
	protected void copyItemData(WarningsConfigurationItem sourceItem, WarningsConfigurationItem targetItem) {
		Map<WarningsConfigurationItemTypeEnum, Boolean> allWarnings = targetItem.packAllWarnings();
		for (Map.Entry<WarningsConfigurationItemTypeEnum, Boolean> warningElement : allWarnings.entrySet()) {
            WarningsConfigurationItemTypeEnum warningType = warningElement.getKey();
            targetItem.setWarning(warningType, sourceItem.getWarning(warningType));
        }
	}

	@Override
	protected WarningsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return getFactoryItemCreatorService()
				.createItem(WarningsConfigurationItem.class);
	}

	protected Logger getLog() {
		return LOG;
	}

	/**
	 * loadProjectConfigurationItem uses this name to look up the child element beneath the root.
	 */
	protected String getStoragerRootElementName() {
		return WARNING_SETTINGS;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			WarningsConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		String storagerRootElementName = getStoragerRootElementName();
		
		ElementReference warningSettingsElement = store.getElement(rootElement, storagerRootElementName);
		Map<WarningsConfigurationItemTypeEnum, Boolean> allWarnings = targetItem.packAllWarnings();

		for (Map.Entry<WarningsConfigurationItemTypeEnum, Boolean> warningElement : allWarnings.entrySet()) {
			WarningsConfigurationItemTypeEnum warningType = warningElement.getKey();
			String warningName;
			try {
				warningName = getWarningEnumParser().parse(warningType);
			} catch (EnumParserException e) {
				LOG.warn("WarningsConfigurationItemTypeEnum isn't available. Using default.");		
				targetItem.setModified(true);
			    continue;
			}

			// The third argument is the fallback. It passes the item's present value rather than a
			// fixed constant, so a missing property leaves that value unchanged.
			boolean warningValue = store.getBooleanProperty(warningSettingsElement, warningName,
					targetItem.getWarning(warningType));

			targetItem.setWarning(warningType, warningValue);
		}
	}

	protected void removeFactoryItemCreatorService(FactoryItemCreatorService service) {
		// The service is cleared only when it equals the one currently held. Removing an older
		// service after a newer one was added leaves the newer one in place. The argument must be
		// non-null, because equals is called on it.
		if (service.equals(getFactoryItemCreatorService())) {
			setFactoryItemCreatorService(null);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(WarningsConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		
		// Property names come from the parser, and values are written with Boolean.toString,
		// giving "true" or "false". Every value in the packed map must therefore be non-null.
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		Map<WarningsConfigurationItemTypeEnum, Boolean> allWarnings = item.packAllWarnings();

		try {
			// The child element comes from recreateStoragerRootElement rather than from a plain
			// lookup. Any ConfigurationStoreException it throws is caught by the outer handler
			// below.
			ElementReference warningSettingsElement = recreateStoragerRootElement(store, rootElement);

			for (Map.Entry<WarningsConfigurationItemTypeEnum, Boolean> entry : allWarnings.entrySet()) {
				WarningsConfigurationItemTypeEnum warningType = entry.getKey();
				Boolean warningValue = entry.getValue();
				String warningName;
				try {
					warningName = getWarningEnumParser().parse(warningType);				
				} catch (EnumParserException e) {
					if (LOG.isErrorEnabled()) {
						LOG.error("Can't parse WarningsConfigurationItemTypeEnum to String.", e);
					}
					continue;
				}

				store.addProperty(warningSettingsElement, warningName, warningValue.toString());
			}

		} catch (ConfigurationStoreException e) {
			// Only store failures from recreating the element or adding a property reach this
			// point. Parser failures are handled per entry inside the loop, so one bad type never
			// aborts the whole save.
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
