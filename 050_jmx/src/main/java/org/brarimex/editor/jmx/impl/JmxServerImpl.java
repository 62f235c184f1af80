/*
 * Registers objects with the platform MBean server under a name built from their class, and
 * `activate` must run first to store the server that `registerMBean` later uses.
 */
package org.brarimex.editor.jmx.impl;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.brarimex.editor.jmx.JmxServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmxServerImpl implements JmxServer {

	private static final Logger LOG = LoggerFactory.getLogger(JmxServerImpl.class);

	private MBeanServer _mbs;

	@Override
	public void registerMBean(Object bean) {
		try {
			String mbeanName = bean.getClass().getSimpleName();
			// For a bean of class CacheStats this gives CacheStats:type=CacheStats, so the domain
			// and the type key both equal the simple class name, without its package.
			String objectName = mbeanName + ":type=" + mbeanName;
			ObjectName name = new ObjectName(objectName);
			getMbs().registerMBean(bean, name);
		} catch (MalformedObjectNameException | InstanceAlreadyExistsException | MBeanRegistrationException
				| NotCompliantMBeanException e) {
			// Failures are logged and not rethrown, so a second bean with the same simple class
			// name stays unregistered and the caller is not told.
			LOG.error(e.getMessage(), e);
		}
	}

	private MBeanServer getMbs() {
		return _mbs;
	}

	private void setMbs(MBeanServer mbs) {
		_mbs = mbs;
	}

	protected void activate() {
		setMbs(ManagementFactory.getPlatformMBeanServer());
	}

}
