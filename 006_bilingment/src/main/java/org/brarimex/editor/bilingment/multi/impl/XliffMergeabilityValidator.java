/*
 * Checks whether XLIFF documents can be merged by comparing every document after the first against
 * the first one's source and target locales. Each mismatch adds one MergeabilityError and checking
 * goes on, so a single document may contribute two errors. An empty returned list means every
 * locale matched.
 */
package org.brarimex.editor.bilingment.multi.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.bilingment.services.MergeabilityError;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class XliffMergeabilityValidator {

	/**
	 * Format pattern that takes the expected locale first and the differing locale second; the
	 * target pattern below uses the same argument order.
	 */
	protected static final String NON_MATCHING_SOURCE_LOCALES_VIEWABLE = Messages
			.getString("XliffMergeabilityValidator.0"); //$NON-NLS-1$

	protected static final String NON_MATCHING_TARGET_LOCALES_VIEWABLE = Messages
			.getString("XliffMergeabilityValidator.1"); //$NON-NLS-1$

	public List<MergeabilityError> validate(List<XliffDocument> documents) {

		// A null or empty list throws rather than returning no errors, because the first document
		// is needed as the reference.
		if ((documents == null) || documents.isEmpty()) {
			throw new IllegalArgumentException("Expecting non-empty list");
		}

		List<MergeabilityError> mergeabilityErrors = new ArrayList<>();

		Iterator<XliffDocument> iterator = documents.iterator();
		// A one-element list skips the loop and so yields an empty error list.
		XliffDocument firstDoc = iterator.next();
		Locale firstDocSourceLocale = firstDoc.getSourceLocale();
		Locale firstDocTargetLocale = firstDoc.getTargetLocale();
		while (iterator.hasNext()) {
			XliffDocument document = iterator.next();
			checkSourceLocale(firstDocSourceLocale, document, mergeabilityErrors);
			checkTargetLocale(firstDocTargetLocale, document, mergeabilityErrors);
		}

		return mergeabilityErrors;
	}

	private void checkSourceLocale(Locale expectedSourceLocale, XliffDocument document,
								   List<MergeabilityError> mergeabilityErrors) {

		Locale documentSourceLocale = document.getSourceLocale();
		if (!expectedSourceLocale.equals(documentSourceLocale)) {

			MergeabilityError error = new MergeabilityError(
					String.format(NON_MATCHING_SOURCE_LOCALES_VIEWABLE, expectedSourceLocale, documentSourceLocale));
			mergeabilityErrors.add(error);
		}
	}

	private void checkTargetLocale(Locale expectedTargetLocale, XliffDocument document,
								   List<MergeabilityError> mergeabilityErrors) {

		Locale documentTargetLocale = document.getTargetLocale();
		if (!expectedTargetLocale.equals(documentTargetLocale)) {

			MergeabilityError error = new MergeabilityError(
					String.format(NON_MATCHING_TARGET_LOCALES_VIEWABLE, expectedTargetLocale, documentTargetLocale));
			mergeabilityErrors.add(error);
		}
	}
}
