/*
 * Caches translation statistics per document, keyed by Bilingment, plus one separate filtered
 * statistics object, and keeps progress counts no larger than totals as callers update them.
 * initializeTranslationStatistics must run first: it seeds an empty entry for each document and
 * sets the initialized flag. The document getters and word-count updates throw
 * IllegalStateException before that, while the segment-count and filtered methods do not check.
 * Updates clamp a progress count down to its total with a warning, then write into the cached
 * object. A document missing from the cache, or a missing filtered object, is logged as an error
 * instead of failing. calculateMergedTranslationStatistics sums all cached entries into one
 * result.
 */
package org.brarimex.editor.xliff.commons.services;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatistics.TranslationStatisticsBuilder;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update statistics cache.
 * 
 */
public class TranslationStatisticsUpdaterImpl implements TranslationStatisticsUpdater {

   /**
    * Public message carried by the IllegalStateException that checkInitialization throws.
    */
   public static final String NOT_INITIALIZED_ERROR = "Translation statistic initialization must be called before any public method.";

   private static final String FILTERED_STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST = "Filtered statistics for document does not exist.";
   /**
    * Logged by updateReviewedWordCount and by all three filtered word updates when they clamp.
    */
   private static final String DOCUMENT_REVIEWED = "Document reviewed words count progress exceeds the amount of total words";

   private static final String STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST = "Statistics for document does not exist.";

   private static final Logger LOG = LoggerFactory
         .getLogger(TranslationStatisticsUpdaterImpl.class);

   /**
    * Null until initializeFilteredTranslationStatistics runs, and again after
    * removeFilteredTranslationStatistics; the filtered updates change this object in place.
    */
   private TranslationStatistics _filteredTranslationStatistics;

   /**
    * Set once and never cleared, so any later initialize call does nothing, even when it passes a
    * different Bilingment.
    */
   private boolean _initialized;

   /**
    * Cache for document translation statistics
    */
   private final Map<Bilingment, TranslationStatistics> _translationStatistics = new HashMap<Bilingment, TranslationStatistics>();

   @Override
   public TranslationStatistics calculateMergedTranslationStatistics() {
      checkInitialization();

      // Word counts and segment counts are handled separately: words can be dropped to 0 by an
      // invalid entry, but segments always add up over every entry.
      int totalWords = 0;
      int translatedWords = 0;
      int reviewedWords = 0;
      int signedOffWords = 0;
      int totalSegments = 0;
      int translatedSegments = 0;
      boolean wordCountValid = true;

      for (TranslationStatistics statistics : getTranslationStatistics()
            .values()) {
         // Once one entry is invalid, the word totals stay at 0 for the rest of the loop.
         if (wordCountValid && statistics.isValid()) {
            translatedWords += statistics.getTranslatedWordsCount();
            reviewedWords += statistics.getReviewedWordsCount();
            signedOffWords += statistics.getSignedOffWordsCount();
            totalWords += statistics.getTotalWordsCount();
         }
         else {
            translatedWords = 0;
            reviewedWords = 0;
            signedOffWords = 0;
            totalWords = 0;
            wordCountValid = false;
         }

         // Runs for invalid entries too. For example, A (valid, 100 words, 10 segments), B
         // (invalid, 5 segments) and C (valid, 50 words, 4 segments) give 0 words and 19 segments
         // in any iteration order.
         translatedSegments += statistics.getTranslatedSegmentsCount();
         totalSegments += statistics.getTotalSegmentsCount();
      }

      // Clamps after summing. For example, 120 translated against 100 total becomes 100 with a
      // warning; when totals were zeroed by an invalid entry, every sum is already 0 and nothing
      // clamps.
      if (translatedWords > totalWords) {
         if (LOG.isWarnEnabled()) {
           LOG.warn("Total number of translated words exceeds total number of words");
         }
         translatedWords = totalWords;
      }

      if (reviewedWords > totalWords) {
         if(LOG.isWarnEnabled()) {
            LOG.warn("Total number of reviewed words exceeds total number of words");
         }
         reviewedWords = totalWords;
      }

      if (signedOffWords > totalWords) {
         if (LOG.isWarnEnabled()) {
            LOG.warn("Total number of signed off words exceeds total number of words");
         }
         signedOffWords = totalWords;
      }

      // Built from a new builder with the summed values, not from any cached entry.
      return new TranslationStatisticsBuilder()
            .totalWordsCount(totalWords)
            .translatedWordsCount(translatedWords)
            .reviewedWordsCount(reviewedWords)
            .signedOffWordsCount(signedOffWords)
            .totalSegmentsCount(totalSegments)
            .translatedSegmentsCount(translatedSegments).build();
   }

