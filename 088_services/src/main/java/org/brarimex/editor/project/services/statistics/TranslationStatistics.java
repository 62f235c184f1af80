/*
 * Six word and segment counts for a translation, created through the nested
 * TranslationStatisticsBuilder and still changeable afterwards through setters. The builder's
 * fluent methods fill its own fields, and build copies them into a new object through the private
 * constructor. The builder's copy constructor reads an existing object back, so a few counts can
 * be changed and a fresh object built. Equality and hashing both use all six counts.
 */
package org.brarimex.editor.project.services.statistics;

public class TranslationStatistics {

	/**
	 * Every default here is 0, the same value the builder's int fields hold before any fluent
	 * method runs.
	 */
	public static final int REVIEWED_WORDS_COUNT_DEFAULT = 0;

	public static final int SIGNED_OFF_WORDS_COUNT_DEFAULT = 0;

	public static final int TOTAL_SEGMENTS_COUNT_DEFAULT = 0;

	public static final int TOTAL_WORDS_COUNT_DEFAULT = 0;

	public static final int TRANSLATED_SEGMENTS_COUNT_DEFAULT = 0;

	public static final int TRANSLATED_WORDS_COUNT_DEFAULT = 0;

	private int _reviewedWordsCount;

	private int _signedOffWordsCount;

	private int _totalSegmentsCount;

	private int _totalWordsCount;

	private int _translatedSegmentsCount;

	private int _translatedWordsCount;

	/**
	 * Private, so instances come only from build. It copies each count from the builder at that
	 * moment, so later builder calls leave this object unchanged.
	 */
	private TranslationStatistics(TranslationStatisticsBuilder translationStatisticsBuilder) {
		_totalSegmentsCount = translationStatisticsBuilder.getTotalSegmentsCount();
		_totalWordsCount = translationStatisticsBuilder.getTotalWordsCount();
		_translatedSegmentsCount = translationStatisticsBuilder.getTranslatedSegmentsCount();
		_translatedWordsCount = translationStatisticsBuilder.getTranslatedWordsCount();
		_reviewedWordsCount = translationStatisticsBuilder.getReviewedWordsCount();
		_signedOffWordsCount = translationStatisticsBuilder.getSignedOffWordsCount();
	}

	/**
	 * Two objects are equal when all six counts match. Null or any other type gives false because
	 * the instanceof test fails.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equalStatistics = false;

		if (obj instanceof TranslationStatistics) {
			TranslationStatistics translationStatistics = (TranslationStatistics) obj;
			equalStatistics = getTotalWordsCount() == translationStatistics.getTotalWordsCount()
					&& getTranslatedWordsCount() == translationStatistics.getTranslatedWordsCount()
					&& getReviewedWordsCount() == translationStatistics.getReviewedWordsCount()
					&& getSignedOffWordsCount() == translationStatistics.getSignedOffWordsCount()
					&& getTotalSegmentsCount() == translationStatistics.getTotalSegmentsCount()
					&& getTranslatedSegmentsCount() == translationStatistics.getTranslatedSegmentsCount();
		}

		return equalStatistics;
	}

	public int getReviewedWordsCount() {
		return _reviewedWordsCount;
	}

	public int getSignedOffWordsCount() {
		return _signedOffWordsCount;
	}

	public int getTotalSegmentsCount() {
		return _totalSegmentsCount;
	}

	public int getTotalWordsCount() {
		return _totalWordsCount;
	}

	public int getTranslatedSegmentsCount() {
		return _translatedSegmentsCount;
	}

	public int getTranslatedWordsCount() {
		return _translatedWordsCount;
	}

	/**
	 * Folds the six counts in the same order as equals, multiplying by 5 at each step. With every
	 * count at 0 the result is 17 times 5 to the sixth, which is 265625. Large counts wrap around
	 * int silently. The setters change the fields this hash reads, so an instance must not be
	 * changed while it is a key in a hashed collection.
	 */
	@Override
	public int hashCode() {
		int prime = 5;
		int result = 17;

		result = prime * result + getTotalWordsCount();
		result = prime * result + getTranslatedWordsCount();
		result = prime * result + getReviewedWordsCount();
		result = prime * result + getSignedOffWordsCount();
		result = prime * result + getTotalSegmentsCount();
		result = prime * result + getTranslatedSegmentsCount();

		return result;
	}

