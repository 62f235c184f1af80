/*
 * Exposes grade and score lists plus a mandatory flag.
 */
package org.brarimex.editor.bilingment.model;

import java.util.List;

public interface GradeScoreModel
{
    List<String> getGrades();

    List<String> getScores();

    boolean isMandatory();
}
