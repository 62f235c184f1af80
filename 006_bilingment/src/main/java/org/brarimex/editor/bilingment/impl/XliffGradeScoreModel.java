/*
 * Holds the grade and score lists and the mandatory flag that XliffElementsExtractor builds for
 * one document. The fields are final, and the getters return the very lists given to the
 * constructor, so changes to those lists show here.
 */
package org.brarimex.editor.bilingment.impl;

import java.util.List;

import org.brarimex.editor.bilingment.model.GradeScoreModel;

public class XliffGradeScoreModel implements GradeScoreModel {

    private final List<String> _grades;

    private final boolean _mandatory;

    private final List<String> _scores;

    public XliffGradeScoreModel(List<String> grades, List<String> scores, boolean mandatory) {
        super();

        _grades = grades;
        _scores = scores;
        _mandatory = mandatory;
    }

    @Override
    public List<String> getGrades() {
        return _grades;
    }

    @Override
    public List<String> getScores() {
        return _scores;
    }

    @Override
    public boolean isMandatory() {
        return _mandatory;
    }
}
