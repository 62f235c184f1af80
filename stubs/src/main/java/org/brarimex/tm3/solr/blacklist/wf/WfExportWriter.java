// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfExportWriter (blacklist).
package org.brarimex.tm3.solr.blacklist.wf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes blacklisted texts as a Wordfast text blacklist: the text and its suggestions,
 * tab-separated, one per line.
 */
public class WfExportWriter implements IBlacklistWriter {

    private static final Logger LOG = LoggerFactory.getLogger(WfExportWriter.class);

    private final Writer _writer;

    public WfExportWriter(OutputStream outputStream, String encoding) throws IOException {
        _writer = new OutputStreamWriter(outputStream, encoding);
    }

    @Override
    public void write(BlacklistTerm term) throws IOException {
        StringBuilder line = new StringBuilder(clean(term.getText()));
        if (term.getSuggestions() != null) {
            for (String suggestion : term.getSuggestions()) {
                line.append('\t').append(clean(suggestion));
            }
        }
        _writer.write(line.append('\n').toString());
    }

    private static String clean(String text) {
        return text == null ? "" : text.replaceAll("[\t\r\n]+", " ");
    }

    @Override
    public void close() {
        try {
            _writer.close();
        } catch (IOException e) {
            LOG.error("Cannot finish the blacklist file: {}", e.getMessage());
        }
    }
}
