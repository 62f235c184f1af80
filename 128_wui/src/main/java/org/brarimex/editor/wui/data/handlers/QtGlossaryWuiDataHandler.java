/*
 * Converts glossary connection descriptors into a list of maps for the web UI, one per descriptor
 * in input order. Each map holds the id, symbolic name, descriptive location, validity flag, and
 * source and target locales. It also holds a type and server-type pair picked by the descriptor's
 * class in prepareSpecificGlossaryData. An unrecognized descriptor class throws, so no partial
 * list is returned.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

public class QtGlossaryWuiDataHandler {

   protected static final String GL_SERVER = "GlServer";

   protected static final String GLOSSARY_ID = "glossaryId";

   protected static final String GLOSSARY_SERVER_TYPE = "glossaryServerType";

   protected static final String GLOSSARY_TYPE = "glossaryType";

   protected static final String LOCAL_GLOSSARY = "Local Glossary";

   protected static final String LOCATION = "location";

   protected static final String NAME = "name";

   protected static final String PROJECT_NAME = "projectName";

   protected static final String SOURCE_LOCALE_DISPLAY = "sourceLocaleDisplay";

   protected static final String SOURCE_LOCALE_VALUE = "sourceLocaleValue";

   protected static final String TARGET_LOCALE_DISPLAY = "targetLocaleDisplay";

   protected static final String TARGET_LOCALE_VALUE = "targetLocaleValue";

   protected static final String TMGR_SERVER = "TMGRServer";

   protected static final String VALID = "valid";

   protected static final String WFA_SERVER = "WFAServer";

   public List<Object> prepareGlossaries(List<GlossaryConnectionDescriptor> glossaries) {
      // The list is presized to the input count, and each glossary gets a fresh HashMap whose key
      // order is not kept.
      List<Object> glossaryList = new ArrayList<Object>(glossaries.size());
      for (GlossaryConnectionDescriptor singleGlossary : glossaries) {
         Map<String, Object> glossaryData = new HashMap<String, Object>();
         glossaryData.put(GLOSSARY_ID, singleGlossary.getGlossaryId());
         glossaryData.put(NAME, singleGlossary.getSymbolicName());
         glossaryData.put(LOCATION, singleGlossary.getDescriptiveLocation());
         // Stored as a Boolean so the UI can flag glossaries whose isValid() reports false.
         glossaryData.put(VALID, singleGlossary.isValid());

         // Each locale contributes two entries: a display name in LocaleUtils.DEFAULT_LOCALE, and
         // the locale code as the value.
         Locale sourceLocale = singleGlossary.getSourceLocale();
         glossaryData.put(SOURCE_LOCALE_DISPLAY, sourceLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
         glossaryData.put(SOURCE_LOCALE_VALUE, sourceLocale.getCode());

         Locale targetLocale = singleGlossary.getTargetLocale();
         glossaryData.put(TARGET_LOCALE_DISPLAY, targetLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
         glossaryData.put(TARGET_LOCALE_VALUE, targetLocale.getCode());

         prepareSpecificGlossaryData(glossaryData, singleGlossary);

         glossaryList.add(glossaryData);
      }

      return glossaryList;
   }

   /**
    * Checks run in a fixed order (local, gl, http, wfa), and the first match wins. A descriptor
    * that is an instance of more than one of these classes therefore gets the earliest mapping.
    * For example, a local descriptor yields "local" with "Local Glossary".
    */
   private void prepareSpecificGlossaryData(Map<String, Object> glossaryData, GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
      if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
         glossaryData.put(GLOSSARY_TYPE, "local");
         glossaryData.put(GLOSSARY_SERVER_TYPE, LOCAL_GLOSSARY);
      } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
         glossaryData.put(GLOSSARY_TYPE, "gl");
         glossaryData.put(GLOSSARY_SERVER_TYPE, GL_SERVER);
      } else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
         glossaryData.put(GLOSSARY_TYPE, "http");
         glossaryData.put(GLOSSARY_SERVER_TYPE, TMGR_SERVER);
      } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
         glossaryData.put(GLOSSARY_TYPE, "wfa");
         glossaryData.put(GLOSSARY_SERVER_TYPE, WFA_SERVER);
      } else {
         // Reports the concrete class name. The exception propagates out of prepareGlossaries and
         // abandons the whole list.
         throw new IllegalArgumentException(String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
                                                          glossaryConnectionDescriptor.getClass().getName()));
      }
   }
}
