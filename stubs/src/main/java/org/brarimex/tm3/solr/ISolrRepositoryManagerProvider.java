// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ISolrRepositoryManagerProvider.
package org.brarimex.tm3.solr;

/**
 * Gives the manager that creates, copies and upgrades local repositories.
 */
public interface ISolrRepositoryManagerProvider {

    LocalSolrRepositoryManager createLocalRepositoryManager();
}
