/*
 * Immutable result of one as-you-type step: an untyped result object tagged with a kind string,
 * plus an optional SpellcheckExceptionHolder. prepareMapResults turns the pair into a single-entry
 * map from kind to result.
 */
package org.brarimex.editor.xliff.services;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;

public class DoAsYouTypeResult implements AbstractDoAsYouTypeResult {

    private final Object _asYouTypeResult;
    private final String _kindOfAsYouTypeResult;
    private final SpellcheckExceptionHolder _spellcheckExceptionHolder;

    public DoAsYouTypeResult(Object asYouTypeResult, String kindOfAsYouTypeResult) {
        // Without a holder argument, the spellcheck holder is null.
        this(asYouTypeResult, kindOfAsYouTypeResult, null);
    }

    public DoAsYouTypeResult(Object asYouTypeResult, String kindOfAsYouTypeResult,
            SpellcheckExceptionHolder spellcheckExceptionHolder) {
        _asYouTypeResult = asYouTypeResult;
        _kindOfAsYouTypeResult = kindOfAsYouTypeResult;
        _spellcheckExceptionHolder = spellcheckExceptionHolder;
    }

    public Object getAsYouTypeResult() {
        return _asYouTypeResult;
    }

    @Override
    public String getKindOfAsYouTypeResult() {
        return _kindOfAsYouTypeResult;
    }

    @Override
    public SpellcheckExceptionHolder getSpellcheckExceptionHolder() {
        return _spellcheckExceptionHolder;
    }

    @Override
    public Map<String, Object> prepareMapResults() {
        // A new HashMap with exactly one entry. A null kind or result is stored as it is, since
        // HashMap permits null keys and values.
        Map<String, Object> result = new HashMap<>();
        result.put(getKindOfAsYouTypeResult(), getAsYouTypeResult());
        return result;
    }
}
