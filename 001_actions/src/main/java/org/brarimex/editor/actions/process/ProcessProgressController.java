/*
 * Answers a polling request with the progress of one or more processes, encoded as a JSON string.
 * Each requested id carries a five-character prefix, which is stripped before the id is looked up
 * in a registry service bound through add and remove. A first pass walks the ids while a shared
 * 2000 ms budget lasts and passes the time still left to each item's getJsFunctions. A second pass
 * then revisits every id with a zero wait and adds whatever is available. The per-id status and
 * functions are turned into a list under processProgressList, serialized into the responseString
 * entry of the simpleView view.
 */
package org.brarimex.editor.actions.process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.ActionMvcCommon;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessItemStatus;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class ProcessProgressController implements ControllerService {

    /**
     * Accumulates one process's reply across both passes: the JS functions gathered so far and the
     * latest status.
     */
    private class ProcessProgressData {
        private List<JsFunction> _jsFunctionsList;
        private ProcessItemStatus _processStatus;

        public ProcessProgressData() {
            _jsFunctionsList = new ArrayList<JsFunction>();
        }

        private List<JsFunction> getJsFunctionsList() {
            return _jsFunctionsList;
        }

        private ProcessItemStatus getProcessStatus() {
            return _processStatus;
        }

        private void setJsFunctionsList(List<JsFunction> jsFunctionsList) {
            this._jsFunctionsList = jsFunctionsList;
        }

        private void setProcessStatus(ProcessItemStatus processStatus) {
            this._processStatus = processStatus;
        }
    }

    /**
     * Budget in milliseconds for the whole first pass, shared by all requested ids rather than
     * granted to each one.
     */
    private static final long MAX_PROCESS_PROGRESS_AWAITING_TIME = 2000;

    private static final String PROCESS_PROGRESS_LIST = "processProgressList"; //$NON-NLS-1$
    protected static final String BAD_PROCESS_PARAMETER = "bad process parameter"; //$NON-NLS-1$

    protected static String PROCESS_ID = "processId"; //$NON-NLS-1$

    protected static String PROCESS_STATUS = "processStatus"; //$NON-NLS-1$

    /**
     * Length of the prefix before the real id; for a requested id "abcdeP1" the registry is
     * queried with "P1".
     */
    protected static final int SALTED_PROCESSID_PREFIX_SIZE = 5;

    private ProcessRegistryService _registry;

    @Override
    public Class<?> getParameterClass() {
        return ProcessProgressControllerParameters.class;
    }

    @Override
    public ModelAndView handle(Object parameter) throws ControllerServiceException {
        ProcessProgressControllerParameters param = (ProcessProgressControllerParameters) parameter;

        checkParam(param);

        List<String> saltedProcessIds = param.getProcessIds();

        List<String> processIds = getProcessIds(saltedProcessIds);

        Map<String, ProcessProgressData> processProgressDataMap = new HashMap<String, ProcessProgressData>();

        // wait for progress of the processes, within the awaiting time limit
        mainProcessProgressCheck(processIds, processProgressDataMap);

        // collect whatever else is available for all processes, without waiting
        additionalProcessProgressCheck(processIds, processProgressDataMap);

        // The map is keyed by the stripped id, so the response reports ids without their prefix
        // and a repeated id yields a single entry.
        Map<String, Object> responseModelMap = prepareResponseModelMap(processProgressDataMap);

        Map<String, Object> modelMap = new HashMap<String, Object>();

        modelMap.put("responseString", JSONUtils.putAll(responseModelMap)); //$NON-NLS-1$

        return new ModelAndView(modelMap, "simpleView"); //$NON-NLS-1$
    }

    private void additionalProcessProgressCheck(List<String> processIds,
            Map<String, ProcessProgressData> processProgressDataMap) {

        // Runs over every id, including any that the first pass did not reach because its time ran
        // out.
        for (Iterator<String> iterator = processIds.iterator(); iterator.hasNext();) {
            String processId = iterator.next();
            ProcessItem item = getRegistry().getProcess(processId);
            // Unlike the first pass, an item missing here is skipped instead of throwing.
            if (item == null) {
                continue;
            }

            if (processProgressDataMap.containsKey(processId)) {
                ProcessProgressData processProgressData = processProgressDataMap.get(processId);
                // For an id already seen, the new functions are appended to the first pass's list
                // and the status is replaced by the newer value.
                processProgressData.getJsFunctionsList().addAll(item.getJsFunctions(0));
                processProgressData.setProcessStatus(item.getStatus());
            } else {
                ProcessProgressData processProgressData = new ProcessProgressData();

                processProgressData.setProcessStatus(item.getStatus());
                processProgressData.setJsFunctionsList(item.getJsFunctions(0));

                processProgressDataMap.put(processId, processProgressData);
            }
        }
    }

    private void checkParam(ProcessProgressControllerParameters param) {

        List<String> fullProcessIdsList = param.getProcessIds();

        // Rejects a null or empty list and any id that is null or shorter than the prefix; an id
        // of exactly five characters passes.
        if (CollectionUtils.isEmpty(fullProcessIdsList)
                || fullProcessIdsList.stream().anyMatch(fullProcessId -> {
                    return fullProcessId == null || fullProcessId.length() < SALTED_PROCESSID_PREFIX_SIZE;
                })) {
            throw new ControllerServiceException(BAD_PROCESS_PARAMETER);
        }
    }

    private List<String> getProcessIds(List<String> fullProcessIds) {

        List<String> realProcessIds = new ArrayList<String>();
        // substring keeps everything after the fifth character; checkParam runs first in handle,
        // so every id is long enough.
        fullProcessIds.forEach(fullProcessId -> realProcessIds.add(fullProcessId.substring(SALTED_PROCESSID_PREFIX_SIZE)));

        return realProcessIds;
    }

    private synchronized ProcessRegistryService getRegistry() {
        return _registry;
    }

    private Map<String, ProcessProgressData> mainProcessProgressCheck(List<String> processIds,
            Map<String, ProcessProgressData> processProgressDataMap) {

        long startTime = System.currentTimeMillis();
        // Example: if the first item's call returns after 1500 ms, the second item gets 500 ms;
        // once the elapsed time reaches 2000 ms the loop stops and the remaining ids are left to
        // the second pass.
        long progressAwaitingTimeLeft = MAX_PROCESS_PROGRESS_AWAITING_TIME;

        for (Iterator<String> iterator = processIds.iterator(); iterator.hasNext()
                && progressAwaitingTimeLeft > 0;) {
            String processId = iterator.next();
            ProcessItem item = getRegistry().getProcess(processId);

            // In this pass an unknown id, or an item carrying an exception, aborts the whole
            // request before later ids are looked up.
            if (item == null) {
                throw new ControllerServiceException("No process item for specified processId"); //$NON-NLS-1$
            }

            if (item.getException() != null) {
                // The item's stored exception is rethrown as is, so the caller sees the process's
                // own failure, not a controller message.
                throw item.getException();
            }

            ProcessProgressData processProgressData = new ProcessProgressData();

            processProgressData.setProcessStatus(item.getStatus());
            processProgressData.setJsFunctionsList(item.getJsFunctions(progressAwaitingTimeLeft));

            processProgressDataMap.put(processId, processProgressData);

            // Recomputed from the start time rather than decremented, so the time spent in
            // registry lookups also counts against the budget.
            progressAwaitingTimeLeft = MAX_PROCESS_PROGRESS_AWAITING_TIME
                    - (System.currentTimeMillis() - startTime);
        }

        return processProgressDataMap;
    }

    private Map<String, Object> prepareResponseModelMap(
            Map<String, ProcessProgressData> processProgressDataMap) {

        Map<String, Object> responseModelMap = new HashMap<String, Object>();

        List<Object> processProgressList = new ArrayList<Object>();

        // HashMap iteration order is unspecified, so processProgressList need not follow the order
        // of the requested ids.
        processProgressDataMap.entrySet().forEach(entry -> {
            Map<String, Object> modelMap = new HashMap<String, Object>();
            modelMap.put(PROCESS_ID, entry.getKey());
            modelMap.put(PROCESS_STATUS, entry.getValue().getProcessStatus());
            modelMap.put("functions", ActionMvcCommon.convert(entry.getValue().getJsFunctionsList())); //$NON-NLS-1$
            processProgressList.add(modelMap);
        });

        responseModelMap.put(PROCESS_PROGRESS_LIST, processProgressList);
        return responseModelMap;
    }

    private synchronized void setRegistry(ProcessRegistryService registry) {
        _registry = registry;
    }

    protected void addProcessRegistryService(ProcessRegistryService registry) {
        setRegistry(registry);
    }

    protected void removeProcessRegistryService(ProcessRegistryService registry) {
        // Clears the reference only when the departing registry equals the current one.
        if (registry.equals(getRegistry())) {
            setRegistry(null);
        }
    }
}
