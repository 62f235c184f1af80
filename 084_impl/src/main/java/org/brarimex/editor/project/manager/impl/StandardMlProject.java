/*
 * Keeps one source locale and a set of BL projects keyed by target locale. It persists them, the
 * project name and ML-level configuration items in a ConfigurationStoreService. The static
 * factories build either an invalid placeholder carrying an error message, or a valid project that
 * reads or writes its locale and name in the store and then loads everything at once or defers the
 * load until checkInitialization first runs. Public methods check the disposed flag and, where
 * items are needed, trigger that load under a lock. Configuration items are routed by type to this
 * project's own container or to a holder shared by all projects, and written back through storager
 * holders. BL projects occupy a 1-based BlProjects array in the store whose paths are recomputed
 * after a removal, and updateProject rebinds the project to a new store and rewrites its contents
 * there.
 */
package org.brarimex.editor.project.manager.impl;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.manager.services.BlProjectCreatorLink;
import org.brarimex.editor.project.manager.services.MlProjectCreatorLink;
import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a ml project: a source locale together with one
 * BlProject per target locale.
 */
public class StandardMlProject
    implements
    MlProject,
    BlProjectCreatorLink
{
    private static final Logger LOG = LoggerFactory.getLogger( StandardMlProject.class );

    /**
     * Display name given to invalid projects, whose real name could not be read; the text comes
     * from the Messages resource bundle rather than the store.
     */
    private static final String UNKNOWN_PROJECT_NAME = Messages.getString("StandardMlProject.0"); //$NON-NLS-1$    

    /**
     * Creates an invalid {@link MlProject}
     */
    protected static StandardMlProject createInvalidMlProject( File projectFile,
                                                               String projectId,
                                                               String validationError )
    {
        // Never touches a store, creator or storager holder, so it cannot fail for configuration
        // reasons. projectFile must be non-null and have a parent directory, because the
        // constructor derives the location from it.
        return new StandardMlProject( projectFile,
                                      projectId,
                                      validationError );
    }

    /**
     * Creates a valid {@link MlProject} with the specified parameters.
     * 
     * @param store
     * @param sourceLocale
     * @param name
     * @param location
     * @param projectId
     * @param projectFile
     * @param creator
     * @param mlStoragerHolder
     * @param blStoragerHolder
     * @param currentApplicationItemHolder
     * @param mlProjectOptionsType
     * @param lazy
     * @return a valid {@link MlProject}
     * @throws MlProjectException
     */
    protected static StandardMlProject createMlProject( ConfigurationStoreService store,
                                                        Locale sourceLocale,
                                                        String name,
                                                        String location,
                                                        String projectId,
                                                        File projectFile,
                                                        MlProjectCreatorLink creator,
                                                        StoragerHolder mlStoragerHolder,
                                                        StoragerHolder blStoragerHolder,
                                                        UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                                        MlProjectOptionsType mlProjectOptionsType,
                                                        boolean lazy )
        throws MlProjectException
    {

        // With lazy true the constructor only saves the store, and ML items and BL projects load
        // on first use through checkInitialization. With lazy false they are read from the store
        // before this returns. A missing id or collaborator throws MlProjectException.
        return new StandardMlProject( store,
                                      sourceLocale,
                                      name,
                                      location,
                                      projectId,
                                      projectFile,
                                      creator,
                                      mlStoragerHolder,
                                      blStoragerHolder,
                                      currentApplicationItemHolder,
                                      mlProjectOptionsType,
                                      lazy );
    }

    /**
     * Creates a valid {@link MlProject} whose source locale and name are
     * read from the configuration store.
     * 
     * @param configuration
     * @param location
     * @param projectId
     * @param projectFile
     * @param creator
     * @param mlStoragerHolder
     * @param blStoragerHolder
     * @param currentApplicationItemHolder
     * @param mlProjectOptionsType
     * @param lazy
     * @return a valid {@link MlProject}
     * @throws MlProjectException
     */
    protected static StandardMlProject lazyCreateMlProject( ConfigurationStoreService configuration,
                                                            String location,
                                                            String projectId,
                                                            File projectFile,
                                                            MlProjectCreatorLink creator,
                                                            StoragerHolder mlStoragerHolder,
                                                            StoragerHolder blStoragerHolder,
                                                            UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                                            MlProjectOptionsType mlProjectOptionsType,
                                                            boolean lazy )
        throws MlProjectException
    {

        // Passing null for the locale and the name makes the constructor read SourceLocale and
        // MlProjectName from the store. If either is absent or empty there, construction throws
        // MlProjectException, so this factory suits an existing project file.
        return new StandardMlProject( configuration,
                                      null,
                                      null,
                                      location,
                                      projectId,
                                      projectFile,
                                      creator,
                                      mlStoragerHolder,
                                      blStoragerHolder,
                                      currentApplicationItemHolder,
                                      mlProjectOptionsType,
                                      lazy );
    }

    /**
     * Lock for the lazy item load in checkInitialization; being a private object, no outside code
     * can hold it and block the load.
     */
    private final Object lateInitializationSynch = new Object();

    /**
     * BlProjects contained in this {@link MlProject}.
     */
    private final Map<Locale, StandardBlProject> _blProjectMap;

    /**
     * Holder for BlProject's item storages
     * 
     * @see StoragerHolder
     */
    private final StoragerHolder _blStoragerHolder;
    /**
     * Configuration items for this {@link MlProject}.
     */
    private final ItemContainer _configurationItemHolder;
    /**
     * Configuration store service.
     */
    private ConfigurationStoreService _configurationStore;
    /**
     * Listener for events in this {@link MlProject}.
     */
    private final MlProjectCreatorLink _creatorLink;
    /**
     * Holder for current configuration items. Current configuration items for
     * all projects
     * 
     * @see UpdatableConfigurationItemHolder
     */
    private final UpdatableConfigurationItemHolder _currentApplicationItemHolder;
    /**
     * Flag notifying this object tat it was disposed.
     */
    private boolean _disposed;
    /**
     * this flag is used during lazy Project loading, it checks if the project
     * was fully loaded.
     */
    private volatile boolean _fullyInitialized;

    /**
     * ML project options type
     */
    private MlProjectOptionsType _mlProjectOptionsType;

    /**
     * Holder for ml project's item storages
     * 
     * @see StoragerHolder
     */
    private final StoragerHolder _mlStoragerHolder;
    /**
     * Store file for this {@link MlProject}.
     */
    private File _projectFile;
    /**
     * Id for this {@link MlProject}.
     */
    private final String _projectId;

    /**
     * Location of this {@link MlProject}.
     */
    private String _projectLocation;
    /**
     * Name of this {@link MlProject}.
     */
    private String _projectName;
    /**
     * Source locale for ml project
     */
    private Locale _sourceLocale;
    /**
     * Flag specifying if this {@link MlProject} is valid.
     */
    private final boolean _valid;
    /**
     * Error message for invalid configuration, null if {@link MlProject} is
     * valid.
     */
    private final String _validationError;

    /**
     * Constructs a valid {@link MlProject}.
     * 
     * @param store
     * @param sourceLocale
     * @param name
     * @param location
     * @param projectId
     * @param projectFile
     * @param creator
     * @param mlStoragerHolder
     * @param blStoragerHolder
     * @param currentApplicationItemHolder
     * @param mlProjectOptionsType
     * @param lazy
     * @throws MlProjectException
     */
    private StandardMlProject( ConfigurationStoreService store,
                               Locale sourceLocale,
                               String name,
                               String location,
                               String projectId,
                               File projectFile,
                               MlProjectCreatorLink creator,
                               StoragerHolder mlStoragerHolder,
                               StoragerHolder blStoragerHolder,
                               UpdatableConfigurationItemHolder currentApplicationItemHolder,
                               MlProjectOptionsType mlProjectOptionsType,
                               boolean lazy )
        throws MlProjectException
    {

        // Locale and name are handled after the store is set, because both may write to it or read
        // from it. Any ConfigurationStoreException from these steps or from loading is logged with
        // its cause and replaced by a generic MlProjectException, so the store detail survives
        // only in the log.
        try
        {
            // Runs before any field is assigned, so a missing id, creator, holder or options type
            // fails before the store is touched; store, location and projectFile are not checked
            // here.
            checkParameters( projectId,
                             creator,
                             mlStoragerHolder,
                             blStoragerHolder,
                             currentApplicationItemHolder,
                             mlProjectOptionsType );

            setConfigurationStore( store );
            _creatorLink = creator;
            _blStoragerHolder = blStoragerHolder;
            _mlStoragerHolder = mlStoragerHolder;
            setProjectLocation( location );
            _projectId = projectId;
            setProjectFile( projectFile );
            _currentApplicationItemHolder = currentApplicationItemHolder;
            setMlProjectOptionsType( mlProjectOptionsType );

            // A non-null sourceLocale is written into the store as SourceLocale, replacing any
            // earlier value; null means it is read from the store. Example: lazyCreateMlProject
            // passes null, so an existing project file supplies the locale.
            processSourceLocale( sourceLocale );
            // Same pattern for the name: a given name is placed in the store without saving,
            // otherwise the stored MlProjectName is used, and with neither construction fails.
            processProjectName( name );

            // Wrapped with Collections.synchronizedMap so single get, put and remove calls are
            // thread-safe; iterating its views still needs a lock on the map itself, as
            // getBlProjects takes.
            _blProjectMap = Collections.synchronizedMap( new HashMap<Locale, StandardBlProject>() );
            _configurationItemHolder = new ItemContainer();

            _valid = true;
            _validationError = null;

            // Starts false here; checkInitialization reads it before any access that needs the ML
            // items or the BL project map filled.
            setFullyInitialized( false );

            // Lazy: only persist what processSourceLocale and processProjectName wrote. Eager:
            // loadItemsInternal loads the ML items and BL projects and then saves, which also
            // persists those writes.
            if ( lazy )
            {
                getConfigurationStore().save();
            }
            else
            {
                loadItemsInternal();
            }

            setDisposed( false );
        }
        catch ( ConfigurationStoreException e )
        {
            LOG.error( e.getMessage(),
                       e );
            throw new MlProjectException( "Error reading project file" );
        }
    }

    /**
     * Constructs an invalid {@link MlProject} from an error message.
     */
    private StandardMlProject( File projectFile, String projectId, String validationError )
    {
        // Store, creator, holders, item container and BL map stay null, so accessors that read
        // fixed fields still work, but any method that loads items, touches the map or writes the
        // store would dereference these nulls; callers can tell this case apart through isValid.
        _configurationStore = null;
        _creatorLink = null;
        _blStoragerHolder = null;
        _mlStoragerHolder = null;

        // Throws NullPointerException if projectFile is null or has no parent. The location is the
        // absolute path of the file's directory, e.g. a file p/project.xml under the working
        // directory gives that directory's p folder.
        _projectLocation = projectFile.getParentFile().getAbsolutePath();
        _projectId = projectId;
        _projectFile = projectFile;
        _currentApplicationItemHolder = null;
        _sourceLocale = null;
        _projectName = UNKNOWN_PROJECT_NAME;
        _blProjectMap = null;
        _configurationItemHolder = null;
        _valid = false;
        _validationError = validationError;
        // The options type is still set to STANDARD, so the field is non-null on invalid projects
        // too.
        setMlProjectOptionsType( MlProjectOptionsType.STANDARD );
        setFullyInitialized( false );
        setDisposed( false );
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public BlProject createNewBlProject( Locale targetLocale )
        throws MlProjectException
    {
        // Disposal is checked first; checkInitialization then loads the stored BL projects, so the
        // duplicate test below also sees them on a lazily created project.
        checkDispose();
        checkInitialization();

        // A null target is rejected before the map lookup, so no null key is ever inserted.
        if ( targetLocale == null ) throw new MlProjectException( "Null targetLanguage" );

        // At most one BL project per target locale. Example: with a project for target de already
        // present, asking for de again throws instead of replacing the map entry and its store
        // data.
        if ( getBlProjectMap().containsKey( targetLocale ) )
        {
            String message = String.format( "BlProject containing (%s,%s) already exists",
                                            getSourceLocale(),
                                            targetLocale );

            throw new MlProjectException( message );
        }

        // This object is passed twice; it implements both MlProject and BlProjectCreatorLink,
        // whose updatedItem callback writes a BL project's item changes to the store.
        StandardBlProject project = new StandardBlProject( this,
                                                           this,
                                                           targetLocale );

        getBlProjectMap().put( targetLocale,
                               project );
        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "Added new BlProject (%s, %s) in blProject map",
                                      getSourceLocale(),
                                      targetLocale ) );
        }

        try
        {
            // Default items come from the BL storager holder at USER level with an empty path, the
            // same path the ML items use, not the new project's own path, which
            // saveBlProjectInStore only assigns afterwards.
            addItemsToNewBlProject( project );
        }
        catch ( BlProjectException e )
        {
            throw new MlProjectException( e );
        }

        // Appends a BlProject element holding this TargetLocale, sets the project's store path
        // from its new position and saves the store.
        saveBlProjectInStore( project );
        // The creator hears about the project only after it is in the map, has its items and is
        // persisted.
        getCreatorLink().blProjectCreated( project );

        return project;
    }

    public BlProject getBlProject( Locale targetLanguage )
    {
        checkDispose();
        checkInitialization();

        // Returns null when no BL project exists for the locale; the missing case does not throw.
        return getBlProjectMap().get( targetLanguage );
    }

    @Override
    public List<BlProject> getBlProjects()
    {
        checkDispose();
        checkInitialization();

        List<BlProject> list = null;

        // Copying the values iterates the map, which a synchronizedMap requires to happen under
        // the map's own lock. The returned list is a snapshot, so changing it leaves the project's
        // BL set unchanged.
        synchronized ( getBlProjectMap() )
        {
            list = new ArrayList<BlProject>( getBlProjectMap()
                                                              .values() );
        }

        return list;
    }

    /**
     * @see MlProject#getLocation()
     */
    @Override
    public String getLocation()
    {
        checkDispose();
        // Needs no item load, so it works before the lazy load and on invalid projects.
        return getProjectLocation();
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem( Class<T> configItemClass )
        throws MlProjectException
    {
        checkDispose();
        checkInitialization();

        try
        {
            T item;
            // Routing is by the requested class: ML item types come from this project's own
            // container, application item types from the holder shared by all projects. A class
            // assignable to both is served as an ML item because that test comes first.
            if ( MlProjectConfigurationItem.class.isAssignableFrom( configItemClass ) )
            {
                item = getConfigurationItemHolder().getProjectConfigurationItem( configItemClass );
            }
            else if ( ApplicationConfigurationItem.class.isAssignableFrom( configItemClass ) )
            {
                item = getCurrentApplicationItemHolder().getProjectConfigurationItem( configItemClass );
            }
            else
            {
                throw new MlProjectException( "Unsupported configuration type detected: " + configItemClass );
            }

            return item;
        }
        catch ( ConfigurableProjectException e )
        {
            throw new MlProjectException( e );
        }
    }

    @Override
    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses()
    {
        checkDispose();
        checkInitialization();

        // Lists only the ML item classes held in this project's container; application item
        // classes from the shared holder are not included.
        return getConfigurationItemHolder().getProjectConfigurationItemClasses();
    }

    @Override
    public String getProjectId()
    {
        checkDispose();

        // No initialization check: the id is fixed at construction, so it is readable before items
        // load and on invalid projects.
        return _projectId;
    }

    public String getProjectName()
    {
        checkDispose();

        return _projectName;
    }

    @Override
    public URI getProjectStoreURI()
    {
        // No disposal check, so the URI stays available after dispose; null when the project was
        // built without a project file.
        return getProjectFile() == null ? null : getProjectFile().toURI();
    }

    @Override
    public Locale getSourceLocale()
    {
        checkDispose();
        // Set at construction and possibly replaced by updateProject; null only on an invalid
        // project.
        return _sourceLocale;
    }

    public List<Locale> getTargetLocales()
    {
        checkDispose();
        checkInitialization();

        // Built from a snapshot of getBlProjects; the order follows the map's iteration order,
        // which HashMap does not define.
        List<BlProject> blprojects = getBlProjects();
        List<Locale> locales = new ArrayList<Locale>( blprojects.size() );

        for ( BlProject bl : blprojects )
        {
            locales.add( bl.getTargetLanguage() );
        }
        return locales;
    }

    /**
     * Returns the error produced by the configuration.
     */
    public String getValidationError()
    {
        // Null for valid projects; otherwise the message passed to createInvalidMlProject.
        return _validationError;
    }

    @Override
    public boolean isValid()
    {
        // Fixed at construction and unaffected by dispose.
        return _valid;
    }

    public void removeBlProject( BlProject project )
        throws MlProjectException
    {
        checkDispose();
        checkInitialization();

        // Rejects null and any BL project that does not equal the map entry for its own target
        // locale, for example one that belongs to another MlProject.
        checkBlProject( project );

        // The store keeps BL projects as a 1-based array. The matching entry is removed and the
        // store saved, and its position is returned, 0 if no entry had that target locale.
        int index = removeFromConfigStore( project );
        // Entries after the removed one shift down one place, so their cached store paths must be
        // rewritten. Example: with entries 1 to 3, removing 2 leaves the former third entry at
        // position 2, and its path is recalculated for index 2.
        recalculateBlProjectsPaths( index );

        // The map entry is removed last; recalculation looks projects up by the locales still in
        // the store, which no longer include the removed one.
        getBlProjectMap().remove( project.getTargetLanguage() );
    }

    public void saveStore()
    {
        checkDispose();
        // Persists whatever has been written into the store so far, including a name set by
        // processProjectName during construction.
        getConfigurationStore().save();
    }

    @Override
    public String toString()
    {
        // Returns the id without a disposal check, so logging a disposed project does not throw.
        return _projectId;
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    @Override
    public void updatedItem( BlProject project,
                             ConfigurationItem item )
    {
        // Callback from a BL project: the changed item is written under that project's store path
        // through the BL storager registered for the item's class, and the store is saved. The
        // project must be a StandardBlProject, since its path is read through a cast.
        saveItemInBlStorager( item,
                              project );
    }

    public <T extends ConfigurationItem> void updateProjectConfigurationItem( T projectConfigurationItem )
        throws ConfigurationItemHolderException
    {
        checkDispose();

        // Same type routing as the getter. Application items go straight to the shared holder
        // without loading this project's items; ML items trigger checkInitialization inside
        // updateProjectConfigurationItemInternal.
        if ( projectConfigurationItem instanceof MlProjectConfigurationItem )
        {
            updateProjectConfigurationItemInternal( (MlProjectConfigurationItem) projectConfigurationItem );

        }
        else if ( projectConfigurationItem instanceof ApplicationConfigurationItem )
        {
            getCurrentApplicationItemHolder().updateProjectConfigurationItem( projectConfigurationItem );
        }
        else
        {
            throw new MlProjectException( "Unsupported configuration type detected: "
                                          + projectConfigurationItem.getClass() );
        }
    }

    public void updateProjectName( String name )
    {
        // The permission check runs only when the name actually changes; setting the current name
        // again skips it and still rewrites and saves the name in the store.
        if ( !getProjectName().equals( name ) )
        {
            // Items are loaded first, so on a lazy project the options item is present.
            checkInitialization();
            if ( !getConfigurationItemHolder().getProjectConfigurationItem( MlSharedDataConfigurationItem.class ).getMlProjectOptions()
                .isModifyProjectNameAllowed() )
            {
                throw new MlProjectException( "Modification of project's name is forbidden!" );
            }
        }

        updateProjectNameInternal( name );
    }

    /**
     * Adds into the specified BlProject all Bl items obtained using the storager list
     * 
     * @param project
     * @throws BlProjectException
     *             if the blProject is invalid
     */
    private void addItemsToNewBlProject( StandardBlProject project )
        throws BlProjectException
    {
        // One item per registered BL storager, so a new BL project holds the same set of item
        // types that loadBlProject gives a stored one.
        for ( @SuppressWarnings( "rawtypes" ) ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : getBlStoragerHolder().getStoragerList() )
        {
            // Each storager yields its item at USER level, under the empty path and with this
            // project's options type, since the new project has no store path of its own yet.
            ConfigurationItem configItem = getBlStoragerHolder().provideItem( storager,
                                                                              ConfigurationItemLevel.USER,
                                                                              getConfigurationStore(),
                                                                              "",
                                                                              getMlProjectOptionsType() );

            addItemToBlProject( project,
                                configItem );
        }
    }

    /**
     * Adds an item to the specified BlProject
     * 
     * @param project
     * @param item
     */
    private void addItemToBlProject( StandardBlProject project, ConfigurationItem item )
    {
        project.setProjectConfigurationItemInternal( item );
    }

    /**
     * Checks if the specified {@link BlProject} exists inside the
     * BlProject map.
     * 
     * @throws MlProjectException
     */
    private void checkBlProject( BlProject project )
        throws MlProjectException
    {
        if ( project == null ) throw new MlProjectException( "Null BlProject" );

        // The map entry keyed by the project's own target language is compared with equals; if
        // that locale is absent the comparison is against null and the check fails.
        if ( !project.equals( getBlProjectMap().get( project.getTargetLanguage() ) ) )
            throw new MlProjectException( String.format( "BlProject %s-%s, is not in project map",
                                                         project.getSourceLanguage(),
                                                         project.getTargetLanguage() ) );
    }

    /**
     * Marks this project as disposed.
     */
    protected void dispose()
    {
        // Only sets the flag. Later calls that run checkDispose throw MlProjectException, while
        // isValid, getValidationError, getProjectStoreURI and toString keep answering.
        setDisposed( true );
    }

    private void checkDispose()
        throws MlProjectException
    {
        if ( isDisposed() ) throw new MlProjectException( "Project disposed" );
    }

    /**
     * Load items if needed for this project
     */
    private void checkInitialization()
        throws MlProjectException
    {
        // Double-checked locking: the volatile flag lets already initialized callers skip the
        // lock, and the second test inside the lock keeps two threads that both saw false from
        // loading twice. If loadItemsInternal throws, the flag stays false and the next call tries
        // the load again.
        if ( !isFullyInitialized() )
        {
            synchronized ( lateInitializationSynch )
            {
                if ( !isFullyInitialized() )
                {
                    loadItemsInternal();
                    setFullyInitialized( true );
                }
            }
        }
    }

    /**
     * Checks the input parameters against null or invalid values.
     * 
     * @param projectId
     * @param creator
     * @param mlStoragerHolder
     * @param blStoragerHolder
     * @param currentApplicationItemHolder
     * @param mlProjectOptionsType
     */
    private void checkParameters( final String projectId,
                                  final MlProjectCreatorLink creator,
                                  final StoragerHolder mlStoragerHolder,
                                  final StoragerHolder blStoragerHolder,
                                  final UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                  final MlProjectOptionsType mlProjectOptionsType )
    {
        // projectId must be non-empty and every collaborator non-null. MlProjectException is
        // thrown here without a throws clause, so it is an unchecked exception.
        if ( StringUtils.isEmpty( projectId ) ) throw new MlProjectException( "projectId not specified" );
        if ( creator == null ) throw new MlProjectException( "Listener manager is not specified" );
        if ( blStoragerHolder == null ) throw new MlProjectException( "blStoragerHolder is not specified" );
        if ( mlStoragerHolder == null ) throw new MlProjectException( "mlStoragerHolder not specified" );
        if ( currentApplicationItemHolder == null )
            throw new MlProjectException( "currentApplicationItemHolder not specified" );
        if ( mlProjectOptionsType == null ) throw new MlProjectException( "mlProjectOptionsType not specified" );
    }

    private StoragerHolder getBlStoragerHolder()
    {
        return _blStoragerHolder;
    }

    private ItemContainer getConfigurationItemHolder()
    {
        return _configurationItemHolder;
    }

    private ConfigurationStoreService getConfigurationStore()
    {
        return _configurationStore;
    }

    private MlProjectCreatorLink getCreatorLink()
    {
        return _creatorLink;
    }

    private UpdatableConfigurationItemHolder getCurrentApplicationItemHolder()
    {
        return _currentApplicationItemHolder;
    }

    private MlProjectOptionsType getMlProjectOptionsType()
    {
        return _mlProjectOptionsType;
    }

    private StoragerHolder getMlStoragerHolder()
    {
        return _mlStoragerHolder;
    }

    private File getProjectFile()
    {
        return _projectFile;
    }

    private String getProjectLocation()
    {
        return _projectLocation;
    }

    private String getProjectNameFromStore()
    {
        // Read from the store root (null parent). An empty or missing value is only logged here;
        // processProjectName decides whether that is an error.
        String name = getConfigurationStore().getProperty( null,
                                                           "MlProjectName" );

        if ( StringUtils.isEmpty( name ) )
        {
            LOG.debug( "No project name in configuration store" );
        }

        return name;
    }

    private Locale getSourceLocaleFromStore()
    {
        String localeString = getConfigurationStore().getProperty( null,
                                                                   "SourceLocale" );

        // An empty value is treated like a missing one and yields null, which makes
        // processSourceLocale throw when no locale was given either.
        if ( StringUtils.isEmpty( localeString ) )
        {
            LOG.debug( "No source locale in configuration store" );
            return null;
        }

        return Locale.makeLocale( localeString );
    }

    private boolean isDisposed()
    {
        return _disposed;
    }

    private boolean isFullyInitialized()
    {
        return _fullyInitialized;
    }

    private StandardBlProject loadBlProject( ElementReference singleBlProjectElement,
                                             int index )
    {
        // TargetLocale is the one property each entry must have; an empty value aborts the whole
        // load with MlProjectException.
        String targetLocale = getConfigurationStore().getProperty( singleBlProjectElement,
                                                                   "TargetLocale" );
        if ( StringUtils.isEmpty( targetLocale ) )
            throw new MlProjectException( "Target locale not specified in configuration" );

        Locale target = Locale.makeLocale( targetLocale );
        StandardBlProject project = new StandardBlProject( this,
                                                           this,
                                                           target );

        // index is the entry's 1-based position in the BlProjects array, so the path names exactly
        // the element being read.
        String blProjectPath = calculateBlProjectPath( index );

        project.setPathInStore( blProjectPath );

        try
        {
            for ( @SuppressWarnings( "rawtypes" ) ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : getBlStoragerHolder().getStoragerList() )
            {
                // Unlike ML items, a BL storager that fails is logged and skipped, so the BL
                // project still loads, just without that item.
                try
                {
                    ConfigurationItem item = getBlStoragerHolder().provideItem( storager,
                                                                           ConfigurationItemLevel.USER,
                                                                           getConfigurationStore(),
                                                                           blProjectPath,
                                                                           getMlProjectOptionsType() );

                    project.setProjectConfigurationItemInternal( item );
                }
                catch ( ProjectConfigurationItemStoragerException e )
                {
                    LOG.error( e.getMessage(),
                               e );
                }
            }

            return project;
        }
        catch ( BlProjectException e )
        {
            throw new MlProjectException( e );
        }
    }

    private void loadBlProjects()
        throws MlProjectException
    {
        ConfigurationStoreService store = getConfigurationStore();
        ElementReference blProjectsElelemtn = store.getElement( null,
                                                                "BlProjects" );
        // Positions run from 1 to the count of BlProject children, matching the
        // StorePathUtil.arrayElement numbering used for paths.
        int blProjectCount = store.countElements( blProjectsElelemtn,
                                                  "BlProject" );

        for ( int i = 1; i <= blProjectCount; i++ )
        {
            try
            {
                String blRelativePath = StorePathUtil.arrayElement( "BlProject",
                                                                    i );

                ElementReference singleBlProjectElement = store.getElement( blProjectsElelemtn,
                                                                            blRelativePath );

                StandardBlProject blProject = loadBlProject( singleBlProjectElement,
                                                             i );

                // Keyed by target language; if the store holds two entries with the same locale,
                // the later one replaces the earlier in the map.
                getBlProjectMap().put( blProject.getTargetLanguage(),
                                       blProject );
                if ( LOG.isDebugEnabled() )
                {
                    String message = String.format( "Loaded BlProject (%s, %s)",
                                                    blProject.getSourceLanguage(),
                                                    blProject.getTargetLanguage() );
                    LOG.debug( message );
                }
            }
            catch ( BlProjectException e )
            {
                throw new MlProjectException( e );
            }
        }
    }

    /**
     * Loads this {@link MlProject} from its configuration store.
     */
    private void loadItemsInternal()
        throws MlProjectException
    {
        // ML items load before BL projects. The store is saved at the end, which also persists
        // anything written during construction.
        loadMlProjectConfigurationItems();
        loadBlProjects();

        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "MlProject %s fullyInitialized",
                                      getProjectId() ) );
        }

        getConfigurationStore().save();
    }

    /**
     * Loads the project configuration items from the storager list
     * 
     * @throws MlProjectException
     */
    private void loadMlProjectConfigurationItems()
        throws MlProjectException
    {
        for ( @SuppressWarnings( "rawtypes" ) ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : getMlStoragerHolder().getStoragerList() )
        {
            try
            {
                String pathInStore = "";

                ConfigurationItem item = getMlStoragerHolder().provideItem( storager,
                                                                       ConfigurationItemLevel.USER,
                                                                       getConfigurationStore(),
                                                                       pathInStore,
                                                                       getMlProjectOptionsType() );

                // Any storager failure here aborts the whole load as MlProjectException, leaving
                // the project not fully initialized.
                getConfigurationItemHolder().setProjectConfigurationItem( item );
            }
            catch ( ProjectConfigurationItemStoragerException e )
            {
                throw new MlProjectException( e );
            }
        }
    }

    /**
     * Sets the project name of this {@link MlProject}.
     */
    private void processProjectName( String name )
    {
        // A given name takes precedence over the stored one; with neither, construction fails with
        // MlProjectException.
        if ( StringUtils.isNotEmpty( name ) )
        {
            /*
             * Set the new project name and put it into the config store,
             * without saving the store yet.
             */
            setProjectNameInternal( name );
            saveProjectNameInStore( false );
        }
        else
        {
            String storeProjectName = getProjectNameFromStore();

            if ( StringUtils.isNotEmpty( storeProjectName ) )
            {
                setProjectNameInternal( storeProjectName );
            }
            else
            {
                throw new MlProjectException( "Project name not specified not found in store" );
            }
        }
    }

    /**
     * Sets the specified source locale or tries to take it from the config
     * store.
     * 
     * @param sourceLocale
     */
    private void processSourceLocale( Locale sourceLocale )
    {
        if ( sourceLocale != null )
        {
            setSourceLocale( sourceLocale );
            // Written into the store but not saved here; the constructor's later save, or
            // updateProject's saves, persist it.
            saveSourceLocaleInStore( sourceLocale );
        }
        else
        {
            Locale storeSourceLocale = getSourceLocaleFromStore();
            if ( storeSourceLocale != null )
            {
                setSourceLocale( storeSourceLocale );
            }
            else
            {
                throw new MlProjectException( "Source locale not specified nor found in store" );
            }
        }
    }

    /**
     * Walks positions startIndex to the current count, reads each entry's TargetLocale and resets
     * the path of the matching in-memory project. getBlProject returns null for a locale not in
     * the map, and the instanceof test skips it.
     */
    private void recalculateBlProjectsPaths( int startIndex )
    {
        ConfigurationStoreService store = getConfigurationStore();
        ElementReference blProjectsElement = store.getElement( null,
                                                               "BlProjects" );
        int number = store.countElements( blProjectsElement,
                                          "BlProject" );

        for ( int index = startIndex; index <= number; index++ )
        {
            String key = StorePathUtil.arrayElement( "BlProject",
                                                     index );

            ElementReference element = store.getElement( blProjectsElement,
                                                         key );

            String targetLanguage = store.getProperty( element,
                                                       "TargetLocale" );
            Locale targetLocale = Locale.makeLocale( targetLanguage );
            BlProject blProject = getBlProject( targetLocale );

            if ( blProject instanceof StandardBlProject )
            {
                ( (StandardBlProject) blProject ).setPathInStore( calculateBlProjectPath( index ) );
            }
        }
    }

    /**
     * Add the specified BlProject into the {@link StandardMlProject}'s
     * configuration store.
     * 
     * @param project
     */
    private void saveBlProjectInStore( StandardBlProject project )
    {
        ConfigurationStoreService store = getConfigurationStore();

        ElementReference blProjectsElement = store.getElement( null,
                                                               "BlProjects" );
        // The BlProjects container is created on first use, for example for the first BL project
        // in a new store.
        if ( blProjectsElement == null )
        {
            blProjectsElement = store.addProperty( null,
                                                   "BlProjects",
                                                   null );
        }
        ElementReference singleProjectElement = store.addProperty( blProjectsElement,
                                                                   "BlProject",
                                                                   null );

        // Counting after the append makes the new element the last one, so its 1-based index
        // equals the new count: with two existing entries the count is 3 and the path uses index
        // 3.
        int index = store.countElements( blProjectsElement,
                                         "BlProject" );

        String pathInStore = calculateBlProjectPath( index );

        project.setPathInStore( pathInStore );

        String projectTargetLanguage = project.getTargetLanguage().toString();
        store.addProperty( singleProjectElement,
                           "TargetLocale",
                           projectTargetLanguage );

        // Saved at once, so the new entry is on disk before createNewBlProject notifies the
        // creator.
        getConfigurationStore().save();
    }

    /**
     * Updates an item in the specified project's storage.
     * 
     * @param projectConfigurationItem
     * @param blProject
     * @throws MlProjectException
     */
    private <T extends ConfigurationItem> void saveItemInBlStorager( T projectConfigurationItem, BlProject blProject )
        throws MlProjectException
    {
        // The storager is looked up by the item's runtime class; when the holder returns none,
        // MlProjectException is thrown and nothing is written or saved.
        @SuppressWarnings( "unchecked" )
        Class<T> itemTypeClass = (Class<T>) projectConfigurationItem.getClass();

        StoragerHolder holder = getBlStoragerHolder();

        ProjectConfigurationItemStorager<T> storager = holder.getStorager( itemTypeClass );

        if ( storager != null )
        {
            // The BL project's path selects its own BlProject element, so its items do not
            // overwrite another target locale's items.
            String path = ( (StandardBlProject) blProject ).getPathInStore();
            holder.updateItem( storager,
                               projectConfigurationItem,
                               ConfigurationItemLevel.USER,
                               getConfigurationStore(),
                               path );
            getConfigurationStore().save();
        }
        else
        {
            throw new MlProjectException( String.format( "No storager registered for %s",
                                                         itemTypeClass ) );
        }
    }

    /**
     * Updates an item in the ml project's storage.
     * 
     * @param projectConfigurationItem
     * @throws MlProjectException
     */
    private <T extends ConfigurationItem> void saveItemInMlStorager( T projectConfigurationItem )
        throws MlProjectException
    {

        StoragerHolder holder = getMlStoragerHolder();
        @SuppressWarnings( "unchecked" )
        Class<T> itemTypeClass = (Class<T>) projectConfigurationItem.getClass();

        ProjectConfigurationItemStorager<T> storager = holder.getStorager( itemTypeClass );

        if ( storager != null )
        {
            // ML items live at the store root, hence the empty path, matching the path used when
            // they are loaded.
            String path = "";
            holder.updateItem( storager,
                               projectConfigurationItem,
                               ConfigurationItemLevel.USER,
                               getConfigurationStore(),
                               path );
            getConfigurationStore().save();
        }
        else
        {
            throw new MlProjectException( String.format( "No storager registered for %s",
                                                         itemTypeClass ) );
        }
    }

    private void saveProjectNameInStore( boolean saveStore )
    {
        ConfigurationStoreService store = getConfigurationStore();
        // The MlProjectName element is created if absent and then given the current name. Saving
        // is optional so the constructor can batch this write with others.
        ElementReference nameElement = store.getElement( null,
                                                         "MlProjectName" );
        if ( nameElement == null )
        {
            nameElement = store.addProperty( null,
                                             "MlProjectName",
                                             null );
        }

        store.setProperty( nameElement,
                           null,
                           getProjectName() );
        if ( saveStore )
        {
            store.save();
        }
    }

    /**
     * Add the specified source locale into the {@link StandardMlProject}'s
     * configuration store.
     * 
     * @param locale
     */
    private void saveSourceLocaleInStore( Locale locale )
    {
        ConfigurationStoreService store = getConfigurationStore();
        // Removing any existing SourceLocale before adding keeps a single such element, so
        // getSourceLocaleFromStore reads the current value.
        if ( store.containsElement( null,
                                    "SourceLocale" ) )
        {
            store.removeTree( null,
                              "SourceLocale" );
        }
        store.addProperty( null,
                           "SourceLocale",
                           locale.toString() );
    }

    /**
     * Saves project configuration items and all BlProject configuration items
     */
    private void saveUpdatedItems()
    {
        // Re-posting each ML item through updateProjectConfigurationItem writes it into the
        // current store, which after updateProject is the new one, saving after each item.
        for ( Class<? extends ConfigurationItem> itemClass : getConfigurationItemHolder().getProjectConfigurationItemClasses() )
        {
            ConfigurationItem projectConfigurationItem = getConfigurationItemHolder().getProjectConfigurationItem( itemClass );
            updateProjectConfigurationItem( projectConfigurationItem );
        }

        // getBlProjects also runs checkInitialization. Each BL project gets a fresh BlProject
        // entry appended in the current store, which resets its path, before its items are
        // re-posted through the BL project's own update method.
        for ( BlProject blProject : getBlProjects() )
        {
            StandardBlProject standardBlProject = (StandardBlProject) blProject;
            saveBlProjectInStore( standardBlProject );

            for ( Class<? extends ConfigurationItem> itemClass : blProject.getProjectConfigurationItemClasses() )
            {
                ConfigurationItem projectConfigurationItem = blProject.getProjectConfigurationItem( itemClass );
                blProject.updateProjectConfigurationItem( projectConfigurationItem );
            }
        }

        getConfigurationStore().save( true );
    }

    private void setConfigurationStore( ConfigurationStoreService configurationStore )
    {
        _configurationStore = configurationStore;
    }

    private void setDisposed( boolean disposed )
    {
        _disposed = disposed;
    }

    private void setFullyInitialized( boolean fullInitialized )
    {
        _fullyInitialized = fullInitialized;
    }

    private void setMlProjectOptionsType( MlProjectOptionsType mlProjectOptionsType )
    {
        _mlProjectOptionsType = mlProjectOptionsType;
    }

    private void setProjectFile( File projectFile )
    {
        _projectFile = projectFile;
    }

    private void setProjectLocation( String projectLocation )
    {
        _projectLocation = projectLocation;
    }

    /**
     * Sets the project name to the specified value without saving it to the config store.
     * To put the project name into the config store {@link #saveProjectNameInStore(boolean)} should be called.
     * 
     * @param name
     *            Project name which will be set as internal field but not in the config store.
     */
    private void setProjectNameInternal( String name )
    {
        _projectName = name;
    }

    private void setSourceLocale( Locale sourceLocale )
    {
        _sourceLocale = sourceLocale;
    }

    private void updateProjectConfigurationItemInternal( MlProjectConfigurationItem projectConfigurationItem )
        throws ConfigurationItemHolderException
    {
        // Items are loaded first, so the container holds the full stored set before this one item
        // in it is replaced.
        checkInitialization();

        if ( LOG.isDebugEnabled() )
        {
            LOG.debug( String.format( "Setting ML project configuration item %s",
                                      projectConfigurationItem.getClass() ) );
        }

        try
        {
            // The in-memory container is updated first, then the item is written through the ML
            // storager and the store saved.
            getConfigurationItemHolder().setProjectConfigurationItem( projectConfigurationItem );
            saveItemInMlStorager( projectConfigurationItem );
        }
        catch ( ConfigurableProjectException | ConfigurationListenerException e )
        {
            throw new MlProjectException( e );
        }
    }

    /**
     * Changes {@link StandardMlProject}'s name.
     * @param name
     */
    private void updateProjectNameInternal( String name )
    {
        // Unlike processProjectName, the store is saved immediately after the name is written.
        setProjectNameInternal( name );
        saveProjectNameInStore( true );
    }

    /**
     * Utility method that calculates the blProject path for a specified index.
     * 
     * @return a String object representing the blProject path
     */
    protected String calculateBlProjectPath( int index )
    {
        String blProjects = "BlProjects";
        // Path of the index-th BlProject element under BlProjects, the same element that
        // loadBlProjects and recalculateBlProjectsPaths address; indices start at 1.
        return StorePathUtil.path( blProjects,
                                   StorePathUtil.arrayElement( "BlProject",
                                                               index ) );
    }

    /**
     * Utility method that returns the BlProjects map.
     * 
     * @return a Map of BlProjects
     */
    protected Map<Locale, StandardBlProject> getBlProjectMap()
    {
        // Returns the live synchronized map, not a copy, so callers iterating it must lock on it.
        // Null on an invalid project.
        return _blProjectMap;
    }

    /**
     * Utility method that loads the items from the config store for a ml project.
     */
    protected void loadItems()
    {
        // Runs the full load directly, without the lock or the flag that checkInitialization uses.
        loadItemsInternal();
    }

    /**
     * Utility method that removes a blProject from the configuration store.
     * 
     * @param blProject
     * @return the position of the blProject that was removed
     */
    protected int removeFromConfigStore( BlProject blProject )
    {
        int removedIndex = 0;

        if ( blProject instanceof StandardBlProject )
        {
            ConfigurationStoreService store = getConfigurationStore();
            ElementReference blProjectsElement = store.getElement( null,
                                                                   "BlProjects" );
            int number = store.countElements( blProjectsElement,
                                              "BlProject" );

            // Entries are matched by comparing the stored TargetLocale string with the locale's
            // toString, the form saveBlProjectInStore writes. Only the first match is removed; the
            // store is saved and its 1-based index returned.
            for ( int index = 1; index <= number; index++ )
            {
                String key = StorePathUtil.arrayElement( "BlProject",
                                                         index );
                ElementReference element = store.getElement( blProjectsElement,
                                                             key );
                String targetLanguage = store.getProperty( element,
                                                           "TargetLocale" );

                if ( targetLanguage.equals( blProject.getTargetLanguage().toString() ) )
                {
                    store.removeTree( blProjectsElement,
                                      key );
                    store.save();
                    removedIndex = index;
                    break;
                }
            }
        }

        else
        {
            // Only StandardBlProject instances are stored by this class, so any other
            // implementation is rejected before the store is touched.
            throw new MlProjectException( "Unsupported type of blProject" );
        }
        return removedIndex;
    }

    /**
     * Utility method to update an already existing ml project from the store.
     * 
     * @param store
     * @param location
     * @param projectFile
     * @param name
     * @param mlProjectOptionsType
     */
    protected void updateProject( ConfigurationStoreService store,
                                  String location,
                                  File projectFile,
                                  final String name,
                                  MlProjectOptionsType mlProjectOptionsType )
    {
        // Arguments are validated before disposal is checked and before any state changes, so a
        // bad call leaves the project bound to its old store.
        if ( store == null ) throw new MlProjectException( "Configuration store is not specified" );
        if ( StringUtils.isEmpty( name ) ) throw new MlProjectException( "Project name is not specified" );
        if ( mlProjectOptionsType == null ) throw new MlProjectException( "mlProjectOptionsType not specified" );

        checkDispose();

        setMlProjectOptionsType( mlProjectOptionsType );

        // The store is swapped before the locale and name are processed, because both write into
        // whichever store is current.
        setConfigurationStore( store );

        setProjectLocation( location );
        setProjectFile( projectFile );

        /*
         * Writes the current source locale into the new store, or reads it
         * from the store if none is set
         */
        processSourceLocale( getSourceLocale() );
        
        // The name is written and saved in the new store; no permission check from the options
        // item happens here, unlike updateProjectName.
        updateProjectNameInternal( name );
        // Finally every ML item and every BL project entry with its items is rewritten into the
        // new store, ending with a save.
        saveUpdatedItems();
    }
}
