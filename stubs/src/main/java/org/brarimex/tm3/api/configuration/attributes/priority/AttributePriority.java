// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): AttributePriority.
package org.brarimex.tm3.api.configuration.attributes.priority;

/**
 * How much an equal attribute value raises a match: HIGH ranks before MEDIUM before LOW.
 */
public enum AttributePriority {
    HIGH, MEDIUM, LOW
}
