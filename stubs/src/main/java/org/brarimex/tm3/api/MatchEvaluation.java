// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): MatchEvaluation.
package org.brarimex.tm3.api;

/**
 * How the score of a TM match was reached: the score from the edit distance and the penalties taken
 * off it, by kind (detailed penalties for differences in the text, whole points for the origin).
 */
public class MatchEvaluation {

    private int _baseScore;

    private DetailedPenalty _casePenalty;

    private DetailedPenalty _nonLiteralPenalty;

    private DetailedPenalty _punctuationPenalty;

    private DetailedPenalty _specialCharPenalty;

    private DetailedPenalty _tagPenalty;

    private DetailedPenalty _whiteSpacePenalty;

    private int _alignmentPenalty;

    private int _attributePenalty;

    private int _machineTranslationPenalty;

    private int _multipleTranslationsPenalty;

    private int _privatePenalty;

    private int _publicPenalty;

    private int _localPenalty;

    private int _remotePenalty;

    private int _secondaryTmPenalty;

    private int _singleWordPenalty;

    public int getBaseScore() {
        return _baseScore;
    }

    public void setBaseScore(int baseScore) {
        _baseScore = baseScore;
    }

    public DetailedPenalty getCasePenalty() {
        return _casePenalty;
    }

    public void setCasePenalty(DetailedPenalty casePenalty) {
        _casePenalty = casePenalty;
    }

    public DetailedPenalty getNonLiteralPenalty() {
        return _nonLiteralPenalty;
    }

    public void setNonLiteralPenalty(DetailedPenalty nonLiteralPenalty) {
        _nonLiteralPenalty = nonLiteralPenalty;
    }

    public DetailedPenalty getPunctuationPenalty() {
        return _punctuationPenalty;
    }

    public void setPunctuationPenalty(DetailedPenalty punctuationPenalty) {
        _punctuationPenalty = punctuationPenalty;
    }

    public DetailedPenalty getSpecialCharPenalty() {
        return _specialCharPenalty;
    }

    public void setSpecialCharPenalty(DetailedPenalty specialCharPenalty) {
        _specialCharPenalty = specialCharPenalty;
    }

    public DetailedPenalty getTagPenalty() {
        return _tagPenalty;
    }

    public void setTagPenalty(DetailedPenalty tagPenalty) {
        _tagPenalty = tagPenalty;
    }

    public DetailedPenalty getWhiteSpacePenalty() {
        return _whiteSpacePenalty;
    }

    public void setWhiteSpacePenalty(DetailedPenalty whiteSpacePenalty) {
        _whiteSpacePenalty = whiteSpacePenalty;
    }

    public int getAlignmentPenalty() {
        return _alignmentPenalty;
    }

    public void setAlignmentPenalty(int alignmentPenalty) {
        _alignmentPenalty = alignmentPenalty;
    }

    public int getAttributePenalty() {
        return _attributePenalty;
    }

    public void setAttributePenalty(int attributePenalty) {
        _attributePenalty = attributePenalty;
    }

    public int getMachineTranslationPenalty() {
        return _machineTranslationPenalty;
    }

    public void setMachineTranslationPenalty(int machineTranslationPenalty) {
        _machineTranslationPenalty = machineTranslationPenalty;
    }

    public int getMultipleTranslationsPenalty() {
        return _multipleTranslationsPenalty;
    }

    public void setMultipleTranslationsPenalty(int multipleTranslationsPenalty) {
        _multipleTranslationsPenalty = multipleTranslationsPenalty;
    }

    public int getPrivatePenalty() {
        return _privatePenalty;
    }

    public void setPrivatePenalty(int privatePenalty) {
        _privatePenalty = privatePenalty;
    }

    public int getPublicPenalty() {
        return _publicPenalty;
    }

    public void setPublicPenalty(int publicPenalty) {
        _publicPenalty = publicPenalty;
    }

    public int getLocalPenalty() {
        return _localPenalty;
    }

    public void setLocalPenalty(int localPenalty) {
        _localPenalty = localPenalty;
    }

    public int getRemotePenalty() {
        return _remotePenalty;
    }

    public void setRemotePenalty(int remotePenalty) {
        _remotePenalty = remotePenalty;
    }

    public int getSecondaryTmPenalty() {
        return _secondaryTmPenalty;
    }

    public void setSecondaryTmPenalty(int secondaryTmPenalty) {
        _secondaryTmPenalty = secondaryTmPenalty;
    }

    public int getSingleWordPenalty() {
        return _singleWordPenalty;
    }

    public void setSingleWordPenalty(int singleWordPenalty) {
        _singleWordPenalty = singleWordPenalty;
    }

    /** The base score less every penalty, never below 0. */
    public int getScore() {
        double total = _baseScore - _alignmentPenalty - _attributePenalty - _machineTranslationPenalty
                - _multipleTranslationsPenalty - _privatePenalty - _publicPenalty - _localPenalty - _remotePenalty
                - _secondaryTmPenalty - _singleWordPenalty;
        for (DetailedPenalty penalty : new DetailedPenalty[] { _casePenalty, _nonLiteralPenalty, _punctuationPenalty,
                _specialCharPenalty, _tagPenalty, _whiteSpacePenalty }) {
            if (penalty != null) {
                total -= penalty.getValue();
            }
        }
        return (int) Math.max(0, Math.round(total));
    }

    /** A penalty for differences in the text, in score points. */
    public static class DetailedPenalty {

        private final double _value;

        public DetailedPenalty(double value) {
            _value = value;
        }

        public double getValue() {
            return _value;
        }
    }
}
