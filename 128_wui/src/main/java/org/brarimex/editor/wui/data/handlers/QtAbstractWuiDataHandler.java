/*
 * Turns a forest of QtStructure nodes into nested lists of maps that a web UI tree can render. The
 * public entry point recurses through prepareFilesListInternally, processNode and processDir.
 * Directories become expanded, selected entries that carry their child list. Files go to the
 * subclass hook packFileData, which is expected to fill its map through packFileInfoData. Every
 * level drops empty maps, so directories left with no files vanish from the result. The class
 * holds no state besides constant keys and labels, so one instance can serve any number of calls.
 */
package org.brarimex.editor.wui.data.handlers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.SourceFileInfo;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.foundation.locale.Locale;

public abstract class QtAbstractWuiDataHandler<T extends FileInfo> {

	protected static final String CHILDREN = "children"; //$NON-NLS-1$
	protected static final String EXPANDED = "expanded"; //$NON-NLS-1$
	protected static final String FILE_ID = "fileId"; //$NON-NLS-1$
	protected static final String LEAF = "leaf"; //$NON-NLS-1$
	protected static final String NAME = "name"; //$NON-NLS-1$
	protected static final String SELECTED = "selected"; //$NON-NLS-1$
	protected static final String SIZE = "size"; //$NON-NLS-1$
	protected static final String SOURCE_LOCALE_DISPLAY = "sourceLocaleDisplay"; //$NON-NLS-1$
	protected static final String SOURCE_LOCALE_VALUE = "sourceLocaleValue"; //$NON-NLS-1$
	protected static final String TARGET_LOCALE_DISPLAY = "targetLocaleDisplay"; //$NON-NLS-1$
	protected static final String TARGET_LOCALE_VALUE = "targetLocaleValue"; //$NON-NLS-1$
	protected static final String TYPE = "type"; //$NON-NLS-1$
	/**
	 * Localized size labels used by packFileSizeInfo. This one replaces a size of exactly "1", and
	 * XLIFF_SIZE below is a format pattern that receives the size string.
	 */
	protected static final String XLIFF_ONE_SEGMENT_SIZE = Messages.getString("QtAbstractWuiDataHandler.1"); //$NON-NLS-1$
	protected static final String XLIFF = "XLIFF"; //$NON-NLS-1$
	protected static final String XLIFF_SIZE = Messages.getString("QtAbstractWuiDataHandler.0"); //$NON-NLS-1$

	/**
	 * Returns one map per top-level node that still holds content, in input order.
	 */
	public List<Object> prepareFilesList(List<QtStructure<T>> fileInfoStructureTrees) {
		return prepareFilesListInternally(fileInfoStructureTrees);
	}

	/**
	 * Every file entry is marked as a leaf and preselected. Directories get their own selected
	 * flag in packDirData.
	 */
	private void packCommonData(Map<String, Object> fileData, FileInfo fileInfo) {
		fileData.put(FILE_ID, fileInfo.getId());
		fileData.put(NAME, fileInfo.getName());
		fileData.put(LEAF, Boolean.TRUE);
		fileData.put(SELECTED, Boolean.TRUE);
	}

	/**
	 * Uses only the last path segment as the name, e.g. "work/in/docs" becomes "docs". The entry
	 * is opened and selected by default.
	 */
	private Map<String, Object> packDirData(QtStructure<T> dirNode, List<Object> children) {
		Map<String, Object> subDir = new HashMap<>();
		subDir.put(NAME, FilenameUtils.getName(dirNode.getPath()));
		subDir.put(EXPANDED, Boolean.TRUE);
		subDir.put(SELECTED, Boolean.TRUE);
		subDir.put(CHILDREN, children);
		return subDir;
	}

	private void packFileSizeInfo(Map<String, Object> fileData, String displayFileType, String size) {
		String fileSize = size;
		// The test checks whether the display type is contained in this fixed label, so the full
		// label and any fragment of it both match. Other types keep the raw size string.
		if ("WF TXLF Document (*.txlf)".contains(displayFileType)) { //$NON-NLS-1$
			// For example, size "1" gives the one-segment label, while size "25" gives
			// String.format(XLIFF_SIZE, "25").
			fileSize = fileSize.equals("1") ? XLIFF_ONE_SEGMENT_SIZE : String.format(XLIFF_SIZE, fileSize); //$NON-NLS-1$
		}
		fileData.put(SIZE, fileSize);

	}

