// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TxtTermReader.
package org.brarimex.tm3.solr.importer.reader.glossary;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;

/**
 * Reads a Wordfast text glossary: tab-separated source, target and an optional description, one
 * term per line. A first line holding two language codes names the languages.
 */
public class TxtTermReader extends AbstractImportReader<Term> {

    private final String _encoding;

    public TxtTermReader(String path, String encoding) {
        super(path);
        _encoding = encoding;
    }

    @Override
    protected List<Term> readAll() throws TmException {
        List<Term> terms = new ArrayList<>();
        List<String> lines = readLines(_encoding);
        for (int i = 0; i < lines.size(); i++) {
            String[] fields = lines.get(i).split("\t", -1);
            if (fields.length < 2 || fields[0].trim().isEmpty()) {
                continue;
            }
            if (i == 0 && Locale.checkLocale(fields[0].trim()) && Locale.checkLocale(fields[1].trim())) {
                if (!acceptsSource(Locale.get(fields[0].trim())) || !acceptsTarget(Locale.get(fields[1].trim()))) {
                    throw new org.brarimex.tm3.api.TmNonMatchingLocalesException(
                            "The glossary file is for " + fields[0] + " > " + fields[1]);
                }
                continue;
            }
            Map<GlossaryField, String> metadata = null;
            if (fields.length > 2 && !fields[2].trim().isEmpty()) {
                metadata = new EnumMap<>(GlossaryField.class);
                metadata.put(GlossaryField.DESCRIPTION, fields[2].trim());
            }
            terms.add(new Term(fields[0].trim(), getSourceLocale(), fields[1].trim(), getTargetLocale(), metadata, null,
                    null));
        }
        return terms;
    }
}
