// Stand-in for the maker's foundation library (XLIFF model): one grade of a review and the score given.
package org.brarimex.foundation3.xliff.model;

public class XliffReviewGrade {

	private final String _grade;

	private final String _score;

	public XliffReviewGrade(String grade, String score) {
		_grade = grade;
		_score = score;
	}

	public String getGrade() {
		return _grade;
	}

	public String getScore() {
		return _score;
	}
}
