/*
 * A deprecated one-method callback whose doJob runs a task and returns an untyped result.
 */
package org.brarimex.editor.xliff.segment;

@Deprecated
public interface SingleJob {

    Object doJob();

}
