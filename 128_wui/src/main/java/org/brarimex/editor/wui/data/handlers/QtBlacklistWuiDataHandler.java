/*
 * Converts blacklist connection descriptors into a list of maps for the web UI, one per descriptor
 * in input order. Each map holds the id, symbolic name, descriptive location and target locale. It
 * also holds a type and server-type pair chosen by the descriptor's class. A descriptor of an
 * unrecognized class throws, so the caller gets either the full list or an exception.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.foundation.locale.Locale;

public class QtBlacklistWuiDataHandler {

   protected static final String BLACKLIST_ID = "blacklistId";

   protected static final String BLACKLIST_SERVER_TYPE = "blacklistServerType";

   protected static final String BLACKLIST_TYPE = "blacklistType";

   protected static final String LOCAL_BLACKLIST = "Local Blacklist";

   protected static final String LOCATION = "location";

   protected static final String NAME = "name";

   protected static final String TARGET_LOCALE_DISPLAY = "targetLocaleDisplay";

   protected static final String TARGET_LOCALE_VALUE = "targetLocaleValue";

   protected static final String TMGR_SERVER = "TMGRServer";

   public List<Object> prepareBlacklists(List<BlacklistConnectionDescriptor> blacklists) {
      // The list is presized to the input count. Each entry is a HashMap, so its key order is not
      // preserved.
      List<Object> blacklistList = new ArrayList<Object>(blacklists.size());
      for (BlacklistConnectionDescriptor singleBlacklist : blacklists) {
         Map<String, Object> blacklistData = new HashMap<String, Object>();
         blacklistData.put(BLACKLIST_ID, singleBlacklist.getBlacklistId());
         blacklistData.put(NAME, singleBlacklist.getSymbolicName());
         blacklistData.put(LOCATION, singleBlacklist.getDescriptiveLocation());

         Locale targetLocale = singleBlacklist.getTargetLocale();
         // The display name is rendered in LocaleUtils.DEFAULT_LOCALE, while the value is the raw
         // locale code used to identify the locale.
         blacklistData.put(TARGET_LOCALE_DISPLAY, targetLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
         blacklistData.put(TARGET_LOCALE_VALUE, targetLocale.getCode());

         prepareSpecificBlacklistData(blacklistData, singleBlacklist);

         blacklistList.add(blacklistData);
      }
      return blacklistList;
   }

   /**
    * Branches are tested in order. HTTP descriptors map to "http" with "TMGRServer", and local
    * ones map to "local" with "Local Blacklist".
    */
   private void prepareSpecificBlacklistData(Map<String, Object> blacklistData, BlacklistConnectionDescriptor blacklist) {
      if (blacklist instanceof HttpBlacklistConnectionDescriptor) {
         blacklistData.put(BLACKLIST_TYPE, "http");
         blacklistData.put(BLACKLIST_SERVER_TYPE, TMGR_SERVER);
      } else if (blacklist instanceof LocalBlacklistConnectionDescriptor) {
         blacklistData.put(BLACKLIST_TYPE, "local");
         blacklistData.put(BLACKLIST_SERVER_TYPE, LOCAL_BLACKLIST);

      } else {
         // The message carries the concrete class name, and the exception ends prepareBlacklists
         // without returning a partial list.
         throw new IllegalArgumentException(String.format("Unknown blacklistType for BlacklistConnectionDescriptor: %s",
                                                          blacklist.getClass().getName()));
      }

   }

}
