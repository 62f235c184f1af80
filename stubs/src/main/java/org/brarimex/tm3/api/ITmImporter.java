// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ITmImporter.
package org.brarimex.tm3.api;

/**
 * Marks a TM that can take imported TUs (see the solr importer factory).
 */
public interface ITmImporter {
}
