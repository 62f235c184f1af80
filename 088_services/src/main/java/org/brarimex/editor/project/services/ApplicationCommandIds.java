/*
 * Holds string identifiers for application-level commands as constants, and the private
 * constructor prevents instances.
 */
package org.brarimex.editor.project.services;

public class ApplicationCommandIds {

   public static final String CLOSE_APPLICATION     = "closeApplication";
   public static final String DIALOG_CLOSER         = "dialogCloser";
   public static final String LOAD_WELCOME_DIALOG   = "loadWelcomeDialog";
   public static final String SWITCH_PERSPECTIVES   = "switchPerspectives";

   private ApplicationCommandIds() {
   }
}
