/*
 * Collects per-sheet data while the Excel HTML previewer renders a workbook, serving as both its
 * file path callback and its segment URL callback. Both callbacks read and fill one map keyed by
 * sheet number, so whichever call reaches a sheet first creates its SheetInfo, and later calls
 * update it. Each URL request advances the process monitor by one unit and aborts rendering with
 * an exception once the monitor reports an abort.
 */
package org.brarimex.editor.preview.html.live.ms;

import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.SEGMENT_URL_PREFIX;
import static org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants.SHEET_NAME_PREFIX;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.preview.services.SheetInfo;
import org.brarimex.filters3.msoffice.excel.htmlpreview.ExcelSegmentUrlProviderCallback;
import org.brarimex.filters3.msoffice.excel.htmlpreview.FilePathProviderCallback;
import org.brarimex.filters3.msoffice.excel.htmlpreview.SegmentsInfo;
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;

public class LiveExcelCallbacksImpl implements FilePathProviderCallback, ExcelSegmentUrlProviderCallback {

	private final ProcessMonitor _monitor;
	private final int _segmentOffset;
	/**
	 * Shared by provideFilePath and provideUrl, and read by the creator after rendering to build
	 * its result.
	 */
	private final Map<Integer, SheetInfo> _sheetsInfo = new HashMap<Integer, SheetInfo>();
	private final File _targetFolder;

	public LiveExcelCallbacksImpl(File targetFolder, int segmentOffset, ProcessMonitor monitor) {
		_targetFolder = targetFolder;
		_monitor = monitor;
		_segmentOffset = segmentOffset;
	}

	public Map<Integer, SheetInfo> getSheetsInfo() {
		return _sheetsInfo;
	}

	@Override
	public String provideFilePath(int sheetNumber, String sheetName) {
		SheetInfo sheetInfo = getSheetsInfo().get(sheetNumber);
		String path = generateSheetPath(sheetNumber);

		// A sheet that had no segment callback before its path was requested is recorded as hidden
		// and empty; otherwise only its name is filled in.
		if (sheetInfo == null) {
			sheetInfo = SheetInfo.createSheetInfoForHiddenAndEmptySheet(sheetNumber, sheetName);
			getSheetsInfo().put(sheetNumber, sheetInfo);
		} else {
			sheetInfo.setSheetName(sheetName);
		}

		sheetInfo.setSheetPath(path);
		return path;
	}

	@Override
	public String provideUrl(SegmentsInfo segmentsInfo) {
		String segmentUrl = null;
		int segmentsNumber = 1;

		if (segmentsInfo.existsInPreviewFile()) {
			int sheetIndex = segmentsInfo.getSheetIndex();
			SheetInfo sheetInfo = getSheetsInfo().get(sheetIndex);
			// The offset shifts the ordinal: offset 100 and segment ordinal 5 give 105.
			int segmentOrdinal = getSegmentOffset() + segmentsInfo.getSegmentOrdinalNumber();

			// A worksheet-name segment marks the sheet visible and records its ordinal but returns
			// no URL, while any other segment gets a URL such as docOrdinal=105.
			if (segmentsInfo.isWorksheetName()) {
				if (sheetInfo == null) {
					sheetInfo = SheetInfo.createSheetInfoForVisibleSheet(sheetIndex, segmentOrdinal);
					getSheetsInfo().put(sheetIndex, sheetInfo);
				} else {
					sheetInfo.setSheetDocOrdinal(segmentOrdinal);
				}
			} else {
				if (sheetInfo == null) {
					sheetInfo = SheetInfo.createSheetInfoForHiddenSheet(sheetIndex, segmentOrdinal, segmentOrdinal);
					getSheetsInfo().put(sheetIndex, sheetInfo);
				}

				segmentUrl = SEGMENT_URL_PREFIX + segmentOrdinal;
			}

			// Keeps the highest ordinal seen in the sheet, whichever branch ran.
			if (sheetInfo.getLastDocOrdinalInSheet() < segmentOrdinal) {
				sheetInfo.setLastDocOrdinalInSheet(segmentOrdinal);
			}
		}

		updateProcessMonitor(segmentsNumber);

		return segmentUrl;
	}

	private String generateSheetPath(int sheetNumber) {
		String fileName = SHEET_NAME_PREFIX + sheetNumber + ".html";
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
	 * Zero or negative units leave the monitor untouched and skip the abort check.
	 */
	private void updateProcessMonitor(int units) {
		if (units > 0) {
			getMonitor().doneUnits(units);

			if (getMonitor().isAborted()) {
				throw new HtmlPreviewAbortException();
			}
		}
	}
}
