// Stand-in for the maker's tm3 XLIFF tools library: runs a tool over files one by one, reporting the
// progress to the listener; a file that fails is recorded in the statistics and skipped. The listener
// throwing IOException aborts the run.
package org.brarimex.tm3.xliff.tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TxlfTool {

    private static final Logger LOG = LoggerFactory.getLogger(TxlfTool.class);

    private ProcessStatusListener _listener;

    public void setListener(ProcessStatusListener listener) {
        _listener = listener;
    }

    /** Works on one file. */
    protected interface FileJob {
        void run(String path) throws Exception;
    }

    protected void forEachFile(List<String> paths, ReportStatistics statistics, String processName, FileJob job) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            try {
                job.run(path);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                statistics.addError(path, e.getMessage() == null ? e.toString() : e.getMessage());
            }
            if (_listener != null) {
                try {
                    _listener.listen(i + 1, (i + 1) * 100 / paths.size(), processName);
                } catch (IOException e) {
                    LOG.info("{} aborted: {}", processName, e.getMessage());
                    return;
                }
            }
        }
    }

    /** A change to one segment; true when it changed the segment. */
    protected interface SegmentChange {
        boolean apply(XliffSegment segment);
    }

    /**
     * Applies the change to every segment of the file, hidden ones included, and saves the file when
     * anything changed. Returns the number of segments changed.
     */
    protected static int changeSegments(String path, SegmentChange change) {
        XliffDocument document = new XliffDocument(new File(path));
        try {
            document.initialize();
            document.setUseHiddenSegments(true);
            int changed = 0;
            for (XliffParagraph paragraph : iterable(document)) {
                boolean paragraphChanged = false;
                for (XliffSegment segment : paragraph.getSegmentsIterator()) {
                    if (change.apply(segment)) {
                        changed++;
                        paragraphChanged = true;
                    }
                }
                if (paragraphChanged) {
                    paragraph.update();
                }
            }
            if (changed > 0) {
                document.save();
            }
            return changed;
        } finally {
            document.dispose();
        }
    }

    private static Iterable<XliffParagraph> iterable(XliffDocument document) {
        return document::getParagraphIterator;
    }
}