	/**
	 * Always writes all four locale keys so the UI sees the same shape for every file. Empty
	 * strings stand in when there is no XmlFileInfo or when either locale is missing. Display
	 * names are rendered in LocaleUtils.DEFAULT_LOCALE, and the value is the locale code.
	 */
	private void packLocalesInfo(Map<String, Object> fileData, XmlFileInfo xmlFileInfo) {
		String sourceLocaleDisplay, sourceLocaleValue;
		String targetLocaleDisplay, targetLocaleValue;

		if (xmlFileInfo != null) {
			Locale sourceLocale = xmlFileInfo.getSourceLocale();
			if (sourceLocale != null) {
				sourceLocaleDisplay = sourceLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE);
				sourceLocaleValue = sourceLocale.getCode();
			} else {
				sourceLocaleDisplay = ""; //$NON-NLS-1$
				sourceLocaleValue = ""; //$NON-NLS-1$
			}
			Locale targetLocale = xmlFileInfo.getTargetLocale();
			if (targetLocale != null) {
				targetLocaleDisplay = targetLocale.getDisplayName(LocaleUtils.DEFAULT_LOCALE);
				targetLocaleValue = targetLocale.getCode();
			} else {
				targetLocaleDisplay = ""; //$NON-NLS-1$
				targetLocaleValue = ""; //$NON-NLS-1$
			}
		} else {
			sourceLocaleDisplay = ""; //$NON-NLS-1$
			targetLocaleDisplay = ""; //$NON-NLS-1$
			sourceLocaleValue = ""; //$NON-NLS-1$
			targetLocaleValue = ""; //$NON-NLS-1$
		}

		fileData.put(SOURCE_LOCALE_DISPLAY, sourceLocaleDisplay);
		fileData.put(SOURCE_LOCALE_VALUE, sourceLocaleValue);
		fileData.put(TARGET_LOCALE_DISPLAY, targetLocaleDisplay);
		fileData.put(TARGET_LOCALE_VALUE, targetLocaleValue);
	}

	/**
	 * MapUtils.isNotEmpty rejects both null and empty maps, so an empty directory result, or a
	 * file hook that returns nothing, is left out of the list.
	 */
	private List<Object> prepareFilesListInternally(List<QtStructure<T>> fileInfoStructureTrees) {
		return fileInfoStructureTrees.stream().map(node -> processNode(node)).filter(MapUtils::isNotEmpty)
				.collect(Collectors.toList());
	}

	/**
	 * Subclass hook that packs one file. It is package-private, so only classes in this package
	 * can implement it. It must return a non-empty map for the file to appear.
	 */
	abstract Map<String, Object> packFileData(T fileInfo);

	/**
	 * The children are processed first. An empty child list yields an empty map that the parent's
	 * filter removes, so a directory holding only empty directories disappears along with them.
	 */
	private Map<String, Object> processDir(QtStructure<T> directory) {
		List<Object> subTree = prepareFilesListInternally(directory.getChildren());
		return CollectionUtils.isEmpty(subTree) ? Collections.emptyMap()
				: packDirData(directory, subTree);
	}

	private Map<String, Object> processNode(QtStructure<T> node) {
		return node.isDirectory() ? processDir(node) : packFileData(node.getFileInfo());
	}

	/**
	 * Fills fields in a fixed order: common fields, then the type (only when withType is set),
	 * then the size, then the locales. Callers that pass a LinkedHashMap therefore get keys in
	 * this order. Type and size are written only for a SourceFileInfo. Any other FileInfo gets the
	 * common fields plus empty locale fields.
	 */
	protected void packFileInfoData(Map<String, Object> fileData, FileInfo fileInfo, boolean withType) {
		packCommonData(fileData, fileInfo);

		XmlFileInfo xmlFileInfo = null;
		if (fileInfo instanceof SourceFileInfo) {
			SourceFileInfo sourceFileInfo = (SourceFileInfo) fileInfo;
			if (withType) {
				fileData.put(TYPE, sourceFileInfo.getDisplayFileType());
			}

			if (sourceFileInfo instanceof XmlFileInfo) {
				xmlFileInfo = (XmlFileInfo) sourceFileInfo;
			}

			packFileSizeInfo(fileData, sourceFileInfo.getDisplayFileType(), sourceFileInfo.getSize());
		}

		packLocalesInfo(fileData, xmlFileInfo);
	}

}
