/*
 * Stores the quick-tools TM list under a qtTms element, with a tms element holding one tm child
 * per descriptor, and loads it back by counting the tm children and reading each one by 1-based
 * index. Writing and reading must agree on the type tags and property names. prepareTmType and
 * storeTmDescriptor produce them, while loadTmDescriptor and parseLocale turn them back into
 * descriptors. Cleanup passwords are encrypted with EncryptUtils on write and decrypted on read.
 * copyItemData copies an item without going through the store, keeping the flags the store does
 * not hold.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.EncryptUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.crypt.EncryptionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the quick-tools TM list. Each descriptor's concrete class is recorded as a type tag so
 * it can be rebuilt on load. Quick-tools TMs are always writable, selected and not primary, so
 * those flags are not stored; their locales are optional.
 */
public class QtTmConfigurationItemStorager extends AbstractStorager<QtTmConfigurationItem> {
  /**
   * Filled with the TM's symbolic name and the exception.
   */
  private static final String FAILED_TO_STORE_TM = "Failed to store tm: %s. Reason : %s";
  /**
   * Type tags written under tmType; the switch in loadTmDescriptor uses them as case labels.
   */
  private static final String GL_TM = "GL_TM";
  private static final String HTTP = "HTTP";
  private static final String LOCAL = "LOCAL";
  private static final Logger LOG = LoggerFactory.getLogger(QtTmConfigurationItemStorager.class);
  private static final String NO_QT_TM_ELEMENT_FOUND_IN_THE_STORE = "No qtTms found in the store.";
  /**
   * Element and property names stay in stores already written; renaming one makes those stores
   * load without that value.
   */
  private static final String TM = "tm";
  private static final String TM_CLEANUP_PASSWORD = "tmCleanupPassword";
  private static final String TM_CREATION_DATE = "tmCreationDate";
  private static final String TM_ENCRYPT_CONNECTION = "tmEncryptConnection";
  private static final String TM_OBFUSCATED_URL = "tmObfuscatedUrl";
  private static final String TM_SOURCE_LOCALE = "tmSourceLocale";
  private static final String TM_SYMBOLIC_NAME = "tmSymbolicName";
  private static final String TM_TARGET_LOCALE = "tmTargetLocale";
  private static final String TM_TYPE = "tmType";
  private static final String TM_URL = "tmUrl";
  private static final String TM_VALID = "tmValid";
  private static final String TMS = "tms";
  private static final String WFA = "WFA";
  protected static final String ROOT_ELEMENT = "qtTms";

