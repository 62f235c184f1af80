/*
 * Converts between raw document objects and Bilingment wrappers, and merges several documents into
 * one; only XliffDocument and its subtypes are supported. Each public method first rejects null
 * arguments and unsupported types with IllegalArgumentException. Merging then casts every element,
 * validates locale compatibility and builds a MultiXliffBilingment only when validation reports
 * nothing.
 */
package org.brarimex.editor.bilingment.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.bilingment.impl.XliffBilingment;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.multi.impl.MultiXliffBilingment;
import org.brarimex.editor.bilingment.multi.impl.XliffMergeabilityValidator;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.DocumentMergingResult;
import org.brarimex.editor.bilingment.services.MergeabilityError;
import org.brarimex.editor.bilingment.services.MergedDocumentProperties;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BilingmentOperatorImpl implements BilingmentOperator {

	private static final Logger LOG = LoggerFactory.getLogger(BilingmentOperatorImpl.class);

	protected static final String NULL_PARAMETER = "Null parameter";

	protected static final String UNSUPPORTED_DOCUMENT_TYPE = "Unsupported document type ";

	protected static final String WRONG_TYPE = "Object: %s, is not an instance of %s";

	private XliffMergeabilityValidator _xliffMergeabilityValidator;

	public BilingmentOperatorImpl() {
		this(new XliffMergeabilityValidator());
	}

	public BilingmentOperatorImpl(XliffMergeabilityValidator xliffMergeabilityValidator) {
		_xliffMergeabilityValidator = xliffMergeabilityValidator;
	}

	/**
	 * Returns a result whose bilingment is null when validation finds errors, together with those
	 * errors, so callers must check the error list before using the bilingment. The properties
	 * object must be non-null, though only its filename is read.
	 */
	@Override
	public <T> DocumentMergingResult mergeDocuments(Collection<T> documents,
													MergedDocumentProperties properties) {

		checkParameters(documents, properties);

		if (documents.isEmpty()) {
			throw new IllegalArgumentException("Empty document collection.");
		}

		Bilingment bilingment = null;
		List<MergeabilityError> validationResult;

		Iterator<T> iterator = documents.iterator();
		T singleDoc = iterator.next();

		// Only the first element's runtime class is checked here; any later element that is not an
		// XliffDocument makes castObject throw IllegalStateException inside the loop below.
		Class<?> documentType = singleDoc.getClass();
		checkSupportedDocumentType(documentType);

		if (isXliffDocumentType(documentType)) {

			int size = documents.size();
			List<XliffDocument> xliffDocuments = new ArrayList<>(size);

			for (T d : documents) {

				xliffDocuments.add(castObject(d, XliffDocument.class));
			}

			validationResult = getXliffMergeabilityValidator().validate(xliffDocuments);
			if (validationResult.isEmpty()) {

				MultiXliffBilingment multiXliffBilingment = new MultiXliffBilingment(xliffDocuments);
				multiXliffBilingment.setDisplayFilename(properties.getFilename());

				bilingment = multiXliffBilingment;
				if (LOG.isDebugEnabled()) {
					LOG.debug(String.format("%d documents merged.", size)); //$NON-NLS-1$
				}
			} else {
				LOG.info("Cannot merge documents, reason(s): {}", validationResult); //$NON-NLS-1$
			}
		} else {
			throw new IllegalStateException("Unsupported document");
		}

		return new DocumentMergingResult(bilingment, validationResult);
	}

	/**
	 * The Bilingment must be an XliffBilingment, otherwise castObject throws
	 * IllegalStateException; the wrapped XliffDocument must also be assignable to the requested
	 * class.
	 */
	@Override
	public <T> T unwrapDocument(Bilingment document, Class<T> documentType) {

		checkParameters(document, documentType);
		checkSupportedDocumentType(documentType);

		T unwrappedDocument = null;
		if (isXliffDocumentType(documentType)) {
			XliffBilingment xliffBilingment = castObject(document, XliffBilingment.class);
			unwrappedDocument = castObject(xliffBilingment.getXliffDocument(), documentType);
		}

		return unwrappedDocument;
	}

	@Override
	public <T> Bilingment wrapDocument(T document) {

		checkParameters(document);

		Class<?> documentType = document.getClass();

		checkSupportedDocumentType(documentType);

		Bilingment bilingment = null;

		if (isXliffDocumentType(documentType)) {

			XliffDocument xliffDocument = XliffDocument.class.cast(document);

			bilingment = new XliffBilingment(xliffDocument);
			// Use of hidden segments follows the global FeatureSwitch flag, not anything in the
			// document.
			bilingment.setUseHiddenSegments(FeatureSwitch.USE_SEGMENTS_HIDDEN);
		}

		return bilingment;
	}

	/**
	 * Unlike Class.cast alone, a mismatch throws IllegalStateException with a message naming the
	 * object and the expected class; the object must be non-null, since its class is read.
	 */
	private <T> T castObject(Object object, Class<T> objectType) {

		if (!objectType.isAssignableFrom(object.getClass())) {
			throw new IllegalStateException(String.format(WRONG_TYPE, object, objectType));
		}

		return objectType.cast(object);
	}

	/**
	 * The first null among the arguments throws IllegalArgumentException with the same message,
	 * whatever position it held.
	 */
	private void checkParameters(Object... parameters) {

		for (Object p : parameters) {

			if (null == p) {
				throw new IllegalArgumentException(NULL_PARAMETER);
			}
		}
	}

	private void checkSupportedDocumentType(Class<?> documentType) {

		if (!isXliffDocumentType(documentType)) {
			throw new IllegalArgumentException(UNSUPPORTED_DOCUMENT_TYPE + documentType);
		}
	}

	private XliffMergeabilityValidator getXliffMergeabilityValidator() {
		return _xliffMergeabilityValidator;
	}

	/**
	 * isAssignableFrom accepts XliffDocument itself and any subtype of it.
	 */
	private boolean isXliffDocumentType(Class<?> documentType) {
		return XliffDocument.class.isAssignableFrom(documentType);
	}
}
