/*
 * Runs the dispatcher servlet against JDK proxies for the OSGi bundle context, the user context
 * manager, the authorisation service and the servlet request and response. An echo controller and
 * a view that renders its model as JSON are registered under filter strings. The stub context is
 * installed through Activator.start before each test and cleared after it. Each request goes
 * through an Exchange, which captures the written body, the status and the error message. The
 * tests cover parameter binding, the user context checks, unknown commands and the token check.
 */
package org.brarimex.editor.webserver.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.webserver.Activator;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.webserver.services.ViewService;
import org.brarimex.editor.workbench.services.RequestTokenCheckerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * /request/*: a command is looked up by its commandId, gets its parameter from the request, runs
 * in the user's context and is answered through the view its model names.
 */
class DispatcherServletTest {

    /**
     * Sent as the desktopToken header; the checker below accepts only this value.
     */
    private static final String TOKEN = "token-1";

    /** The parameter bean a GET request fills. */
    public static class EchoParameter {
        private String _text;

        public String getText() {
            return _text;
        }

        public void setText(String text) {
            _text = text;
        }
    }

    /**
     * Keyed by the exact filter string the servlet passes to getServiceReferences, e.g.
     * "(commandId=echo)".
     */
    private final Map<String, Object> _services = new HashMap<>();

    /**
     * Every parameter the echo controller received; an empty list means the command never ran.
     */
    private final List<Object> _handled = new ArrayList<>();

    private final UserContext _context = new UserContext("ctx1");

    /**
     * Together with _contextExists, decides what the context manager stub reports; active false
     * with existing true models a context that is being deactivated.
     */
    private boolean _contextActive = true;

    private boolean _contextExists = true;

