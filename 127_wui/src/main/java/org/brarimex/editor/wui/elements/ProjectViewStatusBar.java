/*
 * Status bar contract that takes raw word counts (total, translated, reviewed, signed off) and the
 * source and target locales. It gives back the percentages as strings, along with the instance
 * name and flags for full or short language display.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.foundation.locale.Locale;

public interface ProjectViewStatusBar extends WuiElement {

	String getInstanceName();

	String getReviewedPercentage();

	String getSignedOffPercentage();

	Locale getSource();

	List<Locale> getTargets();

	String getTranslatedPercentage();

	boolean isFullLanguageRepresentationIncluded();

	boolean isShortLanguageRepresentation();

	void setFullLanguageRepresentationIncluded( boolean fullLanguageRepresentationIncluded );

	void setInstanceName( String instanceName );

	void setReviewedWordsCount( int reviewedWordsCount );

	void setShortLanguageRepresentationIncluded( boolean shortLanguageRepresentationIncluded );

	void setSignedOffWordsCount( int signedOffWordsCount );

	void setSourceLocale( Locale sourceLocale );

	void setTargetLocales( List<Locale> targetLocales );

	void setTotalWordsCount( int totalWordsCount );

	void setTranslatedWordsCount( int translatedWordsCount );
}
