// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TxtGlossaryValidator.
package org.brarimex.tm3.solr.importer.validator.impl;

import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.solr.importer.reader.glossary.TxtTermReader;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.validator.AbstractImportValidator;

/**
 * Checks a Wordfast text glossary for import into a glossary.
 */
public class TxtGlossaryValidator extends AbstractImportValidator<Term> {

    private final String _encoding;

    public TxtGlossaryValidator(String path, String encoding) {
        super(path);
        _encoding = encoding;
    }

    @Override
    protected AbstractImportReader<Term> createReader() {
        return new TxtTermReader(getPath(), _encoding);
    }
}
