/*
 * Adds, removes and edits glossary terms through an IGlossaryComponentProvider: the updater adds
 * and removes, and the browser looks terms up and saves edits. Failures from the TM layer are
 * logged and rethrown as GlossaryServiceException, so callers deal with one exception type. The
 * class keeps no state.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryBrowser;
import org.brarimex.tm3.api.glossary.IGlossaryComponentProvider;
import org.brarimex.tm3.api.glossary.IGlossaryUpdater;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.api.glossary.TermAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryUpdater {

	/**
	 * Attribute name used when a description is stored on the target term instead of in its
	 * metadata.
	 */
	public static final String TARGET_ATTRIBUT_NAME_FOR_DESCRIPTION = "Description";

	private static final Logger LOG = LoggerFactory.getLogger(GlossaryUpdater.class);

	public void addTerm(IGlossaryComponentProvider componentProvider, String source, String target, String description,
			Locale sourceLocale, Locale targetLocale, boolean saveDescriptionAsTargetAttribute) {

		// Source attributes are never filled here, and a blank description leaves target
		// attributes and metadata null as well.
		List<TermAttribute> sourceAttributes = null;
		List<TermAttribute> targetAttributes = null;
		Map<GlossaryField, String> metadata = null;
		if (!StringUtils.isBlank(description)) {
			// A non-blank description goes to exactly one place: a target attribute named
			// "Description" or the DESCRIPTION metadata field.
			if (saveDescriptionAsTargetAttribute) {
				targetAttributes = new ArrayList<>();
				targetAttributes.add(new TermAttribute(TARGET_ATTRIBUT_NAME_FOR_DESCRIPTION, description));
			} else {
				metadata = new EnumMap<GlossaryField, String>(GlossaryField.class);
				metadata.put(GlossaryField.DESCRIPTION, description);
			}
		}

		Term term = new Term(source, sourceLocale, target, targetLocale, metadata, sourceAttributes, targetAttributes);

		try {
			IGlossaryUpdater updater = componentProvider.getUpdater();

			// A false return is raised as GlossaryServiceException; since that is not a
			// TmException, it leaves the catch unlogged.
			boolean termAdded = updater.addTerm(term, UpdateOption.APPEND);

			if (!termAdded) {
				throw new GlossaryServiceException("Error while adding new term");
			}

		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
			throw new GlossaryServiceException(e);
		}

	}

	public boolean removeTerm(IGlossaryComponentProvider componentProvider, String termId) {
		// A missing provider fails early, with the error logged before the throw.
		if (componentProvider == null) {
			LOG.error("Couldn't obtain glossary component provider");
			throw new GlossaryServiceException("Couldn't obtain glossary component provider");
		}

		boolean result;
		try {
			// Any exception from lookup or removal is logged and wrapped; otherwise the updater's
			// boolean is returned unchanged.
			Term term = componentProvider.getBrowser().getTermById(termId);
			result = componentProvider.getUpdater().removeTerm(term);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new GlossaryServiceException(e);
		}

		return result;
	}

	public Term update(IGlossaryComponentProvider componentProvider, String termId, String source, String target,
			String description) throws GlossaryServiceException {
		try {
			Term term = componentProvider.getBrowser().getTermById(termId);
			// This exception is not a TmException, so it passes the catch below without being
			// logged or rewrapped.
			if (term == null) {
				throw new GlossaryServiceException("Couldn't obtain term with id: " + termId);
			}

			term.setSource(source);
			term.setTarget(target);
			Map<GlossaryField, String> metadata = term.getMetadata();
			// Needs getMetadata to return a modifiable map; unlike addTerm, a blank or null
			// description is stored as is.
			metadata.put(GlossaryField.DESCRIPTION, description);

			// Runs before the save, so updateTermById receives the term with a null modification
			// user and date.
			removeModificationUserDate(term);
			IGlossaryBrowser browser = componentProvider.getBrowser();
			browser.updateTermById(term);

			return term;
		} catch (TmException e) {
			LOG.error(e.getMessage(), e);
			throw new GlossaryServiceException("Error while updating existing term", e);
		}
	}

	private void removeModificationUserDate(Term term) {
		term.setModificationUser(null);
		term.setModificationDate(null);
	}
}
