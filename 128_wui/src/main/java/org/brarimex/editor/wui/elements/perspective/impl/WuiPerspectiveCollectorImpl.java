/*
 * Keeps a registry of UI perspectives, the active perspective, a perspective marked for closing
 * and per-perspective switch flags, all stored in the temporary context obtained from
 * ContextHolder. Every public method first calls initialize(), which seeds default perspectives
 * when the registry is empty and gives each seeded perspective a FALSE switch flag. Perspectives
 * are registered under a unique name and under an interface class, and can be looked up by either
 * key. peekStateView and readStateView turn the stored state into a WuiState; only readStateView
 * marks the activation as seen. A WindowManagerServicesHolder must be injected before any public
 * call, because initialize dereferences it.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.EditorPerspective;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.TmAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WuiPerspectiveCollectorImpl implements WuiPerspectiveCollector {

  /**
   * Holds all mutable collector state; provideContext stores one instance in the temporary
   * context, so each context sees its own registry while the collector object itself keeps only
   * the services holder.
   */
  private class WuiPerspectiveCollectorContext {

    private WuiPerspective _activePerspective;

    /**
     * Keyed by perspective object, with values saying whether switching to it is allowed;
     * initialize fills it only while it is empty, so a perspective added later has no entry until
     * setPerspectiveAvailabilityForSwitch adds one.
     */
    private Map<WuiPerspective, Boolean> _availablePerspectivesForSwitch;

    /**
     * A class can map to several names because addPerspective accepts distinct names under the
     * same class; getPerspective(Class) refuses to choose when the list has more than one.
     */
    private Map<Class<? extends WuiPerspective>, List<String>> _classToPerspectiveName;

    /**
     * Set true by the first readStateView that finds an active perspective, and reset to false by
     * setActivePerspective; createState is the only reader.
     */
    private boolean _perspectiveActivated;

    /**
     * Keyed by getPerspectiveName(); addPerspectiveInternal rejects a second perspective with the
     * same name, so each name maps to exactly one holder.
     */
    private Map<String, WuiPerspectiveHolder> _perspectives;

    /**
     * Only the constructor sets this to null, so once a perspective is marked it stays marked
     * until another one replaces it.
     */
    private WuiPerspective _perspectiveToClose;

    private WuiPerspectiveCollectorContext() {
      super();
      _classToPerspectiveName = new HashMap<>();
      _perspectives = new HashMap<>();
      setActivePerspective(null);
      setPerspectiveToClose(null);
      setPerspectiveActivated(false);
      _availablePerspectivesForSwitch = new HashMap<WuiPerspective, Boolean>();
    }

    private WuiPerspective getActivePerspective() {
      return _activePerspective;
    }

    private Map<WuiPerspective, Boolean> getAvailablePerspectivesForSwitch() {
      return _availablePerspectivesForSwitch;
    }

    private Map<Class<? extends WuiPerspective>, List<String>> getClassToPerspectiveName() {
      return _classToPerspectiveName;
    }

    private Map<String, WuiPerspectiveHolder> getPerspectives() {
      return _perspectives;
    }

    private WuiPerspective getPerspectiveToClose() {
      return _perspectiveToClose;
    }

    private boolean isPerspectiveActivated() {
      return _perspectiveActivated;
    }

    private void setActivePerspective(final WuiPerspective activePerspective) {
      _activePerspective = activePerspective;
    }

    /**
     * Replaces the whole map; initialize uses it to install the freshly seeded availability map.
     */
    private void setAvailablePerspectivesForSwitch(
        Map<WuiPerspective, Boolean> availablePerspectivesForSwitch) {
      _availablePerspectivesForSwitch = availablePerspectivesForSwitch;
    }

    private void setPerspectiveActivated(final boolean perspectiveActivated) {
      _perspectiveActivated = perspectiveActivated;
    }

    private void setPerspectiveToClose(final WuiPerspective perspectiveToClose) {
      _perspectiveToClose = perspectiveToClose;
    }

  }

  /**
   * Pairs a registered perspective with a flag recording whether it was ever activated, which lets
   * setActivePerspective report the first activation.
   */
  private class WuiPerspectiveHolder {

    private boolean _onceActivated;

    private WuiPerspective _perspective;

    private WuiPerspectiveHolder(final WuiPerspective perspective) {
      super();
      setPerspective(perspective);
      setOnceActivated(false);
    }

    private WuiPerspective getPerspective() {
      return _perspective;
    }

    private boolean isOnceActivated() {
      return _onceActivated;
    }

    private void setOnceActivated(final boolean onceActivated) {
      _onceActivated = onceActivated;
    }

    private void setPerspective(final WuiPerspective perspective) {
      _perspective = perspective;
    }

  }

  /**
   * Also used by createState as the name of the produced WuiState.
   */
  public static final String ELEMENT_NAME = "perspectiveStates";

  /**
   * Keys under which createState nests the sub-states of the produced state map.
   */
  private static final String ACTIVE_PERSPECTIVE = "activePerspective";

  private static final String AVAILABLE_PERSPECTIVES_FOR_SWITCH = "availablePerspectivesForSwitch";

  private static final Logger LOG = LoggerFactory.getLogger(WuiPerspectiveCollectorImpl.class);

  private static final String NON_COMPATIBLE_CLASSES = "Non compatible classes: ";

  private final static String NULL_PARAMETER = "Null parameter"; //$NON-NLS-N$

  private static final String PERSPECTIVE_TO_CLOSE = "perspectiveToClose";

  /**
   * Set and cleared through the synchronized accessors; initialize calls isWindowManagerNeeded on
   * it without a null check, so it must be present before any public method runs.
   */
  private WindowManagerServicesHolder _windowManagerServicesHolder;

  @Override
  public void addPerspective(Class<? extends WuiPerspective> clazz, WuiPerspective wuiPerspective)
      throws WuiException {
    // Seeding runs before the name check, so a new perspective whose name matches a default one is
    // rejected as a duplicate.
    initialize();
    if ((clazz == null) || (wuiPerspective == null)) {
      throw new WuiException("Null parameter(s)", false); // $NON-NLS-N$
    } // if
    final Class<?> implementationClass = wuiPerspective.getClass();
    // Requires the instance to implement the key class; an instance whose class does not implement
    // clazz is refused before either map is touched.
    if (!clazz.isAssignableFrom(implementationClass)) {
      throw new WuiException(NON_COMPATIBLE_CLASSES + clazz + ", and " + implementationClass, false); // $NON-NLS-N$
    } // if
    addPerspectiveInternal(clazz, wuiPerspective);
  }

  @Override
  public WuiPerspective getActivePerspective() {
    initialize();
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    return wuiPerspectiveCollectorContext.getActivePerspective();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  /**
   * The lookup uses the exact class key, not subtypes: a perspective registered under
   * EditorPerspective.class is not found when asking with WuiPerspective.class, and this throws
   * even though the instance is a WuiPerspective.
   */
  @Override
  public <T extends WuiPerspective> T getPerspective(final Class<T> perspectiveClass)
      throws WuiException {
    initialize();
    if (perspectiveClass == null) {
      throw new WuiException(NULL_PARAMETER, false); // $NON-NLS-N$
    } // if
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    final List<String> names =
        wuiPerspectiveCollectorContext.getClassToPerspectiveName().get(perspectiveClass);
    if ((names == null) || names.isEmpty()) {
      throw new WuiException("No perspective implementing class: " + perspectiveClass, false); // $NON-NLS-N$
    } // if
    if (names.size() > 1) {
      throw new WuiException("More than one perspective implementing class: " + perspectiveClass + ", use perspective name instaed", //$NON-NLS-N$
          false); // $NON-NLS-N$
    } // if
    final WuiPerspective perspective =
        wuiPerspectiveCollectorContext.getPerspectives().get(names.get(0)).getPerspective();
    final Class<?> clazz = perspective.getClass();
    // Guards the cast below, because initialize registers defaults through addPerspectiveInternal,
    // which skips the compatibility check done in addPerspective.
    if (!perspectiveClass.isAssignableFrom(clazz)) {
      throw new WuiException(NON_COMPATIBLE_CLASSES + clazz + " and " + perspectiveClass); // $NON-NLS-N$
    } // if
    return perspectiveClass.cast(perspective);
  }

  /**
   * Looks up by name only; the class argument serves just to check and type the result.
   */
  @Override
  public <T extends WuiPerspective> T getPerspective(Class<T> perspectiveClass,
      String perspectiveName) throws WuiException {
    initialize();
    if ((perspectiveClass == null) || StringUtils.isEmpty(perspectiveName)) {
      throw new WuiException("Null parameter(s)", false); // $NON-NLS-N$
    } // if
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    final WuiPerspective perspective =
        wuiPerspectiveCollectorContext.getPerspectives().get(perspectiveName).getPerspective();
    final Class<?> clazz = perspective.getClass();
    if (!perspectiveClass.isAssignableFrom(clazz)) {
      throw new WuiException(NON_COMPATIBLE_CLASSES + clazz + " and " + perspectiveClass); // $NON-NLS-N$
    } // if
    return perspectiveClass.cast(perspective);
  }

  /**
   * Returns null for an unknown or null id instead of throwing, unlike the typed lookups.
   */
  @Override
  public WuiPerspective getPerspective(final String perspectiveId) {
    initialize();
    WuiPerspectiveHolder wuiPerspectiveHolder =
        provideContext().getPerspectives().get(perspectiveId);
    return wuiPerspectiveHolder != null ? wuiPerspectiveHolder.getPerspective() : null;
  }

  @Override
  public List<WuiPerspective> getPerspectives() {
    initialize();
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    final Map<String, WuiPerspectiveHolder> perspectiveMap =
        wuiPerspectiveCollectorContext.getPerspectives();
    final List<WuiPerspective> perspectiveList = new ArrayList<WuiPerspective>(perspectiveMap
        .size());
    for (final WuiPerspectiveHolder holder : perspectiveMap.values()) {
      perspectiveList.add(holder.getPerspective());
    } // for
    return perspectiveList;
  }

  @Override
  public Map<WuiPerspective, Boolean> getPerspectivesAvailabilityMap() {
    initialize();
    Map<WuiPerspective, Boolean> perspectivesAvailabilityMap =
        provideContext().getAvailablePerspectivesForSwitch();
    // Returns a copy so callers cannot change the stored flags, though the keys are the live
    // perspective objects.
    return new HashMap<>(perspectivesAvailabilityMap);
  }

  @Override
  public WuiPerspective getPerspectiveToClose() {
    initialize();
    return provideContext().getPerspectiveToClose();
  }

  /**
   * Uses the exact class key like getPerspective(Class); it answers false for null and true once
   * at least one name is registered under the class.
   */
  @Override
  public <T extends WuiPerspective> boolean isPerspectiveAvailable(Class<T> perspectiveClass) {
    initialize();
    boolean available = false;
    if (perspectiveClass != null) {
      WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
      List<String> idList =
          wuiPerspectiveCollectorContext.getClassToPerspectiveName().get(perspectiveClass);
      available = (idList != null) && !idList.isEmpty();
    } // if
    return available;
  }

  @Override
  public WuiState peekStateView() {
    initialize();
    return createState(false);
  }

  @Override
  public WuiState readStateView() {
    initialize();
    return createState(true);
  }

  @Override
  public boolean setActivePerspective(final WuiPerspective activePerspective) throws WuiException {
    initialize();
    if (activePerspective == null) {
      throw new WuiException(NULL_PARAMETER); // $NON-NLS-N$
    } // if
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    // The passed instance must equal the one stored under its own name, so a different object that
    // only reports the same name is rejected as a bad perspective.
    if (!activePerspective.equals(wuiPerspectiveCollectorContext.getPerspectives()
        .get(activePerspective.getPerspectiveName()).getPerspective())) {
      throw new WuiException("Bad perspective"); // $NON-NLS-N$
    } // if
    final WuiPerspectiveHolder wuiPerspectiveHolder =
        wuiPerspectiveCollectorContext.getPerspectives().get(activePerspective.getPerspectiveName());
    // True only the first time a given holder becomes active in this context; later switches back
    // to it return false.
    final boolean firstActivation =
        setActivePerspectiveInternal(wuiPerspectiveHolder, wuiPerspectiveCollectorContext);
    // Cleared so the next readStateView marks the new activation as seen.
    wuiPerspectiveCollectorContext.setPerspectiveActivated(false);
    return firstActivation;
  }

  @Override
  public void setPerspectiveAvailabilityForSwitch(WuiPerspective perspective, boolean available) {
    initialize();
    Map<WuiPerspective, Boolean> availablePerspectivesForSwitch =
        provideContext().getAvailablePerspectivesForSwitch();
    // A missing entry is added rather than refused; keys rely on the perspective's equals and
    // hashCode.
    if (!availablePerspectivesForSwitch.containsKey(perspective)) {
      LOG.warn("{} is not initialized in perspective availability map. Adding it",
          perspective.getPerspectiveName());
    } // if
    availablePerspectivesForSwitch.put(perspective, available);
  }

  @Override
  public void setPerspectiveToClose(final WuiPerspective perspective) throws WuiException {
    initialize();
    if (perspective == null) {
      throw new WuiException(NULL_PARAMETER); // $NON-NLS-N$
    } // if
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    // Uses the same equality check against the registered instance as setActivePerspective before
    // storing the reference.
    if (!perspective.equals(wuiPerspectiveCollectorContext.getPerspectives()
        .get(perspective.getPerspectiveName()).getPerspective())) {
      throw new WuiException("Bad perspective"); // $NON-NLS-N$
    } // if
    wuiPerspectiveCollectorContext.setPerspectiveToClose(perspective);
  }

  private void addPerspectiveInternal(final Class<? extends WuiPerspective> clazz,
      final WuiPerspective perspective) {
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    final String perspectiveName = perspective.getPerspectiveName();
    // WuiException is thrown here without a throws clause, so it is unchecked, and initialize can
    // raise it as well; the name check runs before the class map is touched, so a duplicate leaves
    // both maps unchanged.
    if (wuiPerspectiveCollectorContext.getPerspectives().containsKey(perspectiveName)) {
      throw new WuiException("Perspective, name: " + perspectiveName + " already existed"); // $NON-NLS-N$
    } // if
    List<String> names = wuiPerspectiveCollectorContext.getClassToPerspectiveName().get(clazz);
    // The list starts with capacity one because most classes get a single name.
    if (names == null) {
      names = new ArrayList<String>(1);
      wuiPerspectiveCollectorContext.getClassToPerspectiveName().put(clazz, names);
    } // if
    names.add(perspectiveName);
    wuiPerspectiveCollectorContext.getPerspectives().put(perspectiveName,
        new WuiPerspectiveHolder(perspective));
  }

  /**
   * Returns null while no perspective is active. With active perspective X, the map holds
   * activePerspective mapped to {perspectiveName: X} and availablePerspectivesForSwitch mapped to
   * name-to-flag pairs, plus perspectiveToClose only when a perspective is marked.
   */
  private WuiStateImpl createState(final boolean read) {
    WuiStateImpl state = null;
    final WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    final WuiPerspective active = wuiPerspectiveCollectorContext.getActivePerspective();
    if (active != null) {
      Map<String, Object> subStateMap = new HashMap<String, Object>();
      subStateMap.put("perspectiveName", active.getPerspectiveName());
      Map<String, Object> stateMap = new HashMap<String, Object>(1);
      stateMap.put(ACTIVE_PERSPECTIVE, subStateMap);
      Map<WuiPerspective, Boolean> availablePerspectivesForSwitch =
          wuiPerspectiveCollectorContext.getAvailablePerspectivesForSwitch();
      // Converts keys to perspective names so the state holds plain strings rather than
      // perspective objects.
      Map<String, Boolean> availabilityMap = new HashMap<>();
      for (Map.Entry<WuiPerspective, Boolean> availablePerspectivesEntry : availablePerspectivesForSwitch.entrySet()) {
        availabilityMap.put(availablePerspectivesEntry.getKey().getPerspectiveName(),
            availablePerspectivesEntry.getValue());
      } // for
      stateMap.put(AVAILABLE_PERSPECTIVES_FOR_SWITCH, availabilityMap);
      Map<String, Object> perspectiveToCloseMap = new HashMap<String, Object>();
      WuiPerspective perspectiveToClose = wuiPerspectiveCollectorContext.getPerspectiveToClose();
      if (perspectiveToClose != null) {
        perspectiveToCloseMap.put("perspectiveName", perspectiveToClose.getPerspectiveName());
        stateMap.put(PERSPECTIVE_TO_CLOSE, perspectiveToCloseMap);
      } // if
      state = new WuiStateImpl(getElementName(), stateMap);
      if (read && !wuiPerspectiveCollectorContext.isPerspectiveActivated()) {
        wuiPerspectiveCollectorContext.setPerspectiveActivated(true);
      } // if
    } // if
    return state;
  }

  /**
   * Synchronized together with the setter, so a holder injected or removed on another thread is
   * seen by callers.
   */
  private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
    return _windowManagerServicesHolder;
  }

  /**
   * The private nested class object is the lookup key; any item under that key of another type is
   * replaced by a fresh empty context, which the following initialize then seeds with defaults.
   */
  private WuiPerspectiveCollectorContext provideContext() {
    final TemporaryContext context = ContextHolder.getContext().getTemporaryContext();
    Object collectorContext = context.getItem(WuiPerspectiveCollectorContext.class);
    if (!(collectorContext instanceof WuiPerspectiveCollectorContext)) {
      collectorContext = new WuiPerspectiveCollectorContext();
      context.setItem(WuiPerspectiveCollectorContext.class, collectorContext);
    } // if
    return (WuiPerspectiveCollectorContext) collectorContext;
  }

  /**
   * onceActivated is never reset, so this returns true at most once per holder for the life of the
   * context.
   */
  private boolean setActivePerspectiveInternal(final WuiPerspectiveHolder wuiPerspectiveHolder,
      WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext) {
    boolean firstActivation = false;
    if (!wuiPerspectiveHolder.isOnceActivated()) {
      wuiPerspectiveHolder.setOnceActivated(true);
      firstActivation = true;
    } // if
    wuiPerspectiveCollectorContext.setActivePerspective(wuiPerspectiveHolder.getPerspective());
    return firstActivation;
  }

  private synchronized void setWindowManagerServicesHolder(
      WindowManagerServicesHolder windowManagerServicesHolder) {
    _windowManagerServicesHolder = windowManagerServicesHolder;
  }

  protected void activate() {
  }

  /**
   * Injection hook that stores the single services holder; a later call replaces the previous one.
   */
  protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
    setWindowManagerServicesHolder(service);
  }

  protected void initialize() {
    final WindowManagerServicesHolder windowManagerServicesHolder = getWindowManagerServicesHolder();
    // Seeding checks only whether the registry is empty, so if this answer changes later the
    // perspectives already registered are kept.
    final boolean windowManagerNeeded = windowManagerServicesHolder.isWindowManagerNeeded();
    WuiPerspectiveCollectorContext wuiPerspectiveCollectorContext = provideContext();
    if (windowManagerNeeded) {
      if (wuiPerspectiveCollectorContext.getPerspectives().isEmpty()) {
        // When a window manager is needed but none is present, this throws before anything is
        // registered, leaving the registry empty for the next call.
        WindowManager optionalService =
            windowManagerServicesHolder.getOptionalService().orElseThrow(
                WuiException::new);
        // All seven default perspectives share this single view id and differ only in their second
        // argument.
        final String singleViewId = optionalService.getSingleView();
        addPerspectiveInternal(EditorPerspective.class, new EditorPerspectiveImpl(singleViewId,
            "editorview"));
        addPerspectiveInternal(HomePerspective.class, new HomePerspectiveImpl(singleViewId,
            "homeview"));
        addPerspectiveInternal(ProjectPerspective.class, new ProjectPerspectiveImpl(singleViewId,
            "projectview"));
        addPerspectiveInternal(QtPerspective.class, new QtPerspectiveImpl(singleViewId,
            "quicktoolsview"));
        addPerspectiveInternal(TmAdminPerspective.class, new TmAdminPerspectiveImpl(singleViewId,
            "tmadminview"));
        addPerspectiveInternal(TermAdminPerspective.class, new TermAdminPerspectiveImpl(
            singleViewId, "terminologyadminview"));
        addPerspectiveInternal(BlacklistAdminPerspective.class, new BlacklistAdminPerspectiveImpl(
            singleViewId, "blacklistadminview"));
      } // if
    } else {
      if (wuiPerspectiveCollectorContext.getPerspectives().isEmpty()) {
        // Without a window manager only two defaults are seeded, each given the same string for
        // both constructor arguments.
        addPerspectiveInternal(EditorPerspective.class, new EditorPerspectiveImpl("editorview",
            "editorview"));
        addPerspectiveInternal(ProjectPerspective.class, new ProjectPerspectiveImpl(
            "projectview", "projectview"));
      } // if
    } // if

    // Seeds flags only while the map is empty: each registered perspective starts as FALSE, so
    // none can be switched to until setPerspectiveAvailabilityForSwitch marks it true.
    if(wuiPerspectiveCollectorContext.getAvailablePerspectivesForSwitch().isEmpty()) {
      Map<WuiPerspective, Boolean> perspectiveAvailabilityMap = new HashMap<>();
      Map<String, WuiPerspectiveHolder> perspectives =
          wuiPerspectiveCollectorContext.getPerspectives();
      for (WuiPerspectiveHolder perspectiveHolder : perspectives.values()) {
        WuiPerspective perspective = perspectiveHolder.getPerspective();
        perspectiveAvailabilityMap.put(perspective, Boolean.FALSE);
      } // for
      wuiPerspectiveCollectorContext.setAvailablePerspectivesForSwitch(perspectiveAvailabilityMap);
    } // if
  }

  protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
    // Clears the holder only when the removed service is the current one, so removing an old
    // service after a replacement keeps the newer holder.
    if (service.equals(getWindowManagerServicesHolder())) {
      setWindowManagerServicesHolder(null);
    } // if
  }

}
