// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TbxTermReader.
package org.brarimex.tm3.solr.importer.reader.glossary;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the terms of a TBX file: one term per termEntry, from the langSets of the glossary's
 * source and target languages. A "definition" descrip is the term's description; termNotes and
 * other descrips become attributes of their side.
 */
public class TbxTermReader extends AbstractImportReader<Term> {

    public TbxTermReader(String path) {
        super(path);
    }

    @Override
    protected List<Term> readAll() throws TmException {
        List<Term> terms = new ArrayList<>();
        NodeList entries = readXml().getDocumentElement().getElementsByTagName("termEntry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            Element source = null;
            Element target = null;
            Locale sourceLocale = null;
            Locale targetLocale = null;
            NodeList langSets = entry.getElementsByTagName("langSet");
            for (int j = 0; j < langSets.getLength(); j++) {
                Element langSet = (Element) langSets.item(j);
                Locale lang = Locale.get(langSet.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
                if (lang == null) {
                    lang = Locale.get(langSet.getAttribute("lang"));
                }
                if (source == null && lang != null && acceptsSource(lang)) {
                    source = langSet;
                    sourceLocale = lang;
                } else if (target == null && lang != null && acceptsTarget(lang)) {
                    target = langSet;
                    targetLocale = lang;
                }
            }
            String sourceText = term(source);
            String targetText = term(target);
            if (sourceText == null || targetText == null) {
                continue;
            }
            Map<GlossaryField, String> metadata = new EnumMap<>(GlossaryField.class);
            List<TermAttribute> sourceAttributes = attributes(source, metadata);
            List<TermAttribute> targetAttributes = attributes(target, metadata);
            attributes(entry, metadata);
            terms.add(new Term(sourceText, getSourceLocale() != null ? getSourceLocale() : sourceLocale, targetText,
                    getTargetLocale() != null ? getTargetLocale() : targetLocale, metadata.isEmpty() ? null : metadata,
                    sourceAttributes.isEmpty() ? null : sourceAttributes,
                    targetAttributes.isEmpty() ? null : targetAttributes));
        }
        return terms;
    }

    private static String term(Element langSet) {
        if (langSet == null) {
            return null;
        }
        NodeList terms = langSet.getElementsByTagName("term");
        return terms.getLength() == 0 ? null : terms.item(0).getTextContent().trim();
    }

    /** The notes directly below the element (or its tig/ntig/termGrp); a definition goes to the metadata. */
    private static List<TermAttribute> attributes(Element parent, Map<GlossaryField, String> metadata) {
        List<TermAttribute> attributes = new ArrayList<>();
        if (parent == null) {
            return attributes;
        }
        for (String tag : new String[] { "descrip", "termNote" }) {
            NodeList notes = parent.getElementsByTagName(tag);
            for (int i = 0; i < notes.getLength(); i++) {
                Element note = (Element) notes.item(i);
                if (!belongsTo(note, parent)) {
                    continue;
                }
                String type = note.getAttribute("type");
                if ("descrip".equals(tag) && "definition".equalsIgnoreCase(type)) {
                    metadata.putIfAbsent(GlossaryField.DESCRIPTION, note.getTextContent().trim());
                } else if (!"termEntry".equals(parent.getLocalName())) {
                    attributes.add(new TermAttribute(type, note.getTextContent().trim()));
                }
            }
        }
        return attributes;
    }

    /** True when no langSet lies between the note and the element. */
    private static boolean belongsTo(Element note, Element parent) {
        for (Node n = note.getParentNode(); n != null && n != parent; n = n.getParentNode()) {
            if ("langSet".equals(n.getLocalName())) {
                return false;
            }
        }
        return true;
    }
}
