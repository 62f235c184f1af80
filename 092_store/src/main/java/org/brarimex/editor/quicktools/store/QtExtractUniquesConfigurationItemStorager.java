/*
 * Saves the extract-uniques quick-tool settings (six booleans and two integers) to a hierarchical
 * configuration store and reads them back. Storing writes each setting as a string property under
 * one child element, named by getStoragerRootElementName, of the element that getRootElement
 * yields for the given path. Loading looks that child up again and overwrites the item's fields
 * from it. Booleans go through store.getBooleanProperty. The two integers are read as raw strings
 * and converted by parseInteger, which keeps the item's current number when conversion fails.
 * copyItemData moves the same eight fields from one item to another.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtExtractUniquesConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtExtractUniquesConfigurationItemStorager extends
        AbstractStorager<QtExtractUniquesConfigurationItem> {

  /**
   * Property keys in the store; load and store look values up by these exact strings, so changing
   * one leaves any value saved under the old key unread.
   */
  protected static final String PLACE_UNIQUES_FILE_NEXT_TO_TXLF =
      "placeUniquesFileNextToTxlf";
  protected static final String PLACE_UNIQUES_REPORT_NEXT_TO_TXLF =
      "placeUniquesReportNextToTxlf";
  private static final Logger LOG =
      LoggerFactory.getLogger(QtExtractUniquesConfigurationItemStorager.class);
  protected static final String EXCLUDE_CONTEXT_TM_MATCHES =
      "excludeContextTmMatches";
  protected static final String EXCLUDE_EXACT_TM_MATCHES =
      "excludeExactTmMatches";
  protected static final String EXCLUDE_LOCKED_SEGMENTS =
      "excludeLockedSegments";
  protected static final String ONE_UNIQUES_FILE_PER_TXLF =
      "oneUniquesFilePerTxlf";
  protected static final String SEGMENTS_NUMBER = "segmentsNumber";

  /**
   * Format for the warning that parseInteger logs; %s receives the property key.
   */
  protected static final String PROBLEM_DURING_READING_FROM_STORE =
      "Problem during reading %s from store. "
          + "Using default value for this property.";

  /**
   * The stored key is the plural "repetitionsThreshold" although the constant's name is singular;
   * only the string value matters in the store.
   */
  protected static final String REPETITION_THRESHOLD =
      "repetitionsThreshold";

  protected static final String ROOT_ELEMENT =
      "qtExtractUniquesConfiguration";

  /**
   * Converts a stored string to an Integer and returns defaultValue when Integer.valueOf throws
   * NumberFormatException. That covers a missing property (null), an empty string and text such as
   * " 7" with a space. On failure it logs a warning naming the key and marks the item modified,
   * flagging that it no longer matches what the store held. Example: "25" gives 25, while "abc"
   * with default 10 gives 10 and sets modified.
   */
  private Integer parseInteger(QtExtractUniquesConfigurationItem item,
      String propertyName, String stringProperty, Integer defaultValue) {
    Integer valueForItem = defaultValue;
    try {
      valueForItem = Integer.valueOf(stringProperty);
    } catch (NumberFormatException e) {      
      LOG.warn(String.format(PROBLEM_DURING_READING_FROM_STORE,
          propertyName));
      item.setModified(true);
    }
    return valueForItem;
  }

  /**
   * Copies all eight settings one to one; a new setting on the item has to be added here, in load
   * and store, and as a key constant to keep the three in step.
   */
  @Override
  protected void copyItemData(QtExtractUniquesConfigurationItem sourceItem,
      QtExtractUniquesConfigurationItem targetItem) {
    targetItem.setPlaceUniquesFileNextToTxlf(
        sourceItem.isPlaceUniquesFileNextToTxlf());
    targetItem.setPlaceUniquesReportNextToTxlf(
        sourceItem.isPlaceUniquesReportNextToTxlf());
    targetItem.setExcludeContextTmMatches(
        sourceItem.isExcludeContextTmMatches());
    targetItem.setExcludeExactTmMatches(sourceItem.isExcludeExactTmMatches());
    targetItem.setExcludeLockedSegments(sourceItem.isExcludeLockedSegments());
    targetItem.setOneUniquesFilePerTxlf(sourceItem.isOneUniquesFilePerTxlf());
    targetItem.setSegmentsNumberForNewTxlf(
        sourceItem.getSegmentsNumberForNewTxlf());    
    targetItem.setRepetitionsThreshold(sourceItem.getRepetitionsThreshold());
  }

  /**
   * Returns a new item with the item class's own defaults; the options type argument is not
   * consulted.
   */
  @Override
  protected QtExtractUniquesConfigurationItem createFactoryItem(
      MlProjectOptionsType mlProjectOptionsType) {
    return new QtExtractUniquesConfigurationItem();
  }

  protected Logger getLog() {
    return LOG;
  }

  protected String getStoragerRootElementName() {
    return ROOT_ELEMENT;
  }

  /**
   * Leaves the item untouched when the child element is absent. Otherwise it passes the item's
   * current value along with each boolean key, so the item's state before loading is what
   * getBooleanProperty receives as its third argument.
   */
  @Override
  protected void loadProjectConfigurationItem(ConfigurationStoreService store,
      String rootPathInStore, QtExtractUniquesConfigurationItem item) {
    ElementReference rootElement = getRootElement(store, rootPathInStore);
    ElementReference qtExtractUniquesElement =
        store.getElement(rootElement, getStoragerRootElementName());
    if (qtExtractUniquesElement != null) {
      boolean booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              PLACE_UNIQUES_FILE_NEXT_TO_TXLF,
              item.isPlaceUniquesFileNextToTxlf());
      item.setPlaceUniquesFileNextToTxlf(booleanProperty);
      booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              PLACE_UNIQUES_REPORT_NEXT_TO_TXLF,
              item.isPlaceUniquesReportNextToTxlf());
      item.setPlaceUniquesReportNextToTxlf(booleanProperty);

      booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              EXCLUDE_CONTEXT_TM_MATCHES, item.isExcludeContextTmMatches());
      item.setExcludeContextTmMatches(booleanProperty);

      booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              EXCLUDE_EXACT_TM_MATCHES, item.isExcludeExactTmMatches());
      item.setExcludeExactTmMatches(booleanProperty);

      booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              EXCLUDE_LOCKED_SEGMENTS, item.isExcludeLockedSegments());
      item.setExcludeLockedSegments(booleanProperty);

      booleanProperty =
          store.getBooleanProperty(qtExtractUniquesElement,
              ONE_UNIQUES_FILE_PER_TXLF, item.isOneUniquesFilePerTxlf());
      item.setOneUniquesFilePerTxlf(booleanProperty);
      
      // The current value is read first and handed to parseInteger as the default, so a missing or
      // malformed property leaves the setting unchanged.
      Integer segmentsNumber = item.getSegmentsNumberForNewTxlf();
      String stringProperty =
          store.getProperty(qtExtractUniquesElement, SEGMENTS_NUMBER);
      segmentsNumber = parseInteger(item, SEGMENTS_NUMBER,
          stringProperty, segmentsNumber);
      item.setSegmentsNumberForNewTxlf(segmentsNumber);
      
      Integer repetitionsThreshold = item.getRepetitionsThreshold();
      stringProperty =
          store.getProperty(qtExtractUniquesElement, REPETITION_THRESHOLD);
      repetitionsThreshold = parseInteger(item, REPETITION_THRESHOLD,
          stringProperty, repetitionsThreshold);
      item.setRepetitionsThreshold(repetitionsThreshold);
    }
  }

  /**
   * Writes each setting in string form, "true"/"false" for booleans and decimal digits for
   * integers, into the element returned by recreateStoragerRootElement, under the same keys that
   * load reads. Any ConfigurationStoreException raised inside the try is rethrown wrapped in
   * ProjectConfigurationItemStoragerException.
   */
  @Override
  protected void storeProjectConfigurationItem(
      QtExtractUniquesConfigurationItem item,
      ConfigurationStoreService store, String rootPathInStore)
      throws ProjectConfigurationItemStoragerException {
    ElementReference rootElement = getRootElement(store, rootPathInStore);

    try {
      ElementReference qtExtractUniquesElement =
          recreateStoragerRootElement(store, rootElement);
      store.addProperty(qtExtractUniquesElement,
          PLACE_UNIQUES_FILE_NEXT_TO_TXLF,
          Boolean.toString(item.isPlaceUniquesFileNextToTxlf()));
      store.addProperty(qtExtractUniquesElement,
          PLACE_UNIQUES_REPORT_NEXT_TO_TXLF,
          Boolean.toString(item.isPlaceUniquesReportNextToTxlf()));
      store.addProperty(qtExtractUniquesElement, EXCLUDE_CONTEXT_TM_MATCHES,
          Boolean.toString(item.isExcludeContextTmMatches()));
      store.addProperty(qtExtractUniquesElement, EXCLUDE_EXACT_TM_MATCHES,
          Boolean.toString(item.isExcludeExactTmMatches()));
      store.addProperty(qtExtractUniquesElement, EXCLUDE_LOCKED_SEGMENTS,
          Boolean.toString(item.isExcludeLockedSegments()));
      store.addProperty(qtExtractUniquesElement, ONE_UNIQUES_FILE_PER_TXLF,
          Boolean.toString(item.isOneUniquesFilePerTxlf()));
      store.addProperty(qtExtractUniquesElement, SEGMENTS_NUMBER,
          Integer.toString(item.getSegmentsNumberForNewTxlf()));
      store.addProperty(qtExtractUniquesElement, REPETITION_THRESHOLD,
          Integer.toString(item.getRepetitionsThreshold()));

    } catch (ConfigurationStoreException e) {
      throw new ProjectConfigurationItemStoragerException(e);
    }
  }

}
