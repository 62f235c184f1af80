package org.brarimex.editor.preview.services;

/**
 * Maps one slide to its rows in the document and, once it is set, its HTML path.
 */
public class SlideInfo {

    /**
     * Both ordinals are set for a slide that has segments; the path starts as null.
     */
    public static SlideInfo createSlideInfo(int firstDocOrdinalInSlide,
            int lastDocOrdinalInSlide, int slideNumber) {
        return new SlideInfo(null, firstDocOrdinalInSlide, lastDocOrdinalInSlide, slideNumber);
    }

    /**
     * A slide with no segments keeps both ordinals null, so callers must check for null before
     * unboxing.
     */
    public static SlideInfo createSlideInfoWithNoSegments(int slideNumber) {
        return new SlideInfo(null, null, null, slideNumber);
    }

    private SlideInfo(String slidePath, Integer firstDocOrdinalInSlide,
            Integer lastDocOrdinalInSlide, int slideNumber) {
        _slidePath = slidePath;
        _firstDocOrdinalInSlide = firstDocOrdinalInSlide;
        _lastDocOrdinalInSlide = lastDocOrdinalInSlide;
        _slideNumber = slideNumber;
    }

    /**
     * the firstDocOrdinal points to the row denoting the beginning of the slide; for a slide with no segments it is
     * null
     */
    public Integer getFirstDocOrdinalInSlide() {
        return _firstDocOrdinalInSlide;
    }

    /**
     * the lastDocOrdinal points to the row denoting the end of the slide; for a slide with no segments it is null
     */
    public Integer getLastDocOrdinalInSlide() {
        return _lastDocOrdinalInSlide;
    }

    /**
     * Slide number
     */
    public int getSlideNumber() {
        return _slideNumber;
    }

    /**
     * gets path to the slide HTML script
     */
    public String getSlidePath() {
        return _slidePath;
    }

    public void setFirstDocOrdinalInSlide(Integer firstDocOrdinalInSlide) {
        _firstDocOrdinalInSlide = firstDocOrdinalInSlide;
    }

    public void setLastDocOrdinalInSlide(Integer lastDocOrdinalInSlide) {
        _lastDocOrdinalInSlide = lastDocOrdinalInSlide;
    }

    /**
     * A null argument throws NullPointerException here, because the field is a primitive int.
     */
    public void setSlideNumber(Integer slideNumber) {
        _slideNumber = slideNumber;
    }

    /**
     * sets path to the slide HTML script
     */
    public void setSlidePath(String slidePath) {
        _slidePath = slidePath;
    }

    private Integer _firstDocOrdinalInSlide;

    private Integer _lastDocOrdinalInSlide;

    private int _slideNumber;

    private String _slidePath;
}
