// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TxlfAttributes.
package org.brarimex.tm3.api.configuration.attributes;

/**
 * Marks that the TXLF user attributes of a segment take part in the attribute handling.
 */
public class TxlfAttributes {
}
