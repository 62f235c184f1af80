// Stand-in for the maker's foundation library (XLIFF notification): receives progress while a document
// is read or written; returning false stops the work (XliffNotificationException).
package org.brarimex.foundation3.xliff.notification;

@FunctionalInterface
public interface XliffNotificationListener {

	boolean handleEvent(XliffNotificationInfo info);
}
