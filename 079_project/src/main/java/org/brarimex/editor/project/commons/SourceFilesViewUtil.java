/*
 * Converts between a tree of file items grouped by filter and FilesContentDetectionData, in both
 * directions. convert walks group items and looks up a content detector by each file's filter type
 * name, keying the result by file path. convertResults goes the other way, packing each detected
 * file into a map of group maps keyed by display filter name, with the files as child maps under
 * CHILDREN. The string constants are the keys of those maps.
 */
package org.brarimex.editor.project.commons;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.files.FilesContentDetectionData;
import org.brarimex.editor.project.services.files.SingleFileDetectionData;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;

public class SourceFilesViewUtil {

	/**
	 * Used as both the group name and the filter type for every file no filter supports.
	 */
	public static final String UNDEFINED = "Undefined"; //$NON-NLS-1$

	/**
	 * These constants are the keys packFile writes, so renaming one changes what readers of the
	 * maps must look up.
	 */
	private static final String CHILDREN = "children"; //$NON-NLS-1$

	private static final String DATE = "date"; //$NON-NLS-1$

	private static final String DISPLAY_FILTER_NAME = "displayFilterName"; //$NON-NLS-1$

	private static final String ERROR = "errorMessage"; //$NON-NLS-1$

	private static final String FILTER_GROUP_ICON = "filterGroupIcon"; //$NON-NLS-1$

	private static final String FILTER_ID = "filterId"; //$NON-NLS-1$

	private static final String FILTER_TYPE = "filterType"; //$NON-NLS-1$

	private static final String ICON_CLS = "iconCls"; //$NON-NLS-1$

	private static final String LEAF = "leaf"; //$NON-NLS-1$

	private static final String NAME = "name"; //$NON-NLS-1$

	private static final String PATH = "path"; //$NON-NLS-1$

	private static final String SIZE = "size"; //$NON-NLS-1$

	private static final String SUPPROTED = "supported"; //$NON-NLS-1$

	private static final String TYPE = "type"; //$NON-NLS-1$

	/**
	 * Used for the unsupported group's icon and also for each of its children.
	 */
	private static final String UNDEFINED_FILTER_GROUP_ICON = "removeFilesMark"; //$NON-NLS-1$

	protected static final String FILTERS = "filters"; //$NON-NLS-1$

	private SourceFilesViewUtil() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}

	/**
	 * Group items' own fields are ignored; for each child it stores, under the child's path, the
	 * detector found by its filter type name together with that name and the display filter name.
	 */
	public static FilesContentDetectionData convert(FileFilterGroupItem[] fileItems,
			FilterManagerServiceOSGi<FilterService> filterManager) {
		FilesContentDetectionData filesContentDetectionData = new FilesContentDetectionData();
		// A null array gives empty detection data; a group whose children array is null throws
		// NullPointerException in the inner loop.
		if (fileItems != null) {
			for (FileFilterGroupItem filterGroupItem : fileItems) {
				FileParameterItem[] filesItem = filterGroupItem.getChildren();
				for (FileParameterItem fileItem : filesItem) {
					String filterGroupName = fileItem.getFilterType();
					FilterService filterService = filterManager.getContentDetectorByPrettyName(filterGroupName);
					SingleFileDetectionData fileContentDetectionData = new SingleFileDetectionData(filterService,
							filterGroupName, fileItem.getDisplayFilterName());
					filesContentDetectionData.addFilesContentDetectionData(new FileNameString(fileItem.getPath()),
							fileContentDetectionData);
				}
			}
		}
		return filesContentDetectionData;
	}

	/**
	 * Null input gives an empty map; otherwise files are appended to their group's children in the
	 * order getKeys returns them.
	 */
	public static Map<String, Map<String, Object>> convertResults(FilesContentDetectionData filesContentDetectionData) {
		Map<String, Map<String, Object>> allFilterGroups = new HashMap<String, Map<String, Object>>();
		if (filesContentDetectionData != null) {
			List<FileNameString> files = filesContentDetectionData.getKeys();
			for (FileNameString file : files) {
				SingleFileDetectionData fileContentDetectionData = filesContentDetectionData
						.getFileContentDetactionData(file);
				packFile(allFilterGroups, file, fileContentDetectionData);
			}
		}
		return allFilterGroups;
	}

	/**
	 * Finds or creates the group for this file's display filter name, then appends one leaf map
	 * describing the file to that group's children list.
	 */
	private static void packFile(Map<String, Map<String, Object>> allFilterGroups, FileNameString fileName,
			SingleFileDetectionData fileContentDetectionData) {
		boolean supported = fileContentDetectionData.isSupported();

		String iconName = null;
		Long filterId = null;
		String displayFilterName = null;
		String filterGroupName = null;
		String childIcon = null;
		// Supported files take their group and display names from the detection data and get an
		// empty child icon; unsupported ones all fall into the UNDEFINED group.
		if (supported) {
			iconName = FILTER_GROUP_ICON;
			childIcon = ""; //$NON-NLS-1$
			filterGroupName = fileContentDetectionData.getFilterTypeName();
			displayFilterName = fileContentDetectionData.getFilterConfigurationName();
			filterId = null;
		} else {
			iconName = UNDEFINED_FILTER_GROUP_ICON;
			childIcon = UNDEFINED_FILTER_GROUP_ICON;
			filterGroupName = UNDEFINED;
			displayFilterName = UNDEFINED;
			filterId = null;
		}

		// Groups are keyed by display name alone, so filter types sharing a display name end up in
		// one group, whose FILTER_TYPE comes from the first file seen; e.g. a.docx and b.docx with
		// display "Word" form one group of two children, and an unsupported c.xyz forms group
		// "Undefined".
		Map<String, Object> filterGroup = allFilterGroups.get(displayFilterName);
		if (filterGroup == null) {
			filterGroup = new HashMap<String, Object>();
			filterGroup.put(NAME, displayFilterName);
			filterGroup.put(TYPE, FileType.DIR);
			filterGroup.put(DISPLAY_FILTER_NAME, displayFilterName);
			filterGroup.put(FILTER_TYPE, filterGroupName);
			filterGroup.put(FILTER_ID, filterId);
			filterGroup.put(ICON_CLS, iconName);
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			filterGroup.put(CHILDREN, children);
			allFilterGroups.put(displayFilterName, filterGroup);
		}

		// A relative name is resolved against the process working directory when made absolute.
		File file = new File(fileName.toString());
		String absolutePath = file.getAbsolutePath();
		Map<String, Object> singleFile = new HashMap<String, Object>();
		singleFile.put(SUPPROTED, supported);
		singleFile.put(ERROR, ""); //$NON-NLS-1$
		singleFile.put(PATH, absolutePath);
		singleFile.put(NAME, file.getName());
		// Children carry the filter group name as TYPE, while their group carries FileType.DIR.
		singleFile.put(TYPE, filterGroupName);
		singleFile.put(SIZE, FileUtils.getFileSize(file));
		singleFile.put(DATE, DateUtils.getLastModifiedTimestamp(file));
		// Only child maps get LEAF; group maps have no such key.
		singleFile.put(LEAF, Boolean.TRUE);
		singleFile.put(DISPLAY_FILTER_NAME, displayFilterName);
		singleFile.put(FILTER_TYPE, filterGroupName);
		singleFile.put(FILTER_ID, filterId);
		singleFile.put(ICON_CLS, childIcon);
		// The cast holds because each group's CHILDREN value is the ArrayList stored when the
		// group was created.
		@SuppressWarnings("unchecked")
		List<Object> children = (List<Object>) filterGroup.get(CHILDREN);
		children.add(singleFile);
	}

}
