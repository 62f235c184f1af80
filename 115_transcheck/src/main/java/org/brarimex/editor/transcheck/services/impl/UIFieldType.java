/*
 * Maps a configuration property type to the name of the UI widget that edits it, such as a
 * checkbox, number spinner, text field or grid; the enum constants carry those names and the
 * static converter picks one with a switch on the type.
 */
package org.brarimex.editor.transcheck.services.impl;

import org.brarimex.editor.transcheck.services.config.TranscheckPropertyType;

public enum UIFieldType {
	
	CHECK("check"),
	COMBO("combo"),
	GRID("grid"),
	SPINNER("number"),
	TEXT("text");
	
	public static String convertToUIFieldType(TranscheckPropertyType type) {
		
		String propertyWebType;
		// Null is rejected here because switching on a null enum would throw a
		// NullPointerException.
		if (null == type) {
			throw new IllegalArgumentException("null is unknown property type");
		} else
			switch (type) {
            case BOOLEAN:
	            propertyWebType = CHECK.getValue(); 
	            break;
            case DOUBLE:
            case SHORT:
            case INT:
	            propertyWebType = SPINNER.getValue();
	            break;
            case STRING:
            case REGEXP:
            	propertyWebType = TEXT.getValue();
            	break;
            case PUNCTUATIONMAP:
            case CHARLIST:
            case DIGITMAP:
            case LIST:
                propertyWebType = GRID.getValue();
                break;
            // Types not grouped above get their own enum name instead of a widget name.
            default:
            	propertyWebType = type.toString();
			}
		return propertyWebType;
	}
	
	private String _value;

	private UIFieldType(String value) {
		setValue(value);
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

}
