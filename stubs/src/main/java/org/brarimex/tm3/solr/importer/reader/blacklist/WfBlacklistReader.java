// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfBlacklistReader.
package org.brarimex.tm3.solr.importer.reader.blacklist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;

/**
 * Reads a Wordfast text blacklist: one blacklisted text per line, followed by its tab-separated
 * suggestions.
 */
public class WfBlacklistReader extends AbstractImportReader<BlacklistTerm> {

    private final String _encoding;

    public WfBlacklistReader(String path, String encoding) {
        super(path);
        _encoding = encoding;
    }

    @Override
    protected List<BlacklistTerm> readAll() throws TmException {
        List<BlacklistTerm> terms = new ArrayList<>();
        for (String line : readLines(_encoding)) {
            String[] fields = line.split("\t");
            if (fields.length == 0 || fields[0].trim().isEmpty()) {
                continue;
            }
            String[] suggestions = Arrays.stream(fields, 1, fields.length).map(String::trim).filter(s -> !s.isEmpty())
                    .toArray(String[]::new);
            terms.add(new BlacklistTerm(fields[0].trim(), suggestions, getTargetLocale()));
        }
        return terms;
    }
}
