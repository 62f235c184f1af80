/*
 * Tests the project manager over an application store file, app.xml, in a temporary folder.
 * Projects are created, read back by a second manager started over the same file, and opened,
 * closed or removed. Where a test restarts, it deactivates the current manager before starting the
 * next one through startManager.
 */
package org.brarimex.editor.project.manager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.configuration.service.impl.AppConfigurationStoreFactory;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectManagerServiceImplTest {

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards, so app.xml and the
     * project folders never carry over between tests.
     */
    @TempDir
    File _dir;

    /** A manager as ProjectManagerFactory builds it, over the application store file app.xml. */
    private ProjectManagerServiceImpl startManager() {
        File appFile = new File(_dir, "app.xml");
        AppConfigurationStoreFactory factory = new AppConfigurationStoreFactory();
        // The store is registered under the name app, with the app.xml path passed for both file
        // arguments.
        factory.createAppConfigurationStore("app", appFile.getPath(), appFile.getPath());
        ProjectManagerServiceImpl manager = new ProjectManagerServiceImpl();
        manager.addAppConfigurationStoreCreatorService(factory);
        Map<String, Object> properties = new HashMap<>();
        // The target value repeats the store name app given above, and the creator factory is
        // added before activate receives these properties.
        properties.put("ConfigurationStoreService.target", "app");
        properties.put("UseAppConfigurationStore", Boolean.TRUE);
        manager.activate(properties);
        return manager;
    }

    private File projectDir(String name) {
        File dir = new File(_dir, name);
        // The result of mkdirs is ignored, so asking twice for the same name returns the existing
        // folder.
        dir.mkdirs();
        return dir;
    }

    @Test
    void createdProjectsAreListedAgainAfterRestart() {
        ProjectManagerServiceImpl manager = startManager();
        File dir = projectDir("p1");
        MlProject created = manager.createMlProject(dir, Locale.get("en-US"), "First", MlProjectOptionsType.STANDARD);
        ((StandardMlProject) created).saveStore();
        // The project is saved explicitly through its StandardMlProject store before project.wf4
        // is expected inside the project folder.
        assertTrue(new File(dir, "project.wf4").isFile());

        // one project a folder; a name is required; the folder must exist
        assertThrows(ProjectManagerServiceException.class,
                () -> manager.createMlProject(dir, Locale.get("en-US"), "Again", MlProjectOptionsType.STANDARD));
        assertThrows(ProjectManagerServiceException.class,
                () -> manager.createMlProject(projectDir("p2"), Locale.get("en-US"), "", MlProjectOptionsType.STANDARD));
        // Unlike p1 and p2, the folder none is never created.
        assertThrows(ProjectManagerServiceException.class, () -> manager
                .createMlProject(new File(_dir, "none"), Locale.get("en-US"), "X", MlProjectOptionsType.STANDARD));
        manager.deactivate();

        // A fresh manager over the same app.xml must list the project created before the restart,
        // with its name and the absolute path of its folder.
        ProjectManagerServiceImpl restarted = startManager();
        List<MlProject> projects = restarted.getMlProjects(MlProjectsValidity.VALID);
        assertEquals(1, projects.size());
        MlProject loaded = projects.get(0);
        assertEquals("First", loaded.getProjectName());
        assertEquals(dir.getAbsolutePath(), loaded.getLocation());
        // ids are given afresh on every load
        assertNotEquals(created.getProjectId(), loaded.getProjectId());
        // the same folder cannot be loaded twice
        assertThrows(ProjectManagerServiceException.class, () -> restarted.loadMlProject(dir.getPath()));
    }

    @Test
    void missingProjectFolderGivesAnInvalidProjectThatCanBeRemoved() throws Exception {
        ProjectManagerServiceImpl manager = startManager();
        File dir = projectDir("gone");
        ((StandardMlProject) manager.createMlProject(dir, Locale.get("de-DE"), "Gone",
                MlProjectOptionsType.STANDARD)).saveStore();
        manager.deactivate();
        // Files.delete refuses a directory that still has entries, so the files inside are deleted
        // first and the folder last.
        for (File file : dir.listFiles()) {
            Files.delete(file.toPath());
        }
        Files.delete(dir.toPath());

        ProjectManagerServiceImpl restarted = startManager();
        // The project is still recorded but its folder is gone, so it appears under INVALID and
        // not under VALID.
        assertTrue(restarted.getMlProjects(MlProjectsValidity.VALID).isEmpty());
        List<MlProject> invalid = restarted.getMlProjects(MlProjectsValidity.INVALID);
        assertEquals(1, invalid.size());
        assertFalse(invalid.get(0).isValid());
        String id = invalid.get(0).getProjectId();
        assertThrows(ProjectManagerServiceException.class, () -> restarted.getMlProject(id));

        restarted.removeMlProject(invalid.get(0));
        restarted.deactivate();
        // A manager started after the removal lists nothing even for ALL, so the removal outlasted
        // the restart.
        assertTrue(startManager().getMlProjects(MlProjectsValidity.ALL).isEmpty());
    }

    @Test
    void onlyOneProjectIsOpenAtATime() {
        ProjectManagerServiceImpl manager = startManager();
        MlProject one = manager.createMlProject(projectDir("one"), Locale.get("en-US"), "One",
                MlProjectOptionsType.STANDARD);
        MlProject two = manager.createMlProject(projectDir("two"), Locale.get("en-US"), "Two",
                MlProjectOptionsType.STANDARD);

        manager.openMlProject(one.getProjectId(), null);
        assertTrue(manager.isOpened(one.getProjectId()));
        // While One is open, opening Two, removing One and closing the unopened Two each throw.
        assertThrows(ProjectManagerServiceException.class, () -> manager.openMlProject(two.getProjectId(), null));
        assertThrows(ProjectManagerServiceException.class, () -> manager.removeMlProject(one));
        assertThrows(ProjectManagerServiceException.class, () -> manager.closeMlProject(two.getProjectId(), null));

        manager.closeMlProject(one.getProjectId(), null);
        // Closing One frees the single open slot, so Two can open and becomes the opened project.
        manager.openMlProject(two.getProjectId(), null);
        assertEquals(two, manager.getOpenedMlProject());
    }
}
