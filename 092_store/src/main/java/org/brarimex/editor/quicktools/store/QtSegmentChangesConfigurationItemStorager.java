/*
 * Reads and writes the settings of a segment-changes export item in a hierarchical configuration
 * store, and copies them from one item to another. Storing goes through
 * storeProjectConfigurationItem. It writes each flag of the item's SegmentChangesDescriptor as a
 * "true"/"false" string under an "exportSegmentChanges" child, then writes the report location and
 * name prefix beside that child. Loading walks the same element names back, parsing each value and
 * marking the item modified whenever a value is missing or empty. The difference-highlight option
 * is read, written and copied only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is on, and the
 * nested parser converts it to and from "words" or "characters".
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.FactoryItemPostconfigurationService;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptorDifferenceHighlightOption;
import org.brarimex.editor.quicktools.services.items.QtSegmentChangesConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtSegmentChangesConfigurationItemStorager
		extends AbstractStorager<QtSegmentChangesConfigurationItem> {

	/**
	 * Converts difference highlight options to and from their stored string values.
	 */
	protected class QtDifferenceHighlightEnumParser
			implements EnumParser<SegmentChangesDescriptorDifferenceHighlightOption> {

		/**
		 * These are the stored forms of the two highlight options. Changing either string makes
		 * values already saved under the old spelling unreadable by parse(String).
		 */
		protected static final String CHARACTERS = "characters";

		protected static final String NULL_STRING_VALUE = "stringValue for NotesType option is null.";

		protected static final String NULL_TYPE_VALUE = "stringValue for NotesType option is null.";

		protected static final String UNPARSABLE_ENUM_TYPE = "NotesType %s option isn't available.";

		protected static final String UNPARSABLE_STRING = "stringValue for NotesType %s option isn't available.";
		protected static final String WORDS = "words";

		@Override
		public String parse(SegmentChangesDescriptorDifferenceHighlightOption type) throws EnumParserException {
			String typeValue = null;

			// Rejected up front because a switch on a null enum reference would throw
			// NullPointerException instead of the declared EnumParserException.
			if (type == null) {
				throw new EnumParserException(NULL_STRING_VALUE);
			}

			switch (type) {
			case WORD_BASED:
				typeValue = WORDS;
				break;
			case CHARACTER_BASED:
				typeValue = CHARACTERS;
				break;
			// Reached for any constant other than WORD_BASED and CHARACTER_BASED, which then has
			// no stored form.
			default:
				throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
			}

			return typeValue;
		}

		@Override
		public SegmentChangesDescriptorDifferenceHighlightOption parse(String typeValue) throws EnumParserException {
			SegmentChangesDescriptorDifferenceHighlightOption type = null;

			// A switch on a null String would throw NullPointerException, so null is turned into
			// EnumParserException here first.
			if (typeValue == null) {
				throw new EnumParserException(NULL_STRING_VALUE);
			}

			switch (typeValue) {
			case WORDS:
				type = SegmentChangesDescriptorDifferenceHighlightOption.WORD_BASED;
				break;
			case CHARACTERS:
				type = SegmentChangesDescriptorDifferenceHighlightOption.CHARACTER_BASED;
				break;
			default:
				throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
			}

			return type;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(QtSegmentChangesConfigurationItemStorager.class);

	/**
	 * The keys below name properties under the "exportSegmentChanges" element.
	 * REPORT_LOCATION_OPTION and REPORT_NAME_PREFIX are the exceptions: they sit directly under
	 * the ROOT_ELEMENT element.
	 */
	private static final String DIFF_HIGHLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES = "diffHighlightOption";

	private static final String ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES = "enableDiffHighlight";

	private static final String EXPORT_SEGMENT_CHANGES = "exportSegmentChanges";

	private static final String INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES = "includeAllPhasesBefore";

	private static final String OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES = "openReport";

	private static final String REPORT_LOCATION_OPTION = "reportLocationOption";

	private static final String REPORT_NAME_PREFIX = "reportNamePrefix";

	private static final String SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES = "showAllSegments";

	private static final String SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES = "showComments";

	private static final String SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES = "showEditDistance";

	private static final String SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES = "showLatestRevision";

	private static final String SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES = "showNotes";

	private static final String SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES = "showRatings";

	private static final String SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES = "showSegmentState";

	/**
	 * Name of the element this storager owns beneath the root path, returned by
	 * getStoragerRootElementName and looked up by name on load.
	 */
	protected static final String ROOT_ELEMENT = "qtSegmentChanges";

	/**
	 * Bound and cleared only through addFactoryItemPostconfigurationService and
	 * removeFactoryItemPostconfigurationService.
	 */
	private FactoryItemPostconfigurationService _factoryItemPostconfigurationService;

	private final QtDifferenceHighlightEnumParser _qtDifferenceHighlightEnumParser = new QtDifferenceHighlightEnumParser();

	/**
	 * Converts the item's report location to its stored string and back, in
	 * storeProjectConfigurationItem and loadProjectConfigurationItem.
	 */
	private final QtReportLocationTypeEnumParser _reportLocationTypeEnumParser = new QtReportLocationTypeEnumParser();

	public QtSegmentChangesConfigurationItemStorager() {

	}

	public QtDifferenceHighlightEnumParser getQtDifferenceHighlightEnumParser() {
		return _qtDifferenceHighlightEnumParser;
	}

	private FactoryItemPostconfigurationService getFactoryItemPostconfigurationService() {
		return _factoryItemPostconfigurationService;
	}

	private QtReportLocationTypeEnumParser getReportLocationTypeEnumParser() {
		return _reportLocationTypeEnumParser;
	}

	/**
	 * Copies each flag from the "exportSegmentChanges" child into the item's descriptor. When that
	 * child is absent, nothing changes and the item is not flagged modified. When it exists, any
	 * missing or empty property keeps the descriptor's current value and flags the item modified.
	 * Boolean.parseBoolean yields true only for "true", ignoring case, so a stored "yes" or "1"
	 * reads as false without any warning.
	 */
	private void loadUserSelectionsExportSegmentChanges(ConfigurationStoreService store, ElementReference element,
			QtSegmentChangesConfigurationItem targetItem) {
		ElementReference exportSegmentChangesElement = store.getElement(element, EXPORT_SEGMENT_CHANGES);

		if (exportSegmentChangesElement != null) {

			String property = store.getProperty(exportSegmentChangesElement, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowNotes(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowRatings(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowAllSegments(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowComments(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setEnableDiffHighlight(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			// With the switch off, this property is neither read nor reported missing. A value
			// already in the store is then ignored, and the descriptor keeps its current option.
			if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
				property = store.getProperty(exportSegmentChangesElement,
						DIFF_HIGHLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES);

				if (StringUtils.isNotEmpty(property)) {
					// A non-empty but unrecognized value such as "lines" is logged by
					// parseStringtoDiffHighlightOption, and null is then set on the descriptor
					// without flagging the item modified.
					targetItem.getSegmentChangesDescriptor().setDiffHighlightOpiton(parseStringtoDiffHighlightOption(property));
				} else {
					prepareUsingDefaultValue(targetItem, DIFF_HIGHLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES);
				}
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowEditDistance(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowLatestRevision(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setIncludeAllPhasesBefore(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setShowSegmentState(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES);
			}

			property = store.getProperty(exportSegmentChangesElement, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES);

			if (StringUtils.isNotEmpty(property)) {
				targetItem.getSegmentChangesDescriptor().setOpenReport(Boolean.parseBoolean(property));
			} else {
				prepareUsingDefaultValue(targetItem, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES);
			}
		}
	}

	/**
	 * Returns null after logging when the option is null or unmapped, so storing goes on with the
	 * remaining properties instead of failing.
	 */
	private String parseDiffOptionToString(SegmentChangesDescriptorDifferenceHighlightOption option) {
		String diffOption = null;
		try {
			diffOption = getQtDifferenceHighlightEnumParser().parse(option);
		} catch (EnumParserException e) {
			LOG.error(e.getMessage(), e);
		}
		return diffOption;
	}

	/**
	 * Returns null after logging when the text is not "words" or "characters", so one bad value
	 * does not stop loading of the other flags.
	 */
	private SegmentChangesDescriptorDifferenceHighlightOption parseStringtoDiffHighlightOption(String option) {
		SegmentChangesDescriptorDifferenceHighlightOption diffOption = null;
		try {
			diffOption = getQtDifferenceHighlightEnumParser().parse(option);
		} catch (EnumParserException e) {
			LOG.error(e.getMessage(), e);
		}
		return diffOption;
	}

	/**
	 * Assigns no default itself: the item keeps whatever value it already held. setModified(true)
	 * records that at least one value came from the item rather than from the store.
	 */
	private void prepareUsingDefaultValue(QtSegmentChangesConfigurationItem item, String property) {
		if (LOG.isWarnEnabled()) {
			LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
					property));
		}
		item.setModified(true);
	}

	private void setFactoryItemPostconfigurationService(
			FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
		_factoryItemPostconfigurationService = factoryItemPostconfigurationService;
	}

	/**
	 * Writes every flag with Boolean.toString, so stored values are always "true" or "false" and
	 * load reads them back unchanged. The child element is created by addProperty with a null
	 * value and then used as the parent. The write order differs from the load order, which is
	 * harmless because each lookup is by name.
	 */
	private void storeUserSelectionsExportSegmentChanges(ConfigurationStoreService store, ElementReference element,
			SegmentChangesDescriptor segmentChangesDescriptor) {
		ElementReference projectCreationElement = store.addProperty(element, EXPORT_SEGMENT_CHANGES, null);

		boolean value = segmentChangesDescriptor.isIncludeAllPhasesBefore();

		store.addProperty(projectCreationElement, INCLUDE_ALL_PHASES_BEFORE_WHEN_EXPORT_SEGMENT_CHANGES,
				Boolean.toString(value));

		value = segmentChangesDescriptor.isShowComments();

		store.addProperty(projectCreationElement, SHOW_COMMENTS_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isEnableDiffHighlight();

		store.addProperty(projectCreationElement, ENABLE_DIFF_HIGHLIGHT_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));

		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			// When conversion fails, the value passed here is the null returned by
			// parseDiffOptionToString.
			store.addProperty(projectCreationElement, DIFF_HIGHLIGHT_OPTION_WHEN_EXPORT_SEGMENT_CHANGES,
					parseDiffOptionToString(segmentChangesDescriptor.getDiffHighlightOpiton()));
		}

		value = segmentChangesDescriptor.isShowEditDistance();

		store.addProperty(projectCreationElement, SHOW_EDIT_DISTANCE_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isShowLatestRevision();

		store.addProperty(projectCreationElement, SHOW_LATEST_REVISION_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isShowAllSegments();

		store.addProperty(projectCreationElement, SHOW_ALL_SEGMENTS_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isShowNotes();

		store.addProperty(projectCreationElement, SHOW_NOTES_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isShowRatings();

		store.addProperty(projectCreationElement, SHOW_RATINGS_EXPORT_WHEN_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isShowSegmentState();

		store.addProperty(projectCreationElement, SHOW_SEGMENT_STATE_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));

		value = segmentChangesDescriptor.isOpenReport();

		store.addProperty(projectCreationElement, OPEN_REPORT_WHEN_EXPORT_SEGMENT_CHANGES, Boolean.toString(value));
	}

	protected void addFactoryItemPostconfigurationService(
			FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
		setFactoryItemPostconfigurationService(factoryItemPostconfigurationService);
	}

	/**
	 * Sets each field on the target's existing descriptor rather than replacing the descriptor, so
	 * the target keeps its own descriptor instance. The highlight option is copied only while
	 * DIFF_HIGHLIGHT2 is on; otherwise the target keeps its own option.
	 */
	@Override
	protected void copyItemData(QtSegmentChangesConfigurationItem sourceItem, QtSegmentChangesConfigurationItem targetItem) {
		targetItem.getSegmentChangesDescriptor().setIncludeAllPhasesBefore(sourceItem.getSegmentChangesDescriptor().isIncludeAllPhasesBefore());
		targetItem.getSegmentChangesDescriptor().setOpenReport(sourceItem.getSegmentChangesDescriptor().isOpenReport());
		targetItem.getSegmentChangesDescriptor().setShowComments(sourceItem.getSegmentChangesDescriptor().isShowComments());
		targetItem.getSegmentChangesDescriptor().setEnableDiffHighlight(sourceItem.getSegmentChangesDescriptor().isEnableDiffHighlight());

		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			targetItem.getSegmentChangesDescriptor().setDiffHighlightOpiton(sourceItem.getSegmentChangesDescriptor().getDiffHighlightOpiton());
		}

		targetItem.getSegmentChangesDescriptor().setShowEditDistance(sourceItem.getSegmentChangesDescriptor().isShowEditDistance());
		targetItem.getSegmentChangesDescriptor().setShowLatestRevision(sourceItem.getSegmentChangesDescriptor().isShowLatestRevision());
		targetItem.getSegmentChangesDescriptor().setShowNotes(sourceItem.getSegmentChangesDescriptor().isShowNotes());
		targetItem.getSegmentChangesDescriptor().setShowRatings(sourceItem.getSegmentChangesDescriptor().isShowRatings());
		targetItem.getSegmentChangesDescriptor().setShowAllSegments(sourceItem.getSegmentChangesDescriptor().isShowAllSegments());
		targetItem.getSegmentChangesDescriptor().setShowSegmentState(sourceItem.getSegmentChangesDescriptor().isShowSegmentState());
		targetItem.setReportNamePrefix(sourceItem.getReportNamePrefix());
		targetItem.setReportLocationOption(sourceItem.getReportLocationOption());
	}

	@Override
	protected QtSegmentChangesConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new QtSegmentChangesConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return ROOT_ELEMENT;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			QtSegmentChangesConfigurationItem targetItem) {

		// The storager's element is looked up under the root. A ConfigurationStoreException from
		// reading the flags is rethrown as ProjectConfigurationItemStoragerException, keeping both
		// message and cause.
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		ElementReference qtSegmentChangesElement = store.getElement(rootElement, getStoragerRootElementName());

		try {
			loadUserSelectionsExportSegmentChanges(store, qtSegmentChangesElement, targetItem);
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
		}

		// If parsing throws, the report location keeps its current value and a warning is logged.
		// Unlike the other missing values, this does not flag the item modified.
		String stringProperty = store.getProperty(qtSegmentChangesElement, REPORT_LOCATION_OPTION);
		try {
			targetItem.setReportLocationOption(getReportLocationTypeEnumParser().parse(stringProperty));
		} catch (EnumParserException e) {
			LOG.warn("QtReportLocationType option isn't available. Using default.");
		}

		// A missing or empty prefix keeps the item's current prefix and flags the item modified.
		stringProperty = store.getProperty(qtSegmentChangesElement, REPORT_NAME_PREFIX);

		if (StringUtils.isNotEmpty(stringProperty)) {
			targetItem.setReportNamePrefix(stringProperty);
		} else {
			prepareUsingDefaultValue(targetItem, REPORT_NAME_PREFIX);
		}
	}

	/**
	 * Clears the binding only when the given service equals the bound one, so removing a different
	 * service leaves the binding in place. The argument must be non-null because equals is called
	 * on it.
	 */
	protected void removeFactoryItemPostconfigurationService(
			FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
		if (factoryItemPostconfigurationService.equals(getFactoryItemPostconfigurationService())) {
			setFactoryItemPostconfigurationService(null);
		}
	}

	@Override
	protected void storeProjectConfigurationItem(QtSegmentChangesConfigurationItem item, ConfigurationStoreService store, String rootPathInStore)
			throws ProjectConfigurationItemStoragerException {

		// Everything below is written beneath the element returned by recreateStoragerRootElement
		// for this storager.
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		ElementReference qtSegmentChangesElement = recreateStoragerRootElement(store, rootElement);

		try {
			storeUserSelectionsExportSegmentChanges(store, qtSegmentChangesElement, item.getSegmentChangesDescriptor());
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
		}

		try {
			// If conversion throws, addProperty is never reached, so the location property is left
			// out of the store. The error is logged and storing continues with the prefix.
			store.addProperty(qtSegmentChangesElement, REPORT_LOCATION_OPTION, getReportLocationTypeEnumParser().parse(item.getReportLocationOption()));
		} catch (EnumParserException e) {
			LOG.error("Can't parse QtStoringType to String.", e);
		}
		
		// An empty prefix is written as-is, but load reads it back as missing and flags the item
		// modified.
		store.addProperty(qtSegmentChangesElement, REPORT_NAME_PREFIX, item.getReportNamePrefix());
	}
}
