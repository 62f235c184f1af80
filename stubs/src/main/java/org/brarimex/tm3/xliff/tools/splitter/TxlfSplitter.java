// Stand-in for the maker's tm3 XLIFF tools library: splits each file into parts of whole trans-units,
// named "<name>_<n>.<extension>", each marking the file it came from (tx:split-file) so that the
// merger can put it back. "split.txlf.max.entries" is the most segments or source words per part, or
// the number of parts. The parts go to "split.txlf.custom.location", else to the subfolder
// "split.txlf.subfolder.name" beside the file, else beside the file.
package org.brarimex.tm3.xliff.tools.splitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.brarimex.tm3.wordcounter.WordCounterStrategy;
import org.brarimex.tm3.xliff.tools.TxlfTool;
import org.brarimex.tm3.xliff.tools.XliffFiles;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TxlfSplitter extends TxlfTool {

    private final boolean _useHiddenSegments;
    private Configuration _configuration = new BaseConfiguration();

    /** Without hidden segments, hidden trans-units count for nothing when the parts are measured. */
    public TxlfSplitter(boolean useHiddenSegments) {
        _useHiddenSegments = useHiddenSegments;
    }

    public void setConfiguration(Configuration configuration) {
        _configuration = configuration;
    }

    public ReportStatistics split(List<String> paths, SplitMethod method) {
        ReportStatistics statistics = new ReportStatistics();
        int maxEntries = _configuration.getInt("split.txlf.max.entries", 0);
        if (maxEntries <= 0) {
            for (String path : paths) {
                statistics.addError(path, "The number of entries must be greater than 0.");
            }
            return statistics;
        }
        forEachFile(paths, statistics, "split", path -> split(new File(path), method, maxEntries));
        return statistics;
    }

    private File outputDirectory(File file) {
        String customLocation = _configuration.getString("split.txlf.custom.location", null);
        if (customLocation != null && !customLocation.isEmpty()) {
            return new File(customLocation);
        }
        String subfolder = _configuration.getString("split.txlf.subfolder.name", null);
        File directory = file.getAbsoluteFile().getParentFile();
        return subfolder == null || subfolder.isEmpty() ? directory : new File(directory, subfolder);
    }

    private void split(File file, SplitMethod method, int maxEntries) throws Exception {
        Document document = XliffFiles.read(file);
        List<Element> units = XliffFiles.elements(document, "trans-unit");
        if (units.isEmpty()) {
            throw new IllegalArgumentException("The file has no trans-units to split.");
        }
        Element fileElement = XliffFiles.elements(document, "file").get(0);
        WordCounterStrategy counter = new WordCounterStrategy(WordCounterStrategy.TRADOS,
                Locale.get(fileElement.getAttribute("source-language")), true);
        int[] sizes = new int[units.size()];
        int total = 0;
        for (int i = 0; i < units.size(); i++) {
            sizes[i] = size(units.get(i), method, counter);
            total += sizes[i];
        }
        int limit = method == SplitMethod.SPLIT_TO_PARTS ? Math.max(1, (int) Math.ceil(total / (double) maxEntries))
                : maxEntries;
        List<int[]> parts = new ArrayList<>();
        int start = 0;
        int size = 0;
        for (int i = 0; i < units.size(); i++) {
            if (size > 0 && size + sizes[i] > limit) {
                parts.add(new int[] { start, i });
                start = i;
                size = 0;
            }
            size += sizes[i];
        }
        parts.add(new int[] { start, units.size() });

        File directory = outputDirectory(file);
        directory.mkdirs();
        String baseName = FilenameUtils.getBaseName(file.getName());
        String extension = FilenameUtils.getExtension(file.getName());
        for (int p = 0; p < parts.size(); p++) {
            Document part = XliffFiles.read(file);
            List<Element> partUnits = XliffFiles.elements(part, "trans-unit");
            for (int i = 0; i < partUnits.size(); i++) {
                if (i < parts.get(p)[0] || i >= parts.get(p)[1]) {
                    partUnits.get(i).getParentNode().removeChild(partUnits.get(i));
                }
            }
            for (Element partFile : XliffFiles.elements(part, "file")) {
                XliffFiles.setExtensionAttribute(partFile, "split-file", file.getAbsolutePath());
            }
            XliffFiles.write(part, new File(directory, baseName + "_" + (p + 1) + "." + extension));
        }
    }

    private int size(Element unit, SplitMethod method, WordCounterStrategy counter) {
        Element source = XliffFiles.child(unit, "source");
        if (!_useHiddenSegments && source != null && "true".equals(XliffFiles.extensionAttribute(source, "hidden"))) {
            return 0;
        }
        if (method == SplitMethod.SPLIT_BY_WORDS) {
            counter.reset();
            counter.countText(source == null ? "" : XliffInlineCodec.textOnly(XliffInlineCodec.read(source)));
            return counter.getWordCount();
        }
        Element segSource = XliffFiles.child(unit, "seg-source");
        if (segSource != null) {
            int segments = 0;
            org.w3c.dom.NodeList marks = segSource.getElementsByTagNameNS("*", "mrk");
            for (int i = 0; i < marks.getLength(); i++) {
                if ("seg".equals(((Element) marks.item(i)).getAttribute("mtype"))) {
                    segments++;
                }
            }
            return Math.max(1, segments);
        }
        return 1;
    }
}
