/*
 * Saves, loads, copies and resets the settings of the untranslatable text check, which are held in
 * an UntranslatableTextTranscheckProperties object. Only the enabled flag sits directly on the
 * check's element. The other settings sit in a nested "properties" element, and the word list goes
 * one level deeper, under untranslatableWords and then list, as listEntry items. storeProperties
 * builds that nesting and loadProperties walks it in the same order, so the two must change
 * together. Empty stored text or an empty stored list leaves the current value in place.
 */
package org.brarimex.editor.transcheck.storager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatableTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UntranslatableTextTranscheckStorager implements
                                                  TranscheckTestStorager {

    /**
     * Element and property names that make up the nested layout; LIST and LIST_ENTRY name the
     * wrapper element and the repeated entries of the word list.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES   = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES     = "excludeExactMatches";

    protected static final String LIST                      = "list";

    protected static final String LIST_ENTRY                = "listEntry";

    protected static final String UNTRANSLATABLE_REGEXP     = "untranslatableRegexp";

    protected static final String UNTRANSLATABLE_WORDS      = "untranslatableWords";

    public static final String UNTRANSLATABLE_TEXT          = "untranslatableText";

    public UntranslatableTextTranscheckStorager() {

    }

    /**
     * Copies the enabled flag, both exclude flags, the regular expression and the word list
     * reference returned by the source getter.
     */
    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
                               TranscheckConfigurationItem targetItem) {

        UntranslatableTextTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(UntranslatableTextTranscheckProperties.class);
        UntranslatableTextTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(UntranslatableTextTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setUntranslatableRegexp(sourceProp.getUntranslatableRegexp());
        targetProp.setUntranslatableWords(sourceProp.getUntranslatableWords());

    }

    /**
     * Defaults are an empty expression, an empty word list and the check disabled.
     * setModified(false) is called last, so the item ends unmodified.
     */
    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {

        UntranslatableTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatableTextTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setUntranslatableRegexp("");
        prop.setUntranslatableWords(new ArrayList<String>());
        prop.setEnabled(false);
        prop.setModified(false);

    }

    @Override
    public String getCheckName() {

        return UntranslatableTextTranscheckStorager.UNTRANSLATABLE_TEXT;
    }

    /**
     * The "enabled" key is read from tcElement itself, not from the nested properties element.
     */
    @Override
    public void loadProperties(TranscheckConfigurationItem item,
                               ConfigurationStoreService store,
                               ElementReference tcElement) {

        UntranslatableTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatableTextTranscheckProperties.class);

        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        // The exclude flags, the expression and the words are all read relative to this nested
        // element, which matches the "properties" element created in storeProperties.
        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement, UntranslatableTextTranscheckStorager.EXCLUDE_CONTEXT_MATCHES,
                                                          prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, UntranslatableTextTranscheckStorager.EXCLUDE_EXACT_MATCHES,
                                                        prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExact);

        // If StringUtils.isEmpty reports the stored expression empty, the current expression is
        // kept. Because of that, a saved empty expression cannot replace a non-empty one already
        // in the item.
        String untranslatableRegexp = store.getProperty(propertiesElement, UntranslatableTextTranscheckStorager.UNTRANSLATABLE_REGEXP);
        prop.setUntranslatableRegexp(StringUtils.isEmpty(untranslatableRegexp)
                                                                               ? prop.getUntranslatableRegexp()
                                                                               : untranslatableRegexp);

        // Walks properties, then untranslatableWords, then list, in the same order storeProperties
        // nests them. CollectionUtils.isEmpty is true for both null and empty lists, so in either
        // case the current word list is kept.
        ElementReference untranslatableWordsRef = store.getElement(propertiesElement, UntranslatableTextTranscheckStorager.UNTRANSLATABLE_WORDS);
        ElementReference untranslatableWords = store.getElement(untranslatableWordsRef, UntranslatableTextTranscheckStorager.LIST);

        List<String> untranslatableWordsList = store.getList(untranslatableWords, UntranslatableTextTranscheckStorager.LIST_ENTRY);

        prop.setUntranslatableWords(CollectionUtils.isEmpty(untranslatableWordsList)
                                                                                     ? prop.getUntranslatableWords()
                                                                                     : untranslatableWordsList);

    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
                                ConfigurationStoreService store,
                                ElementReference tcElement) {

        UntranslatableTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatableTextTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        // Passing null as the value creates a container element, and the returned reference
        // becomes the parent of the following properties.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, UntranslatableTextTranscheckStorager.EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, UntranslatableTextTranscheckStorager.EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));
        store.addProperty(propertiesElement, UntranslatableTextTranscheckStorager.UNTRANSLATABLE_REGEXP, prop.getUntranslatableRegexp());

        ElementReference untranslatableWords = store.addProperty(propertiesElement, UntranslatableTextTranscheckStorager.UNTRANSLATABLE_WORDS, null);
        ElementReference listElement = store.addProperty(untranslatableWords, UntranslatableTextTranscheckStorager.LIST, null);

        // Writes one LIST_ENTRY per word under the list element, which loadProperties reads back
        // with getList.
        store.addList(listElement, UntranslatableTextTranscheckStorager.LIST_ENTRY, prop.getUntranslatableWords(), true);

    }

}
