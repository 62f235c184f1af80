/*
 * Holds one command identifier constant; the private constructor prevents instantiation.
 */
package org.brarimex.editor.terminologyadmin;

public class TerminologyAdminCommandIds {

    public static final String PREPARE_TERMINOLOGY_ADMIN = "prepareTerminologyAdmin";

    private TerminologyAdminCommandIds() {

    }
}
