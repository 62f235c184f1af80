/*
 * Hands out a SegmentTransformerService; implementations decide how that instance is obtained.
 */
package org.brarimex.editor.transform.services;

public interface SegmentTransformerServiceProvider {
    SegmentTransformerService provideSegmentTransformerService();
}
