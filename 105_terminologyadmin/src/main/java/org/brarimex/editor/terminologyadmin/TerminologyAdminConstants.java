/*
 * Groups the string keys that terminology admin code uses to name its parameters: glossary and
 * project ids, target locale, and the terminology ancestor type, location, name and type. The
 * private constructor keeps the class from being instantiated.
 */
package org.brarimex.editor.terminologyadmin;

public class TerminologyAdminConstants {

    public static final String GLOSSARY_ID = "glossaryId";

    public static final String ML_PROJECT_ID = "mlProjectId";

    public static final String TARGET_LOCALE = "targetLocale";

    public static final String TERMINOLOGY_ANCESTOR_TYPE = "terminologyAncestorType";

    public static final String TERMINOLOGY_LOCATION = "terminologyLocation";

    public static final String TERMINOLOGY_NAME = "terminologyName";

    public static final String TERMINOLOGY_TYPE = "terminologyType";

    private TerminologyAdminConstants() {

    }

}
