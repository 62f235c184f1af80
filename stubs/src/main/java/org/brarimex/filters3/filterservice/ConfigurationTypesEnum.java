// Stand-in for the maker's file filter library (filters3): the types of filter settings.
package org.brarimex.filters3.filterservice;

public enum ConfigurationTypesEnum {
	BOOLEAN, DOUBLE, FILE, FONT, INT, SHORT, STRING
}
