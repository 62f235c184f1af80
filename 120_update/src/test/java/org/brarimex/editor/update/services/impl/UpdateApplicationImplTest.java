/*
 * Drives the update check against two JDK proxies: a branding service that supplies the update
 * site address, build id and version, and an HTTP client. The HTTP proxy records the POST's
 * address and form parameters in _request. It answers with the JSON held in _answer, or throws
 * ConnectException when _answer is null. Each test sets _answer before calling requestAppUpdates;
 * JUnit's default per-test instance gives each test an empty _request.
 */
package org.brarimex.editor.update.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.DownloadUrlDataResponse;
import org.brarimex.editor.update.services.DuDataResponse;
import org.brarimex.editor.update.services.UpdateSiteResponse;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.workbench.mlr.MlrImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Checking for updates: the update site's answer becomes the list of packages offered.
 */
class UpdateApplicationImplTest {

    /**
     * No connection is ever made here; the HTTP stub only records this address and answers by
     * itself.
     */
    private static final String UPDATE_SITE = "http://localhost:51742/update";

    private final UpdateApplicationImpl _service = new UpdateApplicationImpl();

    private final Map<String, String> _request = new HashMap<>();

    /** The update site's answer, or null when nothing listens there. */
    private String _answer;

    /**
     * Methods the handler does not answer return null; for a primitive return type, the proxy
     * would then throw NullPointerException on unboxing.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

    @BeforeAll
    static void demoLicence() {
        // Initializes the factory only when it has no instance yet, so an earlier setup in the
        // same JVM is kept.
        if (MlrFactory.getInstance().getMlr() == null) {
            MlrFactory.getInstance().initializeFactory("Brarimex Editor", "5.20.0", MlrImpl.class);
        }
    }

    @BeforeEach
    void services() {
        _service.addBrandingService(proxy(BrandingService.class, (p, m, a) -> {
            switch (m.getName()) {
            case "getUpdateSite":
                return UPDATE_SITE;
            case "getBuildId":
                return "2024-01";
            case "getProductVersion":
                return "5.20.0";
            default:
                return null;
            }
        }));
        _service.addHttpAssistanceClientService(proxy(HttpAssistanceClientService.class, (p, m, a) -> {
            // Of the POST's arguments, the stub records the address (index 0) and the parameter
            // map (index 2) and ignores the rest.
            if (m.getName().equals("requestToServerPOST")) {
                _request.put("url", (String) a[0]);
                @SuppressWarnings("unchecked")
                Map<String, String> parameters = (Map<String, String>) a[2];
                _request.putAll(parameters);
                // Simulates an unreachable site; the service has to absorb the exception, because
                // the test then expects an empty result.
                if (_answer == null) {
                    throw new ConnectException("Connection refused");
                }
                // Otherwise it answers 200 with the JSON text as a UTF-8 body.
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
                response.setEntity(new StringEntity(_answer, StandardCharsets.UTF_8));
                return new HttpStreamResult(response);
            }
            if (m.getName().equals("getStringHttpResponse")) {
                // Reads the body back as UTF-8, so the service parses exactly the JSON that answer
                // built.
                return IOUtils.toString(((HttpStreamResult) a[0]).getInputStreamContent(), StandardCharsets.UTF_8);
            }
            return null;
        }));
    }

    /**
     * Builds a listed package whose type string "APPLICATION" the service turns into
     * DuType.APPLICATION; a null url leaves the download data unset.
     */
    private static DuDataResponse du(String id, String url) {
        DuDataResponse du = new DuDataResponse();
        du.setId(id);
        du.setName("Brarimex Editor " + id);
        du.setVersion("5.21.0");
        du.setFileName("editor-" + id + ".zip");
        du.setDuType("APPLICATION");
        if (url != null) {
            DownloadUrlDataResponse download = new DownloadUrlDataResponse();
            download.setUrl(url);
            du.setDownloadUrlData(download);
        }
        return du;
    }

    /**
     * Serializes the reply bean to JSON, the form the HTTP stub hands to the service.
     */
    private static String answer(boolean success, DuDataResponse... dus) {
        UpdateSiteResponse response = new UpdateSiteResponse();
        response.setSuccess(success);
        response.setAvailableDus(dus);
        return JSONUtils.putAll(response);
    }

    @Test
    void packagesWithADownloadAddressAreOffered() {
        // Two packages are listed, but only app1 has a download address.
        _answer = answer(true, du("app1", "http://localhost:51742/update/app1.zip"), du("app2", null));

        Map<String, DeliveryUnit> updates = _service.requestAppUpdates(null);

        // app2 is dropped because it has no download data, which leaves one entry.
        assertEquals(1, updates.size());
        Map.Entry<String, DeliveryUnit> offered = updates.entrySet().iterator().next();
        // Only the key's prefix is checked, not the rest of the key.
        assertTrue(offered.getKey().startsWith("bundle_"));
        assertEquals("app1", offered.getValue().getId());
        assertEquals(DuType.APPLICATION, offered.getValue().getDuType());
        assertEquals("http://localhost:51742/update/app1.zip", offered.getValue().getUrl());
        assertEquals(UPDATE_SITE, _request.get("url"));
        // The POST to the update site carries commandId "updateCheck" among its form parameters.
        assertEquals("updateCheck", _request.get("commandId"));
    }

    @Test
    void refusedOrUnreachableUpdateSiteOffersNothing() {
        // success false: nothing is offered, even though a package with an address is listed.
        _answer = answer(false, du("app1", "http://localhost:51742/update/app1.zip"));
        assertTrue(_service.requestAppUpdates(null).isEmpty());

        // A null answer makes the stub refuse the connection.
        _answer = null;
        assertTrue(_service.requestAppUpdates(null).isEmpty());
    }
}
