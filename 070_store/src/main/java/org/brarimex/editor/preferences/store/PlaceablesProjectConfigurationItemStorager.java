/*
 * Saves eight placeable display and editing settings under a "placeables" element of a
 * configuration store and restores them. Booleans are written with Boolean.toString, the mode by
 * its enum name and the font size as raw text. The representation goes through a nested two-way
 * parser that maps each enum constant to a fixed string. Loading reads each property on its own,
 * and an empty value, an unknown mode or an unparsable representation keeps the item's current
 * value and marks the item modified. New items come from an injected FactoryItemCreatorService,
 * which the add and remove methods swap under the instance lock.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableModeEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesPlaceableRepresentationEnum;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceablesProjectConfigurationItemStorager extends AbstractStorager<PlaceablesProjectConfigurationItem> {
	/**
	 * Converts PlaceablesPlaceableRepresentationEnum values to and from the strings kept in the
	 * store, each string being the camel-case form of its constant, e.g. PLACEABLE_NUMBERING and
	 * "placeableNumbering". Both directions throw EnumParserException instead of returning null,
	 * so callers must catch it.
	 */
	protected static final class PlaceablesPlaceableRepresentationEnumParser implements EnumParser<PlaceablesPlaceableRepresentationEnum> {
		protected static final String PLACEABLE_FULL_NAME = "placeableFullName";

		protected static final String PLACEABLE_NUMBERING = "placeableNumbering";

		protected static final String PLACEABLE_SHORT_NAME = "placeableShortName";

		protected static final String UNPARSABLE_ENUM_TYPE = "PlaceablesPlaceableRepresentationEnum %s option isn't available.";

		protected static final String UNPARSABLE_STRING = "typeValue %s for PlaceablesPlaceableRepresentationEnum option isn't available.";

		protected static final String NULL_STRING_VALUE = "typeValue for PlaceablesPlaceableRepresentationEnum option is null.";

		protected static final String NULL_TYPE_VALUE = "type for PlaceablesPlaceableRepresentationEnum option is null.";

		@Override
		public String parse(PlaceablesPlaceableRepresentationEnum type) throws EnumParserException {
			// This check comes first because a switch on a null enum would throw
			// NullPointerException instead of the parser's own exception.
			if (type == null)
				throw new EnumParserException(NULL_TYPE_VALUE);

			String typeValue;
			switch (type) {
			case PLACEABLE_FULL_NAME:
				typeValue = PLACEABLE_FULL_NAME;
				break;
			case PLACEABLE_NUMBERING:
				typeValue = PLACEABLE_NUMBERING;
				break;
			case PLACEABLE_SHORT_NAME:
				typeValue = PLACEABLE_SHORT_NAME;
				break;
			// Reached for any constant not listed above, which therefore cannot be written to the
			// store.
			default:
				throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
			}

			return typeValue;
		}

		@Override
		public PlaceablesPlaceableRepresentationEnum parse(String typeValue) throws EnumParserException {
			// A string switch on null would also throw NullPointerException. The load path passes
			// the raw property value here, so a null value ends as EnumParserException.
			if (typeValue == null)
				throw new EnumParserException(NULL_STRING_VALUE);

			PlaceablesPlaceableRepresentationEnum type;
			switch (typeValue) {
			case PLACEABLE_FULL_NAME:
				type = PlaceablesPlaceableRepresentationEnum.PLACEABLE_FULL_NAME;
				break;
			case PLACEABLE_NUMBERING:
				type = PlaceablesPlaceableRepresentationEnum.PLACEABLE_NUMBERING;
				break;
			case PLACEABLE_SHORT_NAME:
				type = PlaceablesPlaceableRepresentationEnum.PLACEABLE_SHORT_NAME;
				break;
			// Matching is exact and case-sensitive, so "PlaceableNumbering" or an empty string
			// lands here.
			default:
				throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
			}

			return type;
		}
	}

	private static final String APPLY_WHOLE_SEGMENT_FORMATING = "applyWholeSegmentFormating";

	private static final String CAPITALIZE_FIRST_LETTER = "capitalizeFirstLetter";

	private static final String DELETE_BAD_TAGS_ALWAYS = "deleteBadTagsAlways";

	private static final String DELETE_PLACEABLE_VIA_BACKSPACE = "deletePlaceableViaBackspace";

	private static final Logger LOG = LoggerFactory.getLogger(PlaceablesProjectConfigurationItemStorager.class);

	private static final String PLACEABLE_FONT_SIZE = "placeableFontSize";

	private static final String PLACEABLE_MODE = "placeableMode";

	private static final String PLACEABLE_REPRESENTATION = "placeableRepresentation";

	private static final String PLACEABLES = "placeables";

	private static final String TEXT_MODE = "textMode";

	/**
	 * Set and cleared by the add and remove methods. It stays null until a service is added, and
	 * createFactoryItem depends on it.
	 */
	private FactoryItemCreatorService _factoryItemCreatorService;

	private final PlaceablesPlaceableRepresentationEnumParser _placeableRepresentationEnumParser = new PlaceablesPlaceableRepresentationEnumParser();

	/**
	 * Synchronized together with the setter, so a service swapped on one thread is seen by
	 * createFactoryItem on another.
	 */
	private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
		return _factoryItemCreatorService;
	}

	private PlaceablesPlaceableRepresentationEnumParser getPlaceableRepresentationEnumParser() {
		return _placeableRepresentationEnumParser;
	}

	/**
	 * Logs the fallback and flags the item as modified; the property keeps the value the item
	 * already had.
	 */
	private void prepareUsingDefaultValue(PlaceablesProjectConfigurationItem item, String property) {
		if (LOG.isWarnEnabled()) {
			LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ", property));
		}

		item.setModified(true);
	}

	private synchronized void setFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
		_factoryItemCreatorService = factoryItemCreatorService;
	}

	/**
	 * Registration hook that replaces any service already held with this one.
	 */
	protected void addFactoryItemCreatorService(FactoryItemCreatorService service) {
		setFactoryItemCreatorService(service);
	}

	@Override
	protected void copyItemData(PlaceablesProjectConfigurationItem sourceItem, PlaceablesProjectConfigurationItem targetItem) {

		targetItem.setApplyWholeSegmentFormating(sourceItem.isApplyWholeSegmentFormating());

		targetItem.setCapitalizeFirstLetter(sourceItem.isCapitalizeFirstLetter());

		targetItem.setDeletePlaceableViaBackspace(sourceItem.isDeletePlaceableViaBackspace());

		targetItem.setPlaceableFontSize(sourceItem.getPlaceableFontSize());

		targetItem.setPlaceableMode(sourceItem.getPlaceableMode());

		targetItem.setPlaceableRepresentation(sourceItem.getPlaceableRepresentation());

		targetItem.setTextMode(sourceItem.isTextMode());

		targetItem.setAlwaysDeleteBadTags(sourceItem.isAlwaysDeleteBadTags());
	}

	@Override
	protected PlaceablesProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		// Requires a service to have been added first; with none held,
		// getFactoryItemCreatorService returns null and this call fails.
		return getFactoryItemCreatorService().createItem(PlaceablesProjectConfigurationItem.class);
	}

	protected Logger getLog() {
		return LOG;
	}

	protected String getStoragerRootElementName() {
		return PLACEABLES;
	}

	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore, PlaceablesProjectConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference placeableElement = store.getElement(rootElement, PLACEABLES);

			String propertyApplyWholeSegmentFormating = store.getProperty(placeableElement, APPLY_WHOLE_SEGMENT_FORMATING);

			if (StringUtils.isNotEmpty(propertyApplyWholeSegmentFormating)) {
				targetItem.setApplyWholeSegmentFormating(Boolean.parseBoolean(propertyApplyWholeSegmentFormating));
			} else {
				prepareUsingDefaultValue(targetItem, APPLY_WHOLE_SEGMENT_FORMATING);
			}

			String propertyCapitalizeFirstLetter = store.getProperty(placeableElement, CAPITALIZE_FIRST_LETTER);

			if (StringUtils.isNotEmpty(propertyCapitalizeFirstLetter)) {
				targetItem.setCapitalizeFirstLetter(Boolean.parseBoolean(propertyCapitalizeFirstLetter));
			} else {
				prepareUsingDefaultValue(targetItem, CAPITALIZE_FIRST_LETTER);
			}

			String propertyDeletePlaceableViaBackspace = store.getProperty(placeableElement, DELETE_PLACEABLE_VIA_BACKSPACE);

			if (StringUtils.isNotEmpty(propertyDeletePlaceableViaBackspace)) {
				targetItem.setDeletePlaceableViaBackspace(Boolean.parseBoolean(propertyDeletePlaceableViaBackspace));
			} else {
				prepareUsingDefaultValue(targetItem, DELETE_PLACEABLE_VIA_BACKSPACE);
			}

			String propertyPlaceableFontSize = store.getProperty(placeableElement, PLACEABLE_FONT_SIZE);

			// The font size is taken as raw text with no check of its format, and it is written
			// back the same way.
			if (StringUtils.isNotEmpty(propertyPlaceableFontSize)) {
				targetItem.setPlaceableFontSize(propertyPlaceableFontSize);
			} else {
				prepareUsingDefaultValue(targetItem, PLACEABLE_FONT_SIZE);
			}

			String propertyPlaceableMode = store.getProperty(placeableElement, PLACEABLE_MODE);

			// Same pattern as the icon size: a null from parse means an unknown mode name, and
			// parse is called again to get the value to set.
			if (StringUtils.isNotEmpty(propertyPlaceableMode) && (PlaceablesPlaceableModeEnum.parse(propertyPlaceableMode) != null)) {
				targetItem.setPlaceableMode(PlaceablesPlaceableModeEnum.parse(propertyPlaceableMode));
			} else {
				prepareUsingDefaultValue(targetItem, PLACEABLE_MODE);
			}

			String propertyPlaceableRepresentation = store.getProperty(placeableElement, PLACEABLE_REPRESENTATION);

			try {
				// Unlike the other properties there is no emptiness check. A null or unmatched
				// value makes the parser throw, which the catch below handles like the other
				// fallbacks.
				targetItem.setPlaceableRepresentation(getPlaceableRepresentationEnumParser().parse(propertyPlaceableRepresentation));
			} catch (EnumParserException e) {
				LOG.warn("PlaceablesPlaceableRepresentationEnum option isn't available. Using default.");
				targetItem.setModified(true);
			}

			String propertyTextMode = store.getProperty(placeableElement, TEXT_MODE);

			// Boolean.parseBoolean reads any text other than "true", ignoring case, as false, so a
			// non-empty "1" loads as false instead of the default.
			if (StringUtils.isNotEmpty(propertyTextMode)) {
				targetItem.setTextMode(Boolean.parseBoolean(propertyTextMode));
			} else {
				prepareUsingDefaultValue(targetItem, TEXT_MODE);
			}

			String deleteBadTags = store.getProperty(placeableElement, DELETE_BAD_TAGS_ALWAYS);

			if (StringUtils.isNotEmpty(deleteBadTags)) {
				targetItem.setAlwaysDeleteBadTags(Boolean.parseBoolean(deleteBadTags));
			} else {
				prepareUsingDefaultValue(targetItem, DELETE_BAD_TAGS_ALWAYS);
			}

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	protected void removeFactoryItemCreatorService(FactoryItemCreatorService service) {

		// The held service is cleared only when it equals the one being removed; removing a
		// different service leaves the current one in place.
		if (service.equals(getFactoryItemCreatorService()))
			setFactoryItemCreatorService(null);
	}

	@Override
	protected void storeProjectConfigurationItem(PlaceablesProjectConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);

		try {
			ElementReference placeableElement = recreateStoragerRootElement(store, rootElement);

			// Each boolean becomes "true" or "false", which Boolean.parseBoolean in the load path
			// reads back unchanged.
			store.addProperty(placeableElement, APPLY_WHOLE_SEGMENT_FORMATING, Boolean.toString(item.isApplyWholeSegmentFormating()));

			store.addProperty(placeableElement, CAPITALIZE_FIRST_LETTER, Boolean.toString(item.isCapitalizeFirstLetter()));

			store.addProperty(placeableElement, DELETE_PLACEABLE_VIA_BACKSPACE, Boolean.toString(item.isDeletePlaceableViaBackspace()));

			store.addProperty(placeableElement, PLACEABLE_FONT_SIZE, item.getPlaceableFontSize());

			store.addProperty(placeableElement, PLACEABLE_MODE, item.getPlaceableMode().getName());

			store.addProperty(placeableElement, TEXT_MODE, Boolean.toString(item.isTextMode()));

			store.addProperty(placeableElement, DELETE_BAD_TAGS_ALWAYS, Boolean.toString(item.isAlwaysDeleteBadTags()));

			// Written last and in its own try block: if the representation cannot be converted,
			// the properties above are already added and only this one is skipped.
			try {
				store.addProperty(placeableElement, PLACEABLE_REPRESENTATION, getPlaceableRepresentationEnumParser().parse(item.getPlaceableRepresentation()));
			} catch (EnumParserException e) {
				LOG.warn("Can't parse PlaceablesPlaceableRepresentationEnum to String. Property wont be added.", e);
			}
		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}
}
