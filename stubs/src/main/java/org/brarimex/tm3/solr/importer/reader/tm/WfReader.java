// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfReader.
package org.brarimex.tm3.solr.importer.reader.tm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;

/**
 * Reads a Wordfast text TM: a header line starting with "%", then one TU per line with the
 * tab-separated fields date ("yyyyMMdd~HHmmss"), user, use count, source language, source text,
 * target language and target text.
 */
public class WfReader extends AbstractImportReader<XliffSegment> {

    public WfReader(String path) {
        super(path);
    }

    @Override
    protected List<XliffSegment> readAll() throws TmException {
        List<XliffSegment> segments = new ArrayList<>();
        for (String line : readLines(null)) {
            String[] fields = line.split("\t", -1);
            if (line.startsWith("%") || fields.length < 7) {
                continue;
            }
            Locale sourceLocale = Locale.get(fields[3]);
            Locale targetLocale = Locale.get(fields[5]);
            if (sourceLocale == null || targetLocale == null || !acceptsSource(sourceLocale)
                    || !acceptsTarget(targetLocale)) {
                continue;
            }
            XliffTmSegment segment = new XliffTmSegment(getSourceLocale() != null ? getSourceLocale() : sourceLocale,
                    getTargetLocale() != null ? getTargetLocale() : targetLocale);
            segment.getSource().update(text(fields[4]));
            segment.updateTarget(text(fields[6]));
            segment.setCreationDate(date(fields[0]));
            segment.setCreationUser(fields[1].isEmpty() ? null : fields[1]);
            segments.add(segment);
        }
        return segments;
    }

    private static TranslatableContent text(String text) {
        List<TextHolder> holders = new ArrayList<>();
        holders.add(new TextHolder(text));
        return new TranslatableContent(holders);
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyyMMdd~HHmmss").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
