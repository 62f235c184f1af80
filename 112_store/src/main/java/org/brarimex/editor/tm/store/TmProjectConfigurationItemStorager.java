package org.brarimex.editor.tm.store;

import java.util.Set;

import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes the TM connection descriptors of one bilingual (per target language) project
 * under the "translation_memories" element of the configuration store, one "tm_connection" child
 * per descriptor inside "tm_connections".
 */
public class TmProjectConfigurationItemStorager extends AbstractStorager<TmProjectConfigurationItem> {

  private static final String CLEANUP_PASSWORD = "cleanupPassword";

  private static final String CREATION_DATE = "creationDate";

  private static final String ENCRYPT_CONNECTION = "encryptConnection";

  private static final String GL_TM = "GL_TM";

  private static final String HTTP = "HTTP";

  private static final String LOCAL = "LOCAL";

  private static final Logger LOG = LoggerFactory.getLogger(TmProjectConfigurationItemStorager.class);

  private static final String PRIMARY = "primary";

  private static final String READ_ONLY = "read_only";

  private static final String SELECTED = "selected";

  private static final String SINGLE_TM_CONNECTION = "tm_connection";

  private static final String SOURCE_LANGUAGE = "source_language";

  private static final String SYMBOLIC_NAME = "symbolicName";

  private static final String TARGET_LANGUAGE = "target_language";

  private static final String TM_CONNECTIONS = "tm_connections";

  private static final String TM_TYPE = "tmType";

  private static final String TM_URL = "tmUrl";

  private static final String TMS_STORE_PATH = "translation_memories";

  private static final String USE_OBFUSCATED_URL = "useObfuscatedUrl";

  private static final String WFA = "WFA";

