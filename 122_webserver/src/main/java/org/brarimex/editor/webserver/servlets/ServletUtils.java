/*
 * Writes HTTP responses for the servlets: JSON status objects, pre-formatted dispatcher output,
 * file downloads, large streamed HTML and 503 retry replies. Most writers first set the content
 * type, then add a default Content-Security-Policy header unless one is already present. Where the
 * body is a string, they set Content-Length from its UTF-8 byte count before printing, flushing
 * and closing the writer. Caught IOExceptions are only logged. File downloads also remove the
 * served file, and optionally its emptied parent folder, as the FileHolder flags request.
 */
package org.brarimex.editor.webserver.servlets;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.util.ResponseSecurityHeaderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServletUtils {

    /**
     * Status sent by respondRetry together with a Retry-After header.
     */
    protected static final int SERVICE_UNAVAILABLE_STATUS_CODE = 503;

    protected static final String RETRY_AFTER_HEADER = "Retry-After";

    /**
     * Retry-After value in seconds used when the request carries no Retry-After header.
     */
    protected static final String RETRY_AFTER_INITIAL_VALUE_IN_SECONDS = "1";

    protected static final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";

    private static final Logger LOG = LoggerFactory.getLogger(ServletUtils.class);

    protected static final String HTML_CONTENT_TYPE = "text/html;charset=utf-8";

    protected static final String DEFAULT_CONTENT_TYPE = "application/json";

    /**
     * Writes {"status":"ok"} plus an optional processId. For example, processId "42" gives
     * {"status":"ok","processId":"42"}, while a value wrapped in braces is parsed and nested as a
     * JSON object.
     */
    public static void actionRespondOk(HttpServletResponse resp, String processId, boolean htmlLoader) {
        setResponseContentType(resp, htmlLoader);

        applySecurityPolicyHeader(resp);

        final JsonObject json = new JsonObject();
        json.addProperty("status", "ok");

        if (processId != null) {
            if (processId.startsWith("{") && processId.endsWith("}")) {
                try {
                    json.add("processId", JSONUtils.jsonObjectFromObject(processId));
                } catch (Exception e) {
                    // If the braced text cannot be converted, the error is logged, processId is
                    // left out and the reply is still ok.
                    LOG.error(e.getMessage(), e);
                }
            } else {
                json.addProperty("processId", processId);
            }
        }

        // Length is set from the finished JSON before anything is written, so it matches the body
        // byte for byte.
        setContentLength(resp, json.toString());

        try {
            PrintWriter pw = resp.getWriter();
            pw.print(json.toString());
            pw.flush();
            pw.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private static void applySecurityPolicyHeader(HttpServletResponse resp) {
        // The default policy is added only when no non-empty Content-Security-Policy is set yet,
        // so a policy set earlier by a servlet is kept.
        if (StringUtils.isEmpty(resp.getHeader(CONTENT_SECURITY_POLICY_HEADER))) {
            String securityPolicyHeaderValue = ResponseSecurityHeaderBuilder
                    .getDefaultResponseContentSecurityHeader();
            resp.addHeader(CONTENT_SECURITY_POLICY_HEADER, securityPolicyHeaderValue);
        }
    }

    private static void setResponseContentType(HttpServletResponse resp, boolean htmlLoader) {
        if (htmlLoader) {
            resp.setContentType(HTML_CONTENT_TYPE);
        } else {
            resp.setContentType(DEFAULT_CONTENT_TYPE);
        }
    }

    /**
     * Sends already-formatted output unchanged, with the same content type, policy and length
     * handling as actionRespondOk.
     */
    public static void dispatcherRespond(HttpServletResponse resp, String output, boolean htmlLoader) {
        setResponseContentType(resp, htmlLoader);

        applySecurityPolicyHeader(resp);

        setContentLength(resp, output);

        try {
            PrintWriter pw = resp.getWriter();
            pw.write(output);
            pw.flush();
            pw.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public static void fileDownloadRespondOk(HttpServletResponse resp, FileHolder fileHolder) {
        try {
            final File file = fileHolder.getFile();
            // Length comes from the file size on disk, narrowed to int.
            resp.setContentLength((int) file.length());
            resp.setContentType("application/octet-stream");

            applySecurityPolicyHeader(resp);

            ServletOutputStream output = resp.getOutputStream();
            // The holder's suggested name wins over the file's own name.
            final String fileName = fileHolder.getSuggestedName() == null ? fileHolder.getFile().getName()
                    : fileHolder.getSuggestedName();
            resp.setHeader("Content-Disposition",
                    "attachment; filename=\"" + URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()) + "\"");
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                IOUtils.copy(fileInputStream, output);
            } finally {
                // Try-with-resources has already closed the input stream when this finally runs,
                // so deletion happens on a closed file even if copying failed.
                deleteFileIfNeeded(fileHolder);
            }
            output.flush();
            output.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Streams HTML with copyLarge, which handles bodies beyond 2 GB. The output stream is closed
     * here, but the input stream is left open for the caller.
     */
    public static void loadLargeContentRespond(HttpServletResponse resp, InputStream is) {
        resp.setContentType(HTML_CONTENT_TYPE);
        try {
            resp.setContentLength(is.available());
            try (OutputStream os = resp.getOutputStream()) {
                IOUtils.copyLarge(is, os);
                os.flush();
            }
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Writes {"status":"error","message":...,"display":...}, where display is passed through as a
     * boolean. Unlike respondOk, it sets no Content-Length.
     */
    public static void respondError(HttpServletResponse resp, String message, boolean display) {
        resp.setContentType(DEFAULT_CONTENT_TYPE);

        applySecurityPolicyHeader(resp);

        try {
            PrintWriter pw = resp.getWriter();
            final JsonObject json = new JsonObject();
            json.addProperty("status", "error");
            json.addProperty("message", message);
            json.addProperty("display", display);

            pw.print(json.toString());
            pw.flush();
            pw.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    public static void respondOk(HttpServletResponse resp) {
        // A null message leaves the message field out, giving just {"status":"ok"}.
        respondOk(resp, null);
    }

    public static void respondOk(HttpServletResponse resp, String msg) {
        resp.setContentType(DEFAULT_CONTENT_TYPE);

        applySecurityPolicyHeader(resp);

        try {
            PrintWriter pw = resp.getWriter();
            final JsonObject json = new JsonObject();
            json.addProperty("status", "ok");
            if (msg != null) {
                json.addProperty("message", msg);
            }

            setContentLength(resp, json.toString());

            pw.print(json.toString());
            pw.flush();
            pw.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Sets 503 and a Retry-After header that doubles the value the client sent: no header gives 1,
     * and 4 gives 8. No body is written. A non-numeric header makes Integer.parseInt throw
     * NumberFormatException out of this method.
     */
    public static void respondRetry(HttpServletResponse resp, HttpServletRequest req) {
        resp.setContentType(DEFAULT_CONTENT_TYPE);
        resp.setStatus(SERVICE_UNAVAILABLE_STATUS_CODE);

        String retryAfter = req.getHeader(RETRY_AFTER_HEADER);

        if (StringUtils.isEmpty(retryAfter)) {
            resp.addHeader(RETRY_AFTER_HEADER, RETRY_AFTER_INITIAL_VALUE_IN_SECONDS);
        } else {
            int retryAfterInt = Integer.parseInt(retryAfter);
            resp.addHeader(RETRY_AFTER_HEADER, String.valueOf(retryAfterInt * 2));
        }
    }

    /**
     * Deletes only when the file still exists and the holder asks for it. The parent folder is
     * removed only when that is also requested and the folder is now an empty directory.
     */
    private static void deleteFileIfNeeded(FileHolder fileHolder) {
        File file = fileHolder.getFile();
        if (file.exists() && fileHolder.isDeleteFileAfterUse()) {
            try {
                FileUtils.forceDelete(file);
                if (fileHolder.isDeleteParentIfEmpty()) {
                    File parentDir = file.getParentFile();
                    if (parentDir.isDirectory() && parentDir.list().length == 0) {
                        FileUtils.forceDelete(parentDir);
                    }
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    private static void setContentLength(HttpServletResponse resp, final String output) {
        // Counts encoded bytes, not chars; "é" is one char but two UTF-8 bytes.
        byte[] utf8Bytes = output.getBytes(StandardCharsets.UTF_8);
        resp.setContentLength(utf8Bytes.length);
    }
}
