// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TbxWriter.
package org.brarimex.tm3.solr.glossary.bilingual.tbx;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryWriter;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes terms as a TBX file: a termEntry per term with a langSet per side; the description is a
 * "definition" descrip, attributes are termNotes.
 */
public class TbxWriter implements IGlossaryWriter {

    private static final Logger LOG = LoggerFactory.getLogger(TbxWriter.class);

    private final Writer _writer;

    public TbxWriter(OutputStream outputStream, String encoding, Locale sourceLocale) throws IOException {
        _writer = new OutputStreamWriter(outputStream, encoding);
        _writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n<martif type=\"TBX\" xml:lang=\""
                + (sourceLocale == null ? "en" : sourceLocale.getCode()) + "\">\n<martifHeader><fileDesc><sourceDesc>"
                + "<p>Wordfast Pro</p></sourceDesc></fileDesc></martifHeader>\n<text>\n<body>\n");
    }

    @Override
    public void write(Term term) throws IOException {
        _writer.write("<termEntry" + (term.getId() == null ? "" : " id=\"" + escape(term.getId(), true) + "\"") + ">\n");
        String description = term.getMetadata() == null ? null : term.getMetadata().get(GlossaryField.DESCRIPTION);
        if (description != null) {
            _writer.write("<descrip type=\"definition\">" + escape(description, false) + "</descrip>\n");
        }
        langSet(term.getSourceLocale(), term.getSource(), term.getSourceAttributes());
        langSet(term.getTargetLocale(), term.getTarget(), term.getTargetAttributes());
        _writer.write("</termEntry>\n");
    }

    private void langSet(Locale locale, String text, List<TermAttribute> attributes) throws IOException {
        _writer.write("<langSet xml:lang=\"" + (locale == null ? "" : locale.getCode()) + "\"><tig><term>"
                + escape(text, false) + "</term>");
        if (attributes != null) {
            for (TermAttribute attribute : attributes) {
                _writer.write("<termNote type=\"" + escape(attribute.getType(), true) + "\">"
                        + escape(attribute.getValue(), false) + "</termNote>");
            }
        }
        _writer.write("</tig></langSet>\n");
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder escaped = new StringBuilder();
        XliffInlineCodec.escape(escaped, text == null ? "" : text, attribute);
        return escaped.toString();
    }

    @Override
    public void close() {
        try {
            _writer.write("</body>\n</text>\n</martif>\n");
            _writer.close();
        } catch (IOException e) {
            LOG.error("Cannot finish the TBX file: {}", e.getMessage());
        }
    }
}
