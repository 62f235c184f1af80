/*
 * Turns a JSON preferences string into shortcut descriptors grouped by key scheme. The outer map
 * is keyed by each ShortcutsKeySchemeEnum name and the inner map by the shortcut's own "name"
 * field. Only the top-level members named after known schemes are read, and other top-level
 * members are ignored. Shortcuts that fail a shape check are logged and skipped one at a time, so
 * one bad entry never drops the rest of its scheme. A JsonParseException is the only failure
 * turned into a ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.preferences.store.commons;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.ShortcutKeysDescriptor;
import org.brarimex.editor.preferences.services.items.ShortcutsKeySchemeEnum;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutJsonReader {

  public static final String ADDITIONAL_OBJ = "additionalObj";
  public static final String AVAILABLE_IN = "availableIn";
  /**
   * The field-count bounds count every member of a shortcut object. For example, name, shortcut
   * and availableIn make 3 and pass. Adding menuItemName and additionalObj makes 5, the most
   * allowed, and a sixth member rejects the entry.
   */
  public static final int MAX_SHORTCUT_NUMBER_OF_FIELDS = 5;
  public static final String MENU_ITEM_NAME = "menuItemName";
  public static final int MIN_SHORTCUT_NUMBER_OF_FIELDS = 3;
  public static final String NAME = "name";
  public static final String SHORTCUT = "shortcut";

  private static final Logger LOG = LoggerFactory.getLogger(ShortcutJsonReader.class);

  private ShortcutJsonReader() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Returns an empty map, never null, when the input is null or empty; it then logs an error
   * instead of throwing.
   */
  public static Map<String, Map<String, ShortcutKeysDescriptor>> prepareShortcutKeysMap(String uiPreferences) {
    try {
      final Map<String, Map<String, ShortcutKeysDescriptor>> shortcutsMap = new HashMap<>();
      if (StringUtils.isNotEmpty(uiPreferences)) {
        final JsonObject actualOutputObj = JSONUtils.jsonObjectFromObject(uiPreferences);
        // Walks the enum rather than the JSON keys, so the result can only hold scheme names the
        // enum defines.
        for (ShortcutsKeySchemeEnum scheme : ShortcutsKeySchemeEnum.values()) {
          if (!actualOutputObj.has(scheme.getName())) {
            if (LOG.isErrorEnabled()) {
              LOG.error(String.format("can not find platform %s in uiParameter", scheme.getName()));
            }
            continue;
          }
          final JsonElement jsonPlatformElement = actualOutputObj.get(scheme.getName());
          if (!jsonPlatformElement.isJsonObject()) {
            if (LOG.isErrorEnabled()) {
              LOG.error("bad format for reading scheme {}", scheme.getName());
            }
            continue;
          }
          final JsonObject jsonPlatform = jsonPlatformElement.getAsJsonObject();
          final Set<Entry<String, JsonElement>> entrySet = jsonPlatform.entrySet();
          // A scheme whose object is empty gets no entry in the result. A scheme whose shortcuts
          // are all rejected still gets an empty inner map at the later put.
          if (entrySet.isEmpty()) {
            continue;
          }
          final Map<String, ShortcutKeysDescriptor> shortcuts = new HashMap<>();
          final Iterator<Entry<String, JsonElement>> shortcutsItr = entrySet.iterator();
          String name, shortcut, menuItemName, additionalObj;
          JsonElement jsonElement;
          while (shortcutsItr.hasNext()) {
            // The member key of each shortcut is not used; only its value is read, and it must be
            // a JSON object.
            JsonObject jsonShortcut = shortcutsItr.next().getValue().getAsJsonObject();
            Set<Entry<String, JsonElement>> shortcutEntrySet = jsonShortcut.entrySet();
            final int shortcutEntrySetSize = shortcutEntrySet.size();
            // The check is on the member count alone, not on which members are present; name and
            // shortcut are read below without a has() check.
            if (shortcutEntrySet.isEmpty() || !(shortcutEntrySetSize >= MIN_SHORTCUT_NUMBER_OF_FIELDS
                && shortcutEntrySetSize <= MAX_SHORTCUT_NUMBER_OF_FIELDS)) {
              // Falls back to "unavailable" only so the log line has something to print when the
              // rejected entry has no name.
              name = (jsonShortcut.has(NAME) ? jsonShortcut.get(NAME).getAsString() : "unavailable");
              LOG.error("bad shortcut {} format on scheme {}, improper number of fields: {}", name, scheme.getName(),
                jsonShortcut);
              continue;
            }
            name = jsonShortcut.get(NAME).getAsString();
            shortcut = jsonShortcut.get(SHORTCUT).getAsString();
            // Reset on every iteration, because these locals are declared outside the loop and
            // would otherwise carry the previous shortcut's values.
            menuItemName = null;
            if (jsonShortcut.has(MENU_ITEM_NAME)) {
              jsonElement = jsonShortcut.get(MENU_ITEM_NAME);
              // A JSON null menuItemName is treated the same as a missing one and leaves the value
              // null.
              if (!jsonElement.isJsonNull()) {
                menuItemName = jsonElement.getAsString();
              }
            }
            additionalObj = null;
            if (jsonShortcut.has(ADDITIONAL_OBJ)) {
              jsonElement = jsonShortcut.get(ADDITIONAL_OBJ);
              additionalObj = JSONUtils.putAll(jsonElement);
            }
            // availableIn is required: a missing member or a non-array value rejects the shortcut,
            // unlike the two optional fields above.
            jsonElement = jsonShortcut.get(AVAILABLE_IN);
            if (jsonElement == null || !jsonElement.isJsonArray()) {
              LOG.error("bad shortcut {} format on scheme {}, field {} value not an array: {}", name, scheme.getName(),
                AVAILABLE_IN, jsonShortcut);
              continue;
            }
            JsonArray jsonAvailableIn = jsonElement.getAsJsonArray();
            int initialCapacity = jsonAvailableIn.size();
            // An empty availableIn array is only logged; the shortcut is still kept, with an empty
            // list.
            if (initialCapacity == 0) {
              LOG.error("bad shortcut {} format on scheme {}, field {} empty: {}", name, scheme.getName(), AVAILABLE_IN,
                jsonShortcut);
            }
            final List<String> availableIn = new ArrayList<>(initialCapacity);
            for (int availableIndex = 0; availableIndex < initialCapacity; availableIndex++) {
              availableIn.add(jsonAvailableIn.get(availableIndex).getAsString());
            }
            ShortcutKeysDescriptor shortcutKeysDescriptor =
              new ShortcutKeysDescriptor(name, shortcut, additionalObj, menuItemName, availableIn);
            // Keyed by the parsed name, so two entries with the same name in one scheme leave only
            // the later one the iterator reaches.
            shortcuts.put(shortcutKeysDescriptor.getName(), shortcutKeysDescriptor);
          }
          shortcutsMap.put(scheme.getName(), shortcuts);
        }
      } else {
        LOG.error("null default preferences shortcuts");
      }
      return shortcutsMap;
    } catch (JsonParseException e) {
      LOG.error(e.getMessage(), e);
      throw new ProjectConfigurationItemStoragerException("Bad json string");
    }
  }
}
