/*
 * Keeps bilingual-import XLIFF entries in two maps that must stay in step: one from generated ID
 * to path, and one from path to file info. Adding draws a new ID for each entry and registers it
 * only when the path is new. Reads go from ID to path to info, and removal drops both mappings
 * together. A lookup that misses is logged as an error and yields null rather than throwing.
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
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.grids.BilingualXliffGridExchanger;
import org.brarimex.editor.quicktools.services.model.XliffFileInfoExtended;

public class BilingualXliffGridExchangerImpl implements
		BilingualXliffGridExchanger {

	private static final Log LOG = LogFactory
			.getLog(BilingualXliffGridExchangerImpl.class);

	/**
	 * A LinkedHashMap, so getXliffFiles lists entries in the order they were added.
	 */
	private final Map<String, FileNameString> _xliffFileIdMap;

	private final UniqueIdGenerator _xliffFileIdsGenerator = new UniqueIdGenerator();

	/**
	 * The path is the real key for duplicates: a path already stored here blocks a second add.
	 */
	private final Map<FileNameString, XliffFileInfoExtended> _xliffFilePathMap;

	public BilingualXliffGridExchangerImpl() {
		_xliffFileIdMap = new LinkedHashMap<String, FileNameString>();
		_xliffFilePathMap = new HashMap<FileNameString, XliffFileInfoExtended>();
	}

	@Override
	public Map<String, XliffFileInfoExtended> addXliffFiles(
			Map<FileNameString, XliffFileInfoExtended> files) {
		Map<String, XliffFileInfoExtended> addedXliffs = new HashMap<String, XliffFileInfoExtended>(
				files.size());

		for (Map.Entry<FileNameString, XliffFileInfoExtended> file : files
				.entrySet()) {
			// A fresh ID is drawn for every entry, even one later rejected as a duplicate, so a
			// rejected entry still consumes an ID.
			String id = getXliffFileIdsGenerator().getNextId();
			FileNameString path = file.getKey();
			XliffFileInfoExtended document = file.getValue();

			// Example: if files holds paths a and b and a is already registered, only b's ID and
			// info reach the returned map, and a is logged as a warning. The result is a HashMap,
			// so its order need not match the input order.
			if (addXliffFile(id, path, document)) {
				addedXliffs.put(id, document);
			} else if (LOG.isWarnEnabled()) {
				LOG.warn(String.format(
						"\"%s\" file not added to BilingualImport.", //$NON-NLS-1$
						path));
			}
		}

		return addedXliffs;
	}

	@Override
	public Map<String, XliffFileInfoExtended> getXliffFiles() {
		Map<String, XliffFileInfoExtended> map = new LinkedHashMap<String, XliffFileInfoExtended>();
		for (Map.Entry<String, FileNameString> idPathEntry : getXliffFileIdMapInternal()
				.entrySet()) {
			map.put(idPathEntry.getKey(),
					getXliffFileInfo(idPathEntry.getValue()));
		}
		return map;
	}

	@Override
	public FileNameString getXliffPathById(String id) {
		FileNameString path = getXliffFileIdMapInternal().get(id);
		if (path == null) {
			LOG.error(String.format(
					"No path found for xliffFile with id: %s", //$NON-NLS-1$
					id));
		}
		return path;
	}

	@Override
	public List<String> removeXliffFiles(List<String> xliffFileIds) {
		List<String> removedXliffFiles = new ArrayList<String>();

		for (String xliffFileId : xliffFileIds) {
			FileNameString path = getXliffFilePath(xliffFileId);

			// An unknown ID yields a null path, which getXliffFilePath has already logged, and the
			// ID is skipped without appearing in the result.
			if (StringUtils.isNotEmpty(path)) {
				XliffFileInfoExtended document = getXliffFileInfo(path);

				if (document != null) {
					getXliffFileIdMapInternal().remove(xliffFileId);
					getXliffFilePathsMapInternal().remove(path);
					removedXliffFiles.add(xliffFileId);
				}
			}
		}

		return removedXliffFiles;
	}

	private boolean addXliffFile(String id, FileNameString path,
			XliffFileInfoExtended file) {
		boolean added = false;
		// Both checks must pass before anything is written. The two writes happen together, so
		// every ID in the ID map resolves to stored info.
		if (!getXliffFileIdMapInternal().containsKey(id)
				&& !getXliffFilePathsMapInternal().containsKey(path)) {
			getXliffFilePathsMapInternal().put(path, file);
			getXliffFileIdMapInternal().put(id, path);
			added = true;
		}
		return added;
	}

	private Map<String, FileNameString> getXliffFileIdMapInternal() {
		return _xliffFileIdMap;
	}

	private UniqueIdGenerator getXliffFileIdsGenerator() {
		return _xliffFileIdsGenerator;
	}

	private XliffFileInfoExtended getXliffFileInfo(FileNameString filePath) {
		XliffFileInfoExtended document = getXliffFilePathsMapInternal()
				.containsKey(filePath) ? getXliffFilePathsMapInternal().get(
				filePath) : null;

		if (document == null) {
			LOG.error(String.format(
					"No xliffFile found with path: %s", //$NON-NLS-1$
					filePath));
		}

		return document;
	}

	private FileNameString getXliffFilePath(String id) {
		FileNameString path = getXliffFileIdMapInternal().get(id);

		if (path == null) {
			LOG.error(String.format(
					"No path found for id: %s", //$NON-NLS-1$
					id));
		}
		return path;
	}

	private Map<FileNameString, XliffFileInfoExtended> getXliffFilePathsMapInternal() {
		return _xliffFilePathMap;
	}
}
