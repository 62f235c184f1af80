package org.brarimex.editor.transcheck.services.impl;

/**
 * Constants used for the transcheck configuration UI.
 *
 */
public class GUIConstants {
	/**
	 * BOOLEAN type
	 */
	public static final String BOOLEAN = "BOOLEAN";
	/**
	 * 'boxLabel' parameter
	 */
	public static final String BOX_LABEL = "boxLabel";
	/**
	 * 'currentValue' parameter
	 */
	public static final String CURRENT_VALUE = "currentValue";
	/**
	 * 'formConfig' parameter
	 */
	public static final String FORM_CONFIG = "formConfig";
	/**
	 * 'handler' parameter
	 */
	public static final String HANDLER = "handler";
	/**
	 * 'name' parameter
	 */
	public static final String NAME = "name";
	/**
	 * 'transcheckCheckboxHandler' parameter
	 */
	public static final String TRANSCHECKBOX_HANDLER = "transcheckCheckboxHandler";
	/**
	 * 'type' parameter
	 */
	public static final String TYPE = "type";
	/**
	 * 'valueHolderType' parameter
	 */
	public static final String VALUE_HOLDER_TYPE = "valueHolderType";

	/**
	 * Throwing keeps the class from being instantiated even through reflection.
	 */
	private GUIConstants() {
		throw new IllegalStateException("Utility class");
	}
}
