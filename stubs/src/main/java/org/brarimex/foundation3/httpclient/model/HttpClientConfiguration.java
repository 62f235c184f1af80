// Stand-in for the maker's foundation library: timeouts (milliseconds) for an HTTP client.
package org.brarimex.foundation3.httpclient.model;

public class HttpClientConfiguration {

	private int _connectionTimeout;

	private int _requestTimeout;

	private int _soTimeout;

	public int getConnectionTimeout() {
		return _connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		_connectionTimeout = connectionTimeout;
	}

	public int getRequestTimeout() {
		return _requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		_requestTimeout = requestTimeout;
	}

	public int getSoTimeout() {
		return _soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		_soTimeout = soTimeout;
	}
}
