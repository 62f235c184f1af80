/*
 * Sends HTTP GET and POST requests through Apache HttpClient: query-string and form requests, JSON
 * bodies, and multipart uploads of files or streams, with or without basic credentials. Every
 * public request method follows the same path. It turns the caller's parameter map into name/value
 * pairs, builds a fresh client with buildHttpClientInternal, and registers a cancel listener that
 * aborts the request in executeHttpRequest. It then wraps the response in an HttpStreamResult and
 * logs its status. Timeouts and client-certificate (mTLS) material are read from the bound
 * MasterSettingsService each time a client is built, so a service must be attached through
 * addMasterSettingsService before any call that reads settings.
 */
package org.brarimex.editor.http.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.AbstractExecutionAwareRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.ssl.PrivateKeyStrategy;
import org.apache.http.ssl.SSLContexts;
import org.brarimex.editor.commons.process.DummyProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusEventListener;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProgressAwareHttpEntity;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceException;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.http.services.UploadableFileHolder;
import org.brarimex.editor.http.services.UploadableInputStreamHolder;
import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpAssistanceClientServiceImpl implements HttpAssistanceClientService {

    /**
     * Read as a number of seconds (provideSocketTimeoutInMs multiplies it by 1000). It is the
     * timeout used by requestToServerGET and uploadMultipleStreamsToServer, and the fallback when
     * a caller passes an unusable timeout.
     */
    public static final IntegerSettingsKey HTTP_CLIENT_DEFAULT_TIMEOUT = new IntegerSettingsKey("http.client.default.timeout");

    /**
     * Checked on every client build; when true, the keystore described by the following keys is
     * loaded and installed as the client's SSL key material.
     */
    public static final BooleanSettingsKey HTTP_CLIENT_MTLS_ENABLED = new BooleanSettingsKey("http.client.mtls.enabled");

    public static final StringSettingsKey HTTP_CLIENT_MTLS_KEYSTORE_KEY_NAME = new StringSettingsKey("http.client.mtls.keystore.key.name");

    public static final StringSettingsKey HTTP_CLIENT_MTLS_KEYSTORE_KEY_PASSWORD = new StringSettingsKey("http.client.mtls.keystore.key.password");

    public static final StringSettingsKey HTTP_CLIENT_MTLS_KEYSTORE_PASSWORD = new StringSettingsKey("http.client.mtls.keystore.password");

    public static final StringSettingsKey HTTP_CLIENT_MTLS_KEYSTORE_TYPE = new StringSettingsKey("http.client.mtls.keystore.type");

    /**
     * Despite the key name, the value is opened with FileInputStream in loadKeyStore, so it must
     * be a local file path rather than a URL with a scheme.
     */
    public static final StringSettingsKey HTTP_CLIENT_MTLS_KEYSTORE_URL = new StringSettingsKey("http.client.mtls.keystore.url");

    /**
     * In seconds and not configurable: 30 * 1000 gives a 30000 ms connect timeout for every
     * client.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30;

    private static final String FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static final Logger LOG = LoggerFactory.getLogger(HttpAssistanceClientServiceImpl.class);

    private static final int SECONDS_TO_MILISECONDS = 1000;

    /**
     * Set and cleared only through the synchronized setter and read only through the synchronized
     * getter, so a thread building a client sees the latest binding.
     */
    private MasterSettingsService _masterSettingsService;

    /**
     * Binding hook; it replaces whatever service was set before.
     */
    public void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    /**
     * Parameters travel in the query string rather than the body; socketTimeout is in seconds and
     * no credentials are attached.
     */
    public HttpStreamResult downloadFileGETRequest(String urlToFetch, int socketTimeout,
            Map<String, String> additionalRequestParameters, Map<String, String> headers,
            ProcessStatusNotifier processStatusNotifier) throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        populateNameValuePairsWithAdditionalParameters(nameValuePairs, additionalRequestParameters);

        String urlPlusParameters = createHttpGetStyleUrl(urlToFetch, nameValuePairs);

        HttpGet httpGet = new HttpGet(urlPlusParameters);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpGet.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // A null notifier is replaced by a dummy because executeHttpRequest registers a cancel
        // listener on it unconditionally.
        HttpResponse httpResponse = executeHttpRequest(httpGet, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        // The body is not read here; the caller consumes it through the result, and the non-reused
        // connection closes once that happens.
        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(urlPlusParameters, httpResult);
        return httpResult;
    }

    /**
     * Same flow as the GET download, except that the parameters are sent as a URL-encoded form
     * body.
     */
    public HttpStreamResult downloadFilePOSTRequest(String urlToFetch, int socketTimeout,
            Map<String, String> additionalRequestParameters, Map<String, String> headers,
            ProcessStatusNotifier processStatusNotifier) throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        HttpPost httpPost = new HttpPost(urlToFetch);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        populateNameValuePairsWithAdditionalParameters(nameValuePairs, additionalRequestParameters);

        // Caller headers are added after this one with addHeader, which appends rather than
        // replaces a header of the same name.
        Header header = new BasicHeader(HTTP.CONTENT_TYPE, FORM_URL_ENCODED_CONTENT_TYPE);
        httpPost.addHeader(header);

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // The form is encoded with UTF-8, the same charset used for GET query strings.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8));

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(urlToFetch, httpResult);
        return httpResult;
    }

    @Override
    public String getStringHttpResponse(HttpStreamResult httpResult) throws IOException {
        InputStream is = httpResult.getInputStreamContent();
        return is == null ? "" : IOUtils.toString(is, StandardCharsets.UTF_8);
    }

    /**
     * The credentials are registered for AuthScope.ANY, so they are offered to whichever host or
     * realm sends an authentication challenge.
     */
    public HttpStreamResult postToServerWithCredentials(String serverUrl, int socketTimeout, String username,
            String password, Map<String, String> requestData, ProcessStatusNotifier processStatusNotifier,
            boolean sendDataAsParameters, Map<String, String> headers) throws IOException {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);
        // createHttpPost uses setHeader, so for a repeated header name the last value from the map
        // is kept.
        HttpPost httpPost = createHttpPost(serverUrl, headers);

        // Chooses the body format: a URL-encoded form of the map entries, or the single string
        // that JSONUtils.putAll builds from the same map.
        if (sendDataAsParameters) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            populateNameValuePairsWithAdditionalParameters(nameValuePairs, requestData);

            // No charset is given, so the form entity uses HttpClient's default content charset
            // (ISO-8859-1 in HttpClient 4).
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } else {
            // The body text is encoded as UTF-8; no Content-Type header is set here, so any
            // specific one must come from the caller's headers.
            HttpEntity stringEntity = new StringEntity(JSONUtils.putAll(requestData), StandardCharsets.UTF_8);
            httpPost.setEntity(stringEntity);
        }

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Clears the field only when the given service equals the current one, so unbinding an old
     * instance cannot remove a newer binding; the argument must not be null because equals is
     * called on it.
     */
    public void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    /**
     * Unlike the download variant, the socket timeout comes from the settings service, so one must
     * be bound.
     */
    public HttpStreamResult requestToServerGET(String serverUrl, Map<String, String> additionalRequestParameters,
            Map<String, String> headers, ProcessStatusNotifier processStatusNotifier) throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(getDefaultSocketTimeout(), credentialsProvider);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        populateNameValuePairsWithAdditionalParameters(nameValuePairs, additionalRequestParameters);

        String urlPlusParameters = createHttpGetStyleUrl(serverUrl, nameValuePairs);

        HttpGet httpGet = new HttpGet(urlPlusParameters);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpGet.addHeader(entry.getKey(), entry.getValue());
            }
        }

        HttpResponse httpResponse = executeHttpRequest(httpGet, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(urlPlusParameters, httpResult);
        return httpResult;
    }

    /**
     * Sends the parameters as a URL-encoded form with no extra headers and no credentials.
     */
    @Override
    public HttpStreamResult requestToServerPOST(String serverUrl, int socketTimeout,
            Map<String, String> additionalRequestParameters, ProcessStatusNotifier processStatusNotifier)
            throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        HttpPost httpPost = new HttpPost(serverUrl);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        populateNameValuePairsWithAdditionalParameters(nameValuePairs, additionalRequestParameters);
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Posts a caller-supplied string body as UTF-8 text.
     */
    public HttpStreamResult postJsonToServer(String serverUrl, int socketTimeout, String jsonBody,
            Map<String, String> headers, ProcessStatusNotifier processStatusNotifier) throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        HttpPost httpPost = createHttpPost(serverUrl, headers);

        // The JSON content type is added only when the caller's map lacks the exact key
        // HTTP.CONTENT_TYPE; passing {"Content-Type": "application/vnd.x+json"} keeps the caller's
        // value.
        if (headers == null || !headers.containsKey(HTTP.CONTENT_TYPE)) {
            httpPost.setHeader(HTTP.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        }

        HttpEntity stringEntity = new StringEntity(jsonBody, StandardCharsets.UTF_8);
        httpPost.setEntity(stringEntity);

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Wraps the single holder in a one-element list and delegates to uploadMultipleFilesToServer,
     * which does the building and sending.
     */
    public HttpStreamResult uploadFileToServer(String serverUrl, UploadableFileHolder fileHolder, int socketTimeout,
            Map<String, String> optionalRequestParameters, Map<String, String> headers,
            ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor) throws IOException {
        List<UploadableFileHolder> list = new ArrayList<>(1);
        list.add(fileHolder);

        HttpStreamResult httpResult = uploadMultipleFilesToServer(serverUrl, list, socketTimeout,
                optionalRequestParameters, headers, processStatusNotifier, monitor);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Same delegation as uploadFileToServer, but it goes to the credentialed multi-file variant.
     */
    public HttpStreamResult uploadFileToServerWithCredentials(String serverUrl, String username, String password,
            UploadableFileHolder fileHolder, int socketTimeout, Map<String, String> optionalRequestParameters,
            Map<String, String> headers, ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor)
            throws IOException {
        List<UploadableFileHolder> list = new ArrayList<>(1);
        list.add(fileHolder);

        HttpStreamResult httpResult = uploadMultipleFilesToServerWithCredentials(serverUrl, username, password, list,
                socketTimeout, optionalRequestParameters, headers, processStatusNotifier, monitor);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Builds one multipart body holding a part per file and a part per text parameter, with no
     * credentials.
     */
    public HttpStreamResult uploadMultipleFilesToServer(String serverUrl, List<UploadableFileHolder> list,
            int socketTimeout, Map<String, String> optionalRequestParameters, Map<String, String> headers,
            ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor) throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        HttpPost httpPost = new HttpPost(serverUrl);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // Browser-compatible mode is the HttpMultipartMode that writes part headers the way web
        // browsers do.
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (list != null && !list.isEmpty()) {
            for (UploadableFileHolder uploadableFileHolder : list) {
                String parameterName = uploadableFileHolder.getParameterName();
                File file = uploadableFileHolder.getFile();
                String forcedFileName = uploadableFileHolder.getForcedFileName();
                // Each file becomes an application/octet-stream part under the holder's parameter
                // name, with the holder's forced file name passed to FileBody as the part's file
                // name.
                FileBody fileBody = new FileBody(file, ContentType.create(ContentType.APPLICATION_OCTET_STREAM
                        .getMimeType(), MIME.DEFAULT_CHARSET.displayName()), forcedFileName);
                multipartEntityBuilder.addPart(parameterName, fileBody);
            }
        }

        // Text parameters follow the file parts as text/plain parts, in the map's iteration order.
        if (optionalRequestParameters != null && !optionalRequestParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : optionalRequestParameters.entrySet()) {
                StringBody strBin = new StringBody(entry.getValue(), ContentType.TEXT_PLAIN);
                multipartEntityBuilder.addPart(entry.getKey(), strBin);
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity httpEntity = multipartEntityBuilder.build();
        // Optional.of throws on null, so monitor is a required argument even though the parameter
        // list does not say so.
        HttpEntity httpEntityWrapper = new ProgressAwareHttpEntity(httpEntity, Optional.of(monitor));
        httpPost.setEntity(httpEntityWrapper);

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Identical to uploadMultipleFilesToServer apart from registering the username and password
     * for AuthScope.ANY on the client.
     */
    public HttpStreamResult uploadMultipleFilesToServerWithCredentials(String serverUrl, String username,
            String password, List<UploadableFileHolder> fileHolders, int socketTimeout,
            Map<String, String> optionalRequestParameters, Map<String, String> headers,
            ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor) throws IOException {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);

        HttpClient client = buildHttpClientInternal(socketTimeout, credentialsProvider);

        HttpPost httpPost = new HttpPost(serverUrl);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (fileHolders != null && !fileHolders.isEmpty()) {
            for (UploadableFileHolder uploadableFileHolder : fileHolders) {
                String parameterName = uploadableFileHolder.getParameterName();
                File file = uploadableFileHolder.getFile();
                String forcedFileName = uploadableFileHolder.getForcedFileName();
                FileBody fileBody = new FileBody(file, ContentType.create(ContentType.APPLICATION_OCTET_STREAM
                        .getMimeType(), MIME.DEFAULT_CHARSET.displayName()), forcedFileName);

                multipartEntityBuilder.addPart(parameterName, fileBody);
            }
        }

        if (optionalRequestParameters != null && !optionalRequestParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : optionalRequestParameters.entrySet()) {
                StringBody strBin = new StringBody(entry.getValue(), ContentType.TEXT_PLAIN);
                multipartEntityBuilder.addPart(entry.getKey(), strBin);
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity httpEntity = multipartEntityBuilder.build();
        HttpEntity httpEntityWrapper = new ProgressAwareHttpEntity(httpEntity, Optional.of(monitor));
        httpPost.setEntity(httpEntityWrapper);

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Sends in-memory streams instead of files; it uses the settings-service default timeout and
     * has no timeout parameter.
     */
    public HttpStreamResult uploadMultipleStreamsToServer(String serverUrl,
            List<UploadableInputStreamHolder> uploadableInputStreamFiles, Map<String, String> optionalRequestParameters,
            Map<String, String> headers, ProcessStatusNotifier processStatusNotifier, ProcessMonitor monitor)
            throws IOException {
        CredentialsProvider credentialsProvider = null;

        HttpClient client = buildHttpClientInternal(getDefaultSocketTimeout(), credentialsProvider);

        HttpPost httpPost = new HttpPost(serverUrl);
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        if (uploadableInputStreamFiles != null && !uploadableInputStreamFiles.isEmpty()) {
            for (UploadableInputStreamHolder uploadableInputStreamHolder : uploadableInputStreamFiles) {
                String parameterName = uploadableInputStreamHolder.getParameterName();
                InputStream inputStream = uploadableInputStreamHolder.getInputStream();
                // Parts are built from the stream with no file name or length, and the stream is
                // read while the request body is written.
                InputStreamBody inputStreamBody = new InputStreamBody(inputStream, ContentType
                        .create(ContentType.APPLICATION_OCTET_STREAM.getMimeType(), MIME.DEFAULT_CHARSET
                                .displayName()));
                multipartEntityBuilder.addPart(parameterName, inputStreamBody);
            }
        }

        if (optionalRequestParameters != null && !optionalRequestParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : optionalRequestParameters.entrySet()) {
                StringBody strBin = new StringBody(entry.getValue(), ContentType.TEXT_PLAIN);
                multipartEntityBuilder.addPart(entry.getKey(), strBin);
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpEntity httpEntity = multipartEntityBuilder.build();
        // Unlike the file upload methods, this passes the monitor's sub-monitor, so monitor must
        // be non-null here too.
        HttpEntity httpEntityWrapper = new ProgressAwareHttpEntity(httpEntity, Optional.of(monitor.getSubMonitor()));
        httpPost.setEntity(httpEntityWrapper);

        HttpResponse httpResponse = executeHttpRequest(httpPost, client, processStatusNotifier == null
                ? new DummyProcessStatusNotifier()
                : processStatusNotifier);

        HttpStreamResult httpResult = new HttpStreamResult(httpResponse);
        log(serverUrl, httpResult);
        return httpResult;
    }

    /**
     * Adds a listener to the process status notifier so that if the process is
     * cancelled, the request will be aborted.
     */
    private void addAbortRequestOnCancel(final AbstractExecutionAwareRequest request,
            ProcessStatusNotifier processStatusNotifier) {
        // abort() is called from whichever thread fires the cancel event; the blocked execute call
        // then fails with an IOException that reaches the caller.
        ProcessStatusEventListener cancelListener = () -> request.abort();

        processStatusNotifier.getCancelHandler().registerListener(cancelListener);
    }

    /**
     * A new client is built for every request, so changes to the timeout and mTLS settings take
     * effect on the next call without a restart. Its connection is not kept alive: it closes once
     * the response body is read or its stream closed.
     */
    private HttpClient buildHttpClientInternal(int socketTimeout, CredentialsProvider credentialsProvider) {
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        clientBuilder.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
        // Lets HttpClient take proxy and SSL defaults from JVM system properties; an mTLS
        // SSLContext set later replaces the SSL part.
        clientBuilder.useSystemProperties();

        RequestConfig.Builder requestConfig = RequestConfig.custom();

        // The same millisecond value drives both the socket config and the request config, so the
        // read timeout is consistent whichever one the client consults.
        int msSocketTimeout = provideSocketTimeoutInMs(socketTimeout);
        int msConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT * SECONDS_TO_MILISECONDS;
        SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(msSocketTimeout).build();

        clientBuilder.setDefaultSocketConfig(socketConfig);

        requestConfig.setConnectTimeout(msConnectionTimeout);
        requestConfig.setSocketTimeout(msSocketTimeout);
        clientBuilder.setDefaultRequestConfig(requestConfig.build());

        // When no credentials provider is given, the builder keeps its own default.
        if (credentialsProvider != null) {
            clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }

        // The flag is re-read on each build, so switching mTLS on or off takes effect with the
        // next request.
        if (isMtlsEnabled()) {
            configureMtlsCertificateSupport(clientBuilder);
        }

        return clientBuilder.build();
    }

    /**
     * Builds an SSLContext whose key material comes from the configured keystore and installs it
     * on the builder.
     */
    private void configureMtlsCertificateSupport(HttpClientBuilder clientBuilder) {
        String keystoreUrl = getMtlsKeystoreUrl();
        String keystorePass = getMtlsKeystorePass();
        String keystoreType = getMtlsKeystoreType();
        String keystoreKeyName = getMtlsKeystoreKeyName();
        String keystoreKeyPass = getMtlsKeystoreKeyPass();

        // A blank keystore password becomes null; KeyStore.load accepts null and then skips the
        // store's integrity check.
        char[] keystorePassword = StringUtils.isNotBlank(keystorePass) ? keystorePass.toCharArray() : null;

        KeyStore keyStore = loadKeyStore(keystoreUrl, keystorePassword, keystoreType);

        // The alias is validated before the SSL context is built, so a wrong alias fails when the
        // client is built rather than during the TLS handshake.
        PrivateKeyStrategy privateKeyStrategy = providePrivateKeyStrategy(keystoreKeyName, keyStore);

        // The key password falls back to the keystore password when it is blank, which covers
        // stores whose key and store share one password.
        char[] keyLoadPassword = StringUtils.isNotBlank(keystoreKeyPass) ? keystoreKeyPass.toCharArray()
                : keystorePassword;

        SSLContext sslContext = null;
        try {
            // With a null strategy the builder's default key choice applies.
            // HttpAssistanceClientServiceException is thrown from methods that declare no checked
            // exception, so it is unchecked and escapes the request methods despite their
            // IOException-only signatures.
            sslContext = SSLContexts.custom().loadKeyMaterial(keyStore, keyLoadPassword, privateKeyStrategy).build();
        } catch (KeyManagementException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException e) {
            throw new HttpAssistanceClientServiceException(e.getMessage(), e);
        }

        clientBuilder.setSSLContext(sslContext);
    }

    private String createHttpGetStyleUrl(String urlToFetch, List<NameValuePair> nameValuePairs) {
        // A '?' is added only when there are parameters and the URL has no query yet; a URL that
        // already has one, such as "a?x=1", gets "&y=2" appended.
        if (!nameValuePairs.isEmpty() && !urlToFetch.contains("?")) {
            urlToFetch += "?";
        } else if (!nameValuePairs.isEmpty() && !urlToFetch.endsWith("?") && !urlToFetch.endsWith("&")) {
            urlToFetch += "&";
        }
        // An empty list formats to an empty string, so the URL comes back unchanged when there are
        // no parameters.
        String paramString = URLEncodedUtils.format(nameValuePairs, StandardCharsets.UTF_8);
        urlToFetch += paramString;
        return urlToFetch;
    }

    /**
     * Builds a POST whose headers come from the map; it returns a bare POST when headers is null.
     */
    private HttpPost createHttpPost(String serverUrl, Map<String, String> headers) {
        HttpPost httpPost = new HttpPost(serverUrl);

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpPost.setHeader(header.getKey(), header.getValue());
            }
        }

        return httpPost;
    }

    /**
     * The listener is registered before execute so that a cancel arriving during connect or
     * transfer aborts the in-flight request.
     */
    private HttpResponse executeHttpRequest(HttpRequestBase httprequrest, HttpClient client,
            ProcessStatusNotifier processStatusNotifier) throws IOException {
        addAbortRequestOnCancel(httprequrest, processStatusNotifier);
        return client.execute(httprequrest);
    }

    /**
     * The value is in seconds; this method needs a bound settings service because the getter's
     * result is dereferenced with no null check.
     */
    private int getDefaultSocketTimeout() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_DEFAULT_TIMEOUT);
    }

    /**
     * Paired with the synchronized setter so the field is read under the same lock as it is
     * written.
     */
    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private String getMtlsKeystoreKeyName() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_KEYSTORE_KEY_NAME);
    }

    private String getMtlsKeystoreKeyPass() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_KEYSTORE_KEY_PASSWORD);
    }

    private String getMtlsKeystorePass() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_KEYSTORE_PASSWORD);
    }

    private String getMtlsKeystoreType() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_KEYSTORE_TYPE);
    }

    private String getMtlsKeystoreUrl() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_KEYSTORE_URL);
    }

    private boolean isMtlsEnabled() {
        return getMasterSettingsService().getConfiguration(HTTP_CLIENT_MTLS_ENABLED);
    }

    /**
     * keystoreType is a JCA keystore type such as "PKCS12" or "JKS"; an unknown type fails at
     * getInstance with its own message.
     */
    private KeyStore loadKeyStore(String keystoreUrl, char[] keystorePassword, String keystoreType) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keystoreType);
        } catch (KeyStoreException e) {
            throw new HttpAssistanceClientServiceException("Invalid keystore type.", e);
        }

        // Try-with-resources closes the file. A missing file, a wrong password and corrupt content
        // all surface with the same "not found" message, and the cause carries the detail.
        try (InputStream inputStream = new FileInputStream(keystoreUrl)) {
            keyStore.load(inputStream, keystorePassword);
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            throw new HttpAssistanceClientServiceException("Configured keystore not found.", e);
        }

        return keyStore;
    }

    /**
     * For GET requests the logged URL includes the appended query string.
     */
    private void log(String url, HttpStreamResult httpResult) {
        if (LOG.isInfoEnabled()) {
            LOG.info("{} -> {} : {}",
                     url,
                     httpResult.getStatusCode(),
                     httpResult.getReasonPhase());
        }
    }

    /**
     * Appends one pair per map entry to the given list; a null or empty map leaves the list
     * untouched.
     */
    private void populateNameValuePairsWithAdditionalParameters(List<NameValuePair> nameValuePairs,
            Map<String, String> optionalRequestParameters) {
        if (optionalRequestParameters != null && !optionalRequestParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : optionalRequestParameters.entrySet()) {
                BasicNameValuePair nameValue = new BasicNameValuePair(entry.getKey(), entry.getValue());
                nameValuePairs.add(nameValue);
            }
        }
    }

    /**
     * Returns null when no key name is configured, which leaves key selection to the SSL context
     * builder.
     */
    private PrivateKeyStrategy providePrivateKeyStrategy(String keystoreKeyName, KeyStore keyStore) {
        PrivateKeyStrategy privateKeyStrategy = null;

        if (StringUtils.isNotBlank(keystoreKeyName)) {
            try {
                validateAlias(keyStore, keystoreKeyName);
            } catch (KeyStoreException e) {
                throw new HttpAssistanceClientServiceException("Failed to load PrivateKeyStrategy.", e);
            }

            // The strategy ignores the aliases offered and the socket, and always names the
            // configured alias; validateAlias has already checked that it exists and holds a
            // private key.
            privateKeyStrategy = (map, socket) -> keystoreKeyName;
        }

        return privateKeyStrategy;
    }

    /**
     * Checks the product rather than the raw value, so a timeout that is zero, negative or so
     * large that multiplying by 1000 wraps negative falls back. For example, 3,000,000 s gives
     * 3,000,000,000, which wraps to a negative int. The first fallback is the settings default,
     * e.g. 120 → 120000 ms.
     */
    private int provideSocketTimeoutInMs(int timeout) {
        if ((timeout * SECONDS_TO_MILISECONDS) <= 0) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("server-timeout value [%d] can't be used", timeout));
            }
            timeout = getDefaultSocketTimeout();
        }
        if ((timeout * SECONDS_TO_MILISECONDS) <= 0) {
            if (LOG.isWarnEnabled()) {
                LOG.warn(String.format("default-timeout value [%d] can't be used", timeout));
            }
            // Last resort when the settings default is unusable as well: 3600 seconds, which
            // returns 3,600,000 ms.
            timeout = 60 * 60 * 1;
        }

        return timeout * SECONDS_TO_MILISECONDS;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Two separate checks give distinct messages: an alias missing from the store, and an alias
     * whose entry is not a private key (for example a trusted certificate).
     */
    private void validateAlias(KeyStore keystore, String alias) throws KeyStoreException {
        if (!keystore.containsAlias(alias)) {
            throw new HttpAssistanceClientServiceException("Failed to match provided alias with the keystore.");
        }

        if (!keystore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
            throw new HttpAssistanceClientServiceException("Key for the provided alias is not private.");
        }
    }

}
