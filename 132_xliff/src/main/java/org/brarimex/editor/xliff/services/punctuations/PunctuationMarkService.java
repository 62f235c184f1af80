/*
 * Looks up the punctuation configuration to use for a given language.
 */
package org.brarimex.editor.xliff.services.punctuations;

import org.brarimex.foundation.locale.Locale;

public interface PunctuationMarkService {

	public PunctuationConfiguration providePunctuationMarks(Locale language);
}
