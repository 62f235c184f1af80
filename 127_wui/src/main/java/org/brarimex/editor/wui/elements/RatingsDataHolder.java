/*
 * Holds rating grades, scores and a mandatory-CnR flag, and turns them into a map for the UI.
 * prepareDataForUI stores the grades and scores under fixed keys, each wrapped by packValuesForUI
 * into a list of one-entry maps, and stores the flag as a Boolean.
 */
package org.brarimex.editor.wui.elements;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RatingsDataHolder {

    private static final String GRADES = "grades";

    private static final String MANDATORY_CNR = "mandatoryCnR";

    private static final String SCORES = "scores";

    private static final String VALUE = "value";

    private final List<String> _grades;

    private final boolean _mandatoryCnR;

    private final List<String> _scores;

    /**
     * Keeps the given list references as they are, and either list may be null, because
     * packValuesForUI turns null into an empty list.
     */
    public RatingsDataHolder(List<String> grades, List<String> scores,
        boolean mandatoryCnR) {
        _grades = grades;
        _scores = scores;
        _mandatoryCnR = mandatoryCnR;
    }

    public List<String> getGrades() {
        return _grades;
    }

    public List<String> getScores() {
        return _scores;
    }

    public boolean isMandatoryCnR() {
        return _mandatoryCnR;
    }

    /**
     * Builds a new HashMap on each call. For example, grades ["A","B"], null scores and true give
     * grades mapped to [{value=A},{value=B}], scores mapped to [] and mandatoryCnR mapped to true.
     */
    public Map<String, Object> prepareDataForUI() {
        final Map<String, Object> data = new HashMap<>();

        data.put(GRADES, packValuesForUI(getGrades()));
        data.put(SCORES, packValuesForUI(getScores()));
        data.put(MANDATORY_CNR, isMandatoryCnR());

        return data;
    }

    /**
     * Returns a mutable LinkedList of immutable singleton maps, each under the key "value", in the
     * order of the input; null input yields an empty list.
     */
    private List<Map<String, String>> packValuesForUI(List<String> values) {
        List<Map<String, String>> preparedValues = new LinkedList<>();

        if (values != null) {
            values.forEach(value -> preparedValues
                .add(Collections.singletonMap(VALUE, value)));
        }

        return preparedValues;
    }
}
