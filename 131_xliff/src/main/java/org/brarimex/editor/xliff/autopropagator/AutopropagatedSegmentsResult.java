/*
 * Collects the per-document holders of one autopropagation run, together with error and review
 * information from the segment updates it made. The holder list starts empty and is only appended
 * to. The other fields stay null or false until a setter runs. XliffAutopropagator calls every
 * setter after each segment update, so these fields hold the last update's values rather than a
 * merge.
 */
package org.brarimex.editor.xliff.autopropagator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class AutopropagatedSegmentsResult {

    /**
     * There is no setter, so callers fill this list through the list the getter returns.
     */
    private final List<AutopropagatedSegmentsHolder> _autopropagatedSegmentsHolders = new ArrayList<>();

    private Set<String> _diconnectedTmIds;

    private String _generalTranslationErrorMessage;

    private boolean _reviewUpdated;

    private List<? extends ErrorMessageHolder> _tmErrors;

    public List<AutopropagatedSegmentsHolder> getAutopropagatedSegmentsHolders() {
        return _autopropagatedSegmentsHolders;
    }

    public Set<String> getDiconnectedTmIds() {
        return _diconnectedTmIds;
    }

    public String getGeneralTranslationErrorMessage() {
        return _generalTranslationErrorMessage;
    }

    public List<? extends ErrorMessageHolder> getTmErrors() {
        return _tmErrors;
    }

    public boolean isReviewUpdated() {
        return _reviewUpdated;
    }

    public void setDiconnectedTmIds(Set<String> diconnectedTmIds) {
        _diconnectedTmIds = diconnectedTmIds;
    }

    public void setGeneralTranslationErrorMessage(String generalTranslationErrorMessage) {
        this._generalTranslationErrorMessage = generalTranslationErrorMessage;
    }

    public void setReviewUpdated(boolean reviewUpdated) {
        this._reviewUpdated = reviewUpdated;
    }

    public void setTmErrors(List<? extends ErrorMessageHolder> tmErrors) {
        this._tmErrors = tmErrors;
    }
}