  /**
   * Builds a descriptor of the same concrete type with the same values; the cleanup password and
   * the obfuscation and encryption flags go with the remote kinds.
   */
  private TmConnectionDescriptor copyDescriptor(TmConnectionDescriptor desc) {
    String url = desc.getUrl();
    String symbolicName = desc.getSymbolicName();
    Locale sourceLocale = desc.getSourceLocale();
    Locale targetLocale = desc.getTargetLocale();
    boolean readOnly = desc.isReadOnly();
    boolean selected = desc.isSelected();
    boolean primary = desc.isPrimary();
    TmConnectionDescriptor copy;
    if (desc instanceof LocalTmConnectionDescriptor) {
      copy = new LocalTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
          primary);
    } else if (desc instanceof GlTmConnectionDescriptor) {
      GlTmConnectionDescriptor glDesc = (GlTmConnectionDescriptor) desc;
      copy = new GlTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary,
          glDesc.isEncryptConnection(), glDesc.getCleanupPassword(), glDesc.isUseObfuscatedUrl());
    } else if (desc instanceof HttpTmConnectionDescriptor) {
      HttpTmConnectionDescriptor httpDesc = (HttpTmConnectionDescriptor) desc;
      copy = new HttpTmConnectionDescriptor(url, symbolicName, httpDesc.getCleanupPassword(), sourceLocale,
          targetLocale, readOnly, selected, primary, httpDesc.isUseObfuscatedUrl());
    } else if (desc instanceof WfaTmConnectionDescriptor) {
      copy = new WfaTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, primary);
    } else {
      throw new IllegalArgumentException(String.format("%s is unknown tm type", desc.getClass().getName()));
    }
    copy.setCreationDate(desc.getCreationDate());
    copy.setErrorMessage(desc.getErrorMessage());
    copy.setValid(desc.isValid());
    copy.setTmConnectorId(desc.getTmConnectorId());
    return copy;
  }

  private boolean loadFlag(final ConfigurationStoreService store, final ElementReference element,
      final String name) {
    // A missing (null) or non-"true" value loads as false.
    return Boolean.parseBoolean(store.getProperty(element, name));
  }

  /**
   * A missing url or symbolic name, a stored locale that cannot be parsed, or an unknown type
   * makes the entry return null, so the caller skips it. Locales are optional: remote TMs may
   * have none.
   */
  private TmConnectionDescriptor loadDescriptor(final ConfigurationStoreService store,
      final ElementReference tmConnectionElement) throws ConfigurationStoreException {
    String descriptorType = store.getProperty(tmConnectionElement, TM_TYPE);
    if (StringUtils.isEmpty(descriptorType)) {
      LOG.error("No valid connection type was found.");
      return null;
    }

    String url = store.getProperty(tmConnectionElement, TM_URL);
    if (StringUtils.isEmpty(url)) {
      LOG.error("url is empty. Skipping descriptor");
      return null;
    }

    String symbolicName = store.getProperty(tmConnectionElement, SYMBOLIC_NAME);
    if (StringUtils.isEmpty(symbolicName)) {
      LOG.error("symbolicName is empty. Skipping descriptor");
      return null;
    }

    String sourceCode = store.getProperty(tmConnectionElement, SOURCE_LANGUAGE);
    Locale sourceLocale = loadLocale(sourceCode);
    if (StringUtils.isNotEmpty(sourceCode) && sourceLocale == null) {
      LOG.error("sourceLocale {} is not valid. Skipping descriptor", sourceCode);
      return null;
    }

    String targetCode = store.getProperty(tmConnectionElement, TARGET_LANGUAGE);
    Locale targetLocale = loadLocale(targetCode);
    if (StringUtils.isNotEmpty(targetCode) && targetLocale == null) {
      LOG.error("targetLocale {} is not valid. Skipping descriptor", targetCode);
      return null;
    }

    boolean readOnly = loadFlag(store, tmConnectionElement, READ_ONLY);
    boolean selected = loadFlag(store, tmConnectionElement, SELECTED);
    boolean primary = loadFlag(store, tmConnectionElement, PRIMARY);
    boolean useObfuscatedUrl = loadFlag(store, tmConnectionElement, USE_OBFUSCATED_URL);
    String cleanupPassword = store.getProperty(tmConnectionElement, CLEANUP_PASSWORD);

    TmConnectionDescriptor connectionDescriptor;
    switch (descriptorType) {
      case LOCAL:
        connectionDescriptor = new LocalTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected, primary);
        break;
      case HTTP:
        connectionDescriptor = new HttpTmConnectionDescriptor(url, symbolicName, cleanupPassword, sourceLocale,
            targetLocale, readOnly, selected, primary, useObfuscatedUrl);
        break;
      case GL_TM:
        boolean encryptConnection = loadFlag(store, tmConnectionElement, ENCRYPT_CONNECTION);
        connectionDescriptor = new GlTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly,
            selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
        break;
      case WFA:
        connectionDescriptor = new WfaTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected, primary);
        break;
      default:
        LOG.error("Unknown type {} for TmConnectionDescriptor read from store.", descriptorType);
        return null;
    }

    String creationDate = store.getProperty(tmConnectionElement, CREATION_DATE);
    if (StringUtils.isNotEmpty(creationDate)) {
      connectionDescriptor.setCreationDate(DateUtils.convertUTCDateToTimestamp(creationDate));
    }
    return connectionDescriptor;
  }

  /**
   * Loads every stored connection into the item, 1-based as the store addresses arrays. Entries
   * that fail to parse are logged with their url and skipped.
   */
  private void loadDescriptors(final TmProjectConfigurationItem item, final ConfigurationStoreService store,
      final ElementReference tmsElement) throws ConfigurationStoreException {
    final ElementReference tmConnections = store.getElement(tmsElement, TM_CONNECTIONS);
    final int tmNumber = store.countElements(tmConnections, SINGLE_TM_CONNECTION);
    LOG.debug("load descriptors ... from item, store.getCount(key): {}", tmNumber);
    for (int index = 1; index <= tmNumber; index++) {
      ElementReference singleTmElement = store.getElement(tmConnections,
          StorePathUtil.arrayElement(SINGLE_TM_CONNECTION, index));
      TmConnectionDescriptor descriptor = loadDescriptor(store, singleTmElement);
      if (descriptor == null) {
        if (LOG.isErrorEnabled()) {
          LOG.error("Unable to load tm: {}", store.getProperty(singleTmElement, TM_URL));
        }
      } else {
        item.addTmConnectionDescriptor(descriptor);
      }
    }
  }

  /**
   * Returns null for a missing value or one that cannot be made into a locale.
   */
  private Locale loadLocale(final String value) {
    Locale locale = null;
    if (StringUtils.isNotEmpty(value)) {
      try {
        locale = Locale.makeLocale(value);
      } catch (final LocaleException e) {
        LOG.error(e.getMessage(), e);
      }
    }
    return locale;
  }

  /**
   * Maps the descriptor class to the type string the load step switches on; the two lists have to
   * stay in step. A descriptor of any other class throws.
   */
  private String prepareTmType(final TmConnectionDescriptor descriptor) {
    String tmType;
    if (descriptor instanceof LocalTmConnectionDescriptor) {
      tmType = LOCAL;
    } else if (descriptor instanceof GlTmConnectionDescriptor) {
      tmType = GL_TM;
    } else if (descriptor instanceof HttpTmConnectionDescriptor) {
      tmType = HTTP;
    } else if (descriptor instanceof WfaTmConnectionDescriptor) {
      tmType = WFA;
    } else {
      throw new IllegalArgumentException(String.format("Unknown tmType for TmConnectionDescriptor: %s",
          descriptor.getClass().getName()));
    }
    return tmType;
  }

  private void storeTmDescriptor(final ConfigurationStoreService store, final TmConnectionDescriptor descriptor,
      final ElementReference connectionsElement) throws ConfigurationStoreException {
    final ElementReference singleConnectionElement = store.addProperty(connectionsElement, SINGLE_TM_CONNECTION,
        null);

    // The type is written first so a reader can tell how to interpret the remaining properties.
    store.addProperty(singleConnectionElement, TM_TYPE, prepareTmType(descriptor));

    String cleanupPassword = null;
    if (descriptor instanceof GlTmConnectionDescriptor) {
      GlTmConnectionDescriptor glDesc = (GlTmConnectionDescriptor) descriptor;
      store.addProperty(singleConnectionElement, USE_OBFUSCATED_URL, Boolean.toString(glDesc.isUseObfuscatedUrl()));
      store.addProperty(singleConnectionElement, ENCRYPT_CONNECTION, Boolean.toString(glDesc.isEncryptConnection()));
      cleanupPassword = glDesc.getCleanupPassword();
    } else if (descriptor instanceof HttpTmConnectionDescriptor) {
      HttpTmConnectionDescriptor httpDesc = (HttpTmConnectionDescriptor) descriptor;
      store.addProperty(singleConnectionElement, USE_OBFUSCATED_URL, Boolean.toString(httpDesc.isUseObfuscatedUrl()));
      cleanupPassword = httpDesc.getCleanupPassword();
    }
    // Kept as the url is (which may itself carry credentials); absent means no cleanup password.
    if (cleanupPassword != null) {
      store.addProperty(singleConnectionElement, CLEANUP_PASSWORD, cleanupPassword);
    }

    store.addProperty(singleConnectionElement, SYMBOLIC_NAME, descriptor.getSymbolicName());
    store.addProperty(singleConnectionElement, READ_ONLY, Boolean.toString(descriptor.isReadOnly()));
    store.addProperty(singleConnectionElement, SELECTED, Boolean.toString(descriptor.isSelected()));
    store.addProperty(singleConnectionElement, PRIMARY, Boolean.toString(descriptor.isPrimary()));
    if (descriptor.getSourceLocale() != null) {
      store.addProperty(singleConnectionElement, SOURCE_LANGUAGE, descriptor.getSourceLocale().toString());
    }
    if (descriptor.getTargetLocale() != null) {
      store.addProperty(singleConnectionElement, TARGET_LANGUAGE, descriptor.getTargetLocale().toString());
    }

    long creationDate = descriptor.getCreationDate();
    // -1 marks "no creation date", so the property is left out.
    if (creationDate != -1L) {
      store.addProperty(singleConnectionElement, CREATION_DATE, DateUtils.convertTimestamptToUTCDate(creationDate));
    }

    store.addProperty(singleConnectionElement, TM_URL, descriptor.getUrl());
  }

  /**
   * Adds a fresh connections container and writes one child per TM id, in the item's order.
   */
  private void storeTmDescriptors(final TmProjectConfigurationItem item, final ConfigurationStoreService store,
      final ElementReference tmsElement) {
    final ElementReference connectionsElement = store.addProperty(tmsElement, TM_CONNECTIONS, null);
    final Set<String> keys = item.getTmIds();
    for (final String key : keys) {
      storeTmDescriptor(store, item.getTmConnectionDescriptorById(key), connectionsElement);
    }
  }

  /**
   * Builds new descriptor objects, not shared references, plus each id's connection info.
   */
  @Override
  protected void copyItemData(final TmProjectConfigurationItem sourceItem,
      final TmProjectConfigurationItem targetItem) {
    for (String key : sourceItem.getTmIds()) {
      TmConnectionDescriptor copy = copyDescriptor(sourceItem.getTmConnectionDescriptorById(key));
      String newId = targetItem.addTmConnectionDescriptor(copy);
      if (newId != null && sourceItem.getConnectionInfo(key) != null) {
        targetItem.addNewConnectionInfo(newId, sourceItem.getConnectionInfo(key));
      }
    }
  }

  @Override
  protected TmProjectConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
    return new TmProjectConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  protected String getStoragerRootElementName() {
    return TMS_STORE_PATH;
  }

  @Override
  protected void loadProjectConfigurationItem(final ConfigurationStoreService store, final String rootPathInStore,
      final TmProjectConfigurationItem targetItem) {
    final ElementReference rootElement = this.getRootElement(store, rootPathInStore);
    try {
      final ElementReference tmsElement = store.getElement(rootElement, TMS_STORE_PATH);
      // A missing element is only a warning; the item is simply left without TMs.
      if (tmsElement != null) {
        this.loadDescriptors(targetItem, store, tmsElement);
      } else {
        LOG.warn("No tm element found in store");
      }
    } catch (final ConfigurationStoreException e) {
      throw new ConfigurationStoreException("Error while loading tm configuration item", e);
    }
  }

  @Override
  protected void storeProjectConfigurationItem(final TmProjectConfigurationItem item,
      final ConfigurationStoreService store, final String rootPathInStore)
      throws ProjectConfigurationItemStoragerException {
    final ElementReference rootElement = this.getRootElement(store, rootPathInStore);
    try {
      // The root element is recreated, so only the current item's descriptors remain under it.
      ElementReference tmsElement = this.recreateStoragerRootElement(store, rootElement);
      this.storeTmDescriptors(item, store, tmsElement);
    } catch (final ConfigurationStoreException e) {
      throw new ProjectConfigurationItemStoragerException("Error while storing tm configuration item", e);
    }
  }

}
