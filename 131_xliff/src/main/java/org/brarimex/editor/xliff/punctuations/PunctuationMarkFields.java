/*
 * Holds the property keys that the per-locale punctuation files may use.
 * PunctuationMarkServiceImpl compares each key read from such a file against these constants in a
 * switch, which picks the PunctuationConfiguration setter that receives the value. The constants
 * are compile-time String values, which is what lets them serve as case labels. The match is
 * case-sensitive, so a key written as "Colon" instead of "colon" falls to the logging default
 * branch.
 */
package org.brarimex.editor.xliff.punctuations;

public class PunctuationMarkFields
{
    protected static final String COLON_FIELD                   = "colon";
    protected static final String COMMA_FIELD                   = "comma";
    protected static final String DASH_FIELD                    = "dash";
    protected static final String DOLLAR_FIELD                  = "dollar";
    protected static final String DOUBLE_CLOSING_QUOTE_FIELD    = "doubleClosingQuote";
    protected static final String DOUBLE_OPENING_QUOTE_FIELD    = "doubleOpeningQuote";
    protected static final String ELLIPSIS_FIELD                = "ellipsis";
    protected static final String EURO_FIELD                    = "euro";
    protected static final String EXCLAMATION_FIELD             = "exclamation";
    protected static final String EXCLAMATION_WS_FIELD          = "exclamationWS";
    protected static final String FULL_STOP_FIELD               = "fullStop";
    protected static final String HASHTAG_FIELD                 = "hashtag";
    protected static final String HYPHEN_FIELD                  = "hyphen";
    protected static final String PERCENTAGE_FIELD              = "percentage";
    protected static final String QUESTION_FIELD                = "question";
    protected static final String QUESTION_WS_FIELD             = "questionWS";
    protected static final String SEMICOLON_FIELD               = "semicolon";
    protected static final String SINGLE_CLOSING_QUOTE_FIELD    = "singleClosingQuote";
    protected static final String SINGLE_OPENING_QUOTE_FIELD    = "singleOpeningQuote";
    protected static final String SLASH_FIELD                   = "slash";

    /**
     * Private constructor limits the class to its constants: it cannot be instantiated, and with
     * no other constructor it cannot be subclassed.
     */
    private PunctuationMarkFields()
    {

    }
}
