/*
 * Base for controllers that open a location on the desktop for something that belongs to a
 * project. internalHandle casts the incoming parameter, checks the project id and then the
 * subclass-specific fields, and looks up the project through the context's project manager. It
 * then asks the subclass for a location and passes a non-empty one to the native support service,
 * showing an error dialog otherwise. A NativeSupportException or ControllerServiceException raised
 * while computing or opening the location is logged and turned into a dialog. The native support
 * service is bound through the add and remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.openlocation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.slf4j.Logger;

public abstract class AbstractOpenLocationController<T extends AbstractOpenLocationParameter> extends
        AbstractWuiController {

    /**
     * User-facing texts looked up from the message bundle: the first is shown when a subclass
     * returns an empty location, the second when opening fails with NativeSupportException.
     */
    protected static final String SELECTED_FILE_NOT_FOUND_VIEWABLE = Messages
            .getString("AbstractOpenLocationController.0"); //$NON-NLS-1$
    protected static final String ERROR_DURING_OPENING_VIEWABLE = Messages
            .getString("AbstractOpenLocationController.1"); //$NON-NLS-1$

    /**
     * Plain developer messages carried by ControllerServiceException when validation fails; they
     * are not bundle lookups.
     */
    protected static final String ML_PROJECT_NULL = "mlProjectId is null"; //$NON-NLS-1$
    protected static final String ENTITY_ID_NOT_SENT = "Entity id  not sent"; //$NON-NLS-1$
    protected static final String TARGET_LOCALE_NOT_SENT = "Target locale not sent"; //$NON-NLS-1$

    private NativeSupportService _nativeSupportService;

    /**
     * Set once in the constructor from the generic argument of the concrete subclass, and null
     * when that argument cannot be read.
     */
    private final Class<T> _parameterClass;

    @SuppressWarnings("unchecked")
    public AbstractOpenLocationController() {
        // Computed from the runtime class, so each concrete subclass reports its own parameter
        // type.
        _parameterClass = this.calculateParameterClassType();
    }

    public Class<T> getParameterClass() {
        return _parameterClass;
    }

    @SuppressWarnings("unchecked")
    private Class<T> calculateParameterClassType() {
        ParameterizedType parameterizedType = null;
        Type genericSuperclass = this.getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            parameterizedType = (ParameterizedType) genericSuperclass;
        }

        return parameterizedType != null ? (Class<T>) parameterizedType.getActualTypeArguments()[0]
                : null;
    }

    /**
     * Throws when StringUtils.isEmpty reports the project id empty, so the project lookup never
     * runs without an id.
     */
    private void checkMlProjectId(AbstractOpenLocationParameter parameter) {
        if (StringUtils.isEmpty(parameter.getMlProjectId())) {
            throw new ControllerServiceException(ML_PROJECT_NULL);
        }
    }

    private void displayErrorMessage(String message) {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                message);
    }

    private MlProject getMlProject(String mlProjectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        return projectManager.getMlProject(mlProjectId);
    }

    /**
     * Synchronized together with the setter, so a service bound or cleared on another thread is
     * seen by the thread handling a request.
     */
    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        this._nativeSupportService = nativeSupportService;
    }

    /**
     * Binding hook; a later call replaces whatever service was stored before.
     */
    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    /**
     * Subclass validation runs after the project id check and outside the try block, so its
     * ControllerServiceException reaches the caller instead of becoming a dialog.
     */
    protected abstract void checkParameter(T parameter);

    /**
     * Returns the path to open; a null or empty result makes the base class show the not-found
     * dialog and open nothing.
     */
    protected abstract String getLocation(MlProject mlProject, T parameter);

    protected abstract Logger getLog();

    @SuppressWarnings("unchecked")
    protected ModelAndView internalHandle(Object parameters) {

        // The cast is unchecked and erased to AbstractOpenLocationParameter, so a mismatched type
        // only surfaces when a subclass method receives it.
        T parameter = (T) parameters;

        checkMlProjectId(parameter);

        checkParameter(parameter);

        MlProject mlProject = getMlProject(parameter.getMlProjectId());

        String entityLocation = null;

        // Only the location lookup and the opening sit inside the try block; the checks and the
        // project lookup above it are not covered by these catch clauses.
        try {

            entityLocation = getLocation(mlProject, parameter);

            if (StringUtils.isNotEmpty(entityLocation)) {

                getNativeSupportService().openDocument(entityLocation);

            } else {
                displayErrorMessage(SELECTED_FILE_NOT_FOUND_VIEWABLE);
            }

        } catch (NativeSupportException e) {

            // The exception is logged with its stack trace, and the dialog shows a generic
            // localized text rather than the exception's message.
            getLog().error(e.getMessage(), e);
            displayErrorMessage(ERROR_DURING_OPENING_VIEWABLE);

        } catch (ControllerServiceException e) {

            getLog().error(e.getMessage(), e);

            // Only exceptions flagged viewable are shown to the user; the others are just logged.
            if (e.isViewable()) {
                displayErrorMessage(e.getMessage());
            }

        }

        // The same empty model and view name are returned whether the document opened or a dialog
        // was shown.
        return new ModelAndView(new HashMap<>(0), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the stored service only when it equals the one being removed, so removing an older
     * instance leaves a newer binding in place.
     */
    protected void removeNativeSupportService(NativeSupportService service) {
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

}
