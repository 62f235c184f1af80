// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmxTmValidator.
package org.brarimex.tm3.solr.importer.validator.impl;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.solr.importer.reader.tm.TmxReader;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.validator.AbstractImportValidator;

/**
 * Checks a TMX file for import into a TM.
 */
public class TmxTmValidator extends AbstractImportValidator<XliffSegment> {

    public TmxTmValidator(String path) {
        super(path);
    }

    @Override
    protected AbstractImportReader<XliffSegment> createReader() {
        return new TmxReader(getPath());
    }
}