	/**
	 * Valid means only that the total word count is nonzero. A negative total passes, and the
	 * other counts are not looked at.
	 */
	public boolean isValid() {
		return getTotalWordsCount() != 0;
	}

	/**
	 * The setters change this object in place, whereas the builder produces a new object on each
	 * build.
	 */
	public void setReviewedWordsCount(int reviewedWordsCount) {
		_reviewedWordsCount = reviewedWordsCount;
	}

	public void setSignedOffWordsCount(int signedOffWordsCount) {
		_signedOffWordsCount = signedOffWordsCount;
	}

	public void setTotalSegmentsCount(int totalSegmentCount) {
		_totalSegmentsCount = totalSegmentCount;
	}

	public void setTotalWordsCount(int totalWordsCount) {
		_totalWordsCount = totalWordsCount;
	}

	public void setTranslatedSegmentsCount(int translatedSegmentsCount) {
		_translatedSegmentsCount = translatedSegmentsCount;
	}

	public void setTranslatedWordsCount(int translatedWordsCount) {
		_translatedWordsCount = translatedWordsCount;
	}

	public static class TranslationStatisticsBuilder {

		private int _reviewedWordsCount;

		private int _signedOffWordsCount;

		private int _totalSegmentsCount;

		private int _totalWordsCount;

		private int _translatedSegmentsCount;

		private int _translatedWordsCount;

		/**
		 * Starts with all six counts at 0.
		 */
		public TranslationStatisticsBuilder() {
			super();
		}

		/**
		 * Copies all six counts from an existing object, for example so that only the reviewed
		 * count can be changed before building a variant.
		 */
		public TranslationStatisticsBuilder(TranslationStatistics translationStatistics) {
			_totalSegmentsCount = translationStatistics.getTotalSegmentsCount();
			_totalWordsCount = translationStatistics.getTotalWordsCount();
			_translatedSegmentsCount = translationStatistics.getTranslatedSegmentsCount();
			_translatedWordsCount = translationStatistics.getTranslatedWordsCount();
			_reviewedWordsCount = translationStatistics.getReviewedWordsCount();
			_signedOffWordsCount = translationStatistics.getSignedOffWordsCount();
		}

		/**
		 * Each call returns a new object from the current values, so one builder can be reused and
		 * later calls reflect any changes made in between.
		 */
		public TranslationStatistics build() {
			return new TranslationStatistics(this);
		}

		public TranslationStatisticsBuilder reviewedWordsCount(int reviewedWordsCount) {
			_reviewedWordsCount = reviewedWordsCount;
			return this;
		}

		public TranslationStatisticsBuilder signedOffWordsCount(int signedOffWordsCount) {
			_signedOffWordsCount = signedOffWordsCount;
			return this;
		}

		public TranslationStatisticsBuilder totalSegmentsCount(int totalSegmentsCount) {
			_totalSegmentsCount = totalSegmentsCount;
			return this;
		}

		public TranslationStatisticsBuilder totalWordsCount(int totalWordsCount) {
			_totalWordsCount = totalWordsCount;
			return this;
		}

		public TranslationStatisticsBuilder translatedSegmentsCount(int translatedSegmentsCount) {
			_translatedSegmentsCount = translatedSegmentsCount;
			return this;
		}

		public TranslationStatisticsBuilder translatedWordsCount(int translatedWordsCount) {
			_translatedWordsCount = translatedWordsCount;
			return this;
		}

		/**
		 * These getters are private, but the enclosing class's constructor can still read them
		 * because nested members share access.
		 */
		private int getReviewedWordsCount() {
			return _reviewedWordsCount;
		}

		private int getSignedOffWordsCount() {
			return _signedOffWordsCount;
		}

		private int getTotalSegmentsCount() {
			return _totalSegmentsCount;
		}

		private int getTotalWordsCount() {
			return _totalWordsCount;
		}

		private int getTranslatedSegmentsCount() {
			return _translatedSegmentsCount;
		}

		private int getTranslatedWordsCount() {
			return _translatedWordsCount;
		}
	}
}
