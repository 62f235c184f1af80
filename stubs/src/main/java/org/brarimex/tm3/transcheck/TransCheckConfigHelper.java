// Stand-in for the maker's tm3 transcheck library: writes a transcheck configuration to an XML file
// and reads it back: the checks turned on, every option (simple values, lists and maps) and the
// mistranslation rules. The blacklist, glossary and spell checker connections are not stored.
package org.brarimex.tm3.transcheck;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public final class TransCheckConfigHelper {

    private static final Logger LOG = LoggerFactory.getLogger(TransCheckConfigHelper.class);

    private TransCheckConfigHelper() {
    }

    public static void export(TransCheckConfig config, String path) {
        try (OutputStream out = new FileOutputStream(new File(path))) {
            write(toXml(config), out, null);
        } catch (Exception e) {
            throw new IllegalStateException("The transcheck configuration cannot be written to " + path, e);
        }
    }

    /** The configuration of the file; null when it cannot be read. */
    public static TransCheckConfig getTransCheckConfigFromXML(String path) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return fromXml(factory.newDocumentBuilder().parse(new File(path)));
        } catch (Exception e) {
            LOG.error("The transcheck configuration cannot be read from " + path, e);
            return null;
        }
    }

    /** The configuration as the XML text of a file. */
    public static String toXmlString(TransCheckConfig config) {
        try {
            StringWriter text = new StringWriter();
            write(toXml(config), null, text);
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException("The transcheck configuration cannot be written as XML.", e);
        }
    }

    public static TransCheckConfig fromXmlString(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return fromXml(factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))));
        } catch (Exception e) {
            throw new IllegalStateException("The transcheck configuration cannot be read from XML.", e);
        }
    }

    private static Document toXml(TransCheckConfig config) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("transcheck");
        document.appendChild(root);
        for (Map.Entry<ValidationCheckType, ValidationResultType> check : config.getValidationChecks().entrySet()) {
            Element element = child(root, "check");
            element.setAttribute("type", check.getKey().name());
            element.setAttribute("result", check.getValue().name());
        }
        for (PropertyDescriptor property : options()) {
            Object value = property.getReadMethod().invoke(config);
            if (value == null) {
                continue;
            }
            if (value instanceof List) {
                Element list = child(root, "list");
                list.setAttribute("name", property.getName());
                for (Object item : (List<?>) value) {
                    child(list, "item").setTextContent(String.valueOf(item));
                }
            } else if (value instanceof Map) {
                Element map = child(root, "map");
                map.setAttribute("name", property.getName());
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    Element item = child(map, "entry");
                    item.setAttribute("key", String.valueOf(entry.getKey()));
                    item.setTextContent(String.valueOf(entry.getValue()));
                }
            } else {
                Element option = child(root, "option");
                option.setAttribute("name", property.getName());
                option.setTextContent(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
            }
        }
        MistranslationConfig mistranslation = config.getMistranslationCheckConfig();
        if (mistranslation != null) {
            Element rulesElement = child(root, "mistranslation");
            for (MistranslationRules rules : mistranslation.getRulesPerLanguage()) {
                Element language = child(rulesElement, "rules");
                language.setAttribute("source", String.valueOf(rules.getSourceLocale()));
                language.setAttribute("target", String.valueOf(rules.getTargetLocale()));
                for (MistranslationRule rule : rules.getRules()) {
                    Element ruleElement = child(language, "rule");
                    setAttribute(ruleElement, "correctSourceWord", rule.getCorrectSourceWord());
                    setAttribute(ruleElement, "correctTargetWord", rule.getCorrectTargetWord());
                    setAttribute(ruleElement, "sourceRegexp", rule.getSourceRegexp());
                    for (String regexp : rule.getCorrectTargetRegexps()) {
                        child(ruleElement, "correct").setTextContent(regexp);
                    }
                    for (String regexp : rule.getIncorrectTargetRegexps()) {
                        child(ruleElement, "incorrect").setTextContent(regexp);
                    }
                }
            }
        }
        return document;
    }

    private static TransCheckConfig fromXml(Document document) throws Exception {
        TransCheckConfig config = new TransCheckConfig();
        config.getValidationChecks().clear();
        Element root = document.getDocumentElement();
        Map<String, PropertyDescriptor> options = new LinkedHashMap<>();
        for (PropertyDescriptor property : options()) {
            options.put(property.getName(), property);
        }
        for (Element element : children(root)) {
            String name = element.getAttribute("name");
            PropertyDescriptor property = options.get(name);
            switch (element.getTagName()) {
            case "check":
                config.getValidationChecks().put(ValidationCheckType.valueOf(element.getAttribute("type")),
                        ValidationResultType.valueOf(element.getAttribute("result")));
                break;
            case "option":
                if (property != null) {
                    property.getWriteMethod().invoke(config, parse(property.getPropertyType(), element.getTextContent()));
                }
                break;
            case "list":
                if (property != null) {
                    List<String> items = new ArrayList<>();
                    for (Element item : children(element)) {
                        items.add(item.getTextContent());
                    }
                    property.getWriteMethod().invoke(config, items);
                }
                break;
            case "map":
                if (property != null) {
                    Map<String, String> entries = new LinkedHashMap<>();
                    for (Element entry : children(element)) {
                        entries.put(entry.getAttribute("key"), entry.getTextContent());
                    }
                    property.getWriteMethod().invoke(config, entries);
                }
                break;
            case "mistranslation":
                config.setMistranslationCheckConfig(readMistranslation(element));
                break;
            default:
                break;
            }
        }
        return config;
    }

    private static MistranslationConfig readMistranslation(Element element) {
        List<MistranslationRules> rulesPerLanguage = new ArrayList<>();
        for (Element language : children(element)) {
            List<MistranslationRule> rules = new ArrayList<>();
            for (Element rule : children(language)) {
                List<String> correct = new ArrayList<>();
                List<String> incorrect = new ArrayList<>();
                for (Element regexp : children(rule)) {
                    ("correct".equals(regexp.getTagName()) ? correct : incorrect).add(regexp.getTextContent());
                }
                rules.add(new MistranslationRule(attribute(rule, "correctSourceWord"), attribute(rule, "correctTargetWord"),
                        attribute(rule, "sourceRegexp"), correct, incorrect));
            }
            rulesPerLanguage.add(new MistranslationRules(Locale.get(language.getAttribute("source")),
                    Locale.get(language.getAttribute("target")), rules));
        }
        MistranslationConfig config = new MistranslationConfig();
        config.setRulesPerLanguage(rulesPerLanguage);
        return config;
    }

    /** The options stored: readable and writable values, lists and maps. */
    private static List<PropertyDescriptor> options() throws IntrospectionException {
        List<PropertyDescriptor> options = new ArrayList<>();
        for (PropertyDescriptor property : Introspector.getBeanInfo(TransCheckConfig.class).getPropertyDescriptors()) {
            Class<?> type = property.getPropertyType();
            if (property.getReadMethod() != null && property.getWriteMethod() != null
                    && (type.isPrimitive() || type == String.class || type.isEnum() || type == List.class || type == Map.class)) {
                options.add(property);
            }
        }
        return options;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object parse(Class<?> type, String text) {
        if (type == boolean.class) {
            return Boolean.valueOf(text);
        }
        if (type == int.class) {
            return Integer.valueOf(text.trim());
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, text.trim());
        }
        return text;
    }

    private static Element child(Element parent, String name) {
        Element child = parent.getOwnerDocument().createElement(name);
        parent.appendChild(child);
        return child;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) nodes.item(i));
            }
        }
        return children;
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static void write(Document document, OutputStream out, StringWriter text) {
        DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
        LSSerializer serializer = ls.createLSSerializer();
        serializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
        LSOutput output = ls.createLSOutput();
        output.setEncoding("UTF-8");
        if (out != null) {
            output.setByteStream(out);
        } else {
            output.setCharacterStream(text);
        }
        serializer.write(document, output);
    }
}
