/*
 * Persists the whitespace check's settings for a TranscheckConfigurationItem. It can reset them to
 * factory values, copy them between items, and read or write them through a
 * ConfigurationStoreService. Each method fetches the item's WhitespaceTranscheckProperties object
 * and changes it in place. In the store, the enabled flag sits directly under the check's element,
 * and the two exclusion flags sit under a child element named "properties". loadProperties and
 * storeProperties must keep those names and that nesting in step, or saved values will not be read
 * back.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.WhitespaceTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class WhitespaceTranscheckStorager implements TranscheckTestStorager {
  /**
   * Store key for the context-match exclusion flag. It is read and written under the "properties"
   * child element, not under the check element itself.
   */
  protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$

  protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$

  public static final String WHITESPACE = "whitespace"; //$NON-NLS-1$

  @Override
  public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
    WhitespaceTranscheckProperties sourceProp =
        sourceItem.getTranscheckTestProperty(WhitespaceTranscheckProperties.class);
    WhitespaceTranscheckProperties targetProp =
        targetItem.getTranscheckTestProperty(WhitespaceTranscheckProperties.class);
    targetProp.setEnabled(sourceProp.isEnabled());
    targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
    targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
  }

  @Override
  public void createFactoryProperties(TranscheckConfigurationItem item) {
    WhitespaceTranscheckProperties prop =
        item.getTranscheckTestProperty(WhitespaceTranscheckProperties.class);
    prop.setExcludeContextMatches(false);
    prop.setExcludeExactMatches(false);
    prop.setEnabled(true);
    // Marks the freshly reset defaults as not modified.
    prop.setModified(false);
  }

  @Override
  public String getCheckName() {
    return WHITESPACE;
  }

  @Override
  public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
      ElementReference tcElement) {
    WhitespaceTranscheckProperties prop =
        item.getTranscheckTestProperty(WhitespaceTranscheckProperties.class);
    // The value already on the properties is passed as the default argument for this lookup and
    // for the two lookups below.
    Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled()); //$NON-NLS-1$
    prop.setEnabled(enabled);

    ElementReference propertiesElement = store.getElement(tcElement, "properties"); //$NON-NLS-1$

    Boolean excludeContext =
        store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());
    prop.setExcludeContextMatches(excludeContext);

    Boolean excludeExact =
        store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, prop.isExcludeExactMatches());
    prop.setExcludeExactMatches(excludeExact);
  }

  @Override
  public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
      ElementReference tcElement) {
    WhitespaceTranscheckProperties prop =
        item.getTranscheckTestProperty(WhitespaceTranscheckProperties.class);
    store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled())); //$NON-NLS-1$

    // Adding "properties" with a null value returns the element reference that the two exclusion
    // flags are written under. This mirrors the getElement lookup in loadProperties.
    ElementReference propertiesElement = store.addProperty(tcElement, "properties", null); //$NON-NLS-1$
    store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));
    store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));
  }
}
