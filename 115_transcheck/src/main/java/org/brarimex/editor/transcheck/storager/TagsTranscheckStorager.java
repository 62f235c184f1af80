/*
 * Keeps the tags check's settings in a TagsTranscheckProperties object taken from a
 * TranscheckConfigurationItem: the enabled flag plus five boolean options. It stores them as
 * "enabled" under the check's element and the options under a "properties" child, and it loads
 * them back from the same layout. It also sets factory defaults and copies the settings between
 * items. Two stored keys differ from their property names: "sourceFormatting" holds
 * sourceFormattingMissingInTarget and "targetFormatting" holds
 * formattingExistsInTargetButNotInSource.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class TagsTranscheckStorager implements TranscheckTestStorager {

	protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
	/**
	 * Key for the nonFormattingTags option.
	 */
	protected static final String NON_FORMATTING_TAGS = "nonFormattingTags"; //$NON-NLS-1$
	/**
	 * Key for sourceFormattingMissingInTarget, that is, formatting that is present in the source
	 * but not in the target.
	 */
	protected static final String SOURCE_FORMATTING = "sourceFormatting"; //$NON-NLS-1$
	public static final String TAGS = "tags";
	/**
	 * Key for formattingExistsInTargetButNotInSource.
	 */
	protected static final String TARGET_FORMATTING = "targetFormatting"; //$NON-NLS-1$

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
		TagsTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(TagsTranscheckProperties.class);
		TagsTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(TagsTranscheckProperties.class);

		// Copies the enabled flag and all five options one setter at a time. A new option must
		// also be added here, or it is not copied.
		targetProp.setEnabled(sourceProp.isEnabled());
		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
		targetProp.setNonFormattingTags(sourceProp.isNonFormattingTags());
		targetProp.setSourceFormattingMissingInTarget(sourceProp.isSourceFormattingMissingInTarget());
		targetProp.setFormattingExistsInTargetButNotInSource(sourceProp.isFormattingExistsInTargetButNotInSource());
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {
		TagsTranscheckProperties prop = item
				.getTranscheckTestProperty(TagsTranscheckProperties.class);
		// Factory defaults: both match exclusions are off, and all three tag checks are on. The
		// modified flag is cleared last, after the setters.
		prop.setExcludeContextMatches(false);
		prop.setExcludeExactMatches(false);
		prop.setNonFormattingTags(true);
		prop.setSourceFormattingMissingInTarget(true);
		prop.setFormattingExistsInTargetButNotInSource(true);
		prop.setEnabled(true);
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return TAGS;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		TagsTranscheckProperties prop = item
				.getTranscheckTestProperty(TagsTranscheckProperties.class);
		// Each read falls back to the property's current value, so a key missing from the store
		// leaves that field unchanged.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);
		ElementReference propertiesElement = store.getElement(tcElement, "properties");
		Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContext);
		Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExact);
		// The keys are read in a different order than storeProperties writes them. That order does
		// not matter, because every value is looked up by its key.
		Boolean sourceFormatting = store.getBooleanProperty(propertiesElement, SOURCE_FORMATTING,
				prop.isSourceFormattingMissingInTarget());
		prop.setSourceFormattingMissingInTarget(sourceFormatting);
		Boolean targetFormatting = store.getBooleanProperty(propertiesElement, TARGET_FORMATTING,
				prop.isFormattingExistsInTargetButNotInSource());
		prop.setFormattingExistsInTargetButNotInSource(targetFormatting);
		Boolean nonFormattingTags = store.getBooleanProperty(propertiesElement, NON_FORMATTING_TAGS,
				prop.isNonFormattingTags());
		prop.setNonFormattingTags(nonFormattingTags);
	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		TagsTranscheckProperties prop = item
				.getTranscheckTestProperty(TagsTranscheckProperties.class);
		// The "properties" child is created with a null value, and the option keys are added under
		// the reference it returns.
		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);
		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				Boolean.toString(prop.isExcludeContextMatches()));
		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));
		store.addProperty(propertiesElement, SOURCE_FORMATTING,
				Boolean.toString(prop.isSourceFormattingMissingInTarget()));
		store.addProperty(propertiesElement, TARGET_FORMATTING,
				Boolean.toString(prop.isFormattingExistsInTargetButNotInSource()));
		store.addProperty(propertiesElement, NON_FORMATTING_TAGS, Boolean.toString(prop.isNonFormattingTags()));
	}
}
