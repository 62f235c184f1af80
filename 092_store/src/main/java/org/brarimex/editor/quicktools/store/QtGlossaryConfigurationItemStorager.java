/*
 * Saves the list of glossary connections held by a quick-tool item to the configuration store and
 * rebuilds it on load. Each connection becomes a "glossary" child of a "glossaries" element. Its
 * type label, chosen by prepareGlossaryType, is what loadGlossaryDescriptor later switches on to
 * pick which of four descriptor classes to construct. In both directions, a failure on one
 * glossary is logged and skipped so the rest still go through, while store errors on the enclosing
 * elements are wrapped in ProjectConfigurationItemStoragerException. copyItemData builds new
 * descriptor objects of the same kinds for a target item.
 */
package org.brarimex.editor.quicktools.store;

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
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtGlossaryConfigurationItemStorager extends
                                                 AbstractStorager<QtGlossaryConfigurationItem> {
  /**
   * Log format: the glossary's symbolic name, then the caught exception's text.
   */
  private static final String FAILED_TO_STORE_GLOSSARY =
                                                       "Failed to store glossary: %s. Reason : %s";
  /**
   * Type labels written to the glossaryType property; prepareGlossaryType and the switch in
   * loadGlossaryDescriptor must use the same labels, or a stored glossary comes back as null on
   * load.
   */
  private static final String GL_GLOSS = "GL_GLOSS";
  /**
   * Keys for the stored layout: qtGlossaries, then glossaries, then one glossary element per
   * connection, each holding the glossary* properties below.
   */
  private static final String GLOSSARIES = "glossaries";
  private static final String GLOSSARY = "glossary";
  private static final String GLOSSARY_CREATION_DATE =
                                                     "glossaryCreationDate";

  private static final String GLOSSARY_OBFUSCATED_URL =
                                                      "glossaryObfuscatedUrl";
  private static final String GLOSSARY_SOURCE_LOCALE =
                                                     "glossarySourceLocale";

  private static final String GLOSSARY_SYMBOLIC_NAME =
                                                     "glossarySymbolicName";
  private static final String GLOSSARY_TARGET_LOCALE =
                                                     "glossaryTargetLocale";
  private static final String GLOSSARY_TYPE = "glossaryType";
  private static final String GLOSSARY_URL = "glossaryUrl";

  private static final String GLOSSARY_VALID = "glossaryValid";

  private static final String HTTP = "HTTP";
  private static final String LOCAL = "LOCAL";
  private static final Logger LOG =
      LoggerFactory.getLogger(QtGlossaryConfigurationItemStorager.class);
  private static final String NO_QT_GLOSSARY_ELEMENT_FOUND_IN_THE_STORE =
                                                                        "No qtGlossaries found in the store.";
  private static final String WFA = "WFA";
  protected static final String ROOT_ELEMENT = "qtGlossaries";

  /**
   * Sets the creation time only when a non-empty date string was stored and a descriptor was
   * built; otherwise the descriptor keeps whatever creation date its constructor gave it. The
   * string is the UTC text that storeCreationDate writes.
   */
  private void loadCreationDate(ConfigurationStoreService store,
      ElementReference glossary, GlossaryConnectionDescriptor desc) {
    String date = store.getProperty(glossary, GLOSSARY_CREATION_DATE);

    if (StringUtils.isNotEmpty(date) && desc != null) {
      desc.setCreationDate(DateUtils.convertUTCDateToTimestamp(date));
    }
  }

  /**
   * Rebuilds one descriptor from a glossary element. It returns null when the type label is empty,
   * missing or not one of the four known labels. Loaded descriptors always start as not read-only
   * and selected, whatever they were when stored, and a locale that fails to parse becomes null.
   */
  private GlossaryConnectionDescriptor
      loadGlossaryDescriptor(ConfigurationStoreService store,
          ElementReference glossary) {
    GlossaryConnectionDescriptor connectionDescriptor = null;
    String url = store.getProperty(glossary, GLOSSARY_URL);
    String glossaryType = store.getProperty(glossary, GLOSSARY_TYPE);
    String symbolicName = store.getProperty(glossary, GLOSSARY_SYMBOLIC_NAME);
    Locale sourceLocale = parseLocale(store.getProperty(glossary,
        GLOSSARY_SOURCE_LOCALE));
    Locale targetLocale = parseLocale(store.getProperty(glossary,
        GLOSSARY_TARGET_LOCALE));
    boolean readOnly = false;
    boolean selected = true;
    if (StringUtils.isNotEmpty(glossaryType)) {

      switch (glossaryType) {
        case LOCAL:
          connectionDescriptor =
              new LocalGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly,
                  selected);
          break;
        case HTTP:
          // Only HTTP entries carry this extra boolean; a missing property parses as false.
          boolean useObfuscatedUrl =
              Boolean.parseBoolean(store.getProperty(glossary, GLOSSARY_OBFUSCATED_URL));
          connectionDescriptor =
              new HttpGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
                  targetLocale, readOnly, selected, useObfuscatedUrl);
          break;
        case GL_GLOSS:
          connectionDescriptor =
              new GlGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
                  targetLocale, readOnly, selected);
          break;
        case WFA:
          connectionDescriptor =
              new WfaGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
                  targetLocale, readOnly, selected);
          break;
        default:
          LOG.error("Unknown GlossaryConnectionDescriptor type {}",
              glossaryType);
          glossaryType = null;
      }

      // Validity is applied only when a descriptor was built; Boolean.parseBoolean treats anything
      // other than a case-insensitive "true", including a missing value, as false.
      loadCreationDate(store, glossary, connectionDescriptor);
      boolean value =
          Boolean.parseBoolean(store.getProperty(glossary, GLOSSARY_VALID));
      if (connectionDescriptor != null) {
        connectionDescriptor.setValid(value);
      }
    } else {
      LOG.error("glossaryType is null. Skipping descriptor");
    }
    return connectionDescriptor;
  }

  /**
   * Logs the error and returns null instead of throwing when Locale.makeLocale rejects the text.
   */
  private Locale parseLocale(String stringLocale) {
    Locale locale = null;
    try {
      locale = Locale.makeLocale(stringLocale);
    } catch (LocaleException e) {
      LOG.error(e.getMessage(), e);
    }
    return locale;
  }

  /**
   * Maps a descriptor's runtime class to its stored label. The instanceof tests run in order, so
   * an object that matches several classes gets the first label, in the order LOCAL, GL_GLOSS,
   * HTTP, WFA. Any other class throws IllegalArgumentException, which the store loop catches and
   * logs.
   */
  private String prepareGlossaryType(GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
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
   * A creation date of -1 means none, so no property is written and load then leaves the
   * descriptor's date as its constructor set it.
   */
  private void storeCreationDate(ConfigurationStoreService store,
      GlossaryConnectionDescriptor descriptor, ElementReference singleGlossary) {

    long creationDate = descriptor.getCreationDate();

    if (creationDate != -1) {
      store.addProperty(singleGlossary, GLOSSARY_CREATION_DATE,
          DateUtils.convertTimestamptToUTCDate(creationDate));
    }
  }

  /**
   * The type label is resolved first, so an unknown descriptor class throws before any property is
   * added to its element. The HTTP-only flag is written just for HTTP descriptors, and the
   * creation date is written last and only when set.
   */
  private void storeGlossaryDescriptor(ConfigurationStoreService store,
      GlossaryConnectionDescriptor descriptor, ElementReference singleGlossary)
      throws ConfigurationStoreException {
    String glossaryType = prepareGlossaryType(descriptor);
    store.addProperty(singleGlossary, GLOSSARY_TYPE, glossaryType);
    store.addProperty(singleGlossary, GLOSSARY_URL, descriptor.getUrl());
    if (descriptor instanceof HttpGlossaryConnectionDescriptor) {
      storeObfuscatedUrl(store, descriptor, singleGlossary);
    }
    store.addProperty(singleGlossary, GLOSSARY_SYMBOLIC_NAME,
        descriptor.getSymbolicName());
    store.addProperty(singleGlossary, GLOSSARY_VALID,
        Boolean.toString(descriptor.isValid()));

    store.addProperty(singleGlossary, GLOSSARY_SOURCE_LOCALE,
        descriptor.getSourceLocale().toString());
    store.addProperty(singleGlossary, GLOSSARY_TARGET_LOCALE,
        descriptor.getTargetLocale().toString());

    storeCreationDate(store, descriptor, singleGlossary);
  }

  /**
   * The caller checks the type first; the cast relies on the descriptor being an
   * HttpGlossaryConnectionDescriptor.
   */
  private void storeObfuscatedUrl(ConfigurationStoreService store,
      GlossaryConnectionDescriptor connectionDescriptor,
      ElementReference singleGlossary) {
    HttpGlossaryConnectionDescriptor httpDesc =
        (HttpGlossaryConnectionDescriptor) connectionDescriptor;
    store.addProperty(singleGlossary, GLOSSARY_OBFUSCATED_URL,
        Boolean.toString(httpDesc.isUseObfuscatedUrl()));
  }

  /**
   * Appends one new descriptor per source entry to the target, in the source's list order, without
   * removing entries the target already holds. Unlike loading, it carries over read-only, selected
   * and the error message as they were.
   */
  @Override
  protected void copyItemData(QtGlossaryConfigurationItem sourceItem,
      QtGlossaryConfigurationItem targetItem) {

    for (GlossaryConnectionDescriptor desc : sourceItem.getGlossaryConnectionDescriptors()) {
      String url = desc.getUrl();
      String symbolicName = desc.getSymbolicName();
      Locale sourceLocale = desc.getSourceLocale();
      Locale targetLocale = desc.getTargetLocale();
      boolean readOnly = desc.isReadOnly();
      boolean selected = desc.isSelected();
      GlossaryConnectionDescriptor copy;
      if (desc instanceof LocalGlossaryConnectionDescriptor) {
        copy =
            new LocalGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly,
                selected);
      } else if (desc instanceof HttpGlossaryConnectionDescriptor) {
        HttpGlossaryConnectionDescriptor oldHttpDesc =
            (HttpGlossaryConnectionDescriptor) desc;
        copy =
            new HttpGlossaryConnectionDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, oldHttpDesc.isUseObfuscatedUrl());
      } else if (desc instanceof GlGlossaryConnectionDescriptor) {
        copy =
            new GlGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly,
                selected);
      } else if (desc instanceof WfaGlossaryConnectionDescriptor) {
        copy =
            new WfaGlossaryConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly,
                selected);
      } else {
        throw new IllegalArgumentException(String.format("%s is unknown glossary type", desc.getClass().getName()));
      }
      // Creation date, error message and validity are not constructor arguments, so they are set
      // after construction.
      copy.setCreationDate(desc.getCreationDate());
      copy.setErrorMessage(desc.getErrorMessage());
      copy.setValid(desc.isValid());

      targetItem.addGlossaryConnectionDescriptor(copy);
    }
  }

  @Override
  protected QtGlossaryConfigurationItem
      createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
    return new QtGlossaryConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  protected String getStoragerRootElementName() {
    return ROOT_ELEMENT;
  }

  /**
   * When the qtGlossaries element is absent, it only logs an error and leaves the item as it was.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store,
      String rootPathInStore, QtGlossaryConfigurationItem targetItem) {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    ElementReference qtGlossaryElement =
        store.getElement(rootElement, getStoragerRootElementName());
    if (qtGlossaryElement != null) {
      try {
        ElementReference glossariesElement =
            store.getElement(qtGlossaryElement, GLOSSARIES);
        // Store array positions are 1-based: with three glossary children, i takes 1, 2 and 3, and
        // StorePathUtil.arrayElement builds the path for each one.
        int countElements = store.countElements(glossariesElement, GLOSSARY);
        for (int i = 1; i <= countElements; i++) {
          try {
            ElementReference glossary =
                store.getElement(glossariesElement,
                    StorePathUtil.arrayElement(GLOSSARY, i));
            GlossaryConnectionDescriptor descriptor =
                loadGlossaryDescriptor(store, glossary);
            targetItem.addGlossaryConnectionDescriptor(descriptor);
          } catch (Exception e) {
            // A failure on one glossary is logged, and the loop goes on with the next index.
            LOG.error(e.getMessage(), e);
          }
        }
      } catch (ConfigurationStoreException e) {
        // An error while reaching the glossaries element or counting its children aborts the whole
        // load. The wrapping exception is thrown from a method without a throws clause, so it must
        // be unchecked.
        throw new ProjectConfigurationItemStoragerException(e);
      }
    } else {
      LOG.error(NO_QT_GLOSSARY_ELEMENT_FOUND_IN_THE_STORE);
    }

  }

  /**
   * Rewrites the whole list: the qtGlossaries element comes from recreateStoragerRootElement, a
   * glossaries element is added with no value, and each descriptor gets its own glossary child.
   */
  @Override
  protected void storeProjectConfigurationItem(
      QtGlossaryConfigurationItem item, ConfigurationStoreService store,
      String rootPathInStore) throws ProjectConfigurationItemStoragerException {
    ElementReference rootElement = getRootElement(store, rootPathInStore);

    try {
      ElementReference qtGlossariesElement =
          recreateStoragerRootElement(store, rootElement);
      ElementReference glossaries =
          store.addProperty(qtGlossariesElement, GLOSSARIES, null);

      for (GlossaryConnectionDescriptor desc : item.getGlossaryConnectionDescriptors()) {
        // The glossary child is added before its properties. If storeGlossaryDescriptor throws
        // partway, that child is not removed here and keeps the properties already written, while
        // the error is logged with the symbolic name and the loop continues.
        try {
          ElementReference singleGlossary =
              store.addProperty(glossaries, GLOSSARY, null);
          storeGlossaryDescriptor(store, desc, singleGlossary);
        } catch (Exception e) {
          LOG.error(String.format(FAILED_TO_STORE_GLOSSARY,
              desc.getSymbolicName(), e));
        }
      }

    } catch (ConfigurationStoreException e) {
      throw new ProjectConfigurationItemStoragerException(e);
    }
  }
}
