/*
 * Moves files in two phases: each source (key) is first copied to its destination (value), and
 * only after all copies are the sources deleted, skipping those whose copy failed. Progress goes
 * through one linear sub-monitor per entry. The returned set gathers the source paths whose copy
 * or deletion failed. Null or empty input returns an empty set without touching the monitor.
 */
package org.brarimex.editor.commons.utils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoveResourceFilesUtil {

	private static final String FILE_MOVING_MESSAGE_VIEWABLE = Messages.getString("MoveResourceFilesUtil.0");

	private static final Logger LOG = LoggerFactory.getLogger(MoveResourceFilesUtil.class);

	public Set<FileNameString> moveFiles(Map<FileNameString, FileNameString> filesMap,
			ProcessMonitor monitor) {		
		Set<FileNameString> troublesomeFiles = new HashSet<>();
		
		if ((filesMap != null) && !filesMap.isEmpty()) {
			// Sized to the map, and the loop calls next() exactly once per entry, so the counts
			// match.
			Iterator<ProcessMonitor> subMonitor = monitor.createLinearSubMonitorsIterator(filesMap.size());
			for (Map.Entry<FileNameString, FileNameString> fileEntry : filesMap.entrySet()) {
				moveSingleFile(fileEntry, troublesomeFiles, subMonitor.next());
			}
			// Deletion waits until every copy has been tried, so a failed copy never loses its
			// original.
			deleteOriginalFiles(filesMap.keySet(), troublesomeFiles);
		}
		
		return troublesomeFiles;
	}

	private void deleteOriginalFiles(Collection<FileNameString> allFilePaths, Set<FileNameString> troublesomeFiles) {
		for (FileNameString fileName : allFilePaths) {
			// Keep originals whose copy failed
			if (troublesomeFiles.contains(fileName)) {
				continue;
			}
			File file = new File(fileName.toString());
			try {
				org.apache.commons.io.FileUtils.forceDelete(file);
			} catch (IOException e) {
				// A file whose deletion fails was already copied, so it now exists at both paths
				// while still being reported here.
				troublesomeFiles.add(fileName);
				LOG.error(String.format("Error during %s deletion", fileName));
			}
		}
	}

	private void moveSingleFile(Map.Entry<FileNameString, FileNameString> fileEntry, Set<FileNameString> troublesomeFiles,
			ProcessMonitor monitor) {

		FileNameString originalFilePath = fileEntry.getKey();
		File originalFile = new File(originalFilePath.toString());
		File destinationFile = new File(fileEntry.getValue().toString());
		// Reports the start as the localized prefix followed by the bare file name, without its
		// directory.
		monitor.started(FILE_MOVING_MESSAGE_VIEWABLE + originalFile.getName());
		try {
			org.apache.commons.io.FileUtils.copyFile(originalFile, destinationFile);
		} catch (IOException e) {
			troublesomeFiles.add(originalFilePath);
			LOG.error(String.format("Error during %s copying", originalFilePath), e);
		}
	}
}
