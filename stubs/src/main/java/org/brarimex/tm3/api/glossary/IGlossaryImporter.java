// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IGlossaryImporter.
package org.brarimex.tm3.api.glossary;

/**
 * Marks a glossary that can take imported terms (see the solr importer factory).
 */
public interface IGlossaryImporter {
}
