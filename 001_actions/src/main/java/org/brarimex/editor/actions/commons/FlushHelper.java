/*
 * Turns collected UI element state snapshots into JavaScript function calls for the client, and
 * sends calls marking a process as started or finished. Both flush paths group snapshots by
 * dispatcher type into a map prefilled with one empty list per type. They then emit one JsFunction
 * per non-empty type, in enum declaration order, whose single "wui" parameter holds the
 * per-snapshot maps. The desktop path sends each call through an ActionNotifier at once; the web
 * path returns them for the caller to deliver. Every function name comes from the shared static
 * JsFunctionGroup, so initJsFunctionGroup must run before any other method.
 */
package org.brarimex.editor.actions.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ActionNotifier;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.scripts.JsFunctionGroup;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.WuiStateSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlushHelper {

    private static final Logger LOG = LoggerFactory.getLogger(FlushHelper.class);

    private static final String ACTION_ID = "actionId";

    /**
     * Shared by all instances and read on every call; it stays null until initJsFunctionGroup sets
     * it.
     */
    private static JsFunctionGroup _jsFunctionGroup;

    private static final String PROCESS_ID = "processId";

    /**
     * Key under which each generated call carries its list of snapshot maps; it is public so other
     * code can use the same key.
     */
    public static final String WUI = "wui";

    /**
     * This key and the ones below it name the fields of each per-snapshot map built in
     * addToJsParameter.
     */
    private static final String WUI_DEPENDENCY = "dependency";

    private static final String WUI_ELEMENT_NAME = "elementName";

    private static final String WUI_NOTIFY_EXECUTION = "notifyExecution";

    private static final String WUI_STATE = "state";

    private static final String WUI_STATE_ID = "stateId";

    public static void initJsFunctionGroup(JsFunctionGroup jsFunctionGroup) {
        _jsFunctionGroup = jsFunctionGroup;
    }

    private static JsFunctionGroup getJsFunctionGroup() {
        return _jsFunctionGroup;
    }

    /**
     * Builds one call for the given dispatcher type with an empty "wui" list, so the client runs
     * that type's function with no element states; the function name is the array entry at the
     * type's order ordinal.
     */
    public Collection<JsFunction> createJsOk(JsDispatcherType jsDispatcherType) {
        Map<String, Object> parameterMap = new HashMap<>(1);
        parameterMap.put(WUI, new ArrayList<>(0));
        JsFunction jsFunction = new JsFunction(getJsFunctionGroup().getJsWuiFunctions()[jsDispatcherType.getOrderOrdinal()], parameterMap);

        List<JsFunction> createdFunction = new ArrayList<>(1);
        createdFunction.add(jsFunction);

        return createdFunction;
    }

    /**
     * Example: three snapshots, two with no dispatcher type and one with type T, give two
     * messages: one for MAIN carrying two maps and one for T carrying one. An empty collection
     * sends nothing.
     */
    public void flushDesktop(Collection<WuiStateSnapshot> elements, ActionNotifier notifier) {
        Map<JsDispatcherType, List<Object>> jsParametersMap = createParametersMap();
        for (WuiStateSnapshot stateSnapshot : elements) {
            addToJsParameter(jsParametersMap, stateSnapshot);
        }

        for (JsDispatcherType jsDispatcherType : JsDispatcherType.values()) {
            List<Object> functionParameters = jsParametersMap.get(jsDispatcherType);
            // Types with no snapshots are skipped, so no empty call is sent for them.
            if (!functionParameters.isEmpty()) {
                Map<String, Object> parameterMap = new HashMap<>(1);
                parameterMap.put(WUI, functionParameters);
                // The function array must have an entry at every type's order ordinal.
                String jsWuiFunctionMethod = getJsFunctionGroup().getJsWuiFunctions()[jsDispatcherType.getOrderOrdinal()];
                notifier.sendMessage(new JsFunction(jsWuiFunctionMethod, parameterMap));
                // Guarded so the pretty-printed JSON is built only when debug logging is on.
                if (LOG.isDebugEnabled()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(String.format("Notifying desktop [%s] %n%s%n", jsDispatcherType, JSONUtils.prettyPrintPutAll(parameterMap)));
                    LOG.debug(builder.toString());
                }
            }
        }
    }

    /**
     * Creates JavaScript functions collection from {@link WuiStateSnapshot}
     */
    public Collection<JsFunction> flushWeb(Collection<WuiStateSnapshot> elements) {
        // Same grouping as flushDesktop, but the calls are collected and returned instead of sent;
        // the list is empty when no snapshot has an element name.
        Map<JsDispatcherType, List<Object>> jsParametersMap = createParametersMap();

        for (WuiStateSnapshot stateSnapshot : elements) {
            addToJsParameter(jsParametersMap, stateSnapshot);
        }

        List<JsFunction> createdJsFunction = new ArrayList<>();
        for (JsDispatcherType jsDispatcherType : JsDispatcherType.values()) {

            List<Object> functionParameters = jsParametersMap.get(jsDispatcherType);

            if (!functionParameters.isEmpty()) {
                Map<String, Object> parameterMap = new HashMap<>(1);
                parameterMap.put(WUI, functionParameters);
                String functionActionEnded = getJsFunctionGroup().getJsWuiFunctions()[jsDispatcherType.getOrderOrdinal()];

                JsFunction jsFunction = new JsFunction(functionActionEnded, parameterMap);
                if (LOG.isDebugEnabled()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(String.format("Notifying web [%s]:%n%s%n", jsDispatcherType, JSONUtils.prettyPrintPutAll(parameterMap)));
                    LOG.debug(builder.toString());
                }
                createdJsFunction.add(jsFunction);
            }
        }
        return createdJsFunction;
    }

    /**
     * This method notifies desktop application that process was end.
     */
    public void notifyProcessFinished(String processId, String actionId, ActionNotifier notifier) {

        // Sends one call carrying processId and actionId under their keys, using the group's
        // process-finished function name.
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(PROCESS_ID, processId);
        parameterMap.put(ACTION_ID, actionId);

        String jsProcessFinishedFunction = getJsFunctionGroup().getJsProcessFinishedFunction();

        notifier.sendMessage(new JsFunction(jsProcessFinishedFunction, parameterMap));
    }

    /**
     * This method notifies desktop application that process was started.
     */
    public void notifyProcessStarted(String processId, String actionId, ActionNotifier notifier) {

        // Mirrors notifyProcessFinished but uses the group's process-started function name.
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put(PROCESS_ID, processId);
        parameterMap.put(ACTION_ID, actionId);

        String jsProcessStartedFunction = getJsFunctionGroup().getJsProcessStartedFunction();

        notifier.sendMessage(new JsFunction(jsProcessStartedFunction, parameterMap));
    }

    /**
     * Copies five snapshot fields into a plain map and appends it to the list for the snapshot's
     * dispatcher type. The map is built first, but it is dropped, with only an error logged, when
     * the element name is empty.
     */
    private void addToJsParameter(Map<JsDispatcherType, List<Object>> jsParameters, WuiStateSnapshot stateSnapshot) {
        String elementName = stateSnapshot.getElementName();

        Map<String, Object> stateSnapshotMap = new HashMap<>();
        stateSnapshotMap.put(WUI_STATE, stateSnapshot.getStateMap());
        stateSnapshotMap.put(WUI_DEPENDENCY, stateSnapshot.getDependency());
        stateSnapshotMap.put(WUI_NOTIFY_EXECUTION, stateSnapshot.isNotifyExecution());
        stateSnapshotMap.put(WUI_STATE_ID, stateSnapshot.getId());
        stateSnapshotMap.put(WUI_ELEMENT_NAME, elementName);

        if (StringUtils.isNotEmpty(elementName)) {
            jsParameters.get(provideJsWuiFunction(stateSnapshot)).add(stateSnapshotMap);
        } else {
            LOG.error("Empty element name");
        }
    }

    /**
     * An EnumMap prefilled with one empty list per dispatcher type, so lookups in the flush loops
     * and in addToJsParameter never see a missing entry.
     */
    private Map<JsDispatcherType, List<Object>> createParametersMap() {

        Map<JsDispatcherType, List<Object>> jsParametersMap = new EnumMap<>(JsDispatcherType.class);

        for (JsDispatcherType jsDispatcherType : JsDispatcherType.values()) {
            jsParametersMap.put(jsDispatcherType, new ArrayList<>());
        }

        return jsParametersMap;
    }

    /**
     * A snapshot without a dispatcher type falls back to MAIN.
     */
    private JsDispatcherType provideJsWuiFunction(WuiStateSnapshot stateSnapshot) {
        JsDispatcherType jsDispatcherType = stateSnapshot.getJsDispatcherType();
        return jsDispatcherType != null ? jsDispatcherType : JsDispatcherType.MAIN;
    }
}
