/*
 * Lists seven datatype strings and lets callers test whether a string is one of them, ignoring
 * letter case. A static map keyed by each constant's datatype is filled once when the class loads,
 * and after that contains only reads it.
 */
package org.brarimex.editor.xliff.commons.saver;

import java.util.HashMap;
import java.util.Map;

public enum NonSourceBasedDatatypes {
   GENERIC_PROP("x-generic-prop"), HTML("html"), JSON("x-json"),
   PO("po"), REGEXP("x-regexp"), TXML("x-txml"), XML("xml");

   private static final Map<String, NonSourceBasedDatatypes> map = new HashMap<String, NonSourceBasedDatatypes>();
   static {
      for (NonSourceBasedDatatypes d : NonSourceBasedDatatypes.values()) {
         map.put(d.getDatatype(), d);
      }
   }

   /**
    * Scans every key with equalsIgnoreCase rather than doing a keyed lookup, so "HTML" and "html"
    * both match; a null argument matches nothing and gives false.
    */
   public static boolean contains(String datatype) {
      boolean result = false;
      for (Map.Entry<String, NonSourceBasedDatatypes> ent : map.entrySet()) {
         if (ent.getKey().equalsIgnoreCase(datatype)) {
            result = true;
            break;
         }
      }
      return result;
   }

   private final String _datatype;

   private NonSourceBasedDatatypes(String datatype) {
      _datatype = datatype;
   }

   public String getDatatype() {
      return _datatype;
   }

}
