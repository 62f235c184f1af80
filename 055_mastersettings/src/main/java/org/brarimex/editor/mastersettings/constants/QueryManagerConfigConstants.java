/*
 * Holds the query manager's settings keys: the sync interval as a long key and the service URL as
 * a string key. The class cannot be instantiated.
 */
package org.brarimex.editor.mastersettings.constants;

import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;

public class QueryManagerConfigConstants {

  public static final LongSettingsKey QUERY_MANAGER_SYNC_INTERVAL_PROPERTY = new LongSettingsKey(
      "query.manager.sync.interval");

  public static final StringSettingsKey QUERY_MANAGER_URL_PROPERTY = new StringSettingsKey(
      "query.manager.url");

  private QueryManagerConfigConstants() {
  }
}
