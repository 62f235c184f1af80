/*
 * Holds the punctuation strings for one language, each a mutable field with a getter and setter. A
 * new instance starts with every mark equal to its DefaultPunctuationMarks constant. The double
 * opening quote gets its value from a field initializer and the other nineteen are set in the
 * constructor body, which runs after field initializers, so all twenty are set before the object
 * is returned. Setters store any value given, null included, and getters return it unchanged.
 */
package org.brarimex.editor.xliff.services.punctuations;

public class PunctuationConfiguration {

	private String _colon;

	private String _comma;

	private String _dash;

	private String _dollar;

	private String _doubleClosingQuote;

	/**
	 * The only mark initialized here instead of in the constructor; the result is the same because
	 * initializers run before the constructor body.
	 */
	private String _doubleOpeningQuote = DefaultPunctuationMarks.DOUBLE_OPENING_QUOTE;

	private String _ellipsis;

	private String _euro;

	private String _exclamation;

	/**
	 * A separate field from _exclamation, so setting one leaves the other at its default even
	 * though both start equal.
	 */
	private String _exclamationWS;

	private String _fullStop;

	private String _hashtag;

	private String _hyphen;

	private String _percentage;

	private String _question;

	/**
	 * Likewise independent of _question.
	 */
	private String _questionWS;

	private String _semicolon;

	private String _singleClosingQuote;

	private String _singleOpeningQuote;

	private String _slash;

	/**
	 * Assigns the nineteen marks that have no field initializer; a mark left out here would stay
	 * null.
	 */
	public PunctuationConfiguration() {
		super();
		_doubleClosingQuote = DefaultPunctuationMarks.DOUBLE_CLOSING_QUOTE;
		_singleOpeningQuote = DefaultPunctuationMarks.SINGLE_OPENING_QUOTE;
		_singleClosingQuote = DefaultPunctuationMarks.SINGLE_CLOSING_QUOTE;
		_fullStop = DefaultPunctuationMarks.FULL_STOP;
		_comma = DefaultPunctuationMarks.COMMA;
		_exclamation = DefaultPunctuationMarks.EXCLAMATION;
		_exclamationWS = DefaultPunctuationMarks.EXCLAMATION_WS;
		_question = DefaultPunctuationMarks.QUESTION;
		_questionWS = DefaultPunctuationMarks.QUESTION_WS;
		_ellipsis = DefaultPunctuationMarks.ELLIPSIS;
		_colon = DefaultPunctuationMarks.COLON;
		_semicolon = DefaultPunctuationMarks.SEMICOLON;
		_dash = DefaultPunctuationMarks.DASH;
		_hyphen = DefaultPunctuationMarks.HYPHEN;
		_slash = DefaultPunctuationMarks.SLASH;
		_percentage = DefaultPunctuationMarks.PERCENTAGE;
		_dollar = DefaultPunctuationMarks.DOLLAR;
		_hashtag = DefaultPunctuationMarks.HASHTAG;
		_euro = DefaultPunctuationMarks.EURO;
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

	/**
	 * Like every setter here, it replaces only this one mark and leaves the others as they are.
	 */
	public void setColon(String colon) {
		_colon = colon;
	}

	public void setComma(String comma) {
		_comma = comma;
	}

	public void setDash(String dash) {
		_dash = dash;
	}

	public void setDollar(String dollar) {
		_dollar = dollar;
	}

	public void setDoubleClosingQuote(String doubleClosingQuote) {
		_doubleClosingQuote = doubleClosingQuote;
	}

	/**
	 * Stores the value without checks; passing null makes getDoubleOpeningQuote return null.
	 */
	public void setDoubleOpeningQuote(String doubleOpeningQuote) {
		_doubleOpeningQuote = doubleOpeningQuote;
	}

	public void setEllipsis(String ellipsis) {
		_ellipsis = ellipsis;
	}

	public void setEuro(String euro) {
		_euro = euro;
	}

	public void setExclamation(String exclamation) {
		_exclamation = exclamation;
	}

	public void setExclamationWS(String exclamationWS) {
		_exclamationWS = exclamationWS;
	}

	public void setFullStop(String fullStop) {
		_fullStop = fullStop;
	}

	public void setHashtag(String hashtag) {
		_hashtag = hashtag;
	}

	public void setHyphen(String hyphen) {
		_hyphen = hyphen;
	}

	public void setPercentage(String percentage) {
		_percentage = percentage;
	}

	public void setQuestion(String question) {
		_question = question;
	}

	public void setQuestionWS(String questionWS) {
		_questionWS = questionWS;
	}

	public void setSemicolon(String semicolon) {
		_semicolon = semicolon;
	}

	public void setSingleClosingQuote(String singleClosingQuote) {
		_singleClosingQuote = singleClosingQuote;
	}

	public void setSingleOpeningQuote(String singleOpeningQuote) {
		_singleOpeningQuote = singleOpeningQuote;
	}

	public void setSlash(String slash) {
		_slash = slash;
	}
}
