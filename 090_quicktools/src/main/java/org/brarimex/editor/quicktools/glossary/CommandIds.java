/*
 * Holds command id strings for the glossary quick-tool actions; the private constructor throws, so
 * the class serves only as a holder of constants.
 */
package org.brarimex.editor.quicktools.glossary;

@SuppressWarnings("squid:S1118")
public class CommandIds {

	public static final String QT_IMPORT_GLOSSARY = "qtImportGlossary"; //$NON-NLS-1$
	public static final String QT_CREATE_LOCAL_GLOSSARY = "qtCreateLocalGlossary"; //$NON-NLS-1$
	public static final String QT_LOAD_CREATE_LOCAL_GLOSSARY = "qtPrepareLocalGlossary"; //$NON-NLS-1$

	private CommandIds() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}
