/*
 * Maps the source-consistency check's settings between a TranscheckConfigurationItem and the
 * configuration store, and also supplies factory defaults and item-to-item copies. Each method
 * gets the SourceConsistencyTranscheckProperties object from the item by its class and changes it
 * in place. "enabled" is stored on the check element and the other settings under its "properties"
 * child. The diff highlight option is copied, defaulted, loaded and stored only while
 * DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is true. In that case it is turned into text and back
 * by one DifferenceHighlightEnumParser instance.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceConsistencyTranscheckStorager implements
        TranscheckTestStorager {
    
    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String CONSISTENCY = "sourceConsistency";
    /**
     * Store key for the diff highlight option, used only while DIFF_HIGHLIGHT2 is on.
     */
    private static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
    private static final Logger LOG = LoggerFactory
            .getLogger(SourceConsistencyTranscheckStorager.class);
 
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    protected static final String IGNORE_CASE_SENSITIVE = "ignoreCaseSensitive";
    protected static final String IGNORE_NUMBERS = "ignoreNumbers";
    protected static final String IGNORE_TAGS = "ignoreTags";
    protected static final String IGNORE_PUNCTUATION = "ignorePunctuation";
    protected static final String IGNORE_WHITESPACE = "ignoreWhitespace";
    
    /**
     * One parser per storager instance, used for both directions: enum to stored text and stored
     * text to enum.
     */
    private DifferenceHighlightEnumParser _diffHighlightEnumParser = new DifferenceHighlightEnumParser();
    
    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {

        // Copies every setting but the modified flag; the highlight option is included only while
        // the feature switch is on.
        SourceConsistencyTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);
        SourceConsistencyTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setIgnoreCaseSensitive(sourceProp.isIgnoreCaseSensitive());
        targetProp.setIgnoreNumbers(sourceProp.isIgnoreNumbers());
        targetProp.setIgnoreTags(sourceProp.isIgnoreTags());
        targetProp.setIgnoreWhitespace(sourceProp.isIgnoreWhitespace());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setIgnorePunctuation(sourceProp.isIgnorePunctuation());
        
        if(DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2){
            targetProp.setSourceConsistencyDiffHighlightOption(sourceProp.getSourceConsistencyDiffHighlightOption());
        }
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        // Factory defaults turn on every ignore option and enable the check, unlike the other
        // storagers, whose checks start disabled.
        SourceConsistencyTranscheckProperties prop = item.getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);
        prop.setIgnoreCaseSensitive(true);
        prop.setIgnoreNumbers(true);
        prop.setIgnoreTags(true);
        prop.setIgnoreWhitespace(true);
        prop.setIgnorePunctuation(true);
        
        if(DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2){
            // WORDS_BASED is the default highlight option while the switch is on.
            prop.setSourceConsistencyDiffHighlightOption(TranscheckPropertiesDiffHighlightOption.WORDS_BASED);
        }
        
        prop.setEnabled(true);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return CONSISTENCY;
    }

    public DifferenceHighlightEnumParser getDiffHighlightEnumParser() {
        return _diffHighlightEnumParser;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        SourceConsistencyTranscheckProperties prop = item.getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);

        // Boolean reads fall back to the current property values, so missing entries keep what the
        // properties object held before loading.
        Boolean enabled = store.getBooleanProperty(tcElement,
                "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement,
                "properties");

        Boolean ignoreCaseSensitive = store
                .getBooleanProperty(propertiesElement, IGNORE_CASE_SENSITIVE,
                        prop.isIgnoreCaseSensitive());
        prop.setIgnoreCaseSensitive(ignoreCaseSensitive);
        Boolean ignoreNumbers = store.getBooleanProperty(propertiesElement,
                IGNORE_NUMBERS, prop.isIgnoreNumbers());
        prop.setIgnoreNumbers(ignoreNumbers);
        Boolean ignoreTags = store.getBooleanProperty(propertiesElement,
                IGNORE_TAGS, prop.isIgnoreTags());
        prop.setIgnoreTags(ignoreTags);
        Boolean ignorePunctuation = store.getBooleanProperty(propertiesElement,
                IGNORE_PUNCTUATION, prop.isIgnorePunctuation());
        prop.setIgnorePunctuation(ignorePunctuation);
        Boolean ignoreWhitespace = store.getBooleanProperty(propertiesElement,
                IGNORE_WHITESPACE, prop.isIgnoreWhitespace());
        prop.setIgnoreWhitespace(ignoreWhitespace);
        Boolean excludeContextMatches = store.getBooleanProperty(
                propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContextMatches);
        Boolean excludeExactMatches = store.getBooleanProperty(
                propertiesElement, EXCLUDE_EXACT_MATCHES,
                prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExactMatches);
        
        // While the switch is off, any stored highlight option is ignored and the current one is
        // kept.
        if(DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2){
            // load diff highlight option            
            String property = store.getProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION);
            // A non-empty stored text is parsed and replaces the current option; an empty or
            // missing one keeps the current option and flags the item.
            if(StringUtils.isNotEmpty(property)){
                TranscheckPropertiesDiffHighlightOption sourceConsistencyDiffHighlightOption = parseDiffHighlightOption(property);
                prop.setSourceConsistencyDiffHighlightOption(sourceConsistencyDiffHighlightOption);
            }else{
                // Marks the whole configuration item modified, not just the properties object.
                prepareUsingDefaultValue(item, DIFF_HIGHLIGHT_OPTION);
            }
        }
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        SourceConsistencyTranscheckProperties prop = item.getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);
        // Writes the layout loadProperties reads; booleans are stored as "true"/"false".
        store.addProperty(tcElement, "enabled",
                Boolean.toString(prop.isEnabled()));
        // The null-valued "properties" entry becomes the container whose reference holds every
        // setting below.
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);

        store.addProperty(propertiesElement, IGNORE_CASE_SENSITIVE,
                Boolean.toString(prop.isIgnoreCaseSensitive()));
        store.addProperty(propertiesElement, IGNORE_NUMBERS,
                Boolean.toString(prop.isIgnoreNumbers()));
        store.addProperty(propertiesElement, IGNORE_TAGS,
                Boolean.toString(prop.isIgnoreTags()));
        store.addProperty(propertiesElement, IGNORE_PUNCTUATION,
                Boolean.toString(prop.isIgnorePunctuation()));
        store.addProperty(propertiesElement, IGNORE_WHITESPACE,
                Boolean.toString(prop.isIgnoreWhitespace()));
        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
        
        if(DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2){
            // store diff highlight option
            store.addProperty(propertiesElement, DIFF_HIGHLIGHT_OPTION, convertToStringDiffHighlightOption(prop.getSourceConsistencyDiffHighlightOption()));
        }
    }
    
    /**
     * Turns the enum into its stored text; on EnumParserException it logs the error and returns
     * "".
     */
    private String convertToStringDiffHighlightOption(
            TranscheckPropertiesDiffHighlightOption sourceConsistencyDiffHighlightOption){
        String option = "";
        try {
            option = getDiffHighlightEnumParser().parse(sourceConsistencyDiffHighlightOption);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }
    
    /**
     * Turns stored text into the enum; on EnumParserException it logs the error and returns null.
     */
    private TranscheckPropertiesDiffHighlightOption parseDiffHighlightOption(String property){
        TranscheckPropertiesDiffHighlightOption option = null;
        try {
            option = getDiffHighlightEnumParser().parse(property);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option; 
    }
    
    /**
     * Logs the fallback warning only when warn logging is enabled, then flags the item so it is
     * treated as modified.
     */
    private void prepareUsingDefaultValue(TranscheckConfigurationItem item, String property){
        if(LOG.isWarnEnabled()){
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ", property));
        }
        item.setModified(true);
    }

}
