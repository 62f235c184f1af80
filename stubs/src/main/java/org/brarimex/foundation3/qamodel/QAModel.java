// Stand-in for the maker's foundation library: the review grades and scores an XLIFF document offers.
package org.brarimex.foundation3.qamodel;

import java.util.ArrayList;
import java.util.List;

public class QAModel {

	private final List<String> _grades;

	private final List<String> _scores;

	public QAModel(List<String> grades, List<String> scores) {
		_grades = grades == null ? new ArrayList<>() : grades;
		_scores = scores == null ? new ArrayList<>() : scores;
	}

	public List<String> getGrades() {
		return _grades;
	}

	public List<String> getScores() {
		return _scores;
	}
}
