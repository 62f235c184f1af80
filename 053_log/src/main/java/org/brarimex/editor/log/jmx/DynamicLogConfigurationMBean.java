/*
 * Management interface for reading and changing logger levels by logger name.
 */
package org.brarimex.editor.log.jmx;

public interface DynamicLogConfigurationMBean {

    public void changeLoggingLevel(String packageString, String level);

    public String getLoggingLevel(String packageString);
}