  /**
   * Returns null when the type tag is empty or unknown; the caller skips that entry.
   */
  private TmConnectionDescriptor loadTmDescriptor(ConfigurationStoreService store, ElementReference tm) {
    TmConnectionDescriptor connectionDescriptor = null;
    String url = store.getProperty(tm, TM_URL);
    String tmType = store.getProperty(tm, TM_TYPE);
    String symbolicName = store.getProperty(tm, TM_SYMBOLIC_NAME);
    // Missing or unparseable locales come back null rather than failing the entry.
    Locale sourceLocale = parseLocale(store.getProperty(tm, TM_SOURCE_LOCALE));
    Locale targetLocale = parseLocale(store.getProperty(tm, TM_TARGET_LOCALE));
    // parseBoolean of a missing value is false, which is what LOCAL and WFA entries read, since
    // their store path never writes this flag.
    boolean useObfuscatedUrl = Boolean.parseBoolean(store.getProperty(tm, TM_OBFUSCATED_URL));
    String cleanupPassword = store.getProperty(tm, TM_CLEANUP_PASSWORD);
    // Only a stored password is decrypted; a missing one stays null.
    if (cleanupPassword != null) {
      try {
        cleanupPassword = EncryptUtils.decrypted(cleanupPassword);
      } catch (EncryptionException e) {
        // A store written before the password was encrypted holds it as plain text.
      }
    }
    boolean readOnly = false;
    boolean selected = true;
    boolean primary = false;
    // An empty or missing tag skips the switch and is logged instead.
    if (StringUtils.isNotEmpty(tmType)) {
      switch (tmType) {
        case LOCAL:
          connectionDescriptor = new LocalTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
              readOnly, selected, primary);
          break;
        case HTTP:
          // The HTTP constructor takes the cleanup password before the locales, unlike the others.
          connectionDescriptor = new HttpTmConnectionDescriptor(url, symbolicName, cleanupPassword, sourceLocale,
              targetLocale, readOnly, selected, primary, useObfuscatedUrl);
          break;
        case GL_TM:
          // Only GL_TM entries carry the encrypt-connection flag.
          boolean encryptConnection = Boolean.parseBoolean(store.getProperty(tm, TM_ENCRYPT_CONNECTION));
          connectionDescriptor = new GlTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
              readOnly, selected, primary, encryptConnection, cleanupPassword, useObfuscatedUrl);
          break;
        case WFA:
          connectionDescriptor = new WfaTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale,
              readOnly, selected, primary);
          break;
        default:
          // The descriptor stays null, so the caller drops this entry.
          LOG.error("Unknown TmConnectionDescriptor type {}", tmType);
      }

      if (connectionDescriptor != null) {
        // Without a stored date, the descriptor keeps the creation date it got at construction.
        String date = store.getProperty(tm, TM_CREATION_DATE);
        if (StringUtils.isNotEmpty(date)) {
          connectionDescriptor.setCreationDate(DateUtils.convertUTCDateToTimestamp(date));
        }
        // A missing tmValid property reads as false.
        connectionDescriptor.setValid(Boolean.parseBoolean(store.getProperty(tm, TM_VALID)));
      }
    } else {
      LOG.error("tmType is null. Skipping descriptor");
    }
    return connectionDescriptor;
  }

  /**
   * Returns null for a missing value or one that cannot be parsed.
   */
  private Locale parseLocale(String stringLocale) {
    Locale locale = null;
    if (StringUtils.isNotEmpty(stringLocale)) {
      try {
        locale = Locale.makeLocale(stringLocale);
      } catch (LocaleException e) {
        // The error is logged and null returned, so a bad locale never aborts loading.
        LOG.error(e.getMessage(), e);
      }
    }
    return locale;
  }

  /**
   * The tags must match the switch cases in loadTmDescriptor. Anything else throws, and the
   * caller skips that TM.
   */
  private String prepareTmType(TmConnectionDescriptor descriptor) {
    String tmType;
    // GlTm is tested before Http in this chain, as in storeTmDescriptor and copyItemData.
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

  private void storeTmDescriptor(ConfigurationStoreService store, TmConnectionDescriptor descriptor,
      ElementReference singleTm) throws ConfigurationStoreException, EncryptionException {
    // prepareTmType throws for an unknown class before any property of this tm is written.
    store.addProperty(singleTm, TM_TYPE, prepareTmType(descriptor));
    store.addProperty(singleTm, TM_URL, descriptor.getUrl());
    String cleanupPassword = null;
    if (descriptor instanceof GlTmConnectionDescriptor) {
      GlTmConnectionDescriptor glDesc = (GlTmConnectionDescriptor) descriptor;
      // GL entries also record encryptConnection; LOCAL and WFA write neither flag nor password.
      store.addProperty(singleTm, TM_OBFUSCATED_URL, Boolean.toString(glDesc.isUseObfuscatedUrl()));
      store.addProperty(singleTm, TM_ENCRYPT_CONNECTION, Boolean.toString(glDesc.isEncryptConnection()));
      cleanupPassword = glDesc.getCleanupPassword();
    } else if (descriptor instanceof HttpTmConnectionDescriptor) {
      HttpTmConnectionDescriptor httpDesc = (HttpTmConnectionDescriptor) descriptor;
      store.addProperty(singleTm, TM_OBFUSCATED_URL, Boolean.toString(httpDesc.isUseObfuscatedUrl()));
      cleanupPassword = httpDesc.getCleanupPassword();
    }
    // Stored encrypted; absent means no cleanup password.
    if (cleanupPassword != null) {
      // If encryption throws, the exception leaves this method and the caller logs it; the tm
      // element keeps the properties written so far, type and URL included.
      store.addProperty(singleTm, TM_CLEANUP_PASSWORD, EncryptUtils.encrypted(cleanupPassword));
    }
    store.addProperty(singleTm, TM_SYMBOLIC_NAME, descriptor.getSymbolicName());
    store.addProperty(singleTm, TM_VALID, Boolean.toString(descriptor.isValid()));
    if (descriptor.getSourceLocale() != null) {
      // Written with toString and read back with Locale.makeLocale in parseLocale.
      store.addProperty(singleTm, TM_SOURCE_LOCALE, descriptor.getSourceLocale().toString());
    }
    if (descriptor.getTargetLocale() != null) {
      store.addProperty(singleTm, TM_TARGET_LOCALE, descriptor.getTargetLocale().toString());
    }
    // -1 means no date was recorded, so the property is not written.
    if (descriptor.getCreationDate() != -1) {
      // Read back with DateUtils.convertUTCDateToTimestamp on load.
      store.addProperty(singleTm, TM_CREATION_DATE, DateUtils.convertTimestamptToUTCDate(descriptor.getCreationDate()));
    }
  }

  /**
   * Builds new descriptor objects so the target does not share mutable descriptors with the
   * source.
   */
  @Override
  protected void copyItemData(QtTmConfigurationItem sourceItem, QtTmConfigurationItem targetItem) {
    // The readOnly, selected and primary flags come from the source here, whereas loading always
    // sets them to false, true and false.
    for (TmConnectionDescriptor desc : sourceItem.getTmConnectionDescriptors()) {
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
        copy = new GlTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
            primary, glDesc.isEncryptConnection(), glDesc.getCleanupPassword(), glDesc.isUseObfuscatedUrl());
      } else if (desc instanceof HttpTmConnectionDescriptor) {
        HttpTmConnectionDescriptor httpDesc = (HttpTmConnectionDescriptor) desc;
        copy = new HttpTmConnectionDescriptor(url, symbolicName, httpDesc.getCleanupPassword(), sourceLocale,
            targetLocale, readOnly, selected, primary, httpDesc.isUseObfuscatedUrl());
      } else if (desc instanceof WfaTmConnectionDescriptor) {
        copy = new WfaTmConnectionDescriptor(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
            primary);
      } else {
        // An unknown class stops the copy of the remaining descriptors; those already added stay
        // in the target.
        throw new IllegalArgumentException(String.format("%s is unknown tm type", desc.getClass().getName()));
      }
      // The error message is copied although the store never writes it.
      copy.setCreationDate(desc.getCreationDate());
      copy.setErrorMessage(desc.getErrorMessage());
      copy.setValid(desc.isValid());

      targetItem.addTmConnectionDescriptor(copy);
    }
  }

  @Override
  protected QtTmConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
    return new QtTmConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  protected String getStoragerRootElementName() {
    return ROOT_ELEMENT;
  }

  /**
   * TM elements are addressed 1-based. If one TM fails, the error is logged and that entry is
   * skipped. A failure to count elements aborts the whole load instead.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
      QtTmConfigurationItem targetItem) {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    ElementReference qtTmElement = store.getElement(rootElement, getStoragerRootElementName());
    // Without a qtTms element the error is logged and the target item is left unchanged.
    if (qtTmElement != null) {
      try {
        ElementReference tmsElement = store.getElement(qtTmElement, TMS);
        // Example: three tm children give indexes 1, 2 and 3, each addressed through
        // StorePathUtil.arrayElement.
        int countElements = store.countElements(tmsElement, TM);
        for (int i = 1; i <= countElements; i++) {
          try {
            ElementReference tm = store.getElement(tmsElement, StorePathUtil.arrayElement(TM, i));
            TmConnectionDescriptor descriptor = loadTmDescriptor(store, tm);
            if (descriptor != null) {
              targetItem.addTmConnectionDescriptor(descriptor);
            }
          } catch (Exception e) {
            LOG.error(e.getMessage(), e);
          }
        }
      } catch (ConfigurationStoreException e) {
        // Only failures getting tms or counting its children land here, and they abort the load.
        throw new ProjectConfigurationItemStoragerException(e);
      }
    } else {
      LOG.error(NO_QT_TM_ELEMENT_FOUND_IN_THE_STORE);
    }
  }

  /**
   * A failure on one descriptor is logged and the rest are still written.
   */
  @Override
  protected void storeProjectConfigurationItem(QtTmConfigurationItem item, ConfigurationStoreService store,
      String rootPathInStore) throws ProjectConfigurationItemStoragerException {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    try {
      ElementReference qtTmsElement = recreateStoragerRootElement(store, rootElement);
      // One tms element holds a tm child per descriptor, written in the item's list order.
      ElementReference tms = store.addProperty(qtTmsElement, TMS, null);
      for (TmConnectionDescriptor desc : item.getTmConnectionDescriptors()) {
        try {
          ElementReference singleTm = store.addProperty(tms, TM, null);
          storeTmDescriptor(store, desc, singleTm);
        } catch (Exception e) {
          // The exception goes into the formatted message, not as a throwable argument, so the log
          // shows its toString but no stack trace.
          LOG.error(String.format(FAILED_TO_STORE_TM, desc.getSymbolicName(), e));
        }
      }
    } catch (ConfigurationStoreException e) {
      // Failures creating the root or tms elements are wrapped and rethrown.
      throw new ProjectConfigurationItemStoragerException(e);
    }
  }
}
