/*
 * Result of preparing a segment, returned by SegmentPreparatorService.prepareSegment. It reports
 * whether preparation was cancelled, TM and glossary errors, ids of disconnected TMs and
 * glossaries, spellcheck and static-context problems, and a general error message. All fields are
 * final. The two short constructors build a response with empty lists and sets, so callers can
 * iterate them without null checks; only the full constructor can pass nulls in.
 */
package org.brarimex.editor.xliff.services.segment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;

public class SegmentPreparatorResponse {

    private final Set<String> _diconnectedTmIds;

    private final Set<String> _disconnectedGlossIds;

    private final String _generalTranslationErrorMessage;

    private final List<? extends ErrorMessageHolder> _glossaryErrors;

    private final boolean _preparationCancelled;

    private final SpellcheckExceptionHolder _spellcheckExceptionHolder;

    private final List<? extends ErrorMessageHolder> _tmErrors;
    
    private final String _staticContextProccesingError;

    /**
     * Delegates with false, so a default response is not marked cancelled.
     */
    public SegmentPreparatorResponse() {
	this(false);
    }

    public SegmentPreparatorResponse(boolean preparationCancelled) {
	// Default values: static context error null, cancelled as passed, an empty TM error list and
	// id set, an empty glossary error list and id set, a null spellcheck holder and an empty
	// general message. Because the static error defaults to null but the general message defaults
	// to "", callers test the first for null and the second for emptiness.
	this(null,
	        preparationCancelled,
	        new ArrayList<ErrorMessageHolder>(),
	        new HashSet<String>(),
	        new ArrayList<ErrorMessageHolder>(),
	        new HashSet<String>(),
	        null,
	        "");
    }

    /**
     * Stores the collections as given, so later changes made by the caller show through the
     * getters. The argument order differs from the field order: the static context error comes
     * first and the general message last.
     */
    public SegmentPreparatorResponse(String staticContextProccesingError,
            boolean preparationCancelled,
            List<? extends ErrorMessageHolder> tmErrors,
            Set<String> diconnectedTmIds,
            List<? extends ErrorMessageHolder> glossaryErrors,
            Set<String> disconnectedGlossIds,
            SpellcheckExceptionHolder spellcheckExceptionHolder,
            String generalErrorMessage) {

        _staticContextProccesingError = staticContextProccesingError;

        _preparationCancelled = preparationCancelled;

	_tmErrors = tmErrors;

	_glossaryErrors = glossaryErrors;

	_spellcheckExceptionHolder = spellcheckExceptionHolder;

	_generalTranslationErrorMessage = generalErrorMessage;

        _diconnectedTmIds = diconnectedTmIds;

        _disconnectedGlossIds = disconnectedGlossIds;
    }

    public Set<String> getDiconnectedTmIds() {
        return _diconnectedTmIds;
    }

    public Set<String> getDisconnectedGlossIds() {
        return _disconnectedGlossIds;
    }

    public String getGeneralTranslationErrorMessage() {
	return _generalTranslationErrorMessage;
    }

    public List<? extends ErrorMessageHolder> getGlossaryErrors() {
	return _glossaryErrors;
    }

    public SpellcheckExceptionHolder getSpellcheckExceptionHolder() {
	return _spellcheckExceptionHolder;
    }
    
    public String getStaticContextProccesingError() {
        return _staticContextProccesingError;
    }

    public List<? extends ErrorMessageHolder> getTmErrors() {
	return _tmErrors;
    }

    public boolean isPreparationCancelled() {
	return _preparationCancelled;
    }
}
