package org.brarimex.editor.webserver.servlets;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.context.services.AppContextService;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
// CS:OFF ClassDataAbstraction FOR 1 LINE
public class HealthCheckServlet extends AbstractHttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(HealthCheckServlet.class);

    private static final long serialVersionUID = -1772881596289473380L;

    protected static final String HEALTH = "/health/*";

    /**
     * A percentage from 0 to 100. checkCpuHealth replaces any value outside that range with 90.
     */
    protected static final IntegerSettingsKey HEALTH_CHECK_CPU_USAGE_THRESHOLD =
                                                                                new IntegerSettingsKey(
                                                                                                       "health.check.cpu.usage.threshold");

    /**
     * Compared directly with MemoryUsage.getUsed(), so the value is in bytes. A negative value
     * turns the memory check off.
     */
    protected static final LongSettingsKey HEALTH_CHECK_MEMORY_SIZE =
                                                                    new LongSettingsKey(
                                                                                        "health.check.memory.size");

    protected static final String RESPONSE_OK = "OK";

    protected static final String RESPONSE_UNHEALTHY = "UNHEALTHY";

    protected static final int STATUS_OK = HttpServletResponse.SC_OK;

    /**
     * An unhealthy result is reported with 302, not a 5xx code.
     */
    protected static final int STATUS_TEMP_REDIRECT = HttpServletResponse.SC_MOVED_TEMPORARILY;

    private AppContextService _appContextService;

    private MasterSettingsService _masterSettingsService;

    @Override
    public String getContextPath() {
        return HEALTH;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    /**
     * Ignored, because this servlet does no service lookup that could lead to a retry response.
     */
    @Override
    public void setHandleServiceUnavailable(boolean handle) {
    }

    @Override
    public boolean shouldDisableCache() {
        return true;
    }

    /**
     * Example: a threshold of 150 is out of range and becomes 90, so a reading of 95.0 fails and
     * 85.0 passes. A reading equal to the threshold passes because the comparison is strict. A
     * reading below 0 or above 100 counts as unhealthy whatever the threshold is.
     */
    private boolean checkCpuHealth() {
        boolean isHealthy = true;
        final int defaultHealthCheckCpuUsageThreshold = 90;
        Integer healthCheckCpuUsageThreshold = getMasterSettingsService().getConfiguration(HEALTH_CHECK_CPU_USAGE_THRESHOLD);

        if ((healthCheckCpuUsageThreshold < 0) || (healthCheckCpuUsageThreshold > 100)) {
            LOG.error("not in range - healthCheckCpuUsageThreshold: {}", healthCheckCpuUsageThreshold);

            healthCheckCpuUsageThreshold = defaultHealthCheckCpuUsageThreshold;
        }

        double cpuUsage = SystemUtils.getCPUUsage();
        if ((cpuUsage < 0.0) || (cpuUsage > 100.0)) {
            LOG.error("not in range - cpuUsage: {}", cpuUsage);
            isHealthy = false;
        } else if (cpuUsage > healthCheckCpuUsageThreshold) {
            LOG.warn("cpuUsage: {}", cpuUsage);
            isHealthy = false;
        }

        return isHealthy;
    }

    private boolean checkMemoryHealth() {
        boolean isHealthy = true;
        Long healthCheckMemorySize = getMasterSettingsService().getConfiguration(HEALTH_CHECK_MEMORY_SIZE);

        // A limit of -1 or less skips reading the heap entirely. Example: a limit of 536870912
        // with 600000000 bytes used reports unhealthy.
        if (healthCheckMemorySize > -1) {
            MemoryMXBean memoryMBeanServer = ManagementFactory.getMemoryMXBean();
            MemoryUsage heapMemmoryUsage = memoryMBeanServer.getHeapMemoryUsage();

            if (heapMemmoryUsage.getUsed() > healthCheckMemorySize) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("heapMemmoryUsage: {}", heapMemmoryUsage.getUsed());
                }
                isHealthy = false;
            }
        }

        return isHealthy;
    }

    /**
     * These accessors synchronize on the servlet, so a service set or cleared by add or remove on
     * one thread is seen by the threads that serve requests.
     */
    private synchronized AppContextService getAppContextService() {
        return _appContextService;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private synchronized void setAppContextService(AppContextService appContextService) {
        _appContextService = appContextService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    protected void addAppContextService(AppContextService appContextService) {
        setAppContextService(appContextService);
    }

    protected void addMasterSettingsService(MasterSettingsService masterSettingsService) {
        setMasterSettingsService(masterSettingsService);
    }

    /**
     * Calls doGetImplementation directly rather than going through the superclass doGet.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doGetImplementation(req, resp);
    }

    @Override
    protected void doGetImplementation(
                                       final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {

        boolean isHealthy = true;

        // The content type is set before getWriter is called, so it applies to the response body.
        resp.setContentType("application/json");

        // An explicit unhealthy mark reports UNHEALTHY without measuring CPU or memory.
        if (getAppContextService().isMarkedAsUnhealthy()) {
            isHealthy = false;
        }

        // Each later check runs only while the result is still healthy, so once a check fails
        // nothing further is measured.
        if (isHealthy) {
            isHealthy = checkCpuHealth();
        }

        if (isHealthy) {
            isHealthy = checkMemoryHealth();
        }

        try {
            PrintWriter pw = resp.getWriter();

            if (isHealthy) {
                resp.setStatus(STATUS_OK);
                LOG.debug(RESPONSE_OK);
                pw.print(RESPONSE_OK);
            } else {
                resp.setStatus(STATUS_TEMP_REDIRECT);
                LOG.debug(RESPONSE_UNHEALTHY);
                pw.print(RESPONSE_UNHEALTHY);
            }

            pw.flush();
            pw.close();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPostImplementation(req, resp);
    }

    @Override
    protected void doPostImplementation(
                                        final HttpServletRequest req, final HttpServletResponse resp)
            throws ServletException, IOException {
        // POST always fails with ServletException.
        throw new ServletException("Not supported POST request");
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    /**
     * Clears the field only when the departing service is the one currently held. Removing an
     * older instance after a newer one was added therefore keeps the newer one.
     */
    protected void removeAppContextService(AppContextService appContextService) {
        if (appContextService.equals(getAppContextService())) {
            setAppContextService(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService masterSettingsService) {
        if (masterSettingsService.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }
}
