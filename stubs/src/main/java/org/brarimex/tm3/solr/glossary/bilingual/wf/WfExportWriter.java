// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfExportWriter (glossary).
package org.brarimex.tm3.solr.glossary.bilingual.wf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryWriter;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes terms as a Wordfast text glossary: a first line with the two language codes, then source,
 * target and description, tab-separated, one term per line.
 */
public class WfExportWriter implements IGlossaryWriter {

    private static final Logger LOG = LoggerFactory.getLogger(WfExportWriter.class);

    private final Writer _writer;

    private boolean _headerWritten;

    public WfExportWriter(OutputStream outputStream, String encoding) throws IOException {
        _writer = new OutputStreamWriter(outputStream, encoding);
    }

    @Override
    public void write(Term term) throws IOException {
        if (!_headerWritten) {
            _writer.write(code(term.getSourceLocale()) + "\t" + code(term.getTargetLocale()) + "\tDescription\n");
            _headerWritten = true;
        }
        String description = term.getMetadata() == null ? null : term.getMetadata().get(GlossaryField.DESCRIPTION);
        _writer.write(clean(term.getSource()) + "\t" + clean(term.getTarget()) + "\t" + clean(description) + "\n");
    }

    private static String code(org.brarimex.foundation.locale.Locale locale) {
        return locale == null ? "" : locale.getCode();
    }

    private static String clean(String text) {
        return text == null ? "" : text.replaceAll("[\t\r\n]+", " ");
    }

    @Override
    public void close() {
        try {
            _writer.close();
        } catch (IOException e) {
            LOG.error("Cannot finish the glossary file: {}", e.getMessage());
        }
    }
}
