/*
 * Wraps a string so that a java.util.regex Matcher reading it can be stopped once a time limit has
 * passed. createInterruptibleMatcher puts the input into a CharSequenceInterruptibleWrapper and
 * gives that wrapper to the pattern's matcher, so every character the regex engine reads goes
 * through charAt. That method counts reads. On each checkInterval-th read it compares the clock
 * with a deadline fixed when the wrapper was built. Once the deadline has passed it throws
 * RegexpTimeoutException out of the running find or match.
 */
package org.brarimex.editor.autosuggest.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularExpressionUtils {

    private static final class CharSequenceInterruptibleWrapper implements CharSequence {

        private static final String TIMEOUT_OCCURRED_AFTER_SMS_WHILE_PROCESSING_REGEX = "Timeout occurred after %sms while processing regular expression.";

        private final CharSequence _charSequence;

        private int _checkCounter = 0;

        private final int _checkInterval;

        private final String _regex;

        private final String _textToMatch;

        private final int _timeoutMilis;

        /**
         * Absolute deadline in milliseconds from System.currentTimeMillis, computed once in the
         * constructor; e.g. built at 1000 with timeoutMillis 50, it is 1050.
         */
        private final long _timeoutTime;

        private CharSequenceInterruptibleWrapper(CharSequence charSequence, String textToMatch, int timeoutMillis,
                String regex, int checkInterval) {
            _charSequence = charSequence;
            _timeoutMilis = timeoutMillis;
            _regex = regex;
            _timeoutTime = System.currentTimeMillis() + timeoutMillis;
            _checkInterval = checkInterval;
            _textToMatch = textToMatch;

        }

        @Override
        public char charAt(int index) {
            // The clock is read only when the counter reaches _checkInterval, and the counter then
            // restarts at zero. With interval 3, reads 3, 6 and 9 check the time and the others
            // only pass through; with interval 1, every read checks.
            _checkCounter++;
            if (this._checkCounter == this._checkInterval) {
                if (System.currentTimeMillis() > this._timeoutTime) {
                    throw new RegexpTimeoutException(String.format(TIMEOUT_OCCURRED_AFTER_SMS_WHILE_PROCESSING_REGEX,
                            this._timeoutMilis)

                    );
                }
                _checkCounter = 0;
            }

            return getCharSequence().charAt(index);
        }

        @Override
        public int length() {
            return getCharSequence().length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // The sub-sequence gets its own wrapper so that timeout checks continue on it. Its
            // constructor sets a new deadline from the current time and starts its counter at
            // zero.
            return new CharSequenceInterruptibleWrapper(_charSequence.subSequence(start, end), this._textToMatch,
                    this._timeoutMilis, this._regex, this._checkInterval);
        }

        @Override
        public String toString() {
            return getCharSequence().toString();
        }

        private CharSequence getCharSequence() {

            return this._charSequence;
        }

    }

    private RegularExpressionUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The deadline starts counting in this call, not when matching begins, so any time spent
     * before find or matches is taken out of timeoutMillis.
     */
    protected static Matcher createInterruptibleMatcher(String stringToMatch, int timeoutMillis, Pattern pattern,
            int checkInterval) {
        CharSequence charSequence = new CharSequenceInterruptibleWrapper(stringToMatch, stringToMatch, timeoutMillis,
                pattern.pattern(), checkInterval);

        return pattern.matcher(charSequence);
    }

}
