/*
 * Decides whether two grade-and-score models differ and whether a model is mandatory, comparing
 * models by content: grades and scores are each matched as collections regardless of order, but
 * counting duplicates.
 */
package org.brarimex.editor.xliff.utils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.bilingment.model.GradeScoreModel;

public class GradeAndScoreModelChecker {

    public static boolean areModelsDifferent(GradeScoreModel model1, GradeScoreModel model2) {
        if (model1 == null || model2 == null) {
            // When both models are null they count as equal; when exactly one is null they count
            // as different.
            return model1 != model2;
        }

        return modelsContentDifferent(model1, model2);
    }

    public static boolean isGnSMandatory(GradeScoreModel model) {
        return model != null && model.isMandatory();
    }

    private static boolean modelsContentDifferent(GradeScoreModel model1, GradeScoreModel model2) {
        List<String> grades1 = model1.getGrades();
        List<String> grades2 = model2.getGrades();

        // isEqualCollection compares how many times each element occurs, so ["A","B"] equals
        // ["B","A"] but not ["A","A","B"]; a null list only equals another null list.
        boolean gradesEquals = (grades1 != null && grades2 != null)
                ? CollectionUtils.isEqualCollection(grades1, grades2)
                : (grades1 == grades2);

        List<String> scores1 = model1.getScores();
        List<String> scores2 = model2.getScores();

        boolean scoresEquals = (scores1 != null && scores2 != null)
                ? CollectionUtils.isEqualCollection(scores1, scores2)
                : (scores1 == scores2);

        return !(gradesEquals && scoresEquals);
    }

    private GradeAndScoreModelChecker() {
    }
}
