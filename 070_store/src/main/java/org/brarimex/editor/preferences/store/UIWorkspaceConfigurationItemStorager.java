/*
 * Maps a UI workspace configuration item to and from a hierarchical configuration store, under one
 * element named "uiWorkspaceConfiguration" below the root path. Loading reads the whitespace flag,
 * TM lookup options, find/replace position, layout component data and editor layout view, each
 * only when its element exists. Empty or invalid values go through prepareUsingDefaultValue, which
 * leaves the item's current value in place and marks the item modified. Storing writes every
 * section again into the element returned by recreateStoragerRootElement and wraps
 * ConfigurationStoreException in ProjectConfigurationItemStoragerException. copyItemData and
 * createFactoryItem give the base class a way to duplicate an item and to build a new one.
 */
package org.brarimex.editor.preferences.store;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.preferences.services.items.EditorLayoutViewType;
import org.brarimex.editor.preferences.services.items.FindReplacePosition;
import org.brarimex.editor.preferences.services.items.LayoutComponentData;
import org.brarimex.editor.preferences.services.items.TmLookupOptions;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIWorkspaceConfigurationItemStorager extends AbstractStorager<UIWorkspaceConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(UIWorkspaceConfigurationItemStorager.class);

    /**
     * Element and property names in the stored format; load and store share these constants, so
     * changing one changes what is written and what earlier saved data can be read back.
     */
    protected static final String APP_VERSION = "appVersion";

    protected static final String COMPONENT_NAME = "componentName";

    protected static final String CONFIGURATION = "configuration";

    protected static final String LAYOUT_COMPONENT = "layoutComponent";

    protected static final String LAYOUT_CONFIGURATION_DATA = "layoutConfigurationData";

    protected static final String SHOW_WHITESPACE = "showWhitespace";

    protected static final String TM_AUTO_LEVERAGE = "tmLookupAutoLeverage";

    protected static final String TM_CASE_SENSITIVE = "tmLookupCaseSensitive";

    protected static final String TM_DIFF_HIGHLIGHT = "tmLookupDiffHighlight";

    protected static final String TM_EXACT = "tmLookupExactMatch";

    protected static final String TM_LOOKUP_OPTIONS = "tmLookupOptions";

    protected static final String TM_PRIVATE_TUS = "tmLookupPrivateTUs";

    protected static final String EDITOR_LAYOUT_VIEW = "editorLayout";

    protected static final String UI_WORKSPACE_CONFIGURATION_ROOT = "uiWorkspaceConfiguration";

    /**
     * Child names under the find/replace element; X and Y hold the two integer coordinates.
     */
    private static final String FIND_REPLACE_POSITION = "findReplacePosition";
    private static final String X = "x";
    private static final String Y = "y";

    /**
     * Called when a stored value is empty or invalid: it logs the property name and sets nothing,
     * so the item keeps the value it already had for that property.
     */
    private void prepareUsingDefaultValue(UIWorkspaceConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                    property));
        }
        // Marking the item modified records that the in-memory item no longer matches what the
        // store holds, because a value from the store was replaced.
        item.setModified(true);
    }

    /**
     * Copies every persisted field from source to target. The TmLookupOptions and
     * FindReplacePosition objects are passed straight to the target's setters, while layout data
     * is added entry by entry.
     */
    @Override
    protected void copyItemData(UIWorkspaceConfigurationItem sourceItem, UIWorkspaceConfigurationItem targetItem) {
        targetItem.setShowWhiteSpace(sourceItem.isShowWhiteSpace());
        targetItem.setTmLookupOptions(sourceItem.getTmLookupOptions());
        targetItem.setFindReplacePosition(sourceItem.getFindReplacePosition());

        Map<String, LayoutComponentData> sourceLayoutConfigurations = sourceItem.getLayoutConfigurations();
        // Each source entry goes through addLayoutComponentData; this method does not clear
        // entries the target already holds.
        sourceLayoutConfigurations.values().forEach(targetItem::addLayoutComponentData);

        targetItem.setEditorLayout(sourceItem.getEditorLayout());
    }

    @Override
    protected UIWorkspaceConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        // The options type is not used, so every call returns a new item with the item class's own
        // initial values.
        return new UIWorkspaceConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return UI_WORKSPACE_CONFIGURATION_ROOT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            UIWorkspaceConfigurationItem targetItem) {
        // Each section below is checked with containsElement first, so a section missing from the
        // store leaves that part of targetItem unchanged and does not mark it modified.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference uiWorkspaceConfigurationElement = store.getElement(rootElement, getStoragerRootElementName());

        if (store.containsElement(uiWorkspaceConfigurationElement, SHOW_WHITESPACE)) {
            String showWhitespace = store.getProperty(uiWorkspaceConfigurationElement, SHOW_WHITESPACE);
            if (StringUtils.isNotEmpty(showWhitespace)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; for example
                // "yes" gives false, and no warning is logged because only emptiness is checked.
                targetItem.setShowWhiteSpace(Boolean.parseBoolean(showWhitespace));
            } else {
                prepareUsingDefaultValue(targetItem, SHOW_WHITESPACE);
            }
        }

        if (store.containsElement(uiWorkspaceConfigurationElement, TM_LOOKUP_OPTIONS)) {
            ElementReference tmLookupOptionsElement =
                    store.getElement(uiWorkspaceConfigurationElement, TM_LOOKUP_OPTIONS);

            // A new TmLookupOptions is built, so a property missing inside an existing section
            // keeps the TmLookupOptions initial value, not the value targetItem held before.
            TmLookupOptions tmLookupOptions = new TmLookupOptions();

            String exactMatch = store.getProperty(tmLookupOptionsElement, TM_EXACT);
            if (StringUtils.isNotEmpty(exactMatch)) {
                tmLookupOptions.setExactMatch(Boolean.parseBoolean(exactMatch));
            } else {
                prepareUsingDefaultValue(targetItem, TM_EXACT);
            }

            String autoLeverage = store.getProperty(tmLookupOptionsElement, TM_AUTO_LEVERAGE);
            if (StringUtils.isNotEmpty(autoLeverage)) {
                tmLookupOptions.setAutoLeverage(Boolean.parseBoolean(autoLeverage));
            } else {
                prepareUsingDefaultValue(targetItem, TM_AUTO_LEVERAGE);
            }

            String caseSensitive = store.getProperty(tmLookupOptionsElement, TM_CASE_SENSITIVE);
            if (StringUtils.isNotEmpty(caseSensitive)) {
                tmLookupOptions.setCaseSensitive(Boolean.parseBoolean(caseSensitive));
            } else {
                prepareUsingDefaultValue(targetItem, TM_CASE_SENSITIVE);
            }

            String diffHighlight = store.getProperty(tmLookupOptionsElement, TM_DIFF_HIGHLIGHT);
            if (StringUtils.isNotEmpty(diffHighlight)) {
                tmLookupOptions.setDiffHighlight(Boolean.parseBoolean(diffHighlight));
            } else {
                prepareUsingDefaultValue(targetItem, TM_DIFF_HIGHLIGHT);
            }

            String privateTUs = store.getProperty(tmLookupOptionsElement, TM_PRIVATE_TUS);
            if (StringUtils.isNotEmpty(privateTUs)) {
                tmLookupOptions.setIncludePrivateTUs(Boolean.parseBoolean(privateTUs));
            } else {
                prepareUsingDefaultValue(targetItem, TM_PRIVATE_TUS);
            }

            // The options object replaces the old one only after all five properties have been
            // read.
            targetItem.setTmLookupOptions(tmLookupOptions);
        }

        if (store.containsElement(uiWorkspaceConfigurationElement, FIND_REPLACE_POSITION)) {
            ElementReference findReplacePositionElement =
                    store.getElement(uiWorkspaceConfigurationElement, FIND_REPLACE_POSITION);

            FindReplacePosition findReplacePosition = new FindReplacePosition();

            String x = store.getProperty(findReplacePositionElement, X);
            if (StringUtils.isNotEmpty(x)) {
                // Only emptiness is checked before parsing; a non-numeric value such as "12px"
                // reaches Integer.parseInt, and the NumberFormatException it throws leaves this
                // method.
                findReplacePosition.setX(Integer.parseInt(x));
            } else {
                prepareUsingDefaultValue(targetItem, X);
            }

            String y = store.getProperty(findReplacePositionElement, Y);
            if (StringUtils.isNotEmpty(y)) {
                findReplacePosition.setY(Integer.parseInt(y));
            } else {
                prepareUsingDefaultValue(targetItem, Y);
            }

            targetItem.setFindReplacePosition(findReplacePosition);
        }

        if (store.containsElement(uiWorkspaceConfigurationElement, LAYOUT_CONFIGURATION_DATA)) {
            ElementReference layoutConfigurationDataElement =
                    store.getElement(uiWorkspaceConfigurationElement, LAYOUT_CONFIGURATION_DATA);

            // The count sets how many indexed layoutComponent children are read; zero skips the
            // loop.
            int componentsNum = store.countElements(layoutConfigurationDataElement, LAYOUT_COMPONENT);

            // store element indexes start from 1
            for (int i = 1; i <= componentsNum; i++) {
                ElementReference singleComponentConfiguration = store.getElement(layoutConfigurationDataElement,
                        StorePathUtil.arrayElement(LAYOUT_COMPONENT, i));
                // The three component properties are read without emptiness checks and passed
                // unchanged to the LayoutComponentData constructor.
                String componentName = store.getProperty(singleComponentConfiguration, COMPONENT_NAME);
                String appVersion = store.getProperty(singleComponentConfiguration, APP_VERSION);
                String configuration = store.getProperty(singleComponentConfiguration, CONFIGURATION);

                targetItem.addLayoutComponentData(new LayoutComponentData(componentName, appVersion, configuration));
            }
        }

        if (store.containsElement(uiWorkspaceConfigurationElement, EDITOR_LAYOUT_VIEW)) {
            String propertyEditorLayoutView = store.getProperty(uiWorkspaceConfigurationElement, EDITOR_LAYOUT_VIEW);
            // isValid is checked before parse, so an unknown layout name takes the warning path
            // and keeps the item's current editor layout.
            if (EditorLayoutViewType.isValid(propertyEditorLayoutView)) {
                EditorLayoutViewType editorLayoutViewType = EditorLayoutViewType.parse(propertyEditorLayoutView);
                targetItem.setEditorLayout(editorLayoutViewType);
            } else {
                prepareUsingDefaultValue(targetItem, EDITOR_LAYOUT_VIEW);
            }
        }
    }

    /**
     * Writes all sections unconditionally apart from layout data. The item must hold non-null
     * TmLookupOptions, FindReplacePosition and editor layout, because each is dereferenced without
     * a check.
     */
    @Override
    protected void storeProjectConfigurationItem(UIWorkspaceConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {

        ElementReference rootElement = getRootElement(store, rootPathInStore);

        ElementReference uiWorkspaceConfigurationElement = recreateStoragerRootElement(store, rootElement);

        try {

            store.addProperty(uiWorkspaceConfigurationElement, SHOW_WHITESPACE,
                    Boolean.toString(item.isShowWhiteSpace()));

            // Adding a property with a null value gives back an element reference that holds the
            // nested TM lookup properties below.
            ElementReference tmLookupOptionsElement =
                    store.addProperty(uiWorkspaceConfigurationElement, TM_LOOKUP_OPTIONS, null);

            TmLookupOptions tmLookupOptions = item.getTmLookupOptions();

            // The write order differs from the read order in loadProjectConfigurationItem; loading
            // looks each property up by name, so the order has no effect.
            store.addProperty(tmLookupOptionsElement, TM_CASE_SENSITIVE,
                    Boolean.toString(tmLookupOptions.isCaseSensitive()));
            store.addProperty(tmLookupOptionsElement, TM_EXACT, Boolean.toString(tmLookupOptions.isExactMatch()));
            store.addProperty(tmLookupOptionsElement, TM_AUTO_LEVERAGE,
                    Boolean.toString(tmLookupOptions.isAutoLeverage()));
            store.addProperty(tmLookupOptionsElement, TM_DIFF_HIGHLIGHT,
                    Boolean.toString(tmLookupOptions.isDiffHighlight()));
            store.addProperty(tmLookupOptionsElement, TM_PRIVATE_TUS,
                    Boolean.toString(tmLookupOptions.isIncludePrivateTUs()));

            ElementReference findReplacePositionElement =
                    store.addProperty(uiWorkspaceConfigurationElement, FIND_REPLACE_POSITION, null);

            FindReplacePosition findReplacePosition = item.getFindReplacePosition();

            store.addProperty(findReplacePositionElement, X, Integer.toString(findReplacePosition.getX()));
            store.addProperty(findReplacePositionElement, Y, Integer.toString(findReplacePosition.getY()));

            Map<String, LayoutComponentData> layoutConfigurations = item.getLayoutConfigurations();
            // With no layout entries the layoutConfigurationData element is not written, and on
            // load containsElement then skips that section.
            if (!layoutConfigurations.isEmpty()) {
                ElementReference layoutConfigurationDataElement = store.addProperty(uiWorkspaceConfigurationElement,
                        LAYOUT_CONFIGURATION_DATA, null);
                layoutConfigurations.entrySet().forEach((Map.Entry<String, LayoutComponentData> entry) -> {
                    // A new layoutComponent element is added for each entry; on load these are
                    // read back by index starting at 1 in the order they were written.
                    ElementReference layoutComponentReference = store.addProperty(layoutConfigurationDataElement,
                            LAYOUT_COMPONENT, null);
                    // The stored component name comes from the map key, not from the
                    // LayoutComponentData itself.
                    store.addProperty(layoutComponentReference, COMPONENT_NAME, entry.getKey());
                    store.addProperty(layoutComponentReference, APP_VERSION, entry.getValue().getAppVersion());
                    store.addProperty(layoutComponentReference, CONFIGURATION, entry.getValue().getConfiguration());
                });
            }

            // The view is written with getName and read back with EditorLayoutViewType.isValid and
            // parse.
            store.addProperty(uiWorkspaceConfigurationElement, EDITOR_LAYOUT_VIEW, item.getEditorLayout().getName());

        } catch (ConfigurationStoreException e) {
            // Any store failure in this block is rethrown as the storager exception declared by
            // this method.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
