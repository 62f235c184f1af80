/*
 * Builds a Jetty Server without starting it. It uses a thread pool of at most 200 and at least 10
 * threads. Its handler collection holds the given servlet context followed by a request log
 * handler.
 */
package org.brarimex.editor.jetty;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class ServerCreator {

    public Server createServer(ServletContextHandler webapp) {

        QueuedThreadPool threadPool = new QueuedThreadPool(200, 10);
        Server server = new Server(threadPool);

        ContextHandlerCollection contextHandlerCollection = new ContextHandlerCollection();
        RequestLogHandler requestLogHandler = new RequestLogHandler();
        contextHandlerCollection.addHandler(webapp);
        contextHandlerCollection.addHandler(requestLogHandler);

        server.setHandler(contextHandlerCollection);
        // The server is stopped when the JVM shuts down, and a graceful stop waits at most 1000
        // ms.
        server.setStopAtShutdown(true);
        server.setStopTimeout(1000);
        server.setDumpAfterStart(false);
        server.setDumpBeforeStop(false);

        return server;
    }
}
