// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TermAttribute.
package org.brarimex.tm3.api.glossary;

/**
 * A typed note on one side of a term (e.g. "Description", "Part of speech").
 */
public class TermAttribute {

    private String _type;

    private String _value;

    public TermAttribute(String type, String value) {
        _type = type;
        _value = value;
    }

    public String getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }
}
