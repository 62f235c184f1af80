// Stand-in for the maker's foundation library (XLIFF notification): what a progress notification is about.
package org.brarimex.foundation3.xliff.notification;

public enum XliffNotificationTypeEnum {
	LOADING, SAVING
}
