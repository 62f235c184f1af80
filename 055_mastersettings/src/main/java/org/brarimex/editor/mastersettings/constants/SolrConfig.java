/*
 * Holds the integer settings key for the glossary batch search timeout, in a class that cannot be
 * instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;

public class SolrConfig {
  public static final IntegerSettingsKey GLOSSARY_BATCH_SEARCH_TIMEOUT_PROPERTY = new IntegerSettingsKey(
      "glossary.batch.search.timeout");

  private SolrConfig() {
  }
}
