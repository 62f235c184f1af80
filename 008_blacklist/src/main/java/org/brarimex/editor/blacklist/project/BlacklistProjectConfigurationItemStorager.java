/*
 * Reads and writes the blacklist connections of a project configuration item in a configuration
 * store. Loading descends from the root element to "blacklists" and then "blacklist_connections",
 * and parses each numbered "blacklist_connection" child into a local or HTTP descriptor; entries
 * with missing or bad data are logged and skipped. Storing gets the blacklist element through
 * recreateStoragerRootElement, adds a fresh connections element and writes one child per
 * descriptor. copyItemData builds new descriptor instances for a target item instead of sharing
 * the source's objects.
 */
package org.brarimex.editor.blacklist.project;

import java.util.Set;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistProjectConfigurationItemStorager
    extends AbstractStorager<BlacklistProjectConfigurationItem> {
  
  /**
   * Name of each single connection child; on load these children are addressed by a one-based
   * index inside the "blacklist_connections" element.
   */
  private static final String BLACKLIST_CONNECTION_ROOT_PATH =
      "blacklist_connection";
  
  private static final String BLACKLIST_CONNECTIONS_ROOT_PATH =
      "blacklist_connections";
  
  private static final String BLACKLIST_TYPE = "blacklistType";

  private static final String BLACKLIST_URL = "blacklistUrl";

  private static final String BLACKLISTS_STORE_PATH = "blacklists";

  private static final String CREATION_DATE = "creationDate";

  private static final String HTTP = "HTTP";

  private static final String LOCAL = "LOCAL";

  private static final Logger LOG = LoggerFactory
      .getLogger(BlacklistProjectConfigurationItemStorager.class);
  
  private static final String READONLY = "readonly";

  private static final String SELECTED = "selected";

  private static final String SYMBOLIC_NAME = "symbolicName";

  private static final String TARGET_LANGUAGE = "target_language";

  private static final String USE_OBFUSCATED_URL = "useObfuscatedUrl";

  /**
   * Reads the creationDate property as a UTC date string and converts it to a timestamp through
   * DateUtils; on load, only LOCAL entries call this.
   */
  private long loadCreationDate(ConfigurationStoreService store,
      ElementReference element) throws ConfigurationStoreException {

    String value = store.getProperty(element, CREATION_DATE);

    return DateUtils.convertUTCDateToTimestamp(value);
  }

  private BlacklistConnectionDescriptor loadDescriptor(
      ConfigurationStoreService store, ElementReference blacklistConnections,
      int index) throws ConfigurationStoreException {

    // Picks the index-th "blacklist_connection" child, with the index built into the path by
    // StorePathUtil.arrayElement.
    ElementReference singleConnection = store.getElement(
        blacklistConnections,
        StorePathUtil.arrayElement(BLACKLIST_CONNECTION_ROOT_PATH, index));

    return loadDescriptorData(store, singleConnection);
  }

  private BlacklistConnectionDescriptor loadDescriptorData(
      ConfigurationStoreService store, ElementReference singleConnection)
          throws ConfigurationStoreException {

    // Type, url, symbolic name and target locale are all required. The first one that is missing
    // logs an error and returns null, and loadDescriptors then drops the entry.
    String descriptorType = store.getProperty(singleConnection, BLACKLIST_TYPE);
    if (StringUtils.isEmpty(descriptorType)) {
      LOG.error("type is null. Skipping descriptor");
      return null;
    }

    String url = store.getProperty(singleConnection, BLACKLIST_URL);
    if (StringUtils.isEmpty(url)) {
      LOG.error("url (stored in the xml) is empty");
      return null;
    }

    String symbolicName = store.getProperty(singleConnection, SYMBOLIC_NAME);
    if (StringUtils.isEmpty(symbolicName)) {
      LOG.error("SymbolicName is empty. Skipping descriptor");
      return null;
    }

    Locale targetLocale = loadTargetLocale(store, singleConnection);
    if (targetLocale == null) {
      LOG.error("targetLocale is empty. Skipping descriptor");
      return null;
    }

    // A missing readonly or selected property defaults to false.
    boolean readOnly =
        store.getBooleanProperty(singleConnection, READONLY, false);

    boolean selected =
        store.getBooleanProperty(singleConnection, SELECTED, false);

    BlacklistConnectionDescriptor connectionDescriptor;
    switch (descriptorType) {
      // Only LOCAL entries read a stored creation date; HTTP entries keep the creation date their
      // constructor sets.
      case LOCAL:
        connectionDescriptor = new LocalBlacklistConnectionDescriptor(url,
            symbolicName, targetLocale, readOnly, selected);
        connectionDescriptor
            .setCreationDate(loadCreationDate(store, singleConnection));
        break;
      case HTTP:
        // The flag is parsed only for HTTP entries, matching storeBlacklistDescriptor, which
        // writes it only for HTTP descriptors.
        boolean useObfuscatedUrl =
            loadUseObfuscatedUrl(store, singleConnection);
        connectionDescriptor =
            new HttpBlacklistConnectionDescriptor(url, symbolicName, targetLocale, readOnly,
                selected, useObfuscatedUrl);
        break;
      default:
        // Any type other than "LOCAL" or "HTTP" yields null, so the entry is skipped like the
        // incomplete ones.
        connectionDescriptor = null;
        LOG.error("Unknown BlacklistType: {}", descriptorType);
    }

    if (connectionDescriptor != null) {
      connectionDescriptor.setSelected(
          store.getBooleanProperty(singleConnection, SELECTED, false));
    }

    return connectionDescriptor;
  }

  private void loadDescriptors(BlacklistProjectConfigurationItem item,
      ConfigurationStoreService store, ElementReference blacklistElement)
          throws ConfigurationStoreException {

    ElementReference blacklistConnections = store.getElement(blacklistElement,
        BLACKLIST_CONNECTIONS_ROOT_PATH);

    int blacklistNumber = store.countElements(blacklistConnections,
        BLACKLIST_CONNECTION_ROOT_PATH);

    if (LOG.isDebugEnabled()) {
      LOG.debug("load descriptors ... from item, store.getCount(key): {}",
          blacklistNumber);
    }

    // Indices run from 1 up to the count inclusive; a count of 0 adds nothing to the item.
    for (int index = 1; index <= blacklistNumber; index++) {
      BlacklistConnectionDescriptor loadedDescriptor =
          loadDescriptor(store, blacklistConnections, index);

      // A bad entry is logged and dropped, so the remaining entries still load.
      if (loadedDescriptor == null) {
        LOG.error("skipping current descriptor");
      } else {
        item.addBlacklistConnectionDescriptor(loadedDescriptor);
      }
    }
  }

  /**
   * A LocaleException is logged and swallowed and null is returned, which makes loadDescriptorData
   * skip the whole entry.
   */
  private Locale loadLocale(String value) throws ConfigurationStoreException {
    Locale locale = null;
    try {
      locale = Locale.makeLocale(value);
    } catch (LocaleException e) {
      LOG.error(e.getMessage(), e);
    }

    return locale;
  }

  private Locale loadTargetLocale(ConfigurationStoreService store,
      ElementReference singleConnection) throws ConfigurationStoreException {
    String locale = store.getProperty(singleConnection, TARGET_LANGUAGE);
    return loadLocale(locale);
  }

  private boolean loadUseObfuscatedUrl(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement)
          throws ConfigurationStoreException {

    String value = store.getProperty(glossaryConnectionElement,
        USE_OBFUSCATED_URL);

    // Boolean.parseBoolean is true only for "true" in any case; a missing value or any other text
    // gives false.
    return Boolean.parseBoolean(value);
  }

  private String prepareBlacklistType(
      BlacklistConnectionDescriptor blacklistConnectionDescriptor) {

    String blacklistType;
    // HTTP is tested before LOCAL. Any other descriptor class throws IllegalArgumentException, and
    // storeProjectConfigurationItem does not catch it, so storing stops at that descriptor.
    if (blacklistConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
      blacklistType = HTTP;

    } else if (blacklistConnectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
      blacklistType = LOCAL;

    } else {
      throw new IllegalArgumentException(
          String.format("Unknown blacklistType for BlacklistConnectionDescriptor: %s",
              blacklistConnectionDescriptor.getClass().getName()));
    }

    return blacklistType;
  }

  private void storeBlacklistDescriptor(ConfigurationStoreService store,
      BlacklistConnectionDescriptor connectionDescriptor,
      ElementReference connectionsElement) throws ConfigurationStoreException {

    // Adding the property with a null value creates the child element that receives all the fields
    // below.
    ElementReference singleConnectionElement = store.addProperty(
        connectionsElement, BLACKLIST_CONNECTION_ROOT_PATH, null);

    store.addProperty(singleConnectionElement, BLACKLIST_TYPE,
        prepareBlacklistType(connectionDescriptor));
    store.addProperty(singleConnectionElement, BLACKLIST_URL,
        connectionDescriptor.getUrl());

    store.addProperty(singleConnectionElement, SYMBOLIC_NAME,
        connectionDescriptor.getSymbolicName());
    store.addProperty(singleConnectionElement, SELECTED,
        Boolean.toString(connectionDescriptor.isSelected()));

    // Written with toString and read back through Locale.makeLocale in loadTargetLocale.
    store.addProperty(singleConnectionElement, TARGET_LANGUAGE,
        connectionDescriptor.getTargetLocale().toString());

    Long creationDate = connectionDescriptor.getCreationDate();

    // A value of -1 marks a missing creation date, and then the property is omitted entirely.
    if (creationDate != -1) {
      store.addProperty(singleConnectionElement, CREATION_DATE,
          DateUtils.convertTimestamptToUTCDate(creationDate));
    }

    store.addProperty(singleConnectionElement, READONLY,
        Boolean.toString(connectionDescriptor.isReadOnly()));

    if (connectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
      HttpBlacklistConnectionDescriptor httpDescriptor =
          (HttpBlacklistConnectionDescriptor) connectionDescriptor;

      store.addProperty(singleConnectionElement, USE_OBFUSCATED_URL,
          Boolean.toString(httpDescriptor.isUseObfuscatedUrl()));
    }
  }

  private void storeBlacklistDescriptors(BlacklistProjectConfigurationItem item,
      ConfigurationStoreService store, ElementReference blacklistElement) {

    // Descriptors are appended in the iteration order of the item's blacklist id set.
    ElementReference connectionsElement = store.addProperty(blacklistElement,
        BLACKLIST_CONNECTIONS_ROOT_PATH, null);

    Set<String> keys = item.getBlacklistIds();
    for (String key : keys) {
      BlacklistConnectionDescriptor desc =
          item.getBlacklistConnectionDescriptorById(key);
      storeBlacklistDescriptor(store, desc, connectionsElement);
    }
  }

  @Override
  protected void copyItemData(BlacklistProjectConfigurationItem sourceItem,
      BlacklistProjectConfigurationItem targetItem) {

    targetItem.setRowsPerPage(sourceItem.getRowsPerPage());
    // Each descriptor is rebuilt as a new instance of the same class, so later changes to the
    // target do not touch the source's descriptors.
    for (String key : sourceItem.getBlacklistIds()) {
      BlacklistConnectionDescriptor desc =
          sourceItem.getBlacklistConnectionDescriptorById(key);

      String url = desc.getUrl();
      String name = desc.getSymbolicName();
      Locale targetLocale = desc.getTargetLocale();
      boolean readOnly = desc.isReadOnly();
      boolean selected = desc.isSelected();

      BlacklistConnectionDescriptor copiedDesc;
      if (desc instanceof LocalBlacklistConnectionDescriptor) {
        copiedDesc = new LocalBlacklistConnectionDescriptor(url, name,
            targetLocale, readOnly, selected);
      } else if (desc instanceof HttpBlacklistConnectionDescriptor) {
        HttpBlacklistConnectionDescriptor oldHttpDesc =
            (HttpBlacklistConnectionDescriptor) desc;

        boolean useObfuscatedUrl = oldHttpDesc.isUseObfuscatedUrl();
        if (useObfuscatedUrl) {
          continue;
        }

        copiedDesc = new HttpBlacklistConnectionDescriptor(url, name,
            targetLocale, readOnly, selected, useObfuscatedUrl);
      } else {
        // An unknown descriptor class aborts the copy, leaving the descriptors copied before it
        // already in the target.
        throw new IllegalArgumentException(
            String.format("%s is unknown blacklist type",
                desc.getClass().getName()));
      }

      // Fields that the constructors do not take are copied afterwards.
      copiedDesc.setCreationDate(desc.getCreationDate());
      copiedDesc.setErrorMessage(desc.getErrorMessage());
      copiedDesc.setSelected(desc.isSelected());
      copiedDesc.setValid(desc.isValid());

      targetItem.addBlacklistConnectionDescriptor(copiedDesc);
    }

  }

  @Override
  protected BlacklistProjectConfigurationItem createFactoryItem(
      MlProjectOptionsType mlProjectOptionsType) {

    // The options type is ignored; every call returns a new item that starts empty.
    return new BlacklistProjectConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  protected String getStoragerRootElementName() {
    return BLACKLISTS_STORE_PATH;
  }

  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store,
      String rootPathInStore, BlacklistProjectConfigurationItem targetItem) {

    // Load path: root element, then the "blacklists" element, then its connection entries.
    ElementReference rootElement = getRootElement(store, rootPathInStore);

    try {
      ElementReference blacklistElement = store.getElement(rootElement,
          getStoragerRootElementName());
      loadDescriptors(targetItem, store, blacklistElement);

    } catch (ConfigurationStoreException e) {
      // The error is logged here and rethrown wrapped with a load-specific message.
      LOG.error(e.getMessage(), e);
      throw new ConfigurationStoreException(
          "Error while loading blacklist configuration item", e);
    }
  }

  @Override
  protected void storeProjectConfigurationItem(
      BlacklistProjectConfigurationItem item,
      ConfigurationStoreService store, String rootPathInStore)
          throws ProjectConfigurationItemStoragerException {

    ElementReference rootElement = getRootElement(store, rootPathInStore);

    try {
      // The blacklist element comes from recreateStoragerRootElement, and all descriptors are then
      // written beneath it.
      ElementReference blacklistElement =
          recreateStoragerRootElement(store, rootElement);
      storeBlacklistDescriptors(item, store, blacklistElement);

    } catch (ConfigurationStoreException e) {
      // Only ConfigurationStoreException is wrapped here; an IllegalArgumentException from
      // prepareBlacklistType propagates unchanged.
      throw new ProjectConfigurationItemStoragerException(
          "Error while storing blacklist configuration item", e);
    }
  }
}
