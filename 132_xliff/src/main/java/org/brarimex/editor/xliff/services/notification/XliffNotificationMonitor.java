/*
 * Turns cumulative percentage notifications into step-by-step progress on a ProcessMonitor. Each
 * event's percentage is compared with the last one seen, the difference goes to donePerc with the
 * fixed message, and donePerc's result is inverted before it is returned.
 */
package org.brarimex.editor.xliff.services.notification;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.foundation3.xliff.notification.XliffNotificationInfo;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffNotificationMonitor implements XliffNotificationListener {

	private final static Logger LOG = LoggerFactory.getLogger(XliffNotificationMonitor.class);

	private String message;

	private ProcessMonitor monitor;

	private double temp;

	public XliffNotificationMonitor(ProcessMonitor monitor, String message) {
		this.monitor = monitor;
		this.temp = 0.0;
		this.message = message;
	}

	public boolean handleEvent(XliffNotificationInfo info) {
		try {
			Float value = info.getPercentage();
			if (value == null) {
				return true;
			}

			double perc = value.doubleValue();
			// temp holds the previous percentage and starts at 0.0, so events of 20 and then 50
			// report steps of 20 and 30.
			double inc = perc - this.temp;
			this.temp = perc;
			return !this.monitor.donePerc(inc, this.message);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			return true;
		}
	};
}
