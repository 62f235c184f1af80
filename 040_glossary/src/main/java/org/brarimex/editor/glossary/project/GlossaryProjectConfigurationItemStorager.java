/*
 * Saves a project's glossary connection descriptors into a hierarchical configuration store, reads
 * them back, and copies them from one configuration item to another. When storing, it writes a
 * glossary_connections element under the storager root, with one glossary_connection child per
 * descriptor holding a type tag plus its properties. When loading, it counts those children,
 * fetches each by 1-based array index, and checks the required properties. It then builds the
 * descriptor subclass named by the tag. The tag strings tie prepareGlossaryType to the switch in
 * loadDescriptorData, so a new descriptor type must be added to both. Broken entries are logged
 * and skipped rather than failing the whole load.
 */
package org.brarimex.editor.glossary.project;

import java.util.Set;

import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryProjectConfigurationItemStorager extends AbstractStorager<GlossaryProjectConfigurationItem> {

  private static final String CREATION_DATE = "creationDate";

  /**
   * Type tag for GL_GLOSS descriptors; GL_GLOSS, HTTP, LOCAL and WFA are the only values
   * prepareGlossaryType writes and loadDescriptorData accepts.
   */
  private static final String GL_GLOSS = "GL_GLOSS";

  /**
   * Container element that holds every stored connection; each connection sits under it as a
   * SINGLE_GLOSSARY_CONNECTION child.
   */
  private static final String GLOSSARY_CONNECTIONS = "glossary_connections";

  private static final String GLOSSARY_TYPE = "glossaryType";

  private static final String GLOSSARY_URL = "glossaryUrl";

  private static final String HTTP = "HTTP";

  private static final String LOCAL = "LOCAL";

  private static final Logger LOG = LoggerFactory.getLogger(GlossaryProjectConfigurationItemStorager.class);

  private static final String READ_ONLY = "read_only";

  private static final String SELECTED = "selected";

  private static final String SINGLE_GLOSSARY_CONNECTION = "glossary_connection";

  private static final String SOURCE_LANGUAGE = "source_language";

  private static final String SYMBOLIC_NAME = "symbolicName";

  private static final String TARGET_LANGUAGE = "target_language";

  /**
   * Used both as the child element looked up on load and as the root element name reported to the
   * base class.
   */
  private static final String TERMINOLOGIES_STORE_PATH = "terminologies";

  /**
   * Written and read only for HTTP descriptors; other types have no such property.
   */
  private static final String USE_OBFUSCATED_URL = "useObfuscatedUrl";

  private static final String WFA = "WFA";

  /**
   * Turns the stored UTC date string back into a timestamp, the inverse of
   * DateUtils.convertTimestamptToUTCDate used when storing.
   */
  private long loadCreationDate(final ConfigurationStoreService store, final ElementReference element)
      throws ConfigurationStoreException {
    final String value = store.getProperty(element, CREATION_DATE);
    return DateUtils.convertUTCDateToTimestamp(value);
  }

  private GlossaryConnectionDescriptor loadDescriptor(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    // The type tag is checked first, because an empty tag means the entry cannot be mapped to any
    // subclass; returning null makes loadDescriptors log the entry's URL and skip it.
    String descriptorType = store.getProperty(glossaryConnectionElement, GLOSSARY_TYPE);
    if (StringUtils.isEmpty(descriptorType)) {
      LOG.error("No valid connection type was found.");
      return null;
    }

    return loadDescriptorData(store, descriptorType, glossaryConnectionElement);
  }

  /**
   * Required properties are checked in order: url, symbolicName, source locale, target locale. The
   * first one missing aborts with null, so a single bad entry is dropped. The two flags are
   * optional, because Boolean.parseBoolean yields false for an absent value.
   */
  private GlossaryConnectionDescriptor loadDescriptorData(ConfigurationStoreService store, String descriptorType,
      ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    GlossaryConnectionDescriptor connectionDescriptor;

    String url = loadUrl(store, glossaryConnectionElement);
    if (StringUtils.isEmpty(url)) {
      LOG.error("url is empty. Skipping descriptor");
      return null;
    }

    String symbolicName = loadSymbolicName(store, glossaryConnectionElement);
    if (StringUtils.isEmpty(symbolicName)) {
      LOG.error("symbolicName is empty. Skipping descriptor");
      return null;
    }

    Locale sourceLocale = loadSourceLocale(store, glossaryConnectionElement);
    if (sourceLocale == null) {
      LOG.error("sourceLocale is empty. Skipping descriptor");
      return null;
    }

    Locale targetLocale = loadTargetLocale(store, glossaryConnectionElement);
    if (targetLocale == null) {
      LOG.error("targetLocale is empty. Skipping descriptor");
      return null;
    }

    boolean readOnly = loadReadOnlyFlag(store, glossaryConnectionElement);

    boolean selected = loadSelectedFlag(store, glossaryConnectionElement);

    // descriptorType is non-empty here, guaranteed by loadDescriptor; any value other than the
    // four tags falls to default and yields null.
    switch (descriptorType) {
      case LOCAL:
        connectionDescriptor = new LocalGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected);

        // Only the LOCAL branch reads creationDate back, even though storing writes it for every
        // type whose date is not -1.
        connectionDescriptor.setCreationDate(loadCreationDate(store, glossaryConnectionElement));
        break;
      case HTTP:
        boolean useObfuscatedUrl = loadUseObfuscatedUrl(store, glossaryConnectionElement);
        connectionDescriptor = new HttpGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected, useObfuscatedUrl);
        break;
      case GL_GLOSS:
        connectionDescriptor = new GlGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected);
        break;
      case WFA:
        connectionDescriptor = new WfaGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected);
        break;
      default:
        connectionDescriptor = null;
        // The message names the store's class, not the unrecognised tag value.
        LOG.error("Unknown type for GlossaryConnectionDescriptor read from store {}.", store.getClass().getName());
    }
    return connectionDescriptor;
  }

  private void loadDescriptors(final GlossaryProjectConfigurationItem item, final ConfigurationStoreService store,
      final ElementReference glossariesElement) throws ConfigurationStoreException {
    GlossaryConnectionDescriptor loadGlossaryDescriptor;
    ElementReference sigleGlossaryElement;
    int index;

    final ElementReference glossaryConnections = store.getElement(glossariesElement, GLOSSARY_CONNECTIONS);

    // The loop runs from 1 up to this count inclusive, because array elements are addressed from
    // 1; a count of 3 reads indexes 1, 2 and 3, and a count of 0 reads nothing.
    final int glossaryNumber = store.countElements(glossaryConnections, SINGLE_GLOSSARY_CONNECTION);
    LOG.debug("load descriptors ... from item, store.getCount(key): {}", glossaryNumber);
    for (index = 1; index <= glossaryNumber; index++) {
      sigleGlossaryElement = store.getElement(glossaryConnections,
          StorePathUtil.arrayElement(SINGLE_GLOSSARY_CONNECTION, index));

      loadGlossaryDescriptor = loadDescriptor(store, sigleGlossaryElement);
      // A failed entry is logged with its URL and the loop moves on, so the item ends up with only
      // the descriptors that loaded.
      if (loadGlossaryDescriptor == null) {
        if (LOG.isErrorEnabled()) {
          LOG.error("Unable to load glossary: {}", store.getProperty(sigleGlossaryElement, GLOSSARY_URL));
        }
      } else {
        item.addGlossaryConnectionDescriptor(loadGlossaryDescriptor);
      }
    }
  }

  /**
   * A LocaleException is logged and swallowed, so an unparseable language value comes back as null
   * and loadDescriptorData then treats the locale as missing.
   */
  private Locale loadLocale(final String value) throws ConfigurationStoreException {
    Locale locale = null;
    try {
      locale = Locale.makeLocale(value);
    } catch (final LocaleException e) {
      LOG.error(e.getMessage(), e);
    }
    return locale;
  }

  /**
   * Only a case-insensitive "true" gives true; a missing or other value gives false.
   */
  private boolean loadReadOnlyFlag(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    final String value = store.getProperty(glossaryConnectionElement, READ_ONLY);
    return Boolean.parseBoolean(value);
  }

  private boolean loadSelectedFlag(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    final String value = store.getProperty(glossaryConnectionElement, SELECTED);
    return Boolean.parseBoolean(value);
  }

  private Locale loadSourceLocale(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    final String langValue = store.getProperty(glossaryConnectionElement, SOURCE_LANGUAGE);
    return loadLocale(langValue);
  }

  private String loadSymbolicName(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    return store.getProperty(glossaryConnectionElement, SYMBOLIC_NAME);
  }

  private Locale loadTargetLocale(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    final String stringLocale = store.getProperty(glossaryConnectionElement, TARGET_LANGUAGE);
    return loadLocale(stringLocale);
  }

  private String loadUrl(final ConfigurationStoreService store, final ElementReference glossaryConnectionElement) {
    return store.getProperty(glossaryConnectionElement, GLOSSARY_URL);
  }

  private boolean loadUseObfuscatedUrl(final ConfigurationStoreService store,
      final ElementReference glossaryConnectionElement) throws ConfigurationStoreException {
    final String value = store.getProperty(glossaryConnectionElement, USE_OBFUSCATED_URL);
    return Boolean.parseBoolean(value);
  }

  /**
   * Maps a concrete descriptor class to the tag that loadDescriptorData switches on. An unknown
   * subclass throws IllegalArgumentException, which storeProjectConfigurationItem does not catch,
   * so the whole store call fails.
   */
  private String prepareGlossaryType(final GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
    String glossaryType;
    if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
      glossaryType = LOCAL;
    } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
      glossaryType = GL_GLOSS;
    } else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
      glossaryType = HTTP;
    } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
      glossaryType = WFA;
    } else {
      throw new IllegalArgumentException(String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
          glossaryConnectionDescriptor.getClass().getName()));
    }
    return glossaryType;
  }

  /**
   * addProperty with a null value creates an empty container element. One child is written per
   * glossary id, in the iteration order of getGlossaryIds.
   */
  private void storeGlosaryDescriptors(final GlossaryProjectConfigurationItem item,
      final ConfigurationStoreService store, final ElementReference glossariesElement) {
    final ElementReference connectionsElement = store.addProperty(glossariesElement, GLOSSARY_CONNECTIONS, null);
    final Set<String> keys = item.getGlossaryIds();
    for (final String key : keys) {
      final GlossaryConnectionDescriptor decriptor = item.getGlossaryConnectionDescriptorById(key);
      this.storeGlossaryDescriptor(store, decriptor, connectionsElement);
    }
  }

  private void storeGlossaryDescriptor(final ConfigurationStoreService store,
      final GlossaryConnectionDescriptor connectionDescriptor, final ElementReference connectionsElement)
      throws ConfigurationStoreException {
    // Each descriptor gets its own new glossary_connection child, so repeated calls append
    // siblings that load back by index.
    final ElementReference singleConnectionElement = store.addProperty(connectionsElement, SINGLE_GLOSSARY_CONNECTION,
        null);

    final String glossaryType = prepareGlossaryType(connectionDescriptor);
    store.addProperty(singleConnectionElement, GLOSSARY_TYPE, glossaryType);

    if (connectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
      HttpGlossaryConnectionDescriptor httpDesc = (HttpGlossaryConnectionDescriptor) connectionDescriptor;
      store.addProperty(singleConnectionElement, USE_OBFUSCATED_URL,
          Boolean.toString(httpDesc.isUseObfuscatedUrl()));
    }

    store.addProperty(singleConnectionElement, SYMBOLIC_NAME, connectionDescriptor.getSymbolicName());
    store.addProperty(singleConnectionElement, READ_ONLY, Boolean.toString(connectionDescriptor.isReadOnly()));
    store.addProperty(singleConnectionElement, SELECTED, Boolean.toString(connectionDescriptor.isSelected()));
    // Locales are saved with toString and read back through Locale.makeLocale, so the round trip
    // depends on makeLocale accepting that form; otherwise the entry is skipped on load.
    store.addProperty(singleConnectionElement, SOURCE_LANGUAGE, connectionDescriptor.getSourceLocale().toString());
    store.addProperty(singleConnectionElement, TARGET_LANGUAGE, connectionDescriptor.getTargetLocale().toString());

    long creationDate = connectionDescriptor.getCreationDate();
    // -1 marks "no creation date", so the property is left out rather than converted.
    if (creationDate != -1L) {
      store.addProperty(singleConnectionElement, CREATION_DATE, DateUtils.convertTimestamptToUTCDate(creationDate));
    }

    store.addProperty(singleConnectionElement, GLOSSARY_URL, connectionDescriptor.getUrl());
  }

  /**
   * Rebuilds each source descriptor as a fresh instance of the same subclass from its getters,
   * instead of sharing the object, and adds it to the target along with the source's connection
   * info for the same id. A descriptor of any other class throws IllegalArgumentException and
   * stops the copy partway.
   */
  @Override
  protected void copyItemData(final GlossaryProjectConfigurationItem sourceItem,
      final GlossaryProjectConfigurationItem targetItem) {
    for (String key : sourceItem.getGlossaryIds()) {
      GlossaryConnectionDescriptor desc = sourceItem.getGlossaryConnectionDescriptorById(key);
      GlossaryConnectionDescriptor copiedGlossaryConnDescriptor;

      String url = desc.getUrl();
      String symbolicName = desc.getSymbolicName();
      Locale sourceLocale = desc.getSourceLocale();
      Locale targetLocale = desc.getTargetLocale();
      boolean readOnly = desc.isReadOnly();
      boolean selected = desc.isSelected();

      if (desc instanceof LocalGlossaryConnectionDescriptor) {
        copiedGlossaryConnDescriptor = new LocalGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
            targetLocale, readOnly, selected);
      } else if (desc instanceof HttpGlossaryConnectionDescriptor) {
        HttpGlossaryConnectionDescriptor oldHttpDesc = (HttpGlossaryConnectionDescriptor) desc;
        boolean useObfuscatedUrl = oldHttpDesc.isUseObfuscatedUrl();
        // HTTP glossaries are only copied when they use an obfuscated URL
        if (!useObfuscatedUrl) {
          // Skipping here also skips addNewConnectionInfo below, so the target gets neither the
          // descriptor nor its connection info for this id.
          continue;
        }

        copiedGlossaryConnDescriptor = new HttpGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
            targetLocale, readOnly, selected, useObfuscatedUrl);

      } else if (desc instanceof GlGlossaryConnectionDescriptor) {
        copiedGlossaryConnDescriptor = new GlGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected);
      } else if (desc instanceof WfaGlossaryConnectionDescriptor) {
        copiedGlossaryConnDescriptor = new WfaGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
            readOnly, selected);
      } else {
        throw new IllegalArgumentException(String.format("%s is unknown glossary type", desc.getClass().getName()));
      }
      // Creation date, error message and validity are not constructor arguments, so they are
      // carried over after construction for every copied type.
      copiedGlossaryConnDescriptor.setCreationDate(desc.getCreationDate());
      copiedGlossaryConnDescriptor.setErrorMessage(desc.getErrorMessage());
      copiedGlossaryConnDescriptor.setValid(desc.isValid());

      targetItem.addGlossaryConnectionDescriptor(copiedGlossaryConnDescriptor);
      targetItem.addNewConnectionInfo(key, sourceItem.getConnectionInfo(key));
    }
  }

  @Override
  protected GlossaryProjectConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
    // The options type is ignored; every call returns a new, empty item.
    return new GlossaryProjectConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  /**
   * Same name that loadProjectConfigurationItem looks up under the root element.
   */
  protected String getStoragerRootElementName() {
    return TERMINOLOGIES_STORE_PATH;
  }

  @Override
  protected void loadProjectConfigurationItem(final ConfigurationStoreService store, final String rootPathInStore,
      final GlossaryProjectConfigurationItem targetItem) {
    // Loads into targetItem by looking up the terminologies child under the base-class root
    // element. A missing child leaves the item unchanged apart from a warning.
    final ElementReference rootElement = this.getRootElement(store, rootPathInStore);

    try {
      final ElementReference terminologiesElement = store.getElement(rootElement, TERMINOLOGIES_STORE_PATH);
      if (terminologiesElement != null) {
        this.loadDescriptors(targetItem, store, terminologiesElement);
      } else {
        LOG.warn("No glossary element found in store");
      }
    } catch (final ConfigurationStoreException e) {
      // Store errors are rethrown as a new ConfigurationStoreException with added context; the
      // method declares no throws, so that exception type is unchecked.
      throw new ConfigurationStoreException("Error while loading tm configuration item", e);
    }
  }

  @Override
  protected void storeProjectConfigurationItem(final GlossaryProjectConfigurationItem item,
      final ConfigurationStoreService store, final String rootPathInStore)
      throws ProjectConfigurationItemStoragerException {
    // Writes through the base class: recreateStoragerRootElement supplies the element, then all
    // descriptors are written beneath it.
    final ElementReference rootElement = this.getRootElement(store, rootPathInStore);

    ElementReference glossariesElement;
    try {
      glossariesElement = this.recreateStoragerRootElement(store, rootElement);
      this.storeGlosaryDescriptors(item, store, glossariesElement);
    } catch (final ConfigurationStoreException e) {
      // Only ConfigurationStoreException is wrapped here; an IllegalArgumentException from
      // prepareGlossaryType passes through unchanged.
      throw new ProjectConfigurationItemStoragerException("Error while storing termino configuration item", e);
    }
  }

}
