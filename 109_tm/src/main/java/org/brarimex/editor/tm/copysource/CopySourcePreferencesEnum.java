/*
 * Lists the copy-source choices as preferences show them, each with a localized display text, a
 * stored option string and a display rank; class loading builds a lookup from option string to
 * constant and a copy of the constants ordered by rank.
 */
package org.brarimex.editor.tm.copysource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum CopySourcePreferencesEnum {    
  TEXT(Messages.getString("CopySourcePreferencesOption.1"), "COPY_SOURCE", 1),
  TEXT_PLAC(Messages.getString("CopySourcePreferencesOption.0"), "COPY_ALL", 0),
  TEXT_PLAC_TERM_INCL(Messages.getString("CopySourcePreferencesOption.4"), "COPY_ALL_COMB_DUPL", 4),
  TEXT_PLAC_TERM_REPL(Messages.getString("CopySourcePreferencesOption.2"), "COPY_ALL_COMB", 2),
  TEXT_TERM_INCL(Messages.getString("CopySourcePreferencesOption.5"), "COPY_SOURCE_COMB_DUPL", 5),
  TEXT_TERM_REPL(Messages.getString("CopySourcePreferencesOption.3"), "COPY_SOURCE_COMB", 3);

	/**
	 * Keyed by option string, so option strings must stay unique or a later constant would
	 * overwrite an earlier one here.
	 */
	private static final Map<String, CopySourcePreferencesEnum> map = new HashMap<>();

	static {
		for (CopySourcePreferencesEnum type : values()) {
			map.put(type.getOption(), type);
		} 
	}

	private static final CopySourcePreferencesEnum[] sortedValues = values();

	static {
		// values() hands back a new array, so this sort leaves declaration order intact; ranks 0
		// to 5 give TEXT_PLAC, TEXT, TEXT_PLAC_TERM_REPL, TEXT_TERM_REPL, TEXT_PLAC_TERM_INCL,
		// TEXT_TERM_INCL.
		Arrays.sort(sortedValues, (option1, option2) -> option1.getOrderOrdinal() - option2.getOrderOrdinal());
	}

	/**
	 * Throws IllegalArgumentException for an unknown option and also for null, since the map holds
	 * no null key.
	 */
	public static CopySourcePreferencesEnum parse(String option) {
		CopySourcePreferencesEnum result = map.get(option);
		if (result == null) {
			throw new IllegalArgumentException("CopySourcePreferencesOption is null for option: " + option);
		}
		return result;
	}	
  
	private final String _displayText;
	private final String _option;
	private final int _orderOrdinal;  
  
	public static CopySourcePreferencesEnum[] sortedValues() {	  
	  return sortedValues;
	}
	

	CopySourcePreferencesEnum(String displayText, String option, int orderOrdinal) {
    _displayText = displayText;
    _orderOrdinal = orderOrdinal;
    _option = option;
	}
  
	public String getDisplayText() {
	  return _displayText;
	}
  
	public String getOption() {
	  return _option;
	}
  
	/**
	 * Returns the constant name, not the display text.
	 */
	public String toString() {
	  return name();
	}
  
	private int getOrderOrdinal() {
	  return _orderOrdinal;
	}
}
