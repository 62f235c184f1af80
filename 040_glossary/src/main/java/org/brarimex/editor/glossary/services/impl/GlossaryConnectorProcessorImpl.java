/*
 * Stateless service that runs glossary operations on a GlossaryConnector handle. Every operation
 * first casts the handle to GlossaryConnectorImpl, so only handles made by
 * createGlossaryConnector, or other instances of that class, are accepted. Term queries and
 * updates go through the connector's browser or updater, and a TmException is logged and turned
 * into an unchecked GlossaryServiceException. connect and disconnect run with the thread's context
 * class loader switched to the loader of SolrConfigurator and switched back afterwards. connect is
 * the only operation that lets TmException through unchanged.
 */
package org.brarimex.editor.glossary.services.impl;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryConnectorProcessor;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.api.glossary.IGlossaryExporter;
import org.brarimex.tm3.api.glossary.IGlossaryImporter;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryConnectorProcessorImpl implements GlossaryConnectorProcessor {

  private static final Logger LOG = LoggerFactory.getLogger(GlossaryConnectorProcessorImpl.class);

  @Override
  public boolean addTerm(GlossaryConnector connector, Term term, UpdateOption updateOption) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getUpdater().addTerm(term, updateOption);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public Page<Term> browseTerms(GlossaryConnector connector,
                                GlossaryField sortFieldId,
                                boolean ascending,
                                GlossaryConcordanceQuery glossaryConcordanceQuery) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getBrowser().browseTerms(sortFieldId, ascending, glossaryConcordanceQuery);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public void connect(GlossaryConnector connector, ProcessMonitor monitor) throws TmException {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    ClassLoader oldCl = null;
    try {
      // The current loader is saved first so finally can restore it even when connect, including
      // its repair and retry, throws.
      oldCl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(getSolrClassLoader());
      glossaryConnectorImpl.connect(monitor);
    } finally {
      // Restoring is skipped when the thread had no context loader.
      if (oldCl != null) {
        Thread.currentThread().setContextClassLoader(oldCl);
      }
    }
  }

  @Override
  public long countTerms(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getBrowser().countTerms();
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public long countTerms(GlossaryConnector connector, GlossaryConcordanceQuery glossaryConcordanceQuery) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getBrowser().countTerms(glossaryConcordanceQuery);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public GlossaryConnector createGlossaryConnector(IGlossaryConnector connector) {
    // Makes the only connector type the other methods accept, each with a fresh default fixer.
    return new GlossaryConnectorImpl(connector);
  }

  @Override
  public void disconnect(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    ClassLoader oldCl = null;
    try {
      // Same loader swap as connect.
      oldCl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(getSolrClassLoader());
      glossaryConnectorImpl.disconnect();
    } finally {
      if (oldCl != null) {
        Thread.currentThread().setContextClassLoader(oldCl);
      }
    }
  }

  @Override
  public ConnectionInfo getConnectionInfo(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    return glossaryConnectorImpl.getConnectionInfo();
  }

  @Override
  public IGlossaryExporter getExporter(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    return glossaryConnectorImpl.getExporter();
  }

  @Override
  public IGlossaryImporter getImporter(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    return glossaryConnectorImpl.getImporter();
  }

  @Override
  public ServerInfo getServerInfo(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    return glossaryConnectorImpl.getServerInfo();
  }

  @Override
  public Term getTermById(GlossaryConnector connector, String termId) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getBrowser().getTermById(termId);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public boolean removeAllTerms(GlossaryConnector connector) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getUpdater().removeAllTerms();
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public boolean removeTerm(GlossaryConnector connector, Term term) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      return glossaryConnectorImpl.getUpdater().removeTerm(term);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  @Override
  public boolean updateTermById(GlossaryConnector connector, Term term) {
    GlossaryConnectorImpl glossaryConnectorImpl = provideConnector(connector);
    try {
      // Unlike addTerm and removeTerm, this update goes through the browser.
      return glossaryConnectorImpl.getBrowser().updateTermById(term);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
      throw new GlossaryServiceException(e);
    }
  }

  private ClassLoader getSolrClassLoader() {
    return SolrConfigurator.class.getClassLoader();
  }

  private GlossaryConnectorImpl provideConnector(GlossaryConnector connector) {
    // A connector of another class fails this cast with ClassCastException before any work starts.
    return (GlossaryConnectorImpl) connector;
  }

}
