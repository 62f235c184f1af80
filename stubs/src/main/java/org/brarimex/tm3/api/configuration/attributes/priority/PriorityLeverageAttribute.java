// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): PriorityLeverageAttribute.
package org.brarimex.tm3.api.configuration.attributes.priority;

/**
 * An attribute whose equal value makes a match rank higher, with its priority.
 */
public class PriorityLeverageAttribute {

    private String _key;

    private AttributePriority _priority;

    public PriorityLeverageAttribute(String key, AttributePriority priority) {
        _key = key;
        _priority = priority;
    }

    public String getKey() {
        return _key;
    }

    public AttributePriority getPriority() {
        return _priority;
    }
}
