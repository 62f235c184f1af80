/*
 * Saves and restores a project's auto-corrector settings through a ConfigurationStoreService, as
 * one enabled flag plus nine boolean switches. Storing gets the autoCorrector element under the
 * project root and writes enabled on it. It then nests a replacements element holding each switch
 * as the text "true" or "false". Loading walks the same path and parses each text back, so the
 * property names written and read must stay identical. copyItemData transfers the same ten flags
 * between two items in memory.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCorrectorConfigurationItemStorager
        extends
        AbstractStorager<AutoCorrectorConfigurationItem> {

    /**
     * These names form the stored layout; renaming one means values stored under the old name are
     * no longer found when loading.
     */
    private static final String AUTO_CORRECTOR = "autoCorrector";
    private static final String ENABLED = "enabled";
    private static final Logger LOG = LoggerFactory
            .getLogger(AutoCorrectorConfigurationItemStorager.class);
    private static final String REPLACE_EMAIL_ADDRESS = "replaceEmailAddress";
    private static final String REPLACE_NUMBER = "replaceNumber";
    private static final String REPLACE_PUNCTUATION = "replacePunctuation";
    private static final String REPLACE_TAG = "replaceTag";
    private static final String REPLACE_URL = "replaceURL";
    private static final String REPLACEMENTS = "replacements";
    private static final String CORRECT_TAGS = "correctTags";
    private static final String REMOVE_TAGS_FROM_TM_TARGET = "removeTagsFromTmTarget";
    private static final String CORRECT_WHEN_DIFFERENT_NUMBER_OF_TAGS = "correctWhenDifferentNumberOfTags";
    private static final String CORRECT_WHEN_SAME_NUMBER_OF_TAGS = "correctWhenSameNumberOfTags";

    /**
     * Writes one switch as a property of the replacements element; String.valueOf gives "true" or
     * "false", which Boolean.parseBoolean reads back as the same value.
     */
    private void storeReplacementProperty(ConfigurationStoreService store,
            ElementReference replacementsElelment, String replacementType,
            boolean replacementValue) {
        store.addProperty(replacementsElelment, replacementType,
                String.valueOf(replacementValue));
    }

    /**
     * Copies all ten flags field by field; a flag added to the item must also be added here,
     * besides load and store, or copies keep the target's old value for it.
     */
    @Override
    protected void copyItemData(AutoCorrectorConfigurationItem sourceItem,
            AutoCorrectorConfigurationItem targetItem) {

        targetItem.setEnabled(sourceItem.isEnabled());

        targetItem.setReplaceEmailAddress(sourceItem.isReplaceEmailAddress());
        targetItem.setReplaceNumber(sourceItem.isReplaceNumber());
        targetItem.setReplacePunctuation(sourceItem.isReplacePunctuation());
        targetItem.setReplaceTag(sourceItem.isReplaceTag());
        targetItem.setReplaceUrl(sourceItem.isReplaceUrl());
        targetItem.setCorrectTags(sourceItem.isCorrectTags());
        targetItem.setRemoveTagsFromTmTarget(
                sourceItem.isRemoveTagsFromTmTarget());
        targetItem.setCorrectWhenDifferentNumberOfTags(
                sourceItem.isCorrectWhenDifferentNumberOfTags());
        targetItem.setCorrectWhenSameNumberOfTags(
                sourceItem.isCorrectWhenSameNumberOfTags());
    }

    /**
     * Returns a fresh item whatever options type is requested; its starting flag values come from
     * the item's own constructor.
     */
    @Override
    protected AutoCorrectorConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        return new AutoCorrectorConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Name of the element this storager owns under the project root; loading looks the settings up
     * by this name.
     */
    protected String getStoragerRootElementName() {
        return AUTO_CORRECTOR;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store,
            String rootPathInStore, AutoCorrectorConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);

        ElementReference autoCorrectionElement = store.getElement(rootElement,
                getStoragerRootElementName());

        // When the element is absent, the target item keeps whatever values it already held and
        // only a warning is logged.
        if (autoCorrectionElement != null) {
            String replaceEnabledString = store
                    .getProperty(autoCorrectionElement, ENABLED);
            // Boolean.parseBoolean yields true only for "true" in any letter case; a null property
            // or any other text such as "1" or "yes" gives false.
            boolean replaceEnabled = Boolean.parseBoolean(replaceEnabledString);
            targetItem.setEnabled(replaceEnabled);

            // The nine switches live one level deeper, under replacements, while enabled sits
            // directly on the autoCorrector element.
            ElementReference replacementsElement = store.getElement(
                    autoCorrectionElement, REPLACEMENTS);

            String replaceEmailString = store.getProperty(replacementsElement,
                    REPLACE_EMAIL_ADDRESS);
            boolean replaceEmail = Boolean.parseBoolean(replaceEmailString);
            targetItem.setReplaceEmailAddress(replaceEmail);

            String replaceNumberString = store.getProperty(replacementsElement,
                    REPLACE_NUMBER);
            boolean replaceNumber = Boolean.parseBoolean(replaceNumberString);
            targetItem.setReplaceNumber(replaceNumber);

            String replacePunctuationString = store
                    .getProperty(replacementsElement, REPLACE_PUNCTUATION);
            boolean replacePunctuation = Boolean
                    .parseBoolean(replacePunctuationString);
            targetItem.setReplacePunctuation(replacePunctuation);

            String replaceTagString = store.getProperty(replacementsElement,
                    REPLACE_TAG);
            boolean replaceTag = Boolean.parseBoolean(replaceTagString);
            targetItem.setReplaceTag(replaceTag);

            String replaceUrlString = store.getProperty(replacementsElement,
                    REPLACE_URL);
            boolean replaceUrl = Boolean.parseBoolean(replaceUrlString);
            targetItem.setReplaceUrl(replaceUrl);

            String correctTagsString = store.getProperty(replacementsElement,
                    CORRECT_TAGS);
            boolean correctTags = Boolean.parseBoolean(correctTagsString);
            targetItem.setCorrectTags(correctTags);

            // Each switch follows the same read-and-parse pattern, so a switch that was never
            // stored loads as false.
            String correctWhenDifferentNumberOfTagsString = store
                    .getProperty(replacementsElement, CORRECT_WHEN_DIFFERENT_NUMBER_OF_TAGS);
            boolean correctWhenDifferentNumberOfTags = Boolean
                    .parseBoolean(correctWhenDifferentNumberOfTagsString);
            targetItem.setCorrectWhenDifferentNumberOfTags(
                    correctWhenDifferentNumberOfTags);

            String correctWhenSameNumberOfTagsString = store.getProperty(
                    replacementsElement, CORRECT_WHEN_SAME_NUMBER_OF_TAGS);
            boolean correctWhenSameNumberOfTags = Boolean
                    .parseBoolean(correctWhenSameNumberOfTagsString);
            targetItem
                    .setCorrectWhenSameNumberOfTags(correctWhenSameNumberOfTags);

            String removeTagsFromTmTargetString = store.getProperty(
                    replacementsElement, REMOVE_TAGS_FROM_TM_TARGET);
            boolean removeTagsFromTmTarget = Boolean
                    .parseBoolean(removeTagsFromTmTargetString);
            targetItem.setRemoveTagsFromTmTarget(removeTagsFromTmTarget);

        } else {
            LOG.warn("No autocorrector settings found");
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            AutoCorrectorConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        try {
            // The element returned by recreateStoragerRootElement receives every property written
            // below.
            ElementReference rootElement = getRootElement(store, rootPathInStore);
            ElementReference autoCorrectorElement = recreateStoragerRootElement(store,
                    rootElement);

            store.addProperty(autoCorrectorElement, ENABLED,
                    String.valueOf(item.isEnabled()));

            // Adding a property with a null value yields the reference used as the parent of the
            // nested switches, matching the getElement lookup of REPLACEMENTS during loading.
            ElementReference replacementsElelment = store.addProperty(
                    autoCorrectorElement, REPLACEMENTS, null);

            // Example: an item with only replaceNumber on stores replaceNumber as "true" and the
            // other eight switches as "false" under replacements.
            storeReplacementProperty(store, replacementsElelment,
                    REPLACE_EMAIL_ADDRESS, item.isReplaceEmailAddress());

            storeReplacementProperty(store, replacementsElelment, REPLACE_NUMBER,
                    item.isReplaceNumber());

            storeReplacementProperty(store, replacementsElelment,
                    REPLACE_PUNCTUATION, item.isReplacePunctuation());

            storeReplacementProperty(store, replacementsElelment, REPLACE_URL,
                    item.isReplaceUrl());

            storeReplacementProperty(store, replacementsElelment, REPLACE_TAG,
                    item.isReplaceTag());

            storeReplacementProperty(store, replacementsElelment, CORRECT_TAGS,
                    item.isCorrectTags());

            storeReplacementProperty(store, replacementsElelment,
                    CORRECT_WHEN_DIFFERENT_NUMBER_OF_TAGS,
                    item.isCorrectWhenDifferentNumberOfTags());

            storeReplacementProperty(store, replacementsElelment,
                    CORRECT_WHEN_SAME_NUMBER_OF_TAGS,
                    item.isCorrectWhenSameNumberOfTags());

            storeReplacementProperty(store, replacementsElelment,
                    REMOVE_TAGS_FROM_TM_TARGET,
                    item.isRemoveTagsFromTmTarget());

        } catch (ConfigurationStoreException e) {
            // Store failures are rethrown wrapped in ProjectConfigurationItemStoragerException,
            // the type this method declares.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
