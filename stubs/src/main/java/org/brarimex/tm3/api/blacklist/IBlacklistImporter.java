// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): IBlacklistImporter.
package org.brarimex.tm3.api.blacklist;

/**
 * Marks a blacklist that can take imported terms (see the solr importer factory).
 */
public interface IBlacklistImporter {
}
