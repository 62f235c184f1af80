/*
 * Collects per-slide details while the PowerPoint previewer renders a deck. It serves both as the
 * callback that names each slide's HTML file and as the one that assigns each segment's URL. Both
 * callbacks write into one map keyed by slide number, creating an entry on first contact and
 * filling in the path or the ordinal range in whatever order the calls arrive. Every callback
 * counts one monitor unit and then throws HtmlPreviewAbortException if the monitor is aborted,
 * which stops rendering.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.preview.services.SlideInfo;
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.FilePathProviderCallback;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointSegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.SegmentInfo;

public class LivePowerPointCallbacksImpl
        implements FilePathProviderCallback, PowerPointSegmentUrlProviderCallback {

    private final ProcessMonitor _monitor;

    /**
     * Added to each segment's ordinal, so URLs and slide ranges use document-wide ordinals.
     */
    private final int _segmentOffset;

    /**
     * Maps slide number to collected details. getSlidesInfo returns this map by reference, so
     * callers see the live map.
     */
    private final Map<Integer, SlideInfo> _slidesInfo = new HashMap<>();

    /**
     * Slide numbers for which at least one segment has been recorded.
     */
    private final Set<Integer> _slidesWithSegments = new HashSet<>();

    private final File _targetFolder;

    public LivePowerPointCallbacksImpl(File targetFolder, int segmentOffset,
            ProcessMonitor monitor) {
        _targetFolder = targetFolder;
        _monitor = monitor;
        _segmentOffset = segmentOffset;
    }

    public Map<Integer, SlideInfo> getSlidesInfo() {
        return _slidesInfo;
    }

    @Override
    public String provideFilePath(int slideNumber) {
        SlideInfo slideInfo = getSlidesInfo().get(slideNumber);
        String path = generateSlidePath(slideNumber);
        if (slideInfo == null) {
            slideInfo = SlideInfo.createSlideInfoWithNoSegments(slideNumber);
            getSlidesInfo().put(slideNumber, slideInfo);
        }
        slideInfo.setSlidePath(path);
        updateProcessMonitor();
        return path;
    }

    @Override
    public String provideUrl(SegmentInfo segmentInfo) {
        String segmentUrl = null;
        if (segmentInfo.existsInPreviewFile()) {
            int slideNumber = segmentInfo.getSlideNumber();
            SlideInfo slideInfo = getSlidesInfo().get(slideNumber);
            // For example, an offset of 100 and a segment ordinal of 5 give ordinal 105 and the
            // URL "docOrdinal=105".
            int segmentOrdinal = getSegmentOffset() + segmentInfo
                    .getSegmentOrdinalNumber();
            // The first segment of a slide replaces any entry made by provideFilePath with one
            // whose range starts and ends at this ordinal, carrying over the path if the slide was
            // already named. Later segments only move the last ordinal up, so out-of-order
            // ordinals never shrink the range.
            if (slideInfo == null || !_slidesWithSegments.contains(slideNumber)) {
                boolean pathProvided = slideInfo != null;
                slideInfo = SlideInfo.createSlideInfo(segmentOrdinal,
                        segmentOrdinal, slideNumber);
                if (pathProvided) {
                    slideInfo.setSlidePath(generateSlidePath(slideNumber));
                }
                getSlidesInfo().put(slideNumber, slideInfo);
                _slidesWithSegments.add(slideNumber);
            } else if (slideInfo.getLastDocOrdinalInSlide() < segmentOrdinal) {
                slideInfo.setLastDocOrdinalInSlide(segmentOrdinal);
            }
            segmentUrl = LiveHtmlConstants.SEGMENT_URL_PREFIX + segmentOrdinal;
        }
        updateProcessMonitor();

        return segmentUrl;
    }

    private String generateSlidePath(int slideNumber) {
        // Slide 3 in target folder F gives F joined with "slide3.html", and every call for that
        // slide gives the same path.
        String fileName = LiveHtmlConstants.SLIDE_NAME_PREFIX.concat(Integer.toString(slideNumber))
                .concat(".html");

        return FilePathUtils
                .path(getTargetFolder().getAbsolutePath(), fileName);
    }

    private ProcessMonitor getMonitor() {
        return _monitor;
    }

    private int getSegmentOffset() {
        return _segmentOffset;
    }

    private File getTargetFolder() {
        return _targetFolder;
    }

    private void updateProcessMonitor() {
        getMonitor().doneUnits(1);

        if (getMonitor().isAborted()) {
            throw new HtmlPreviewAbortException();
        }
    }
}
