/*
 * MBean that reads and changes Log4j2 logger levels through a new LoggerLevelChanger on each call.
 * The JMX server is set by addJmxServer and cleared by removeJmxServer through synchronized
 * accessors. activate registers a new instance on a separate thread, so a server must already be
 * set when that thread runs.
 */
package org.brarimex.editor.log.jmx;

import org.brarimex.editor.jmx.JmxServer;

public class DynamicLogConfiguration implements DynamicLogConfigurationMBean {

    private JmxServer _jmxServer;

    public void changeLoggingLevel(String clazz, String level) {
        new LoggerLevelChanger().changeLoggingLevel(clazz, level);
    }

    public String getLoggingLevel(String clazz) {
        return new LoggerLevelChanger().getLoggingLevel(clazz);
    }

    protected void addJmxServer(JmxServer jmxServer) {
        setJmxServer(jmxServer);
    }

    protected void activate() {
        new Thread(() -> getJmxServer().registerMBean(new DynamicLogConfiguration())).start();
    }

    protected void removeJmxServer(JmxServer jmxServer) {
        if (jmxServer.equals(getJmxServer())) {
            setJmxServer(null);
        }
    }

    private synchronized JmxServer getJmxServer() {
        return _jmxServer;
    }

    private synchronized void setJmxServer(JmxServer jmxServer) {
        _jmxServer = jmxServer;
    }
}
