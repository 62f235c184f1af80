// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): one TU as the local
// engine stores it.
package org.brarimex.tm3.solr.tm;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.api.XliffTmSegment;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A TU: source and target as XLIFF inline markup and as plain text, with its locales, attributes,
 * dates and the checksums of the neighbour segments' sources (its context).
 */
public class TmUnit {

    /** The checksum that marks a TU stored without context. */
    static final String NO_CONTEXT = "-1";

    String _id;

    String _source;

    String _target;

    String _sourceText;

    String _targetText;

    Locale _sourceLocale;

    Locale _targetLocale;

    Date _creationDate;

    String _creationUser;

    Date _modificationDate;

    String _modificationUser;

    Map<String, String> _attributes;

    String _previousMd5;

    String _nextMd5;

    /** The TU of a segment; its id and dates are left to the caller. */
    static TmUnit of(XliffTmSegment segment) {
        TmUnit unit = new TmUnit();
        unit._source = markup(segment.getSource());
        unit._sourceText = text(segment.getSource());
        unit._target = markup(segment.getTarget());
        unit._targetText = text(segment.getTarget());
        unit._sourceLocale = segment.getSourceLocale();
        unit._targetLocale = segment.getTargetLocale();
        unit._attributes = segment.getAttributeMap() == null || segment.getAttributeMap().isEmpty() ? null
                : new LinkedHashMap<>(segment.getAttributeMap());
        unit._previousMd5 = segment.getPreviousMd5Checksum() != null ? segment.getPreviousMd5Checksum()
                : checksum(segment.getPreviousSegment());
        unit._nextMd5 = segment.getNextMd5Checksum() != null ? segment.getNextMd5Checksum()
                : checksum(segment.getNextSegment());
        unit._creationDate = segment.getCreationDate();
        unit._creationUser = segment.getCreationUser();
        unit._modificationDate = segment.getModificationDate();
        unit._modificationUser = segment.getModificationUser();
        return unit;
    }

    /** The TU as a segment, carrying its id, data and context checksums. */
    public XliffTmSegment toSegment() {
        XliffTmSegment segment = new XliffTmSegment(_sourceLocale, _targetLocale);
        segment.getSource().update(content(_source));
        segment.updateTarget(content(_target));
        segment.setTmId(_id);
        segment.setAttributeMap(_attributes == null ? new LinkedHashMap<>() : new LinkedHashMap<>(_attributes));
        segment.setCreationDate(_creationDate);
        segment.setCreationUser(_creationUser);
        segment.setModificationDate(_modificationDate);
        segment.setModificationUser(_modificationUser);
        segment.setPreviousMd5Checksum(_previousMd5);
        segment.setNextMd5Checksum(_nextMd5);
        return segment;
    }

    /** Source and target exchanged. */
    TmUnit inverted() {
        TmUnit unit = new TmUnit();
        unit._id = _id;
        unit._source = _target;
        unit._target = _source;
        unit._sourceText = _targetText;
        unit._targetText = _sourceText;
        unit._sourceLocale = _targetLocale;
        unit._targetLocale = _sourceLocale;
        unit._creationDate = _creationDate;
        unit._creationUser = _creationUser;
        unit._modificationDate = _modificationDate;
        unit._modificationUser = _modificationUser;
        unit._attributes = _attributes;
        unit._previousMd5 = NO_CONTEXT;
        unit._nextMd5 = NO_CONTEXT;
        return unit;
    }

    Date getLastChange() {
        return _modificationDate != null ? _modificationDate : _creationDate;
    }

    Map<String, String> attributes() {
        return _attributes == null ? Collections.emptyMap() : _attributes;
    }

    static String markup(AbstractXliffContent content) {
        return content == null ? "" : content.getXliffContent();
    }

    static String text(AbstractXliffContent content) {
        return content == null ? "" : content.getTextWithWhite();
    }

    /** The MD5 of a segment's source text; null without a segment. */
    static String checksum(XliffSegment segment) {
        if (segment == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text(segment.getSource()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** XLIFF inline markup as content; markup that does not parse is taken as plain text. */
    static TranslatableContent content(String markup) {
        List<TextHolder> holders;
        if (markup == null || markup.isEmpty()) {
            holders = new ArrayList<>();
        } else if (markup.indexOf('<') < 0 && markup.indexOf('&') < 0) {
            holders = new ArrayList<>(List.of(new TextHolder(markup)));
        } else {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
                        "<c xmlns=\"" + XliffInlineCodec.XLIFF_NS + "\" xmlns:" + XliffInlineCodec.EXT_PREFIX + "=\""
                                + XliffInlineCodec.EXT_NS + "\">" + markup + "</c>")));
                holders = XliffInlineCodec.read(document.getDocumentElement());
            } catch (Exception e) {
                holders = new ArrayList<>(List.of(new TextHolder(markup)));
            }
        }
        return new TranslatableContent(holders);
    }
}
