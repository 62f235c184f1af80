/*
 * Declares one operation that exposes an object as a management bean.
 */
package org.brarimex.editor.jmx;

public interface JmxServer {

	void registerMBean(Object bean);

}
