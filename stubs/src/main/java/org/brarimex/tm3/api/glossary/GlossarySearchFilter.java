// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossarySearchFilter.
package org.brarimex.tm3.api.glossary;

import org.brarimex.tm3.api.SearchFilter;

/**
 * Restricts a glossary search by who made or changed a term, and when.
 */
public class GlossarySearchFilter extends SearchFilter {
}
