/*
 * Shared base for glossary web UI actions. It holds the glossary, restriction and segment
 * preparation services, which are bound and unbound through the add and remove methods. It offers
 * checks that throw ActionServiceException for a missing bl project, mismatched locales, an
 * unknown ml project or a missing glossary configuration. The service fields are read and written
 * only through synchronized accessors, so binding, unbinding and use all share the instance lock.
 * After a glossary change, refreshEditor re-prepares the active segments and then rebuilds the
 * editor and term lookup states.
 */
package org.brarimex.editor.glossary.actions;

import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractGlossaryAction extends AbstractWuiAction {

    public static final String ALREADY_ADDED_GLOSSARY_VIEWABLE = Messages
            .getString("AbstractGlossaryAction.3"); //$NON-NLS-1$

    public static final String ALREADY_ADDED_WFA_GLOSSARY_VIEWABLE = Messages
            .getString("AbstractGlossaryAction.5"); //$NON-NLS-1$

    public static final String TEST_MODE = "testMode"; //$NON-NLS-1$

    public static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$

    /**
     * The %s receives the requested id. When no id was given and no project is open, that id may
     * be null, and String.format then prints "null".
     */
    protected static final String ML_PROJECT_ID_NOT_FOUND = "mlProject for specified mlProjectId (%s) hasn't been found."; //$NON-NLS-1$

    private GlossaryRestrictionsService _glossaryRestrictionsService;

    private GlossaryService _glossaryService;

    private SegmentPreparatorService _segmentPreparatorService;

    protected AbstractGlossaryAction() {
        super();
    }

    /**
     * This getter is private, so subclasses reach this service only through refreshEditor.
     */
    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
        _glossaryRestrictionsService = glossaryRestrictionsService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Each bind hook simply replaces the held service, so a second bind overwrites the first.
     */
    protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        setGlossaryRestrictionsService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    /**
     * Call this before provideGlossaryItem, which would otherwise dereference a null project.
     */
    protected void checkBlProject(BlProject blProject) {
        if (blProject == null) {
            throw new ActionServiceException(Messages.getString("AbstractGlossaryAction.0"), true); //$NON-NLS-1$
        }
    }

    /**
     * The source pair is checked first, then whether the glossary target is among the project's
     * targets. The first failing check throws, naming the glossary locale that did not fit.
     */
    protected void checkLocalesMatch(Locale mlSourceLocale, List<Locale> mlTargetLocales, Locale glossarySourceLocale,
            Locale glossaryTargetLocale) {
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        if (!projectLocalesChecker.singlePairLocalesMatchCheck(mlSourceLocale, glossarySourceLocale)) {
            throw new ActionServiceException(String.format(Messages.getString("AbstractGlossaryAction.1"), //$NON-NLS-1$
                    glossarySourceLocale), true);
        }

        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(mlTargetLocales, glossaryTargetLocale)) {
            throw new ActionServiceException(String.format(Messages.getString("AbstractGlossaryAction.2"), //$NON-NLS-1$
                    glossaryTargetLocale), true);
        }
    }

    /**
     * Returns nothing; its lasting effect is the id it may write into param.
     */
    protected void checkMlProject(AbstractGlossaryActionParameter param) {
        ProjectManagerService projectManagerService = provideProjectManager();

        // Fall back to the currently opened mlProject when no id is given
        String mlProjectId = param.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId)) {
            MlProject opened = projectManagerService.getOpenedMlProject();
            // With no opened project, the empty id is passed on unchanged to getMlProject.
            if (opened != null) {
                mlProjectId = opened.getProjectId();
                // The id is written back so that code reading param after this check sees the
                // resolved project id rather than the empty one.
                param.setMlProjectId(mlProjectId);
            }
        }
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ActionServiceException(String.format(ML_PROJECT_ID_NOT_FOUND, mlProjectId));
        }
    }

    protected synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
        return _glossaryRestrictionsService;
    }

    protected synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Looks up the glossary configuration on the bl project by its class and never returns null. A
     * missing item throws with a fixed, unlocalized message.
     */
    protected GlossaryProjectConfigurationItem provideGlossaryItem(BlProject blProject) {
        GlossaryProjectConfigurationItem configurationItem = blProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

        if (configurationItem == null) {
            throw new ActionServiceException("GlossaryProjectConfigurationItem is null"); //$NON-NLS-1$
        }

        return configurationItem;
    }

    /**
     * Returns null when ContextHolder has no user context, so callers must be ready for a null
     * project manager.
     */
    protected ProjectManagerService provideProjectManager() {
        UserContext userContext = ContextHolder.getContext();

        if (userContext == null) {
            return null;
        }

        return userContext.getProjectManager();
    }

    /**
     * Active segments are re-prepared with the glossary refresh flag before the XliffEditor and
     * TermLookupPane states are created, so those states are built from the refreshed segments.
     */
    protected void refreshEditor() {
        SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
        config.setRefreshGlossary(true);
        getSegmentPreparatorService().refreshActiveSegments(config);

        createState(getWuiElementHolder().getElement(XliffEditor.class));
        createState(getWuiElementHolder().getElement(TermLookupPane.class));
    }

    /**
     * The service is cleared only when it equals the one currently held. An unbind of an older
     * service after a rebind therefore leaves the newer one in place. The argument must be
     * non-null, since equals is called on it.
     */
    protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        if (service.equals(getGlossaryRestrictionsService())) {
            setGlossaryRestrictionsService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
