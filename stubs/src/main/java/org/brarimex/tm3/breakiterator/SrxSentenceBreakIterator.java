// Stand-in for the maker's tm3 break iterator library: sentence boundaries from the rules of an SRX
// file (Segmentation Rules eXchange): the language rules whose language pattern matches the locale
// code (all of them when the header cascades, else the first), tried in order at each position; the
// first rule whose before-break and after-break expressions match there decides.
package org.brarimex.tm3.breakiterator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SrxSentenceBreakIterator extends PrecomputedBreakIterator {

    private static final class Rule {
        final boolean _break;
        final Pattern _before;
        final Pattern _after;

        Rule(boolean isBreak, String before, String after) {
            _break = isBreak;
            _before = Pattern.compile("(?:" + (before == null ? "" : before) + ")\\z");
            _after = Pattern.compile(after == null ? "" : after);
        }
    }

    private final List<Rule> _rules = new ArrayList<>();

    public SrxSentenceBreakIterator(File srxFile, String localeCode) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(srxFile);
            Element header = (Element) document.getElementsByTagName("header").item(0);
            boolean cascade = header != null && "yes".equalsIgnoreCase(header.getAttribute("cascade"));
            Map<String, List<Rule>> rulesByName = new HashMap<>();
            NodeList languageRules = document.getElementsByTagName("languagerule");
            for (int i = 0; i < languageRules.getLength(); i++) {
                Element languageRule = (Element) languageRules.item(i);
                List<Rule> rules = new ArrayList<>();
                NodeList ruleElements = languageRule.getElementsByTagName("rule");
                for (int j = 0; j < ruleElements.getLength(); j++) {
                    Element rule = (Element) ruleElements.item(j);
                    rules.add(new Rule(!"no".equalsIgnoreCase(rule.getAttribute("break")),
                            childText(rule, "beforebreak"), childText(rule, "afterbreak")));
                }
                rulesByName.put(languageRule.getAttribute("languagerulename"), rules);
            }
            NodeList maps = document.getElementsByTagName("languagemap");
            for (int i = 0; i < maps.getLength(); i++) {
                Element map = (Element) maps.item(i);
                if (Pattern.compile(map.getAttribute("languagepattern")).matcher(localeCode).matches()) {
                    List<Rule> rules = rulesByName.get(map.getAttribute("languagerulename"));
                    if (rules != null) {
                        _rules.addAll(rules);
                    }
                    if (!cascade) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read SRX rules from " + srxFile, e);
        }
        setText("");
    }

    private static String childText(Element element, String name) {
        NodeList children = element.getElementsByTagName(name);
        return children.getLength() == 0 ? null : children.item(0).getTextContent();
    }

    @Override
    protected List<Integer> computeBoundaries(String text) {
        List<Integer> boundaries = new ArrayList<>();
        for (int position = 1; position < text.length(); position++) {
            for (Rule rule : _rules) {
                Matcher before = rule._before.matcher(text).region(0, position);
                if (!before.find()) {
                    continue;
                }
                Matcher after = rule._after.matcher(text).region(position, text.length());
                if (after.lookingAt()) {
                    if (rule._break) {
                        boundaries.add(position);
                    }
                    break;
                }
            }
        }
        return boundaries;
    }
}
