// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmxReader.
package org.brarimex.tm3.solr.importer.reader.tm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the TUs of a TMX file. The source is the variant in the TM's source language (else the
 * header's srclang, else the first), the target the first other one the target language accepts.
 * Props become TU attributes.
 */
public class TmxReader extends AbstractImportReader<XliffSegment> {

    public TmxReader(String path) {
        super(path);
    }

    @Override
    protected List<XliffSegment> readAll() throws TmException {
        Element root = readXml().getDocumentElement();
        NodeList headers = root.getElementsByTagName("header");
        Locale headerSource = headers.getLength() > 0 ? Locale.get(((Element) headers.item(0)).getAttribute("srclang"))
                : null;
        List<XliffSegment> segments = new ArrayList<>();
        NodeList tus = root.getElementsByTagName("tu");
        for (int i = 0; i < tus.getLength(); i++) {
            XliffTmSegment segment = read((Element) tus.item(i), headerSource);
            if (segment != null) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private XliffTmSegment read(Element tu, Locale headerSource) {
        Element source = null;
        Element target = null;
        Locale sourceLocale = null;
        Locale targetLocale = null;
        NodeList tuvs = tu.getElementsByTagName("tuv");
        for (int pass = 0; pass < 2 && source == null; pass++) {
            for (int i = 0; i < tuvs.getLength() && source == null; i++) {
                Locale lang = lang((Element) tuvs.item(i));
                boolean wanted = getSourceLocale() != null ? acceptsSource(lang)
                        : pass == 1 || headerSource == null || headerSource.equals(lang);
                if (lang != null && wanted) {
                    source = (Element) tuvs.item(i);
                    sourceLocale = lang;
                }
            }
        }
        for (int i = 0; i < tuvs.getLength() && target == null; i++) {
            Locale lang = lang((Element) tuvs.item(i));
            if (tuvs.item(i) != source && lang != null && acceptsTarget(lang)) {
                target = (Element) tuvs.item(i);
                targetLocale = lang;
            }
        }
        if (source == null || target == null) {
            return null;
        }
        XliffTmSegment segment = new XliffTmSegment(getSourceLocale() != null ? getSourceLocale() : sourceLocale,
                getTargetLocale() != null ? getTargetLocale() : targetLocale);
        segment.getSource().update(content(source));
        segment.updateTarget(content(target));
        Date created = date(tu.getAttribute("creationdate"));
        Date changed = date(tu.getAttribute("changedate"));
        segment.setCreationDate(created == null && isModificationAsCreation() ? changed : created);
        segment.setCreationUser(emptyToNull(tu.getAttribute("creationid")));
        segment.setModificationDate(changed);
        segment.setModificationUser(emptyToNull(tu.getAttribute("changeid")));
        Map<String, String> attributes = new LinkedHashMap<>();
        NodeList props = tu.getElementsByTagName("prop");
        for (int i = 0; i < props.getLength(); i++) {
            Element prop = (Element) props.item(i);
            if (prop.getParentNode() == tu) {
                attributes.put(prop.getAttribute("type"), prop.getTextContent());
            }
        }
        segment.setPreviousMd5Checksum(attributes.remove(TmxFormat.PREVIOUS_CONTEXT));
        segment.setNextMd5Checksum(attributes.remove(TmxFormat.NEXT_CONTEXT));
        segment.setAttributeMap(attributes);
        return segment;
    }

    private static TranslatableContent content(Element tuv) {
        NodeList segs = tuv.getElementsByTagName("seg");
        return new TranslatableContent(segs.getLength() == 0 ? new ArrayList<>() : XliffInlineCodec.read(segs.item(0)));
    }

    private static Locale lang(Element tuv) {
        String lang = tuv.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
        return Locale.get(lang == null || lang.isEmpty() ? tuv.getAttribute("lang") : lang);
    }

    private static String emptyToNull(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    private static Date date(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(TmxFormat.DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
