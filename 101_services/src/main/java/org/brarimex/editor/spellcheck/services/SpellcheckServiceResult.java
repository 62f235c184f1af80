/*
 * Generic read-only wrapper for a service return value; nothing prevents the result from being
 * null.
 */
package org.brarimex.editor.spellcheck.services;

public class SpellcheckServiceResult<T> {

    private final T _result;

    public SpellcheckServiceResult(T result) {
        _result = result;
    }

    public T getResult() {
        return _result;
    }

}
