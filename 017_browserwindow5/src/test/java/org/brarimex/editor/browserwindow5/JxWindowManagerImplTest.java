package org.brarimex.editor.browserwindow5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.bbdaf.api.RecordingUIService;
import org.brarimex.bbdaf.api.WindowId;
import org.brarimex.bbdaf.api.WindowPosition;
import org.brarimex.bbdaf.api.WindowVisibility;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.LoadingCompletedParameter;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.brarimex.editor.workbench.services.RequestTokenCheckerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The start chain's window side: once the project manager exists the main window is opened, hidden,
 * on the web server's page; the page's loadingCompleted shows it; closing remembers its position.
 */
class JxWindowManagerImplTest {

    /** Loading monitor that runs listeners at once on the reporting thread. */
    private final Map<LoadingMonitorListener, LoadingMonitorComponent[]> _listeners = new HashMap<>();

    /**
     * Holds the last success flag reported for each component, whether by a test or by the manager
     * itself.
     */
    private final Map<LoadingMonitorComponent, Boolean> _reported = new HashMap<>();

    /** The "appPrefStore" settings, by property name. */
    private final Map<String, String> _store = new HashMap<>();

    private RecordingUIService _ui;

    private JxWindowManagerImpl _manager;

    /**
     * Builds a dynamic proxy for one interface and sends every call to the handler. Methods the
     * handler answers with null must therefore not return primitives.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(JxWindowManagerImplTest.class.getClassLoader(), new Class<?>[] { type },
                handler);
    }

    /**
     * Records the result, then fires and removes each listener whose first registered component is
     * the one reported, so every listener fires at most once. Only index 0 of a listener's array
     * is compared. The entry set is copied because listeners are removed while it is being
     * iterated.
     */
    private void report(LoadingMonitorComponent component, boolean success) {
        _reported.put(component, success);
        for (Map.Entry<LoadingMonitorListener, LoadingMonitorComponent[]> e : new ArrayList<>(_listeners.entrySet())) {
            if (e.getValue()[0] == component) {
                _listeners.remove(e.getKey());
                e.getKey().componentsLoaded(success);
            }
        }
    }

    @BeforeEach
    void start() {
        // The manager builds the page URL from this port, which is why 51999 appears in the
        // expected URL; stop clears the property again.
        System.setProperty(SystemUtils.PORT_PROPERTY, "51999");

        _manager = new JxWindowManagerImpl();
        _ui = new RecordingUIService();
        _manager.addUIService(_ui);
        // componentLoaded goes through report, so the manager's own reports are recorded and can
        // fire waiting listeners.
        _manager.addLoadingMonitorService(new LoadingMonitorService() {
            @Override
            public void componentLoaded(LoadingMonitorComponent component, boolean success) {
                report(component, success);
            }

            @Override
            public void registerListener(LoadingMonitorComponent[] components, LoadingMonitorListener listener) {
                _listeners.put(listener, components);
            }

            @Override
            public void unregisterListener(LoadingMonitorListener listener) {
                _listeners.remove(listener);
            }
        });
        // Title Editor and no icons; every other branding method returns null.
        _manager.addBrandingService(proxy(BrandingService.class, (p, method, args) -> {
            switch (method.getName()) {
            case "getTitle":
                return "Editor";
            case "getIcons":
                return Collections.emptyList();
            default:
                return null;
            }
        }));
        // Settings store backed by _store, with args[1] as the property name. addProperty drops
        // null values. getBooleanProperty parses the stored text, or returns the default in
        // args[2] when nothing is stored. containsElement always answers false.
        ConfigurationStoreService store = proxy(ConfigurationStoreService.class, (p, method, args) -> {
            switch (method.getName()) {
            case "getProperty":
                return _store.get(args[1]);
            case "addProperty":
                if (args[2] != null) {
                    _store.put((String) args[1], (String) args[2]);
                }
                return null;
            case "getBooleanProperty":
                return _store.containsKey(args[1]) ? Boolean.valueOf(_store.get(args[1])) : args[2];
            case "containsElement":
                return Boolean.FALSE;
            default:
                return null;
            }
        });
        // The creator hands out the store above only for getAppConfigurationStore.
        _manager.addAppConfigurationStoreCreatorService(proxy(AppConfigurationStoreCreatorService.class,
                (p, method, args) -> "getAppConfigurationStore".equals(method.getName()) ? store : null));
        // Every method of this proxy answers token.
        _manager.addRequestTokenCheckerService(proxy(RequestTokenCheckerService.class, (p, m, a) -> "token"));
        // Activated only after all the services are set.
        _manager.activate();
    }

    @AfterEach
    void stop() {
        System.clearProperty(SystemUtils.PORT_PROPERTY);
    }

    @Test
    void mainWindowOpensHiddenOnTheServersPageAndIsShownWhenThePageHasLoaded() {
        // Activation alone opens nothing; the window waits for the project manager.
        assertTrue(_ui.getOpened().isEmpty());

        report(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, true);

        assertEquals(1, _ui.getOpened().size());
        WindowId window = _ui.getOpened().get(0);
        // Port 51999 from the system property, the singleview page, and a windowId of singleview.
        assertEquals("http://localhost:51999/singleview.html?windowId=singleview", _ui.url(window));
        assertEquals(WindowVisibility.HIDDEN, _ui.visibility(window));
        assertTrue(_ui.window(window).getWindowProperties().getTitle().startsWith("Editor"));
        WindowPosition position = _ui.window(window).getWindowProperties().getPosition();
        // With an empty store the window starts at 1024 by 768.
        assertEquals(1024, position.getWidth());
        assertEquals(768, position.getHeight());

        // Completion of the page shows the window and reports WINDOWS_LOADED as successful.
        _manager.loadingCompleted(new LoadingCompletedParameter());

        assertEquals(WindowVisibility.SHOWN, _ui.visibility(window));
        assertEquals(Boolean.TRUE, _reported.get(LoadingMonitorComponent.WINDOWS_LOADED));
    }

    @Test
    void noWindowWhenTheProjectManagerFailed() {
        // A failed project manager report opens no window and passes the failure on as
        // WINDOWS_LOADED false.
        report(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, false);

        assertTrue(_ui.getOpened().isEmpty());
        assertEquals(Boolean.FALSE, _reported.get(LoadingMonitorComponent.WINDOWS_LOADED));
    }

    @Test
    void closedWindowReopensWhereItWas() {
        report(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, true);
        WindowId window = _ui.getOpened().get(0);
        WindowPosition position = _ui.window(window).getWindowProperties().getPosition();
        position.setWidth(1200);
        position.setHeight(900);
        position.setX(40);
        position.setY(30);

        _manager.closeAllWindows();

        // Closing removes the window from the supervisor, reports LAST_WINDOW_CLOSING and saves
        // the values as text, e.g. width under "width" as "1200".
        assertNull(_ui.window(window));
        assertEquals(Boolean.TRUE, _reported.get(LoadingMonitorComponent.LAST_WINDOW_CLOSING));
        assertEquals("1200", _store.get("width"));

        // The recorded list is cleared so that index 0 is the new window. activate runs again
        // because the earlier listener was removed when it fired.
        _ui.getOpened().clear();
        _manager.activate();
        report(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, true);
        WindowPosition reopened = _ui.window(_ui.getOpened().get(0)).getWindowProperties().getPosition();
        // The stored width, height, x and y, 1200, 900, 40 and 30, are restored in that order.
        assertEquals(List.of(1200, 900, 40, 30),
                List.of(reopened.getWidth(), reopened.getHeight(), reopened.getX(), reopened.getY()));
    }
}
