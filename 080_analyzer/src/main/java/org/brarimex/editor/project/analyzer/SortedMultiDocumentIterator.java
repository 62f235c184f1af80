/*
 * Yields analysis documents for a set of files, ordered by file name using locale-aware
 * comparison, and gives each one a display name taken from a parallel list. The constructor pairs
 * each file's path with the real name at the same index, sorts the infos once, and keeps one
 * iterator over them, so the documents can be walked only once. getDocumentCount reports the size
 * fixed at construction, not the number still left.
 */
package org.brarimex.editor.project.analyzer;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.tm3.analyzer.AnalysisDocument;
import org.brarimex.tm3.analyzer.AnalysisFileInfo;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.FileAnalysisDocument;

public class SortedMultiDocumentIterator implements DocumentIterator {

	private Iterator<AnalysisFileInfo> _analysisFilesInfos;

	/**
	 * Keyed by path, so if two infos share a path, the real name at the later index replaces the
	 * earlier one.
	 */
	private Map<String, String> _realFileNamesPerPath = new HashMap<>();

	private int _filesCount;

	public SortedMultiDocumentIterator(List<AnalysisFileInfo> analysisFileInfoList, List<String> realFilesNames) {
        // The two lists are matched by index, so their sizes must agree.
        if (analysisFileInfoList.size() != realFilesNames.size()) {
            throw new IllegalArgumentException("You should have the same number of analysisFileInfos and realFilesNames");
        }
        for (int i = 0; i < analysisFileInfoList.size(); i++) {
            _realFileNamesPerPath.put(analysisFileInfoList.get(i).getPathToFile(), realFilesNames.get(i));
        }

        // The name lookup is keyed by path, so sorting afterwards does not disturb the pairing.
        List<AnalysisFileInfo> analysisFilesInfos = sortFilenames(analysisFileInfoList);
        _analysisFilesInfos = analysisFilesInfos.iterator();

        _filesCount = analysisFilesInfos.size();
    }

	@Override
	public int getDocumentCount() {
		return getFilesCount();
	}

	@Override
	public boolean hasNext() {
		return getAnalysisFilesInfos().hasNext();
	}

	@Override
	public AnalysisDocument next() {
		AnalysisFileInfo fileInfo = getAnalysisFilesInfos().next();
        FileAnalysisDocument document = new FileAnalysisDocument(fileInfo.getPathToFile(), new File(fileInfo.getPathToFile()));
        String realFileName = _realFileNamesPerPath.get(fileInfo.getPathToFile());
        // getBaseName drops the directory and the last extension, so "docs/Report.final.docx"
        // becomes "Report.final".
        document.setOriginalFileName(FilenameUtils.getBaseName(realFileName));
        return document;
	}

	private Iterator<AnalysisFileInfo> getAnalysisFilesInfos() {
		return _analysisFilesInfos;
	}

	private int getFilesCount() {
		return _filesCount;
	}

	/**
	 * Creates map of AnalysisFileInfo arranged by filename
	 * 
	 * @param analysisFileInfos List of AnalysisFileInfo objects
	 * @return AnalysisFileInfos arranged by filenames
	 */
	private Map<String, List<AnalysisFileInfo>> mapFileNameToInfo(List<AnalysisFileInfo> analysisFileInfos) {

		Map<String, List<AnalysisFileInfo>> nameInfo = new HashMap<String, List<AnalysisFileInfo>>();
		for (AnalysisFileInfo info : analysisFileInfos) {
			List<AnalysisFileInfo> infos = nameInfo.get(info.getFileName());
			// A name seen for the first time starts a new list, and later infos with that name are
			// appended in input order.
			if (CollectionUtils.isEmpty(infos)) {
				infos = new ArrayList<>();
			}
			infos.add(info);

			nameInfo.put(info.getFileName(), infos);
		}

		return nameInfo;
	}

	/**
	 * Returns sorted list of AnalysisFileInfo By list of filenames
	 */
	private List<AnalysisFileInfo> sortFilenames(List<AnalysisFileInfo> analysisFileInfoList) {

		List<AnalysisFileInfo> result = new LinkedList<>();
		
		Map<String, List<AnalysisFileInfo>> namePath = mapFileNameToInfo(analysisFileInfoList);
		
		List<String> fileNames = new ArrayList<>(namePath.keySet());
		Collator collator = Collator.getInstance();
		// Collator uses the default locale, so the resulting order can differ between locales.
		fileNames.sort((o1, o2) -> collator.compare(o1, o2));
		
		for (String filename: fileNames) {
			// Infos that share a name stay together and keep their input order, so the names b, a,
			// b come out as a, b, b, with the two b's in their original order.
			result.addAll(namePath.get(filename));
		}

		return result;
	}

}