   @Override
   public TranslationStatistics getDocumentStatistics(Bilingment bilingment) {
      checkInitialization();

      // Passes the cached entry to the builder and builds a result from it, rather than handing
      // the cached object back directly.
      return new TranslationStatisticsBuilder(
            getTranslationStatistics().get(bilingment)).build();
   }

   @Override
   public TranslationStatistics getFilteredTranslationStatistics() {
      // Needs no initialization and returns null when no filtered statistics are set.
      return _filteredTranslationStatistics;
   }

   @Override
   public void initializeFilteredTranslationStatistics(
         TranslationStatistics filteredTranslationStatistics) {
      // Stores the caller's object itself, so later filtered updates change that same object.
      _filteredTranslationStatistics = filteredTranslationStatistics;
   }

   @Override
   public void initializeTranslationStatistics(Bilingment bilingment) {
      // Makes initialization happen only once; repeated calls leave the cache untouched.
      if (!isInitialized()) {
         // With a null bilingment the cache stays empty but is still marked initialized, so every
         // later per-document update only logs an error.
         Map<Bilingment, TranslationStatistics> statistics = new HashMap<Bilingment, TranslationStatistics>();

         if (bilingment != null) {
            // Keys the cache by each entry of getDocuments, and each gets an empty statistics
            // object; the passed bilingment is not keyed unless getDocuments returns it.
            for (Bilingment doc : bilingment.getDocuments()) {
               statistics.put(doc, new TranslationStatisticsBuilder().build());
            }
         }

         getTranslationStatistics().putAll(statistics);
         markInitialized();
      }
   }

   @Override
   public void removeFilteredTranslationStatistics() {
      // After this, the filtered update methods log errors until statistics are initialized again.
      _filteredTranslationStatistics = null;
   }

