/*
 * Maps the string type names of Transcheck property configurations to enum constants. Every
 * constant except MISTRANSLATED_CONFIG takes its value from the same-named ConfigurationTypesEnum
 * constant's toString. A static block indexes all constants by that value once, so getType
 * resolves a string with a single map lookup.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.tm3.api.transcheck.ConfigurationTypesEnum;

/**
 * maps types for transcheck property configurations.
 */
public enum TranscheckPropertyType {

	BLACKLISTPROVIDER(ConfigurationTypesEnum.BLACKLISTPROVIDER.toString()),
	BOOLEAN(ConfigurationTypesEnum.BOOLEAN.toString()),
	CHARLIST(ConfigurationTypesEnum.CHARLIST.toString()),
	DIGITMAP(ConfigurationTypesEnum.DIGITMAP.toString()),
	DOUBLE(ConfigurationTypesEnum.DOUBLE.toString()),
	GLOSSARYPROVIDER(ConfigurationTypesEnum.GLOSSARYPROVIDER.toString()),
	INT(ConfigurationTypesEnum.INT.toString()),
	LIST(ConfigurationTypesEnum.LIST.toString()),
	MAP(ConfigurationTypesEnum.MAP.toString()),
	MISTRANSLATED_CONFIG(TranscheckMistranslationConstants.MISTRANSLATED_CONFIG_PROPERTY_TYPE),
	PUNCTUATIONMAP(ConfigurationTypesEnum.PUNCTUATIONMAP.toString()),
	REGEXP(ConfigurationTypesEnum.REGEXP.toString()),
	SHORT(ConfigurationTypesEnum.SHORT.toString()),
	SPELLCHECKERPROVIDER(ConfigurationTypesEnum.SPELLCHECKERPROVIDER.toString()),
	STRING(ConfigurationTypesEnum.STRING.toString()),
	SUBCHECK(ConfigurationTypesEnum.SUBCHECK.toString());

	/**
	 * Filled when the enum class initializes; if two constants had equal values, put would keep
	 * only the later one and getType could never return the earlier.
	 */
	private static final Map<String, TranscheckPropertyType> map = new HashMap<>();

	static {
		for (final TranscheckPropertyType option : values()) {
			map.put(option.getValue(), option);
		}
	}

	public static TranscheckPropertyType getType(String value) {
		final TranscheckPropertyType transcheckPropertyType = map.get(value);

		// A null or unknown value, including one that differs only in letter case, throws
		// IllegalArgumentException instead of returning null.
		if (transcheckPropertyType == null) {
			throw new IllegalArgumentException(String.format("Unknown transcheck property type for %s.", value));
		}

		return transcheckPropertyType;
	}

	private final String _value;

	TranscheckPropertyType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}
}
