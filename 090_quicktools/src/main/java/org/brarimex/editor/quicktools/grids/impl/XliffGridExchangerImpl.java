/*
 * Keeps XLIFF file infos in one insertion-ordered map under ids taken from a generator.
 * addXliffFiles assigns an id per file and stores it unless the duplicate-path rule fixed at
 * construction refuses it. It returns only the files actually stored. Lookups and removal work
 * directly on ids. Callers get copies of the map, never the map itself.
 */
package org.brarimex.editor.quicktools.grids.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.quicktools.grids.XliffGridExchanger;
import org.brarimex.editor.quicktools.services.model.XliffFileInfo;

public class XliffGridExchangerImpl implements XliffGridExchanger {
	private static final Log LOG = LogFactory.getLog(XliffGridExchangerImpl.class);

	/**
	 * When false, a file whose path equals a stored file's path is rejected. When true, the same
	 * path may be stored under several ids.
	 */
	private final boolean _allowAddingFileMultipleTimes;
	private final UniqueIdGenerator _xliffIdsGenerator;
	private final Map<String, XliffFileInfo> _xliffMap;

	public XliffGridExchangerImpl(boolean allowAddingFileMultipleTimes) {
		_xliffIdsGenerator = new UniqueIdGenerator();
		_xliffMap = new LinkedHashMap<String, XliffFileInfo>();
		_allowAddingFileMultipleTimes = allowAddingFileMultipleTimes; 
	}

	@Override
	public Map<String, XliffFileInfo> addXliffFiles(List<XliffFileInfo> files) {
		// A HashMap, so the returned entries are not in input order even though the registry keeps
		// insertion order.
		Map<String, XliffFileInfo> addedXliffs = new HashMap<String, XliffFileInfo>(files.size());

		for (XliffFileInfo fileInfo : files) {
			String id = getXliffFileIdsGenerator().getNextId();

			if (addXliffFile(id, fileInfo)) {
				addedXliffs.put(id, fileInfo);
			} else if (LOG.isWarnEnabled()) {
				LOG.warn(String.format("\"%s\" file not added to BilingualExport.", fileInfo.getPath()));
			}
		}

		return addedXliffs;
	}

	@Override
	public XliffFileInfo getFileInfo(String id) {
		// Returns null for an unknown id without logging, unlike getXliffPathById.
		return getXliffMapInternal().get(id);
	}

	@Override
	public Map<String, XliffFileInfo> getXliffFiles() {
		// Shallow copy in insertion order. Callers changing the returned map do not change the
		// registry.
		return new LinkedHashMap<String, XliffFileInfo>(getXliffMapInternal());
	}

	@Override
	public FileNameString getXliffPathById(String id) {
		FileNameString path = null;
		XliffFileInfo fileInfo = getXliffMapInternal().get(id);

		if (fileInfo == null) {
			LOG.error(String.format("No path found for id: %s", id));
		} else {
			path = fileInfo.getPath();
		}

		return path;
	}

	@Override
	public List<String> removeXliffFiles(List<String> fileIds) {
		List<String> removedXliffFiles = new ArrayList<String>();

		// Ids that are absent are skipped. A repeated id is removed and reported once, because the
		// second occurrence is no longer present.
		fileIds.forEach(fileId -> {
			if (getXliffMapInternal().containsKey(fileId)) {
				getXliffMapInternal().remove(fileId);
				removedXliffFiles.add(fileId);
			}
		});

		return removedXliffFiles;
	}

	private boolean addXliffFile(String id, XliffFileInfo file) {
		boolean added = false;

		// A file with the same path may only be added again when the exchanger allows it
		boolean fileAlreadyAdded = getXliffMapInternal().values().stream()
															.anyMatch(info -> info.getPath().equals(file.getPath()));

		boolean addingAllowed = isAllowAddingFileMultipleTimes() || !fileAlreadyAdded;

		// The path check scans every stored file, so each add costs time linear in the registry
		// size. With the flag false and a matching path already stored, the file is refused even
		// though its id is new.
		if (!getXliffMapInternal().containsKey(id) && addingAllowed) {
			getXliffMapInternal().put(id, file);
			added = true;
		}

		return added;
	}

	private UniqueIdGenerator getXliffFileIdsGenerator() {
		return _xliffIdsGenerator;
	}

	private Map<String, XliffFileInfo> getXliffMapInternal() {
		return _xliffMap;
	}

	private boolean isAllowAddingFileMultipleTimes() {
		return _allowAddingFileMultipleTimes;
	}
}
