/*
 * Decides whether locales, or source/target locale pairs, count as the same under a loose rule.
 * Languages must be equal, while a country or variant matches if both are equal or if either side
 * is empty. The lookup methods first try an exact hit with the collection's contains. Only if that
 * fails do they scan in iteration order and return the first loose match. No state is kept, so one
 * instance can serve any number of calls.
 */
package org.brarimex.editor.project.services;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;

public class ProjectLocalesChecker
{
    public ProjectLocalesChecker()
    {
    }

    /**
     * True only when both pairs match under the single-locale rule. If the first pair fails, the
     * second pair is never evaluated.
     */
    public boolean doublePairLocalesMatchCheck( Locale firstLocale1, Locale firstLocale2, Locale secondLocale1,
                                                Locale secondLocale2 )
    {
        return singlePairLocalesMatchCheck( firstLocale1, firstLocale2 )
               && singlePairLocalesMatchCheck( secondLocale1, secondLocale2 );
    }

    /**
     * Returns specifiedLocale itself when the list contains it, otherwise the first supported
     * locale that loosely matches, or null if none does or the list is empty. Example: with
     * supported [language en country US, language de] and a specified locale of language en with
     * no country, contains fails, en-US matches because the empty country acts as a wildcard, and
     * en-US is returned.
     */
    public Locale findMatchingLocaleInSupportedLocales( List<Locale> supportedLocales, Locale specifiedLocale )
    {
        Locale suggestedLocale = null;
        if ( !supportedLocales.contains( specifiedLocale ) )
        {
            // List order decides the winner when several entries match, e.g. both en-US and en-GB
            // would match a bare en, and whichever comes first is chosen.
            for ( Locale projectLocale : supportedLocales )
            {
                boolean localesMatch = singlePairLocalesMatchCheck( projectLocale, specifiedLocale );

                if ( localesMatch )
                {
                    suggestedLocale = projectLocale;
                    break;
                }
            }
        }
        else
        {
            suggestedLocale = specifiedLocale;
        }
        return suggestedLocale;
    }

    /**
     * Same search as for single locales, but each pair needs its source and its target to match.
     * The winner among several candidates depends on the collection's iteration order; null comes
     * back when nothing matches.
     */
    public LocalePair findMatchingLocalePairInSupportedLocalePairs( Collection<LocalePair> supprotedLocalePairs,
                                                                    LocalePair specifiedLocalePair )
    {
        LocalePair suggestedLocale = null;
        if ( !supprotedLocalePairs.contains( specifiedLocalePair ) )
        {
            for ( LocalePair projectLocale : supprotedLocalePairs )
            {
                boolean localesMatch = singlePairLocalesMatchCheck( projectLocale, specifiedLocalePair );

                if ( localesMatch )
                {
                    suggestedLocale = projectLocale;
                    break;
                }
            }
        }
        else
        {
            suggestedLocale = specifiedLocalePair;
        }
        return suggestedLocale;
    }

    /**
     * Unlike the find methods, there is no exact contains step, only the loose scan. Returns false
     * for an empty list or a null locale, since a null never passes the match check.
     */
    public boolean isLocaleContaintedInSupportedLocales( List<Locale> supprotedLocales, Locale locale )
    {
        boolean match = false;
        for ( Locale targetLocale1 : supprotedLocales )
        {
            match = singlePairLocalesMatchCheck( targetLocale1, locale );
            if ( match )
            {
                break;
            }
        }
        return match;
    }

