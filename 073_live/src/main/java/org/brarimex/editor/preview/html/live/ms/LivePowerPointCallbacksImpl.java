/*
 * Collects per-slide data while the PowerPoint HTML previewer renders a presentation, serving as
 * both its file path callback and its segment URL callback. Both callbacks share one map keyed by
 * slide number. A slide first reached by its path starts with no segments, while a slide first
 * reached by a segment starts with that ordinal as both first and last. Every callback, whether
 * for a path or a URL, advances the monitor by one unit and throws an abort exception once the
 * monitor is aborted.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.SEGMENT_URL_PREFIX;
import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.SLIDE_NAME_PREFIX;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.preview.services.SlideInfo;
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.FilePathProviderCallback;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.PowerPointSegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.powerpoint.htmlpreview.SegmentInfo;

public class LivePowerPointCallbacksImpl implements FilePathProviderCallback, PowerPointSegmentUrlProviderCallback {

	private final ProcessMonitor _monitor;
	private final int _segmentOffset;
	private final Map<Integer, SlideInfo> _slidesInfo = new HashMap<Integer, SlideInfo>();
	private final File _targetFolder;

	public LivePowerPointCallbacksImpl(File targetFolder, int segmentOffset, ProcessMonitor monitor) {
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
			// Empty slide preview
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
			// The offset shifts the ordinal: offset 40 and segment ordinal 2 give 42 and the URL
			// docOrdinal=42.
			int segmentOrdinal = getSegmentOffset() + segmentInfo.getSegmentOrdinalNumber();

			if (slideInfo == null) {
				// Hidden slide preview
				slideInfo = SlideInfo.createSlideInfo(segmentOrdinal, segmentOrdinal, slideNumber);
				getSlidesInfo().put(slideNumber, slideInfo);
			} else if (slideInfo.getFirstDocOrdinalInSlide() == null) {
				// Slide path provided before the slide's first segment
				slideInfo.setFirstDocOrdinalInSlide(segmentOrdinal);
				slideInfo.setLastDocOrdinalInSlide(segmentOrdinal);
			} else if (slideInfo.getLastDocOrdinalInSlide() < segmentOrdinal) {
				// Visible slide preview
				slideInfo.setLastDocOrdinalInSlide(segmentOrdinal);
			}

			// Every segment present in the preview file gets a URL, whichever branch ran; absent
			// segments return null.
			segmentUrl = SEGMENT_URL_PREFIX + segmentOrdinal;
		}
		// Counted even for segments that are absent from the preview file.
		updateProcessMonitor();

		return segmentUrl;
	}

	private String generateSlidePath(int slideNumber) {
		String fileName = SLIDE_NAME_PREFIX + slideNumber + ".html";
		return FilePathUtils.path(getTargetFolder().getAbsolutePath(), fileName);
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

	/**
	 * The unit is counted before the abort check, so the call that sees the abort still records
	 * its unit.
	 */
	private void updateProcessMonitor() {
		getMonitor().doneUnits(1);

		if (getMonitor().isAborted()) {
			throw new HtmlPreviewAbortException();
		}
	}

}
