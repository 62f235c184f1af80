/*
 * Holds the shared settings for a processor that walks through an XLIFF document: the document
 * holder, fixed at construction, plus a direction, a search scope, an index result and a process
 * monitor that callers set. Direction defaults to DOWN and scope to TARGET, while the index result
 * and monitor stay null until set.
 */
package org.brarimex.editor.xliff.services;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;

public abstract class IteratableProcessorConfig {

    public static enum Direction {

        DOWN, UP;

        private static final String BACKWARD = "BACKWARD";

        /**
         * Only the exact string "BACKWARD" gives UP; anything else, including null, "backward" or
         * "FORWARD", gives DOWN, so a misspelt value falls back to DOWN without an error.
         */
        public static Direction provideDirection(String directionString) {
            Direction direction = null;
            if (BACKWARD.equals(directionString)) {
                direction = UP;
            } else {
                direction = DOWN;
            }

            return direction;
        }
    }

    public static enum SearchScope {

        BOTH("both"),
        SOURCE("source"),
        TARGET("target");

        /**
         * Matches the lowercase values, not the constant names: "source" is valid, "SOURCE" is
         * not, and null gives false.
         */
        public static boolean isValid(String value) {
            return map.containsKey(value);
        }

        /**
         * Throws IllegalArgumentException for exactly the values isValid rejects, e.g. "Both" or
         * null.
         */
        public static SearchScope parse(String value) {
            SearchScope searchScope = map.get(value);
            if (searchScope == null) {
                throw new IllegalArgumentException("Unable to parse SearchScope for the value: " + value);
            }

            return searchScope;
        }

        /**
         * Filled by the static block below, which runs after all three constants are built, so
         * each getValue() string maps back to its constant.
         */
        private static Map<String, SearchScope> map = new HashMap<String, SearchScope>();

        private String _value;

        static {
            for (SearchScope searchScope : SearchScope.values()) {
                map.put(searchScope.getValue(), searchScope);
            }
        }

        private SearchScope(String value) {
            this._value = value;
        }

        public String getValue() {
            return _value;
        }

    }

    private Direction     _direction = Direction.DOWN;
    private final XliffDocumentHolder _holder;
    private IndexResult   _indexResult;
    private ProcessMonitor _monitor;
    private SearchScope   _searchScope = SearchScope.TARGET;

    protected IteratableProcessorConfig(XliffDocumentHolder holder) {
        this._holder = holder;
    }

    public Direction getDirection() {
        return _direction;
    }

    public XliffDocumentHolder getHolder() {
        return _holder;
    }

    public IndexResult getIndexResult() {
        return _indexResult;
    }

    public ProcessMonitor getMonitor() {
        return _monitor;
    }

    public SearchScope getSearchScope() {
        return _searchScope;
    }

    public void setDirection(Direction direction) {
        this._direction = direction;
    }

    public void setIndexResult(IndexResult indexResult) {
        this._indexResult = indexResult;
    }

    public void setMonitor(ProcessMonitor monitor) {
        this._monitor = monitor;
    }

    public void setSearchScope(SearchScope searchScope) {
        this._searchScope = searchScope;
    }

}
