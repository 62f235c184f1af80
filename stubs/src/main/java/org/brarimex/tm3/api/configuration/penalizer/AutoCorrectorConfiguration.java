// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): AutoCorrectorConfiguration.
package org.brarimex.tm3.api.configuration.penalizer;

/**
 * Which parts of a fuzzy TM target the penalizer corrects automatically (URLs, e-mail addresses, numbers,
 * punctuation, tags).
 */
public class AutoCorrectorConfiguration {

    private boolean _correctUrl;

    private boolean _correctEmailAddress;

    private boolean _correctNumber;

    private boolean _correctPunctuation;

    private boolean _correctTags;

    private boolean _correctWhenSameNumberOfTags;

    private boolean _correctWhenDifferentNumberOfTags;

    private boolean _removeTagsFromTmTarget;

    public boolean isCorrectUrl() {
        return _correctUrl;
    }

    public void setCorrectUrl(boolean correctUrl) {
        _correctUrl = correctUrl;
    }

    public boolean isCorrectEmailAddress() {
        return _correctEmailAddress;
    }

    public void setCorrectEmailAddress(boolean correctEmailAddress) {
        _correctEmailAddress = correctEmailAddress;
    }

    public boolean isCorrectNumber() {
        return _correctNumber;
    }

    public void setCorrectNumber(boolean correctNumber) {
        _correctNumber = correctNumber;
    }

    public boolean isCorrectPunctuation() {
        return _correctPunctuation;
    }

    public void setCorrectPunctuation(boolean correctPunctuation) {
        _correctPunctuation = correctPunctuation;
    }

    public boolean isCorrectTags() {
        return _correctTags;
    }

    public void setCorrectTags(boolean correctTags) {
        _correctTags = correctTags;
    }

    public boolean isCorrectWhenSameNumberOfTags() {
        return _correctWhenSameNumberOfTags;
    }

    public void setCorrectWhenSameNumberOfTags(boolean correctWhenSameNumberOfTags) {
        _correctWhenSameNumberOfTags = correctWhenSameNumberOfTags;
    }

    public boolean isCorrectWhenDifferentNumberOfTags() {
        return _correctWhenDifferentNumberOfTags;
    }

    public void setCorrectWhenDifferentNumberOfTags(boolean correctWhenDifferentNumberOfTags) {
        _correctWhenDifferentNumberOfTags = correctWhenDifferentNumberOfTags;
    }

    public boolean isRemoveTagsFromTmTarget() {
        return _removeTagsFromTmTarget;
    }

    public void setRemoveTagsFromTmTarget(boolean removeTagsFromTmTarget) {
        _removeTagsFromTmTarget = removeTagsFromTmTarget;
    }
}
