// Stand-in for the maker's tm3 XLIFF tools library: writes frequent segments into a new XLIFF file of
// the "x-frequents" datatype, one trans-unit each, sorted alphabetically, with empty targets.
package org.brarimex.tm3.xliff.tools.writer;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.xliff.tools.XliffFiles;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class FrequentsXliffFiles {

    private FrequentsXliffFiles() {
    }

    static void write(File file, List<TranslatableContent> sources, Locale sourceLocale, Locale targetLocale)
            throws Exception {
        List<TranslatableContent> sorted = new ArrayList<>(sources);
        sorted.sort(Comparator.comparing(source -> XliffInlineCodec.textOnly(source.getTextHolders()).toLowerCase()));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        String ns = XliffInlineCodec.XLIFF_NS;
        Element xliff = document.createElementNS(ns, "xliff");
        xliff.setAttribute("version", "1.2");
        document.appendChild(xliff);
        Element fileElement = document.createElementNS(ns, "file");
        fileElement.setAttribute("original", file.getName());
        fileElement.setAttribute("datatype", "x-frequents");
        fileElement.setAttribute("source-language", String.valueOf(sourceLocale));
        fileElement.setAttribute("target-language", String.valueOf(targetLocale));
        xliff.appendChild(fileElement);
        Element body = document.createElementNS(ns, "body");
        fileElement.appendChild(body);
        int id = 1;
        for (TranslatableContent content : sorted) {
            Element unit = document.createElementNS(ns, "trans-unit");
            unit.setAttribute("id", String.valueOf(id++));
            Element source = document.createElementNS(ns, "source");
            XliffInlineCodec.write(content.getTextHolders(), source);
            unit.appendChild(source);
            unit.appendChild(document.createElementNS(ns, "target"));
            body.appendChild(unit);
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        XliffFiles.write(document, file);
    }
}
