/*
 * Immutable holder of twenty punctuation strings. The constructor sets each one once and the
 * getters return them unchanged. Values are stored as given, with no null or content checks, so a
 * null argument comes back as null from its getter.
 */
package org.brarimex.editor.wui.elements;

public class WuiPunctuationConfiguration {

    private final String _colon;
    private final String _comma;
    private final String _dash;
    private final String _dollar;
    private final String _doubleClosingQuote;
    private final String _doubleOpeningQuote;
    private final String _ellipsis;
    private final String _euro;
    private final String _exclamation;
    /**
     * Stored separately from _exclamation; the constructor takes it right after that parameter.
     * _questionWS follows _question in the same way.
     */
    private final String _exclamationWS;
    private final String _fullStop;
    private final String _hashtag;
    private final String _hyphen;
    private final String _percentage;
    private final String _question;
    private final String _questionWS;
    private final String _semicolon;
    private final String _singleClosingQuote;
    private final String _singleOpeningQuote;
    private final String _slash;

    /**
     * The twenty String parameters are positional and in a different order from the field
     * declarations: quotes (double opening, double closing, single opening, single closing), then
     * fullStop, comma, exclamation, exclamationWS, question, questionWS, ellipsis, colon,
     * semicolon, dash, hyphen, slash, percentage, dollar, hashtag, euro. Because all parameters
     * share one type, swapping two of them still compiles and silently stores each value under the
     * wrong getter.
     */
    public WuiPunctuationConfiguration(final String doubleOpeningQuote, final String doubleClosingQuote,
            final String singleOpeningQuote, final String singleClosingQuote, final String fullStop,
            final String comma, final String exclamation, final String exclamationWS, final String question,
            final String questionWS, final String ellipsis, final String colon, final String semicolon,
            final String dash, final String hyphen, final String slash, final String percentage, final String dollar,
            final String hashtag, final String euro) {
        // Assignments follow the parameter order, not the field order, so a new field needs both a
        // parameter and an assignment here.
        _doubleOpeningQuote = doubleOpeningQuote;
        _doubleClosingQuote = doubleClosingQuote;
        _singleOpeningQuote = singleOpeningQuote;
        _singleClosingQuote = singleClosingQuote;
        _fullStop = fullStop;
        _comma = comma;
        _exclamation = exclamation;
        _exclamationWS = exclamationWS;
        _question = question;
        _questionWS = questionWS;
        _ellipsis = ellipsis;
        _colon = colon;
        _semicolon = semicolon;
        _dash = dash;
        _hyphen = hyphen;
        _slash = slash;
        _percentage = percentage;
        _dollar = dollar;
        _hashtag = hashtag;
        _euro = euro;
    }

    public String getColon() {
        return _colon;
    }

    public String getComma() {
        return _comma;
    }

    public String getDash() {
        return _dash;
    }

    public String getDollar() {
        return _dollar;
    }

    public String getDoubleClosingQuote() {
        return _doubleClosingQuote;
    }

    public String getDoubleOpeningQuote() {
        return _doubleOpeningQuote;
    }

    public String getEllipsis() {
        return _ellipsis;
    }

    public String getEuro() {
        return _euro;
    }

    public String getExclamation() {
        return _exclamation;
    }

    public String getExclamationWS() {
        return _exclamationWS;
    }

    public String getFullStop() {
        return _fullStop;
    }

    public String getHashtag() {
        return _hashtag;
    }

    public String getHyphen() {
        return _hyphen;
    }

    public String getPercentage() {
        return _percentage;
    }

    public String getQuestion() {
        return _question;
    }

    public String getQuestionWS() {
        return _questionWS;
    }

    public String getSemicolon() {
        return _semicolon;
    }

    public String getSingleClosingQuote() {
        return _singleClosingQuote;
    }

    public String getSingleOpeningQuote() {
        return _singleOpeningQuote;
    }

    public String getSlash() {
        return _slash;
    }

}
