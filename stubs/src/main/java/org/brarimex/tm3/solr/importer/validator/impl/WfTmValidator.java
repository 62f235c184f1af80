// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfTmValidator.
package org.brarimex.tm3.solr.importer.validator.impl;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.solr.importer.reader.tm.WfReader;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.brarimex.tm3.solr.importer.validator.AbstractImportValidator;

/**
 * Checks a Wordfast text TM for import into a TM.
 */
public class WfTmValidator extends AbstractImportValidator<XliffSegment> {

    public WfTmValidator(String path) {
        super(path);
    }

    @Override
    protected AbstractImportReader<XliffSegment> createReader() {
        return new WfReader(getPath());
    }
}
