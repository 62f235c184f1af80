/*
 * Contract for closing XLIFF files as set out by a closer configuration.
 */
package org.brarimex.editor.xliff.services;

public interface XliffFileCloser {

    XliffFileCloserResult close(XliffFileCloserConfiguration config);
}
