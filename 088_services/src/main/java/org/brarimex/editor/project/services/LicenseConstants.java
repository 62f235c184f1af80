/*
 * Holds a day-count constant; the constructor throws, so no instance can ever exist.
 */
package org.brarimex.editor.project.services;

public class LicenseConstants {

   public static final int LICENSE_WARNING_DAYS = 30;

   private LicenseConstants() {
      throw new IllegalStateException("Utility class");
   }

}
