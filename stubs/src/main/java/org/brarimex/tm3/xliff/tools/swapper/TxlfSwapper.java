// Stand-in for the maker's tm3 XLIFF tools library: turns files round, target into source and source
// into target, and swaps the file languages. A segment without translation keeps its source and gets
// no target. "swap.txlf.clear.target" leaves every target empty, "swap.txlf.remove.notes" drops the
// segment notes.
package org.brarimex.tm3.xliff.tools.swapper;

import java.io.File;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.leveragesupport.util.ContentUtils;
import org.brarimex.tm3.xliff.tools.TxlfTool;
import org.brarimex.tm3.xliff.tools.XliffFiles;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TxlfSwapper extends TxlfTool {

    private final boolean _clearTarget;
    private final boolean _removeNotes;

    public TxlfSwapper(Configuration configuration, ProcessStatusListener listener) {
        _clearTarget = configuration.getBoolean("swap.txlf.clear.target", false);
        _removeNotes = configuration.getBoolean("swap.txlf.remove.notes", false);
        setListener(listener);
    }

    public ReportStatistics swap(List<String> paths) {
        ReportStatistics statistics = new ReportStatistics();
        forEachFile(paths, statistics, "swap", path -> {
            changeSegments(path, this::swap);
            swapLanguages(new File(path));
        });
        return statistics;
    }

    private boolean swap(XliffSegment segment) {
        XliffTarget target = segment.getTarget();
        TranslatableContent oldSource = ContentUtils.copy(segment.getSource());
        if (target != null && !target.isEmpty()) {
            segment.getSource().update(ContentUtils.copy(target));
            segment.updateTarget(_clearTarget ? ContentUtils.text("") : oldSource);
        } else {
            segment.updateTarget(ContentUtils.text(""));
        }
        if (_removeNotes) {
            for (XliffSegmentNote note : new java.util.ArrayList<>(segment.getSegmentNotes())) {
                segment.removeSegmentNote(note.getId());
            }
        }
        return true;
    }

    private static void swapLanguages(File file) throws Exception {
        Document document = XliffFiles.read(file);
        for (Element fileElement : XliffFiles.elements(document, "file")) {
            String source = fileElement.getAttribute("source-language");
            String target = fileElement.getAttribute("target-language");
            fileElement.setAttribute("source-language", target);
            fileElement.setAttribute("target-language", source);
        }
        XliffFiles.write(document, file);
    }
}