   @Override
   public void updateFilteredReviewedWordCount(int filteredTotalWordCount,
         int filteredReviewedWordCount) {
      // The filtered updates skip checkInitialization; they depend only on the filtered object
      // being present.
      if (_filteredTranslationStatistics != null) {
         // For example, a total of 80 with 95 reviewed stores 80 reviewed and logs a warning.
         if (filteredTotalWordCount < filteredReviewedWordCount) {
            if (LOG.isWarnEnabled()) {
               LOG.warn(DOCUMENT_REVIEWED);
            }
            filteredReviewedWordCount = filteredTotalWordCount;
         }

         // Each filtered word update overwrites the total word count, so the total from the latest
         // call wins.
         _filteredTranslationStatistics.setTotalWordsCount(filteredTotalWordCount);
         _filteredTranslationStatistics.setReviewedWordsCount(filteredReviewedWordCount);
      }
      else {
         LOG.error(FILTERED_STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateFilteredSegmentsCountStatistics(
         int filteredTotalSegmentCount, int filteredTranslatedSegmentCount) {
      if (_filteredTranslationStatistics != null) {
         // Segment counts are stored as given; translated is not clamped to the total.
         _filteredTranslationStatistics.setTotalSegmentsCount(filteredTotalSegmentCount);
         _filteredTranslationStatistics.setTranslatedSegmentsCount(filteredTranslatedSegmentCount);
      }
      else {
         LOG.error(FILTERED_STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateFilteredSignedOffWordCount(int filteredTotalWordCount,
         int filteredSignedOffWordCount) {
      if (_filteredTranslationStatistics != null) {
         if (filteredTotalWordCount < filteredSignedOffWordCount) {
            if (LOG.isWarnEnabled()) {
               LOG.warn(DOCUMENT_REVIEWED);
            }
           filteredSignedOffWordCount = filteredTotalWordCount;
         }

         _filteredTranslationStatistics.setTotalWordsCount(filteredTotalWordCount);
         _filteredTranslationStatistics.setSignedOffWordsCount(filteredSignedOffWordCount);
      }
      else {
         LOG.error(FILTERED_STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateFilteredTranslatedWordCount(int filteredTotalWordCount,
         int filteredTranslatedWordCount) {
      if (_filteredTranslationStatistics != null) {
         if (filteredTotalWordCount < filteredTranslatedWordCount) {
            if (LOG.isWarnEnabled()) {
               LOG.warn(DOCUMENT_REVIEWED);
            }
           filteredTranslatedWordCount = filteredTotalWordCount;
         }

         _filteredTranslationStatistics.setTotalWordsCount(filteredTotalWordCount);
         _filteredTranslationStatistics.setTranslatedWordsCount(filteredTranslatedWordCount);
      }
      else {
         LOG.error(FILTERED_STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateReviewedWordCount(Bilingment bilingment,
         int totalWordsCount, int reviewedWordsCount) {
      checkInitialization();

      // Clamps before the cache lookup. For example, a total of 50 with 60 reviewed stores 50
      // reviewed.
      if (totalWordsCount < reviewedWordsCount) {
         if (LOG.isWarnEnabled()) {
            LOG.warn(DOCUMENT_REVIEWED);
         }
         reviewedWordsCount = totalWordsCount;
      }

      // The lookup relies on Bilingment equality; an unknown document only logs an error, and the
      // cache is not extended.
      if (getTranslationStatistics().containsKey(bilingment)) {
         TranslationStatistics statistics = getTranslationStatistics().get(bilingment);

         statistics.setTotalWordsCount(totalWordsCount);
         statistics.setReviewedWordsCount(reviewedWordsCount);
      }
      else {
         LOG.error(STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateSegmentsCountStatistics(Bilingment bilingment,
         int total, int translated) {
      // Has no initialization check; before initialization the cache is empty, so this only logs
      // an error.
      if (getTranslationStatistics().containsKey(bilingment)) {
         TranslationStatistics statistics = getTranslationStatistics().get(bilingment);

         statistics.setTotalSegmentsCount(total);
         statistics.setTranslatedSegmentsCount(translated);
      }
      else {
         LOG.error(STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateSignedOffWordCount(Bilingment bilingment,
         int totalWordsCount, int signedOffWordsCount) {
      checkInitialization();

      // Same clamping rule as the reviewed count, but with its own warning text.
      if (totalWordsCount < signedOffWordsCount) {
         if (LOG.isWarnEnabled()) {
            LOG.warn("Document signed off words count progress exceeds the amount of total words");
         }
         signedOffWordsCount = totalWordsCount;
      }

      if (getTranslationStatistics().containsKey(bilingment)) {
         TranslationStatistics statistics = getTranslationStatistics().get(bilingment);

         statistics.setTotalWordsCount(totalWordsCount);
         statistics.setSignedOffWordsCount(signedOffWordsCount);
      }
      else {
         LOG.error(STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   @Override
   public void updateTranslatedWordCount(Bilingment bilingment,
         int newTotalWordsCount, int newTranslatedWordsCount) {
      checkInitialization();

      // For example, a total of 200 with 230 translated stores 200 translated.
      if (newTotalWordsCount < newTranslatedWordsCount) {
         if (LOG.isWarnEnabled()) {
            LOG.warn("Document translated words count progress exceeds the amount of total words");
         }
         newTranslatedWordsCount = newTotalWordsCount;
      }

      if (getTranslationStatistics().containsKey(bilingment)) {
         TranslationStatistics statistics = getTranslationStatistics().get(bilingment);

         statistics.setTotalWordsCount(newTotalWordsCount);
         statistics.setTranslatedWordsCount(newTranslatedWordsCount);
      }
      else {
         LOG.error(STATISTICS_FOR_DOCUMENT_DOES_NOT_EXIST);
      }
   }

   /**
    * Guards the merged and per-document getters and the per-document word-count updates.
    */
   private void checkInitialization() {
      if (!isInitialized()) {
         throw new IllegalStateException(NOT_INITIALIZED_ERROR);
      }
   }

   private Map<Bilingment, TranslationStatistics> getTranslationStatistics() {
      return _translationStatistics;
   }

   private boolean isInitialized() {
      return _initialized;
   }

   private void markInitialized() {
      _initialized = true;
   }
}
