// Stand-in for the maker's tm3 analyzer library: runs the held components that the configuration
// names over each paragraph of a document, storing the paragraphs they change.
package org.brarimex.tm3.analyzer.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffDocument.XliffParagraphIterator;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.DocumentAnalyzer;
import org.brarimex.tm3.statistics.DocumentStatistics;

public class DefaultDocumentAnalyzer implements DocumentAnalyzer {

    private final AnalysisProcessorHolder _holder;

    public DefaultDocumentAnalyzer(AnalysisProcessorHolder holder) {
        _holder = holder;
    }

    @Override
    public List<AnalyzerComponent> getComponents(AnalyzerConfiguration configuration) {
        List<String> ids = configuration.getComponents() == null ? new ArrayList<>()
                : Arrays.asList(configuration.getComponents());
        List<AnalyzerComponent> components = new ArrayList<>();
        for (AnalyzerComponent component : _holder.getAnalyzerComponents()) {
            if (ids.contains(component.getId())) {
                components.add(component);
            }
        }
        return components;
    }

    @Override
    public boolean analyze(AnalysisDocument document, XliffDocument xliffDocument, DocumentStatistics statistics,
            List<AnalyzerComponent> components, Runnable paragraphListener) throws Exception {
        boolean documentChanged = false;
        for (AnalyzerComponent component : components) {
            component.startDocument(document, xliffDocument, statistics);
        }
        XliffParagraphIterator paragraphs = xliffDocument.getParagraphIterator();
        while (paragraphs.hasNext()) {
            XliffParagraph paragraph = paragraphs.next();
            boolean changed = false;
            for (AnalyzerComponent component : components) {
                changed |= component.processParagraph(paragraph, statistics);
            }
            if (changed) {
                paragraph.update();
                documentChanged = true;
            }
            paragraphListener.run();
        }
        for (AnalyzerComponent component : components) {
            component.endDocument(document, xliffDocument, statistics);
        }
        return documentChanged;
    }
}
