/*
 * Names three operation kinds: copying source, committing and translating, each for all.
 */
package org.brarimex.editor.xliff.actions;

public enum IterationType {
    COPY_SOURCE_ALL, COMMIT_ALL, TRANSLATE_ALL
}
