// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TbxGlossaryValidator.
package org.brarimex.tm3.solr.importer.validator.impl;

import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.solr.importer.reader.glossary.TbxTermReader;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.validator.AbstractImportValidator;

/**
 * Checks a TBX file for import into a glossary.
 */
public class TbxGlossaryValidator extends AbstractImportValidator<Term> {

    public TbxGlossaryValidator(String path) {
        super(path);
    }

    @Override
    protected AbstractImportReader<Term> createReader() {
        return new TbxTermReader(getPath());
    }
}
