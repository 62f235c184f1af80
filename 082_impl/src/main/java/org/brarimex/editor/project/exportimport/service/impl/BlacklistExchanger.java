/*
 * Converts a project's blacklist connections to and from the exchangeable form used in an
 * exchanged project archive. On export, createExchangeableItem walks each blacklist id of the
 * configuration item and turns each local or HTTP connection descriptor into a
 * BlacklistDescription; local ones carry a StorableFile placing their directory inside the
 * archive. On import, populateConfigurationItem validates its arguments, clears the project's
 * existing connections, then rebuilds one descriptor per description through BlacklistService. For
 * each local blacklist it creates a folder and records in extractionMap which folder each archived
 * directory path maps to. Public static methods forward to one shared helper instance.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.items.BlacklistDescription;
import org.brarimex.foundation3.exchangeproject.items.BlacklistExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistExchanger extends ProjectExchanger {

    private static class BlacklistExchangerHelper {

        /**
         * All three arguments must be non-null and the base directory must already exist. Only
         * existence is checked, so the path is not tested for being a directory.
         */
        private void checkParam(BlacklistExchangeableItem blacklistExchangeableItem,
                                BlacklistProjectConfigurationItem blacklistProjectItem, File baseGlossayDirectory)
                throws ProjectExchangerException {
            if (blacklistExchangeableItem == null || blacklistProjectItem == null
                    || baseGlossayDirectory == null) {
                throw new ProjectExchangerException(
                        "Null parameter(s)", false);
            }

            if (!baseGlossayDirectory.exists()) {
                throw new ProjectExchangerException(
                        "Non existing baseBlacklistDirectory", false);
            }
        }

        /**
         * Returns null when the description has no type or an unhandled one; the caller logs and
         * skips it. The selected flag passed to the service is true for both kinds.
         */
        private BlacklistConnectionDescriptor createBlacklistConnectionDescriptor(
                BlacklistDescription exchangedBlacklistDescription,
                File baseBlacklistDirectory, boolean mandatoryRemoteUrlObfuscation,
                boolean importRemoteBlacklistAsReadonly, Map<String, File> extractionMap,
                BlacklistService blacklistService) {

            BlacklistConnectionDescriptor result = null;
            BlacklistDescription.BlacklistType blacklistType = exchangedBlacklistDescription.getBlacklistType();
            boolean readOnly = exchangedBlacklistDescription.isReadOnly();
            boolean selected = true;
            if (blacklistType != null) {
                String name = exchangedBlacklistDescription.getBlacklistName();
                Locale target = exchangedBlacklistDescription.getTargetLanguage();
                switch (blacklistType) {
                    case LOCAL_BLACKLIST:
                        // The folder under baseBlacklistDirectory uses the name after
                        // replaceForbiddenChars, while the descriptor keeps the unchanged name.
                        // Two names that map to the same string would share one folder.
                        String blaclistName = ReplaceForbiddenCharsUtils
                                .replaceForbiddenChars(exchangedBlacklistDescription.getBlacklistName());
                        File extractLocation = new File(baseBlacklistDirectory, blaclistName);
                        // Creates only the last path level, and the returned boolean is ignored,
                        // so an existing folder is reused. This runs before the directory check
                        // below, so the folder remains if that check throws.
                        extractLocation.mkdir();
                        StorableFile storedBlacklistDirectory = exchangedBlacklistDescription.getDirectory();
                        // A local blacklist without a stored directory has nothing to extract, so
                        // the import stops with ProjectExchangerException.
                        if (storedBlacklistDirectory == null) {
                            throw new ProjectExchangerException("Null blacklistDirectory", false);
                        }
                        String path = extractLocation.getAbsolutePath();
                        LocalBlacklistConnectionDescriptor local = blacklistService
                                .createLocalBlacklistDescriptor(path, name, target, readOnly, selected);
                        // The creation date is the moment of import, not any time carried in the
                        // archive.
                        local.setCreationDate(System.currentTimeMillis());
                        // extractionMap is optional. When given, it maps the stored directory's
                        // path inside the archive to the folder created above, so the archived
                        // content can later be extracted there.
                        if (extractionMap != null) {
                            extractionMap.put(storedBlacklistDirectory.getArchivePath(),
                                    extractLocation);
                        }
                        result = local;
                        // setSelected repeats the true already passed to the service, and the
                        // descriptor is marked valid without any check of the folder's contents.
                        local.setSelected(true);
                        local.setValid(true);
                        break;
                    case REMOTE_BLACKLIST:
                        // Read-only is forced when either the archived description or the caller
                        // asks for it: true||false gives true, false||false gives false.
                        readOnly = readOnly || importRemoteBlacklistAsReadonly;
                        String url = exchangedBlacklistDescription.getUrl();
                        boolean obfuscate = mandatoryRemoteUrlObfuscation
                                || Boolean.TRUE == exchangedBlacklistDescription.getObfuscateUrl();
                        result = blacklistService.createHttpBlacklistDescriptor(url, name, target, readOnly,
                                selected, obfuscate);
                        break;
                    default:
                        // Logged only; result stays null and the blacklist is skipped by the
                        // caller.
                        LOG.error("Unknown blacklist type: {}", blacklistType.getName());
                        break;
                }
            }

            return result;
        }

        private BlacklistDescription createBlacklistDescriptionHttp(
                HttpBlacklistConnectionDescriptor connDescriptor) {
            BlacklistDescription blacklistDescription = new BlacklistDescription(
                    connDescriptor.getTargetLocale(), connDescriptor.getSymbolicName(),
                    BlacklistDescription.BlacklistType.REMOTE_BLACKLIST, connDescriptor.isReadOnly());
            blacklistDescription.setUrl(connDescriptor.getUrl());
            blacklistDescription.setObfuscateUrl(connDescriptor.isUseObfuscatedUrl());
            return blacklistDescription;
        }

        /**
         * The descriptor's URL is used as a local filesystem path. The archive entry is
         * archivePath plus the platform separator plus that path's last element. For example,
         * "blacklists" and "/data/bl/medical" give "blacklists/medical" on Unix-style systems.
         */
        private BlacklistDescription createBlacklistDescriptionLocal(String archivePath,
                                                                     LocalBlacklistConnectionDescriptor connDescriptor) {
            BlacklistDescription blacklistDescription = new BlacklistDescription(
                    connDescriptor.getTargetLocale(), connDescriptor.getSymbolicName(),
                    BlacklistDescription.BlacklistType.LOCAL_BLACKLIST, connDescriptor.isReadOnly());
            String blacklistLocation = connDescriptor.getUrl();
            File file = new File(blacklistLocation);
            StorableFile storable = new StorableFile(file, archivePath + File.separator + file.getName(),
                    true);
            blacklistDescription.setDirectory(storable);
            return blacklistDescription;
        }

        /**
         * A missing list is turned into an empty one, so the import loop then adds nothing after
         * the existing connections are cleared.
         */
        private List<BlacklistDescription> provideBlacklistDescriptionList(
                BlacklistExchangeableItem blacklistExchangeableItem) {
            List<BlacklistDescription> blacklistExchangeableItemList = blacklistExchangeableItem
                    .getBlacklistList();
            if (blacklistExchangeableItemList == null) {
                blacklistExchangeableItemList = new ArrayList<>(0);
            }
            return blacklistExchangeableItemList;
        }

        /**
         * A null configuration item yields an empty exchangeable item and a logged error instead
         * of an exception. Any descriptor that is neither local nor HTTP, including a null one
         * (instanceof is false for null), aborts the whole export.
         */
        protected BlacklistExchangeableItem createExchangeableItem(
                BlacklistProjectConfigurationItem blacklistConfigurationItem, String archivePath) {
            BlacklistExchangeableItem blacklistExchangeableItem = new BlacklistExchangeableItem();
            if (blacklistConfigurationItem == null) {
                LOG.error("Null blacklistConfigurationItem");
                return blacklistExchangeableItem;
            }
            List<BlacklistDescription> blacklistDescriptionList = new ArrayList<>();
            Set<String> blacklistKeys = blacklistConfigurationItem.getBlacklistIds();
            // Descriptions are added in the iteration order of the set returned by
            // getBlacklistIds.
            for (String blacklistId : blacklistKeys) {
                BlacklistConnectionDescriptor connectionDescriptor = blacklistConfigurationItem
                        .getBlacklistConnectionDescriptorById(blacklistId);
                BlacklistDescription blacklistDescription;
                if (connectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
                    LocalBlacklistConnectionDescriptor localBlacklistConnectionDescriptor = (LocalBlacklistConnectionDescriptor) connectionDescriptor;
                    blacklistDescription = createBlacklistDescriptionLocal(archivePath,
                            localBlacklistConnectionDescriptor);
                } else if (connectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
                    HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor = (HttpBlacklistConnectionDescriptor) connectionDescriptor;
                    blacklistDescription = createBlacklistDescriptionHttp(httpBlacklistConnectionDescriptor);
                } else {
                    throw new ProjectExchangerException("Unsupported blacklist type", false);
                }
                blacklistDescriptionList.add(blacklistDescription);
            }

            blacklistExchangeableItem.setBlacklistList(blacklistDescriptionList);
            return blacklistExchangeableItem;
        }

        protected void populateConfigurationItem(
                BlacklistExchangeableItem blacklistExchangeableItem,
                BlacklistProjectConfigurationItem blacklistProjectItem, boolean mandatoryRemoteUrlObfuscation,
                boolean importRemoteBlacklistAsReadonly, File baseGlossayDirectory, Map<String, File> extractionMap,
                BlacklistService blacklistService) throws ProjectExchangerException {

            // Validation runs before the existing connections are removed, so bad arguments leave
            // the item unchanged.
            checkParam(blacklistExchangeableItem, blacklistProjectItem, baseGlossayDirectory);
            List<BlacklistDescription> blacklistExchangeableItemList =
                    provideBlacklistDescriptionList(blacklistExchangeableItem);
            // After this point, a description that throws (for example, a local one without a
            // directory) leaves the item holding only the blacklists added before it.
            blacklistProjectItem.removeAllConnectionDescritors();
            for (BlacklistDescription exchangedBlacklistDescription : blacklistExchangeableItemList) {
                BlacklistConnectionDescriptor blacklistConnectionDescriptor = createBlacklistConnectionDescriptor(
                        exchangedBlacklistDescription, baseGlossayDirectory, mandatoryRemoteUrlObfuscation,
                        importRemoteBlacklistAsReadonly, extractionMap, blacklistService);
                // Descriptions with no type or an unknown type are logged and skipped, so the
                // rebuilt list can be shorter than the archived one.
                if (blacklistConnectionDescriptor == null) {
                    LOG.error("Unable to add blacklist");
                } else {
                    blacklistProjectItem.addBlacklistConnectionDescriptor(blacklistConnectionDescriptor);
                    LOG.info("Added blacklist: {}",
                            blacklistConnectionDescriptor.getDescriptiveLocation());
                }
            }
        }
    }

    private static BlacklistExchangerHelper helper = new BlacklistExchangerHelper();
    private static final Logger LOG = LoggerFactory
            .getLogger(BlacklistExchanger.class);

    public static BlacklistExchangeableItem createExchangeableItem(
            BlacklistProjectConfigurationItem blacklistConfigurationItem, String archivePath) {
        return helper.createExchangeableItem(blacklistConfigurationItem, archivePath);
    }

    /**
     * The two boolean flags come last here but are passed first to the helper, so their relative
     * order must be kept when editing either signature.
     */
    public static void populateConfigurationItem(BlacklistExchangeableItem blacklistExchangeableItem,
                                                 BlacklistProjectConfigurationItem blacklistProjectItem, File baseGlossayDirectory,
                                                 Map<String, File> extractionMap, BlacklistService blacklistService,
                                                 boolean mandatoryRemoteUrlObfuscation, boolean importRemoteBlacklistAsReadonly)
            throws ProjectExchangerException {
        helper.populateConfigurationItem(blacklistExchangeableItem, blacklistProjectItem,
                mandatoryRemoteUrlObfuscation, importRemoteBlacklistAsReadonly, baseGlossayDirectory, extractionMap,
                blacklistService);
    }
}
