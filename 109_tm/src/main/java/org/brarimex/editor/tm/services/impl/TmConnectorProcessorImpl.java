/*
 * Runs TM operations on a TmConnector by casting it to TmConnectorImpl, so every connector passed
 * in must be that class, as createTmConnector produces. Browse, count, find, update and remove-all
 * turn the checked TmException into the unchecked TmServiceException, while connect still throws
 * TmException. connect and disconnect run with the thread's context class loader switched to the
 * loader of SolrConfigurator and put back afterwards, so class lookups through the context loader
 * inside them see the Solr classes. Callers such as TmExporter connect first, then use the browser
 * or exporter, then disconnect.
 */
package org.brarimex.editor.tm.services.impl;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmConnectorProcessor;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ITmConnector;
import org.brarimex.tm3.api.ITmExporter;
import org.brarimex.tm3.api.ITmImporter;
import org.brarimex.tm3.api.ITmWriter;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.XliffTmSegment;

public class TmConnectorProcessorImpl implements TmConnectorProcessor {

    /**
     * Returns one page of segments sorted on sortFieldId in the given direction and filtered by
     * the concordance query; a TmException becomes a TmServiceException that keeps the message and
     * cause.
     */
    public Page<XliffTmSegment> browseSegments(TmConnector connector, TmField sortFieldId,
            boolean ascending, TmConcordanceQuery tmConcordanceQuery) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            return tmConnectorImpl.getBrowser().browseSegments(sortFieldId, ascending, tmConcordanceQuery);
        } catch (TmException e) {
            throw new TmServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void connect(TmConnector connector, ProcessMonitor monitor) throws TmException {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        ClassLoader oldCl = null;
        try {
            // The previous loader is saved before the switch and restored in finally, so the Solr
            // loader does not stay on this thread even if connect throws.
            oldCl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(getSolrClassLoader());
            // May repair the repository and retry once inside TmConnectorImpl; its TmException
            // passes through unchanged.
            tmConnectorImpl.connect(monitor);
        } finally {
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
        }
    }

    @Override
    public long countSegments(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            return tmConnectorImpl.getBrowser().countSegments();
        } catch (TmException e) {
            throw new TmServiceException(e.getMessage(), e);
        }
    }

    /**
     * Counts only segments matching the query, unlike the no-argument overload, which asks the
     * browser for the plain count.
     */
    public long countSegments(TmConnector connector, TmConcordanceQuery tmConcordanceQuery) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            return tmConnectorImpl.getBrowser().countSegments(tmConcordanceQuery);
        } catch (TmException e) {
            throw new TmServiceException(e.getMessage(), e);
        }
    }

    @Override
    public TmConnector createTmConnector(ITmConnector connector) {
        // Wraps the raw connector with a default TmExceptionFixer; only connectors made this way
        // pass the cast in provideConnector.
        return new TmConnectorImpl(connector);
    }

    @Override
    public ITmWriter createTmxExporterWriter(TmConnector connector, String exportPath) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        // Builds the writer around the wrapped connector directly, with no class loader switch.
        return tmConnectorImpl.createTmxExporterWriter(exportPath);
    }

    @Override
    public void disconnect(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        ClassLoader oldCl = null;
        try {
            oldCl = Thread.currentThread().getContextClassLoader();
            // Uses the same save, switch and restore of the context loader as connect.
            Thread.currentThread().setContextClassLoader(getSolrClassLoader());
            tmConnectorImpl.disconnect();
        } finally {
            if (oldCl != null) {
                Thread.currentThread().setContextClassLoader(oldCl);
            }
        }
    }

    public XliffTmSegment findSegmentById(TmConnector connector, String tuId) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            return tmConnectorImpl.getBrowser().findSegmentById(tuId);
        } catch (TmException e) {
            throw new TmServiceException(e.getMessage(), e);
        }
    }

    @Override
    public ConnectionInfo getConnectionInfo(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        return tmConnectorImpl.getConnectionInfo();
    }

    @Override
    public ITmExporter getExporter(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        return tmConnectorImpl.getExporter();
    }

    public ITmImporter getImporter(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        return tmConnectorImpl.getImporter();
    }

    @Override
    public ServerInfo getServerInfo(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        return tmConnectorImpl.getServerInfo();
    }

    @Override
    public boolean removeAllTUs(TmConnector connector) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            // Passes a default-constructed TmConcordanceQuery as the removal filter and returns
            // the updater's boolean; this wrapping keeps only the cause, not a separate message.
            return tmConnectorImpl.getUpdater().removeSegments(new TmConcordanceQuery());
        } catch (TmException e) {
            throw new TmServiceException(e);
        }
    }

    public boolean removeSegmentById(TmConnector connector, XliffTmSegment segment) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        // Removes through the browser using a one-element list of the segment's TM id, so a null
        // segment throws NullPointerException here; failures come back in the BatchProcessResult
        // rather than being thrown.
        BatchProcessResult result = tmConnectorImpl.getBrowser()
                                                   .removeSegmentsByIds(Arrays.asList(segment.getTmId()));
        // The batch-level error is checked before the per-item messages, so when both are present
        // only the error is reported.
        TmException exception = result.getError();
        if (exception != null) {
            throw new TmServiceException(exception.getMessage(), exception);
        }
        List<String> errorMessages = result.getErrorMessages();
        // Any non-null message list is raised as one TmServiceException with the messages joined
        // by ";", e.g. ["a", "b"] gives "a;b".
        if (errorMessages != null) {
            throw new TmServiceException(String.join(";", errorMessages));
        }
        // Reached only when the result carries neither an error nor a message list.
        return true;
    }

    public boolean updateSegmentById(TmConnector connector, XliffTmSegment segment) {
        TmConnectorImpl tmConnectorImpl = provideConnector(connector);
        try {
            return tmConnectorImpl.getBrowser().updateSegmentById(segment);
        } catch (TmException e) {
            throw new TmServiceException(e.getMessage(), e);
        }
    }

    private ClassLoader getSolrClassLoader() {
        // This loader becomes the context loader during connect and disconnect.
        return SolrConfigurator.class.getClassLoader();
    }

    private TmConnectorImpl provideConnector(TmConnector connector) {
        // The cast is unchecked; any other TmConnector implementation causes ClassCastException.
        return (TmConnectorImpl) connector;
    }
}