    /**
     * Returns false if either argument is null. Country and variant are compared only after the
     * step before them has passed. Example: fr vs fr-CA matches because one country is empty, but
     * fr-FR vs fr-CA fails on the country.
     */
    public boolean singlePairLocalesMatchCheck( Locale locale1, Locale locale2 )
    {
        boolean match = false;
        if ( locale1 != null && locale2 != null )
        {
            String language1 = locale1.getLanguage();
            String language2 = locale2.getLanguage();

            // Plain String.equals, so the language comparison is case-sensitive and has no
            // wildcard, unlike country and variant.
            boolean languagesMatch = language1.equals( language2 );
            if ( languagesMatch )
            {
                String country1 = locale1.getCountry();
                String country2 = locale2.getCountry();

                // A country that StringUtils.isEmpty reports empty on either side acts as a
                // wildcard, so a bare-language locale matches any country.
                boolean contriesMatch = StringUtils.isEmpty( country1 ) || StringUtils.isEmpty( country2 )
                                        || country1.equals( country2 );
                if ( contriesMatch )
                {
                    String variant1 = locale1.getVariant();
                    String variant2 = locale2.getVariant();

                    // Same wildcard rule for variants: de-DE with an empty variant matches de-DE
                    // with any variant.
                    boolean variantsMatch = StringUtils.isEmpty( variant1 ) || StringUtils.isEmpty( variant2 )
                                            || variant1.equals( variant2 );
                    if ( variantsMatch )
                    {
                        match = true;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Applies the single-locale rule to source and target side by side. Only the pairs are
     * null-checked; their source and target locales are dereferenced directly, so each pair must
     * carry both.
     */
    private boolean singlePairLocalesMatchCheck( LocalePair localePair1, LocalePair localePair2 )
    {
        boolean match = false;
        if ( localePair1 != null && localePair2 != null )
        {
            Locale localePair1SourceLocale = localePair1.getSourceLocale();
            Locale localePair2SourceLocale = localePair2.getSourceLocale();

            boolean sourceLanguagesMatch =
                localePair1SourceLocale.getLanguage().equals( localePair2SourceLocale.getLanguage() );

            Locale localePair1TargetLocale = localePair1.getTargetLocale();
            Locale localePair2TargetLocale = localePair2.getTargetLocale();

            boolean targetLanguagesMatch =
                localePair1TargetLocale.getLanguage().equals( localePair2TargetLocale.getLanguage() );

            // Both languages must agree before any country is looked at. Likewise both countries
            // must agree before any variant.
            if ( sourceLanguagesMatch && targetLanguagesMatch )
            {
                boolean sourceCountriesMatch;
                boolean targetCountriesMatch;

                String localePair1SourceCountry = localePair1SourceLocale.getCountry();
                String localePair2SourceCountry = localePair2SourceLocale.getCountry();
                sourceCountriesMatch = StringUtils.isEmpty( localePair1SourceCountry )
                                       || StringUtils.isEmpty( localePair2SourceCountry )
                                       || localePair1SourceCountry.equals( localePair2SourceCountry );

                String localePair1TargetCountry = localePair1TargetLocale.getCountry();
                String localePair2TargetCountry = localePair2TargetLocale.getCountry();
                targetCountriesMatch = StringUtils.isEmpty( localePair1TargetCountry )
                                       || StringUtils.isEmpty( localePair2TargetCountry )
                                       || localePair1TargetCountry.equals( localePair2TargetCountry );

                if ( sourceCountriesMatch && targetCountriesMatch )
                {
                    boolean sourceVariantsMatch;
                    boolean targetVariantsMatch;

                    String localePair1SourceVariant = localePair1SourceLocale.getVariant();
                    String localePair2SourceVariant = localePair2SourceLocale.getVariant();
                    sourceVariantsMatch = StringUtils.isEmpty( localePair1SourceVariant )
                                          || StringUtils.isEmpty( localePair2SourceVariant )
                                          || localePair1SourceVariant.equals( localePair2SourceVariant );

                    String localePair1TargetVariant = localePair1TargetLocale.getVariant();
                    String localePair2TargetVariant = localePair2TargetLocale.getVariant();
                    targetVariantsMatch = StringUtils.isEmpty( localePair1TargetVariant )
                                          || StringUtils.isEmpty( localePair2TargetVariant )
                                          || localePair1TargetVariant.equals( localePair2TargetVariant );

                    if ( sourceVariantsMatch && targetVariantsMatch )
                    {
                        match = true;
                    }
                }
            }
        }

        return match;
    }
}
