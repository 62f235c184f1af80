/*
 * Holds string identifiers for glossary commands as constants. The class cannot be instantiated.
 */
package org.brarimex.editor.glossary.services;

public class GlossaryCommandIds {

	public static final String CREATE_LOCAL_GLOSSARY = "createLocalGlossary";

	public static final String IMPORT_GLOSSARY = "importGlossary";

	public static final String LOAD_CONNECT_TO_REMOTE_GLOSSARY_DIALOG_DATA = "loadConnectToRemoteGlossaryDialogData";

	public static final String LOAD_GLOSSARY_DIALOG_DATA = "loadGlossaryDialogData";

	public static final String LOAD_NO_WRITABLE_GLOSSARY_SUPPLY = "loadNoWritableGlossarySupply";

	public static final String MODIFY_REMOTE_GLOSSARY = "modifyRemoteGlossary";

	/**
	 * The private constructor keeps the class a pure holder of constants.
	 */
	private GlossaryCommandIds() {
	}
}
