/*
 * Configures the shared ComponentFactory for embedded Solr once per JVM. It builds an embedded
 * configuration from the class loader of ISolrRepositoryManagerProvider plus a temp directory, and
 * two HTTP client configurations that differ only in socket timeout, then hands the factory the
 * multipurpose executor. A volatile flag checked before and inside a lock makes later or
 * concurrent calls do nothing.
 */
package org.brarimex.editor.solr;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.brarimex.foundation3.httpclient.model.HttpClientConfiguration;
import org.brarimex.foundation3.solr.impl.SolrClientFactory;
import org.brarimex.foundation3.solr.model.EmbeddedConfiguration;
import org.brarimex.tm3.commonlayer.ComponentFactory;
import org.brarimex.tm3.solr.ISolrRepositoryManagerProvider;
import org.slf4j.LoggerFactory;

public class SolrConfigurator {

  private static final int CONNECTION_TIMEOUT = 10000;

  private static final int REQUEST_TIMEOUT = 10000;

  private static final int SOCKET_TIMEOUT = 45000;

  /**
   * Set only after every step succeeds, so an exception leaves it false and the next call retries.
   */
  private static volatile boolean solrConfigured = false;

  private static final Object synchObject = new Object();

  static {
    // force class loading
    TransformerFactoryImpl.class.getClassLoader();
    DocumentBuilderFactoryImpl.class.getClassLoader();
    SAXParserFactoryImpl.class.getClassLoader();
    SolrClientFactory.class.getClassLoader();
    LoggerFactory.class.getClassLoader();
    // This JVM-wide property makes later TransformerFactory.newInstance calls anywhere in the
    // process pick Xalan.
    System.setProperty("javax.xml.transform.TransformerFactory",
        "org.apache.xalan.processor.TransformerFactoryImpl");
  }

  public static void configureSolr(int batchSocketTimeout, String tmTempDirPath) {
    if (!solrConfigured) {
      synchronized (synchObject) {
        // Rechecked under the lock because another thread may have finished configuring while this
        // one waited.
        if (!solrConfigured) {
          ClassLoader classLoader = ISolrRepositoryManagerProvider.class.getClassLoader();

          EmbeddedConfiguration embeddedConfiguration = new EmbeddedConfiguration(classLoader, "config");
          embeddedConfiguration.setTempDir(tmTempDirPath);

          HttpClientConfiguration httpClientConfiguration = new HttpClientConfiguration();
          httpClientConfiguration.setConnectionTimeout(CONNECTION_TIMEOUT);
          httpClientConfiguration.setRequestTimeout(REQUEST_TIMEOUT);
          httpClientConfiguration.setSoTimeout(SOCKET_TIMEOUT);

          HttpClientConfiguration batchHttpClientConfiguration = new HttpClientConfiguration();
          batchHttpClientConfiguration.setConnectionTimeout(CONNECTION_TIMEOUT);
          batchHttpClientConfiguration.setRequestTimeout(REQUEST_TIMEOUT);
          // Only the socket timeout comes from the caller; the other two timeouts match the
          // regular client.
          batchHttpClientConfiguration.setSoTimeout(batchSocketTimeout);

          // For example, 4 available processors give a pool size of 32.
          int threadPoolSize = Runtime.getRuntime().availableProcessors() * 8;

          boolean autoshutdown = true;

          ComponentFactory.configure(embeddedConfiguration, httpClientConfiguration, batchHttpClientConfiguration,
              threadPoolSize, autoshutdown);
          ComponentFactory.getInstance()
              .setExecutorService(Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE));
          solrConfigured = true;
        }
      }
    }
  }

  private SolrConfigurator() {

  }

}
