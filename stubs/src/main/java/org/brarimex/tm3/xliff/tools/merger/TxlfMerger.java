// Stand-in for the maker's tm3 XLIFF tools library: puts split parts back into the file they came
// from (tx:split-file), trans-unit by trans-unit. The original is looked for in
// "merge.txlf.master.directory" when set. It is overwritten unless "merge.txlf.create.new.merged";
// then "<name>_merged.<extension>" is written to "merge.txlf.custom.location", else to the subfolder
// "merge.txlf.subfolder.name" beside the original, else beside the original.
package org.brarimex.tm3.xliff.tools.merger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.tm3.xliff.tools.TxlfTool;
import org.brarimex.tm3.xliff.tools.XliffFiles;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TxlfMerger extends TxlfTool {

    private Configuration _configuration = new BaseConfiguration();

    public void setConfiguration(Configuration configuration) {
        _configuration = configuration;
    }

    public ReportStatistics merge(List<String> paths) {
        ReportStatistics statistics = new ReportStatistics();
        Map<String, List<String>> partsPerOriginal = new LinkedHashMap<>();
        for (String path : paths) {
            try {
                Document part = XliffFiles.read(new File(path));
                String original = XliffFiles.extensionAttribute(XliffFiles.elements(part, "file").get(0), "split-file");
                if (original == null) {
                    statistics.addError(path, "The file is not a part of a split file.");
                } else {
                    partsPerOriginal.computeIfAbsent(original, key -> new ArrayList<>()).add(path);
                }
            } catch (Exception e) {
                statistics.addError(path, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        forEachFile(new ArrayList<>(partsPerOriginal.keySet()), statistics, "merge",
                original -> merge(original, partsPerOriginal.get(original)));
        return statistics;
    }

    private void merge(String originalPath, List<String> parts) throws Exception {
        File original = new File(originalPath);
        String masterDirectory = _configuration.getString("merge.txlf.master.directory", null);
        if (masterDirectory != null && !masterDirectory.isEmpty()) {
            original = new File(masterDirectory, original.getName());
        }
        if (!original.isFile()) {
            throw new IllegalArgumentException("The original file " + original + " cannot be found.");
        }
        Document document = XliffFiles.read(original);
        Map<String, Element> units = new HashMap<>();
        for (Element unit : XliffFiles.elements(document, "trans-unit")) {
            units.put(unit.getAttribute("id"), unit);
        }
        for (String part : parts) {
            for (Element partUnit : XliffFiles.elements(XliffFiles.read(new File(part)), "trans-unit")) {
                Element unit = units.get(partUnit.getAttribute("id"));
                if (unit != null) {
                    unit.getParentNode().replaceChild(document.importNode(partUnit, true), unit);
                }
            }
        }
        XliffFiles.write(document, mergedFile(original));
    }

    private File mergedFile(File original) {
        if (!_configuration.getBoolean("merge.txlf.create.new.merged", false)) {
            return original;
        }
        String customLocation = _configuration.getString("merge.txlf.custom.location", null);
        String subfolder = _configuration.getString("merge.txlf.subfolder.name", null);
        File directory = original.getAbsoluteFile().getParentFile();
        if (customLocation != null && !customLocation.isEmpty()) {
            directory = new File(customLocation);
        } else if (subfolder != null && !subfolder.isEmpty()) {
            directory = new File(directory, subfolder);
        }
        directory.mkdirs();
        return new File(directory, FilenameUtils.getBaseName(original.getName()) + "_merged."
                + FilenameUtils.getExtension(original.getName()));
    }
}
