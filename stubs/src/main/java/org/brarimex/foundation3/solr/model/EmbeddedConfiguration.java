// Stand-in for the maker's foundation library: where an embedded search index finds its
// configuration resources and its temporary folder.
package org.brarimex.foundation3.solr.model;

public class EmbeddedConfiguration {

	private final ClassLoader _classLoader;

	private final String _configPath;

	private String _tempDir;

	/**
	 * @param classLoader loader that resolves the configuration resources
	 * @param configPath resource folder that holds them, for example "config"
	 */
	public EmbeddedConfiguration(ClassLoader classLoader, String configPath) {
		_classLoader = classLoader;
		_configPath = configPath;
	}

	public ClassLoader getClassLoader() {
		return _classLoader;
	}

	public String getConfigPath() {
		return _configPath;
	}

	public String getTempDir() {
		return _tempDir;
	}

	public void setTempDir(String tempDir) {
		_tempDir = tempDir;
	}
}
