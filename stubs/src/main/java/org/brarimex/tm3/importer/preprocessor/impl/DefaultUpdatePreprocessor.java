// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): DefaultUpdatePreprocessor.
package org.brarimex.tm3.importer.preprocessor.impl;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.solr.importer.model.SolrImporterConfiguration;

/**
 * Cleans imported terms before they are stored: surrounding white space goes, and a term without
 * text is dropped.
 */
public class DefaultUpdatePreprocessor {

    private final SolrImporterConfiguration _configuration;

    public DefaultUpdatePreprocessor(SolrImporterConfiguration configuration) {
        _configuration = configuration;
    }

    /** The item to store, or null to skip it. */
    public <T> T preprocess(T item) {
        if (item instanceof Term) {
            Term term = (Term) item;
            if (isBlank(term.getSource()) || isBlank(term.getTarget())) {
                return null;
            }
            term.setSource(term.getSource().trim());
            term.setTarget(term.getTarget().trim());
        } else if (item instanceof BlacklistTerm) {
            BlacklistTerm term = (BlacklistTerm) item;
            if (isBlank(term.getText())) {
                return null;
            }
            term.setText(term.getText().trim());
        }
        return item;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
