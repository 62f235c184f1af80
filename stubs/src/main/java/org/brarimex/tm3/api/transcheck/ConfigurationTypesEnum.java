// Stand-in for the maker's tm3 transcheck library: the value types of a check's settings.
package org.brarimex.tm3.api.transcheck;

public enum ConfigurationTypesEnum {
    BLACKLISTPROVIDER,
    BOOLEAN,
    CHARLIST,
    DIGITMAP,
    DOUBLE,
    GLOSSARYPROVIDER,
    INT,
    LIST,
    MAP,
    PUNCTUATIONMAP,
    REGEXP,
    SHORT,
    SPELLCHECKERPROVIDER,
    STRING,
    SUBCHECK
}
