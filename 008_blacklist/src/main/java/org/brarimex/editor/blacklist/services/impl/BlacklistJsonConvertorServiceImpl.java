/*
 * Turns blacklist connection descriptors into string-keyed HashMaps for display, either singly or
 * as a list. A null descriptor yields an empty map. Every other descriptor gets name, id,
 * selection, validity, error text, locale string and url. Local descriptors also get path and type
 * entries.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistJsonConvertorService;

public class BlacklistJsonConvertorServiceImpl implements BlacklistJsonConvertorService {

  /**
   * These keys are the field names the view reads from each map.
   */
  private static final String BLACKLIST_ID = "blacklistId"; //$NON-NLS-1$
  private static final String BLACKLIST_NAME = "blacklistName"; //$NON-NLS-1$
  private static final String BLACKLIST_PATH = "blacklistPath"; //$NON-NLS-1$
  private static final String BLACKLIST_TYPE = "blacklistType"; //$NON-NLS-1$
  private static final String BLACKLIST_URL = "url"; //$NON-NLS-1$
  private static final String ERROR_DESCRIPTION = "errorDescription"; //$NON-NLS-1$
  private static final String IS_SELECTED = "isSelected"; //$NON-NLS-1$
  private static final String IS_VALID = "isValid"; //$NON-NLS-1$
  private static final String TARGET_LOCALE = "targetLocale"; //$NON-NLS-1$

  @Override
  public Object createViewObject(final BlacklistConnectionDescriptor connectionDescriptor) {
    if (connectionDescriptor == null) {
      return new HashMap<>();
    }
    final HashMap<String, Object> objectMap = new HashMap<>();
    // Values are stored as returned by the descriptor, so null getters leave null entries.
    objectMap.put(BLACKLIST_NAME, connectionDescriptor.getSymbolicName());
    objectMap.put(BLACKLIST_ID, connectionDescriptor.getBlacklistId());
    objectMap.put(IS_SELECTED, connectionDescriptor.isSelected());
    objectMap.put(IS_VALID, connectionDescriptor.isValid());
    objectMap.put(ERROR_DESCRIPTION, connectionDescriptor.getErrorMessage());
    objectMap.put(TARGET_LOCALE, connectionDescriptor.getTargetLocale().toString());

    // Only local descriptors get a path and the fixed type local; other descriptors have neither
    // key.
    if (connectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
      final LocalBlacklistConnectionDescriptor local = (LocalBlacklistConnectionDescriptor) connectionDescriptor;
      // The path and the url below both come from getDescriptiveLocation, so a local entry holds
      // the same value under both keys.
      objectMap.put(BLACKLIST_PATH, local.getDescriptiveLocation());
      objectMap.put(BLACKLIST_TYPE, "local"); //$NON-NLS-1$
    }

    objectMap.put(BLACKLIST_URL, connectionDescriptor.getDescriptiveLocation());

    return objectMap;
  }

  /**
   * Each descriptor is converted by the single-descriptor overload in list order, so a null
   * element becomes an empty map in its position.
   */
  public Object createViewObject(final List<BlacklistConnectionDescriptor> descriptors) {
    final List<Object> result = new ArrayList<>();
    for (final BlacklistConnectionDescriptor descriptor : descriptors) {
      result.add(createViewObject(descriptor));
    }
    return result;
  }

}
