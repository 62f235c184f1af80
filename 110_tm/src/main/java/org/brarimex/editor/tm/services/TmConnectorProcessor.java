package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmWriter;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.XliffTmSegment;

/**
 * Operations on a TM through a connector handle created by createTmConnector; connect may throw
 * TmException.
 */
public interface TmConnectorProcessor {

    /**
     * ascending gives the sort direction along the chosen field.
     */
    Page<XliffTmSegment> browseSegments(TmConnector connector, TmField sortFieldId, boolean ascending,
            TmConcordanceQuery tmConcordanceQuery);

    void connect(TmConnector connector, ProcessMonitor monitor) throws TmException;

    /**
     * Counts every segment; the overload below restricts the count to a query.
     */
    long countSegments(TmConnector connector);

    /**
     * Counts only the segments that match the query.
     */
    long countSegments(TmConnector connector, TmConcordanceQuery tmConcordanceQuery);

    /**
     * Wraps a tm3 ITmConnector into the handle type used by the other methods.
     */
    TmConnector createTmConnector(ITmConnector connector);

    ITmWriter createTmxExporterWriter(TmConnector connector, String exportPath);

    void disconnect(TmConnector connector);

    XliffTmSegment findSegmentById(TmConnector connector, String tuId);

    ConnectionInfo getConnectionInfo(TmConnector connector);

    ITmExporter getExporter(TmConnector connector);

    ServerInfo getServerInfo(TmConnector connector);

    boolean removeAllTUs(TmConnector connector);

    boolean removeSegmentById(TmConnector connector, XliffTmSegment segment);

    boolean updateSegmentById(TmConnector connector, XliffTmSegment segment);
}
