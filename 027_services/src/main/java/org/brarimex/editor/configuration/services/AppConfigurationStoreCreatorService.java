/*
 * Declares how application configuration stores are checked for, created, looked up and destroyed
 * by a string store id. Each store is built from a separate read path and write path. A backup
 * path can be derived from any resource path.
 */
package org.brarimex.editor.configuration.services;

public interface AppConfigurationStoreCreatorService {

	/**
	 * Store id constant; callers can pass it as the appStoreId argument.
	 */
	public static final String APP_STORE_ID = "appPrefStore";

	boolean checkConfigurationExistance(String resourcePath);

	ConfigurationStoreService createAppConfigurationStore(String appStoreId, String readResourcePath, String writeResourcePath) throws StoreCreatorException;

	AppConfigurationStoreCreatorService createAppConfigurationStoreCreatorService();

	void destroyAppConfigurationStore(String appStoreId);

	ConfigurationStoreService getAppConfigurationStore(String appStoreId);

	String getBackupResourcePath(String resourcePath);
}