    private DispatcherServlet _servlet;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        // unanswered calls return null, or false/0 where the method returns a primitive
        return (T) Proxy.newProxyInstance(DispatcherServletTest.class.getClassLoader(), new Class<?>[] { type },
                (p, method, args) -> {
                    Object result = handler.invoke(p, method, args);
                    Class<?> returned = method.getReturnType();
                    // Non-null results, object types and void need no substitute.
                    if (result != null || !returned.isPrimitive() || returned == void.class) {
                        return result;
                    }
                    // A one-element array of a primitive type holds that type's zero, so Array.get
                    // returns a boxed 0, 0L or '\0'. Without this, a null returned for a primitive
                    // would make the proxy throw NullPointerException.
                    return returned == boolean.class ? Boolean.FALSE : Array.get(Array.newInstance(returned, 1), 0);
                });
    }

    @BeforeEach
    void start() throws Exception {
        // Records the parameter, then hands the text on in a model whose view name, "echoView",
        // selects the view below.
        ControllerService echo = new ControllerService() {
            @Override
            public Class<?> getParameterClass() {
                return EchoParameter.class;
            }

            @Override
            public ModelAndView handle(Object parameter) {
                _handled.add(parameter);
                return new ModelAndView(Collections.singletonMap("text", ((EchoParameter) parameter).getText()), "echoView");
            }
        };
        // Renders the model by concatenation: text "hello" gives {"echo":"hello"}.
        ViewService view = model -> "{\"echo\":\"" + model.get("text") + "\"}";
        _services.put("(commandId=echo)", echo);
        _services.put("(viewName=echoView)", view);

        // An IdentityHashMap compares keys by reference and never calls hashCode or equals on
        // them. On these reference proxies those calls would go to the stub handler and return 0
        // and false.
        Map<Object, Object> references = new IdentityHashMap<>();
        BundleContext bundleContext = proxy(BundleContext.class, (p, method, args) -> {
            switch (method.getName()) {
            case "getServiceReferences":
                // args[1] is the filter; an unregistered one returns null, which the test for
                // unknown commands relies on.
                Object service = _services.get(args[1]);
                if (service == null) {
                    return null;
                }
                // Each lookup creates a new reference proxy whose methods all answer null, zero or
                // false, and maps it to its service.
                ServiceReference<?> reference = proxy(ServiceReference.class, (r, m, a) -> null);
                references.put(reference, service);
                return Collections.singletonList(reference);
            case "getService":
                // Returns the registered object for a reference that the lookup above handed out.
                return references.get(args[0]);
            default:
                return null;
            }
        });
        // Stores the stub context in the Activator's static field, where the servlet's lookups
        // reach it.
        new Activator().start(bundleContext);

        _servlet = new DispatcherServlet();
        _servlet.addRequestTokenCheckerService(new RequestTokenCheckerService() {
            @Override
            public String getSessionToken() {
                return TOKEN;
            }

            @Override
            public boolean isSessionTokenValid(String token) {
                return TOKEN.equals(token);
            }
        });
        // Answers true to every call, so authorisation does not stop any request in these tests.
        _servlet.addAuthorisationService(proxy(UserAuthorisationService.class, (p, m, a) -> true));
        // Always names context "ctx1". The two flags decide whether it exists and whether it is
        // active.
        _servlet.addUserContextManager(proxy(UserContextManager.class, (p, method, args) -> {
            switch (method.getName()) {
            case "getContextId":
                return "ctx1";
            case "getContext":
                return _contextExists ? _context : null;
            case "isContextActive":
                return _contextActive;
            case "getActiveContext":
                return _contextActive ? _context : null;
            default:
                return null;
            }
        }));
    }

    @AfterEach
    void stop() throws Exception {
        // Clears the static context so the stub does not carry over to other tests.
        new Activator().stop(null);
    }

    private static class Exchange {
        final Map<String, String[]> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        final StringWriter body = new StringWriter();
        /**
         * Starts at 200 because the response stub changes it only on sendError or setStatus.
         */
        int status = 200;
        String errorMessage;

        HttpServletRequest request() {
            return proxy(HttpServletRequest.class, (p, method, args) -> {
                switch (method.getName()) {
                case "getParameter":
                    String[] values = params.get(args[0]);
                    // Returns only the first value, as getParameter does for multi-valued
                    // parameters.
                    return values == null ? null : values[0];
                case "getParameterMap":
                    return params;
                case "getParameterNames":
                    return Collections.enumeration(params.keySet());
                case "getHeader":
                    return headers.get(args[0]);
                default:
                    return null;
                }
            });
        }

        HttpServletResponse response() {
            // A PrintWriter around a Writer adds no buffer of its own, so the body can be read
            // without a flush.
            PrintWriter writer = new PrintWriter(body);
            return proxy(HttpServletResponse.class, (p, method, args) -> {
                switch (method.getName()) {
                case "getWriter":
                    return writer;
                case "sendError":
                    status = (Integer) args[0];
                    // sendError(int) has one argument and sendError(int, String) has two; the
                    // message stays null in the one-argument form.
                    errorMessage = args.length > 1 ? (String) args[1] : null;
                    return null;
                case "setStatus":
                    status = (Integer) args[0];
                    return null;
                default:
                    return null;
                }
            });
        }
    }

    /**
     * Builds a GET with a valid token header and the commandId and text parameters, then runs it
     * through doGet.
     */
    private Exchange get(String commandId, String text) throws Exception {
        Exchange exchange = new Exchange();
        exchange.headers.put("desktopToken", TOKEN);
        exchange.params.put("commandId", new String[] { commandId });
        exchange.params.put("text", new String[] { text });
        _servlet.doGet(exchange.request(), exchange.response());
        return exchange;
    }

    @Test
    void commandRunsWithItsRequestParametersAndIsAnsweredByItsView() throws Exception {
        Exchange exchange = get("echo", "hello");

        assertEquals("{\"echo\":\"hello\"}", exchange.body.toString());
        // The GET parameter "text" was bound into the bean that the controller received.
        assertEquals("hello", ((EchoParameter) _handled.get(0)).getText());
    }

    @Test
    void postTakesTheParameterFromJsonData() throws Exception {
        Exchange exchange = new Exchange();
        exchange.headers.put("desktopToken", TOKEN);
        exchange.params.put("commandId", new String[] { "echo" });
        EchoParameter posted = new EchoParameter();
        posted.setText("posted");
        // the client's JSON of the parameter bean
        exchange.params.put("jsonData", new String[] { JSONUtils.putAll(posted) });
        _servlet.doPost(exchange.request(), exchange.response());

        assertEquals("{\"echo\":\"posted\"}", exchange.body.toString());

        // A POST without jsonData is answered in the body with "status":"error" rather than with
        // an HTTP error status.
        Exchange withoutJson = new Exchange();
        withoutJson.headers.put("desktopToken", TOKEN);
        withoutJson.params.put("commandId", new String[] { "echo" });
        _servlet.doPost(withoutJson.request(), withoutJson.response());
        assertTrue(withoutJson.body.toString().contains("\"status\":\"error\""));
    }

    @Test
    void commandWithoutAnActiveUserContextIsForbidden() throws Exception {
        // The context exists but is inactive, so the request is refused with 403 and the
        // deactivation message.
        _contextActive = false;
        Exchange closing = get("echo", "hello");

        assertEquals(HttpServletResponse.SC_FORBIDDEN, closing.status);
        assertEquals("Context is being deactivated", closing.errorMessage);

        // _contextActive is still false; with no context at all, the refusal message changes to
        // the no-matching-context text.
        _contextExists = false;
        Exchange missing = get("echo", "hello");

        assertEquals(HttpServletResponse.SC_FORBIDDEN, missing.status);
        assertEquals(AbstractHttpServlet.NO_MATCHING_USER_CONTEXT_FOUND_VIEWABLE, missing.errorMessage);
        // The controller never ran in either case.
        assertTrue(_handled.isEmpty());
    }

    @Test
    void unknownCommandGivesAnErrorOrARetryWhileServicesStart() throws Exception {
        Exchange exchange = get("nothing", "x");
        // An unknown command gets a JSON error body with a null message and display false, under
        // the default status 200.
        assertEquals("{\"status\":\"error\",\"message\":null,\"display\":false}", exchange.body.toString());

        // With this flag set, the command id "nothing*" gets status 503 and an empty body.
        _servlet.setHandleServiceUnavailable(true);
        Exchange retry = get("nothing*", "x");
        assertEquals(503, retry.status);
        assertTrue(retry.body.toString().isEmpty());
    }

    @Test
    void requestWithoutTheDesktopTokenIsRefused() {
        // The desktopToken header is left out on purpose.
        Exchange exchange = new Exchange();
        exchange.params.put("commandId", new String[] { "echo" });

        // The servlet throws instead of calling sendError, so the request never reaches the
        // controller and no error message is set.
        assertThrows(ServletException.class, () -> _servlet.doGet(exchange.request(), exchange.response()));
        assertTrue(_handled.isEmpty());
        assertNull(exchange.errorMessage);
    }
}
