// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmxExporterWriter.
package org.brarimex.tm3.tmimportexport;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmWriter;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.solr.importer.reader.tm.TmxFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes TUs to a TMX 1.4 file. The segments hold XLIFF inline markup; attributes become props.
 */
public class TmxExporterWriter implements ITmWriter {

    private static final Logger LOG = LoggerFactory.getLogger(TmxExporterWriter.class);

    private final ITmConnector _connector;

    private final String _exportPath;

    private Writer _writer;

    public TmxExporterWriter(ITmConnector connector, String exportPath) {
        _connector = connector;
        _exportPath = exportPath;
    }

    @Override
    public void write(XliffTmSegment segment) throws IOException {
        Writer writer = open(segment.getSourceLocale());
        writer.write("<tu");
        attribute(writer, "tuid", segment.getTmId());
        attribute(writer, "creationdate", date(segment.getCreationDate()));
        attribute(writer, "creationid", segment.getCreationUser());
        attribute(writer, "changedate", date(segment.getModificationDate()));
        attribute(writer, "changeid", segment.getModificationUser());
        writer.write(">\n");
        if (segment.getAttributeMap() != null) {
            for (Map.Entry<String, String> attribute : segment.getAttributeMap().entrySet()) {
                prop(writer, attribute.getKey(), attribute.getValue());
            }
        }
        prop(writer, TmxFormat.PREVIOUS_CONTEXT, segment.getPreviousMd5Checksum());
        prop(writer, TmxFormat.NEXT_CONTEXT, segment.getNextMd5Checksum());
        tuv(writer, segment.getSourceLocale(), segment.getSource().getXliffContent());
        tuv(writer, segment.getTargetLocale(), segment.getTarget() == null ? "" : segment.getTarget().getXliffContent());
        writer.write("</tu>\n");
    }

    /** Ends the file, writing an empty one when no TU came. */
    @Override
    public void close() {
        try {
            ServerInfo info = _connector == null ? null : _connector.getServerInfo();
            Writer writer = open(info == null ? null : info.getSourceLocale());
            writer.write("</body>\n</tmx>\n");
            writer.close();
        } catch (IOException e) {
            LOG.error("Cannot finish {}: {}", _exportPath, e.getMessage());
        }
    }

    private Writer open(Locale sourceLocale) throws IOException {
        if (_writer == null) {
            _writer = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(Paths.get(_exportPath)),
                    StandardCharsets.UTF_8));
            _writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tmx version=\"1.4\" xmlns:"
                    + XliffInlineCodec.EXT_PREFIX + "=\"" + XliffInlineCodec.EXT_NS + "\">\n<header");
            attribute(_writer, "creationtool", "Wordfast Pro");
            attribute(_writer, "creationtoolversion", "1");
            attribute(_writer, "segtype", "sentence");
            attribute(_writer, "o-tmf", "brarimex-tm");
            attribute(_writer, "adminlang", "en-US");
            attribute(_writer, "srclang", sourceLocale == null ? "*all*" : sourceLocale.getCode());
            attribute(_writer, "datatype", "xml");
            _writer.write("/>\n<body>\n");
        }
        return _writer;
    }

    private static void tuv(Writer writer, Locale locale, String markup) throws IOException {
        writer.write("<tuv");
        attribute(writer, "xml:lang", locale == null ? null : locale.getCode());
        writer.write("><seg>" + markup + "</seg></tuv>\n");
    }

    private static void prop(Writer writer, String type, String value) throws IOException {
        if (type != null && value != null) {
            StringBuilder text = new StringBuilder();
            XliffInlineCodec.escape(text, value, false);
            writer.write("<prop");
            attribute(writer, "type", type);
            writer.write(">" + text + "</prop>\n");
        }
    }

    private static void attribute(Writer writer, String name, String value) throws IOException {
        if (value != null) {
            StringBuilder text = new StringBuilder();
            XliffInlineCodec.escape(text, value, true);
            writer.write(" " + name + "=\"" + text + "\"");
        }
    }

    private static String date(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(TmxFormat.DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
