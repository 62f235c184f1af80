/*
 * Builds a segment changes report from the given configuration, declaring IllegalArgumentException
 * and IOException as failures.
 */
package org.brarimex.editor.xliff.services;

import java.io.IOException;

public interface SegmentChangesReportCreatorService {

    public SegmentChangesReportResult createReport(SegmentChangesReportCreatorConfiguration configuration)
            throws IllegalArgumentException, IOException;
}
