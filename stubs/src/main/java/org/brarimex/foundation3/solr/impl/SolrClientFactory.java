// Stand-in for the maker's foundation library: the search-index client factory. Its callers only
// load the class, so that it resolves through the right bundle before the index is configured.
package org.brarimex.foundation3.solr.impl;

public final class SolrClientFactory {

	private SolrClientFactory() {
	}
}
