/*
 * Runs the Hunspell connection info provider against a fake bundle built from dynamic proxies.
 * Bundle entries come from a temp folder holding one en-US dictionary and a replacements file that
 * maps en-GB to en-US, and data files land in a second temp folder. The Activator is started with
 * the fake context before the provider is activated, and it is stopped after each test.
 */
package org.brarimex.editor.spellcheck.hunspell.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.spellcheck.hunspell.activator.Activator;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderException;
import org.brarimex.tm3.spellcheck.hunspell.HunspellSpellCheckConnectionInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

class HunspellConnectionInfoProviderTest {

    @TempDir
    Path _dir;

    private Path _bundleRoot;

    /**
     * The folder that getDataFile resolves paths against.
     */
    private Path _dataArea;

    private HunspellConnectionInfoProvider _provider;

    /** A bundle whose entries are the files under _bundleRoot and whose data area is _dataArea. */
    @BeforeEach
    void startBundle() throws Exception {
        _bundleRoot = Files.createDirectories(_dir.resolve("bundle"));
        _dataArea = Files.createDirectories(_dir.resolve("data"));
        Path dictionaries = Files.createDirectories(_bundleRoot.resolve("en-US"));
        // The dictionary files are named index, so finding files named after the locale shows that
        // the provider renames them on unpacking.
        Files.write(dictionaries.resolve("index.aff"), "SET UTF-8\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dictionaries.resolve("index.dic"), "1\nhello\n".getBytes(StandardCharsets.UTF_8));
        Path resources = Files.createDirectories(_bundleRoot.resolve("resources"));
        Files.write(resources.resolve(HunspellConnectionInfoProvider.HUNSPELL_DICTONARY_LOCALE_REPLACEMENTS),
                "en-GB=en-US\n".getBytes(StandardCharsets.UTF_8));

        // Only findEntries gets an answer; every other Bundle method returns null.
        Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> method.getName().equals("findEntries")
                        ? entries((String) args[0], (String) args[1])
                        : null);
        BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getBundle")) {
                        return bundle;
                    }
                    // Strips a leading slash so the data path resolves inside _dataArea; for
                    // example, /en-US becomes _dataArea/en-US.
                    return method.getName().equals("getDataFile") ? _dataArea.resolve(((String) args[0])
                            .replaceFirst("^/", "")).toFile() : null;
                });
        // Sets the static context before the provider is created and activated.
        new Activator().start(context);
        _provider = new HunspellConnectionInfoProvider();
        _provider.activate();
    }

    @AfterEach
    void stopBundle() throws Exception {
        // Clears the static context so it does not carry into the next test.
        new Activator().stop(null);
    }

    /** Entry URLs carry the path inside the bundle, as the framework's bundleentry URLs do. */
    private java.util.Enumeration<URL> entries(String path, String pattern) throws Exception {
        // A trailing slash is ensured so file names can be appended, and a leading slash is
        // removed only to resolve the folder under _bundleRoot.
        String dirPath = path.endsWith("/") ? path : path + "/";
        File dir = _bundleRoot.resolve(dirPath.replaceFirst("^/", "")).toFile();
        List<URL> urls = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The pattern is compared as an exact name, and a null pattern takes every file.
                if (pattern == null || file.getName().equals(pattern)) {
                    // Builds the entry path with a leading slash, plus a trailing slash for
                    // folders: path en-US and file index.dic give /en-US/index.dic.
                    String entry = (dirPath.startsWith("/") ? "" : "/") + dirPath + file.getName()
                            + (file.isDirectory() ? "/" : "");
                    // The handler opens the real file, so reading the URL returns the file's
                    // bytes.
                    urls.add(new URL("bundleentry", "1", -1, entry, new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return file.toURI().toURL().openConnection();
                        }
                    }));
                }
            }
        }
        // No match gives null rather than an empty enumeration, as Bundle.findEntries does.
        return urls.isEmpty() ? null : Collections.enumeration(urls);
    }

    @Test
    void dictionaryIsUnpackedUnderTheLocaleName() throws Exception {
        HunspellSpellCheckConnectionInfo info = (HunspellSpellCheckConnectionInfo) _provider
                .provideSpellCheckConnectionInfo("en-US");

        File base = new File(info.getDictionaryBasePath());
        // The base path is the locale folder plus the locale name, with no extension; the .aff and
        // .dic files sit beside it.
        assertEquals(_dataArea.resolve("en-US").resolve("en-US").toFile(), base);
        assertTrue(new File(base.getPath() + ".aff").isFile());
        assertEquals("1\nhello\n", new String(Files.readAllBytes(new File(base.getPath() + ".dic").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    void localeWithoutDictionaryUsesItsReplacementOrFails() throws Exception {
        HunspellSpellCheckConnectionInfo info = (HunspellSpellCheckConnectionInfo) _provider
                .provideSpellCheckConnectionInfo("en-GB");
        // the replacement's files are unpacked under the asked locale's name
        assertTrue(new File(info.getDictionaryBasePath() + ".dic").isFile());
        // The en-GB request is served from the en-US files, yet the result is named en-GB.
        assertEquals("en-GB", new File(info.getDictionaryBasePath()).getName());

        // fr-FR has neither a folder nor a replacement, and the exception message must name it.
        SpellcheckProviderException noDictionary = assertThrows(SpellcheckProviderException.class,
                () -> _provider.provideSpellCheckConnectionInfo("fr-FR"));
        assertTrue(noDictionary.getMessage().contains("fr-FR"), noDictionary.getMessage());
        // Text that is not a locale code is refused in the same way.
        assertThrows(SpellcheckProviderException.class, () -> _provider.provideSpellCheckConnectionInfo("not a locale"));
    }
}
