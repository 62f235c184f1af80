/*
 * Flattens TM connection descriptors into string-keyed maps for the web UI. Both public methods
 * build each map through prepareTm, which fills the fields shared by every descriptor and then
 * calls prepareSpecificTmData to add a type code and server type chosen by the descriptor's class.
 * prepareTms takes each descriptor's own TM id, while prepareGridTms uses the map key and also
 * adds the project name. The keys are protected, so subclasses can read the same keys.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

/**
 * Turns TM connection descriptors into maps, one per descriptor, in input order.
 */
public class QtTmWuiDataHandler {

   /**
    * This constant, LOCAL_TM, TMGR_SERVER and WFA_SERVER are values stored under TM_SERVER_TYPE;
    * the other constants are map keys.
    */
   protected static final String GL_SERVER = "GlServer";

   protected static final String LOCAL_TM = "Local TM";

   protected static final String LOCATION = "location";

   protected static final String NAME = "name";

   protected static final String PROJECT_NAME = "projectName";

   protected static final String READ_ONLY = "readOnly";

   protected static final String SOURCE_LOCALE_DISPLAY = "sourceLocaleDisplay";

   protected static final String SOURCE_LOCALE_VALUE = "sourceLocaleValue";

   protected static final String TARGET_LOCALE_DISPLAY = "targetLocaleDisplay";

   protected static final String TARGET_LOCALE_VALUE = "targetLocaleValue";

   protected static final String TM_ID = "tmId";

   protected static final String TM_SERVER_TYPE = "tmServerType";

   protected static final String TM_TYPE = "tmType";

   protected static final String TMGR_SERVER = "TMGRServer";

   protected static final String VALID = "valid";

   protected static final String WFA_SERVER = "WFAServer";

   /**
    * Each descriptor must supply non-null locales; no TM is skipped, so the output has the same
    * length as the input.
    */
   public List<Object> prepareTms(List<TmConnectionDescriptor> tms) {
      // Presized to the input; a null list throws NullPointerException here.
      List<Object> tmList = new ArrayList<Object>(tms.size());
      for (TmConnectionDescriptor singleTm : tms) {
         tmList.add(prepareTm(singleTm.getTmId(), singleTm));
      }
      return tmList;
   }

   /**
    * For the TMs of a quick tool's grid: each entry carries the grid's id as its TM id, so the
    * client can later remove it by that id, and the name of the project the TM came from.
    */
   public List<Object> prepareGridTms(Map<String, TmConnectionDescriptorHolder> tms) {
      // Entries follow the map's iteration order, so the output order is only as stable as the map
      // the caller passes.
      List<Object> tmList = new ArrayList<Object>(tms.size());
      for (Map.Entry<String, TmConnectionDescriptorHolder> gridTm : tms.entrySet()) {
         // The map key replaces the descriptor's getTmId: an entry keyed g1 gets tmId g1, whatever
         // the descriptor holds.
         Map<String, Object> tmData = prepareTm(gridTm.getKey(), gridTm.getValue().getDescriptor());
         // Put after prepareTm, which sets no PROJECT_NAME, so only grid entries carry this key.
         tmData.put(PROJECT_NAME, gridTm.getValue().getProjectName());
         tmList.add(tmData);
      }
      return tmList;
   }

   private Map<String, Object> prepareTm(String tmId, TmConnectionDescriptor singleTm) {
      // A fresh HashMap per TM, so a caller can add keys, as prepareGridTms does, without touching
      // other entries.
      Map<String, Object> tmData = new HashMap<String, Object>();
      tmData.put(TM_ID, tmId);
      tmData.put(NAME, singleTm.getSymbolicName());
      tmData.put(LOCATION, singleTm.getDescriptiveLocation());
      tmData.put(VALID, singleTm.isValid());
      tmData.put(READ_ONLY, singleTm.isReadOnly());

      Locale sourceLocale = singleTm.getSourceLocale();
      // Display names use LocaleUtils.DEFAULT_LOCALE rather than any per-request locale; the
      // locale's code goes under the matching VALUE key.
      tmData.put(SOURCE_LOCALE_DISPLAY, sourceLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
      tmData.put(SOURCE_LOCALE_VALUE, sourceLocale.getCode());

      Locale targetLocale = singleTm.getTargetLocale();
      tmData.put(TARGET_LOCALE_DISPLAY, targetLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE));
      tmData.put(TARGET_LOCALE_VALUE, targetLocale.getCode());

      // Runs last; if it throws for an unknown descriptor class, the partly filled map is dropped
      // along with the exception.
      prepareSpecificTmData(tmData, singleTm);
      return tmData;
   }

   /**
    * The first matching descriptor class wins; any other class throws IllegalArgumentException,
    * which aborts the whole list.
    */
   private void prepareSpecificTmData(Map<String, Object> tmData, TmConnectionDescriptor tm) {
      // For example, a descriptor that is both local and HTTP is reported as local with LOCAL_TM,
      // because the local check comes first.
      if (tm instanceof LocalTmConnectionDescriptor) {
         tmData.put(TM_TYPE, "local");
         tmData.put(TM_SERVER_TYPE, LOCAL_TM);
      } else if (tm instanceof GlTmConnectionDescriptor) {
         tmData.put(TM_TYPE, "gltm");
         tmData.put(TM_SERVER_TYPE, GL_SERVER);
      } else if (tm instanceof HttpTmConnectionDescriptor) {
         tmData.put(TM_TYPE, "http");
         tmData.put(TM_SERVER_TYPE, TMGR_SERVER);
      } else if (tm instanceof WfaTmConnectionDescriptor) {
         tmData.put(TM_TYPE, "wfa");
         tmData.put(TM_SERVER_TYPE, WFA_SERVER);
      } else {
         // The message names the descriptor's concrete class, which shows which type lacks a
         // branch here.
         throw new IllegalArgumentException(String.format("Unknown tmType for TmConnectionDescriptor: %s",
                                                          tm.getClass().getName()));
      }
   }
}
