// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfBlacklistValidator.
package org.brarimex.tm3.solr.importer.validator.impl;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.solr.importer.reader.blacklist.WfBlacklistReader;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.validator.AbstractImportValidator;

/**
 * Checks a Wordfast text blacklist for import into a blacklist.
 */
public class WfBlacklistValidator extends AbstractImportValidator<BlacklistTerm> {

    private final String _encoding;

    public WfBlacklistValidator(String path, String encoding) {
        super(path);
        _encoding = encoding;
    }

    @Override
    protected AbstractImportReader<BlacklistTerm> createReader() {
        return new WfBlacklistReader(getPath(), _encoding);
    }
}
