/*
 * Stateless facade that takes BlacklistConnector handles, casts each one to
 * BlacklistConnectorImpl, and forwards the call to that connector's browser, updater or getters.
 * Term operations log any TmException and rethrow it wrapped in the unchecked
 * BlacklistServiceException. connect instead lets TmException escape, including one left after a
 * failed repair. connect and disconnect run with the thread context class loader set to the loader
 * of SolrConfigurator and put the previous loader back in finally. Handles should come from
 * createBlacklistConnector, because any other BlacklistConnector implementation fails the cast.
 */
package org.brarimex.editor.blacklist.services.impl;

import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistConnectorProcessor;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistField;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.api.blacklist.IBlacklistExporter;
import org.brarimex.tm3.api.blacklist.IBlacklistImporter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistConnectorProcessorImpl implements BlacklistConnectorProcessor {

  private static final Logger LOG =
      LoggerFactory.getLogger(BlacklistConnectorProcessorImpl.class);

  /**
   * Returns the updater's own boolean for the add under the given update option. A TmException,
   * for example from getUpdater or addTerm, surfaces as BlacklistServiceException.
   */
  public boolean addTerm(BlacklistConnector connector, BlacklistTerm term,
      UpdateOption updateOption) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getUpdater().addTerm(term, updateOption);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Returns one Page of terms matching the query, sorted on sortFieldId in the direction chosen by
   * ascending.
   */
  public Page<BlacklistTerm> browseTerms(BlacklistConnector connector, BlacklistField sortFieldId,
      boolean ascending, BlacklistConcordanceQuery blacklistConcordanceQuery) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getBrowser().browseTerms(sortFieldId, ascending,
          blacklistConcordanceQuery);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Unlike the term operations, this method declares TmException and does not wrap it, so callers
   * see the raw connect or repair failure.
   */
  @Override
  public void connect(BlacklistConnector connector, ProcessMonitor monitor) throws TmException {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    // Connect with the Solr class loader as context class loader
    ClassLoader oldCl = null;
    try {
      oldCl = Thread.currentThread().getContextClassLoader();
      // Code inside connect that resolves classes or resources through the thread context class
      // loader finds them in the Solr module's loader.
      Thread.currentThread().setContextClassLoader(getSolrClassLoader());

      // The repair attempt and the retry inside BlacklistConnectorImpl.connect also run under the
      // swapped loader.
      blacklistConnectorImpl.connect(monitor);
    } finally {
      if (oldCl != null) {
        // The previous loader is restored even when connect throws, so the calling thread's class
        // loading is unchanged afterwards.
        Thread.currentThread().setContextClassLoader(oldCl);
      }
    }
  }

  /**
   * Counts every term, with no query filter.
   */
  @Override
  public long countTerms(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getBrowser().countTerms();
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Counts only the terms matching the query, so it can be paired with browseTerms for paging.
   */
  public long countTerms(BlacklistConnector connector,
      BlacklistConcordanceQuery blacklistConcordanceQuery) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getBrowser().countTerms(blacklistConcordanceQuery);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * This is the only place here that creates handles, and it produces the type that
   * provideConnector expects.
   */
  @Override
  public BlacklistConnector createBlacklistConnector(IBlacklistConnector connector) {
    return new BlacklistConnectorImpl(connector);
  }

  /**
   * This uses the same loader swap as connect. No TmException wrapping is needed because the
   * delegate's disconnect declares none.
   */
  @Override
  public void disconnect(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    ClassLoader oldCl = null;
    try {
      oldCl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(getSolrClassLoader());

      blacklistConnectorImpl.disconnect();
    } finally {
      if (oldCl != null) {
        Thread.currentThread().setContextClassLoader(oldCl);
      }
    }
  }

  /**
   * Plain delegation; nothing is caught or wrapped.
   */
  @Override
  public ConnectionInfo getConnectionInfo(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    return blacklistConnectorImpl.getConnectionInfo();
  }

  /**
   * Plain delegation; nothing is caught or wrapped.
   */
  @Override
  public IBlacklistExporter getExporter(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    return blacklistConnectorImpl.getExporter();
  }

  /**
   * Plain delegation; nothing is caught or wrapped.
   */
  public IBlacklistImporter getImporter(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    return blacklistConnectorImpl.getImporter();
  }

  /**
   * Plain delegation; nothing is caught or wrapped.
   */
  @Override
  public ServerInfo getServerInfo(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);

    return blacklistConnectorImpl.getServerInfo();
  }

  /**
   * termId is passed to the browser unchanged, and the result is returned as the browser gives it.
   */
  public BlacklistTerm getTermById(BlacklistConnector connector, String termId) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getBrowser().getTermById(termId);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Clears the whole blacklist through the updater, with no confirmation step here.
   */
  @Override
  public void removeAllTerms(BlacklistConnector connector) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      blacklistConnectorImpl.getUpdater().removeAllTerms();
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * Returns the updater's boolean for the removal of this term.
   */
  public boolean removeTerm(BlacklistConnector connector, BlacklistTerm term) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getUpdater().removeTerm(term);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * The update by id goes through the browser, not the updater.
   */
  public boolean updateTermById(BlacklistConnector connector, BlacklistTerm term) {
    BlacklistConnectorImpl blacklistConnectorImpl = provideConnector(connector);
    try {
      return blacklistConnectorImpl.getBrowser().updateTermById(term);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);

      throw new BlacklistServiceException(e);
    }
  }

  /**
   * The Solr loader is taken from whichever loader defined SolrConfigurator.
   */
  private ClassLoader getSolrClassLoader() {
    return SolrConfigurator.class.getClassLoader();
  }

  private BlacklistConnectorImpl provideConnector(BlacklistConnector connector) {
    // Unchecked cast: a foreign implementation throws ClassCastException. A null handle passes
    // through and fails at the first call made on it.
    return (BlacklistConnectorImpl) connector;
  }
}
