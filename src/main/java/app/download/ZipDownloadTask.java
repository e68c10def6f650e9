/*
 * Downloads a zip named fileName_version.zip from a server dir and extracts it into a dir named
 * fileName_version. The inner load task first looks for an extracted copy in local storage and
 * then in external storage. After a download it creates the target dir, extracts each entry,
 * checks the file count, deletes the zip and deletes sibling dirs of other versions before
 * finishing. An extraction failure reports an error, deletes the zip and the partly filled dir,
 * and finishes the load with an error. The outer task copies the target dir from a shared load
 * when it has none of its own.
 */
package app.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.Diagnostics;
import app.core.platform.android.StorageDirs;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import rs.lib.mp.Log;
import rs.lib.mp.Platform;
import rs.lib.mp.RsError;
import rs.lib.mp.locale.Translator;

/**
 * Downloads a versioned zip package, unzips it into the target dir
 * and purges old versions.
 */
public final class ZipDownloadTask extends DownloadTask {
    private final String fileName;
    private final int version;
    private final String localDirPath;

    /**
     * Dir with files extracted from the zip, named fileName_version.
     */
    public File targetDir;

    public ZipDownloadTask(String fileName, int version, String serverDirUrl, String localDirPath) {
        // For fileName trees and version 3, the url is serverDirUrl + "/trees_3.zip" and the local
        // dir is localDirPath under the app's files dir.
        super(serverDirUrl + "/" + fileName + "_" + version + ".zip", new File(Platform.Companion.getContext().getFilesDir(), localDirPath));

        this.fileName = fileName;
        this.version = version;
        this.localDirPath = localDirPath;

        setName("ZipDownloadTask()");
        // Uses the same relative path under external storage. It is handed to each load task
        // created in createTask.
        externalDir = new File(StorageDirs.getExternalDir(Platform.Companion.getContext()), localDirPath);
    }

    public final File getTargetDir() {
        return targetDir;
    }

    public final void setTargetDir(File targetDir) {
        this.targetDir = targetDir;
    }

    @Override
    public void done() {
        // A task that shares another's pending load takes that load's target dir.
        if (targetDir == null && load instanceof ZipFileLoadTask) {
            targetDir = ((ZipFileLoadTask) load).loadTargetDir();
        }
        super.done();
    }

    @Override
    protected LoadTask createTask() {
        // Each load gets the external dir so that checkLocalCopy can look there as well.
        LoadTask task = new ZipFileLoadTask();
        task.setExternalDir(externalDir);
        return task;
    }

    private final class ZipFileLoadTask extends LoadTask {
        private boolean unzipped;

        public ZipFileLoadTask() {
            super(ZipDownloadTask.this.url, ZipDownloadTask.this.dir);
        }

        File loadTargetDir() {
            return getTargetDir();
        }

        @Override
        protected boolean checkLocalCopy() {
            // For fileName trees and version 3, it looks for trees_3 under dir and then under the
            // external dir. The local path stays as the target when neither exists, so extraction
            // goes there.
            String unzippedDirName = fileName + "_" + version;
            // a. local storage
            File file = new File(dir, unzippedDirName);
            setTargetDir(file); // set anyway, e.g. we use it to create dir if not exists
            if (file.exists()) return true; // found
            // b. external storage
            file = getExternalDir() != null ?
                    new File(getExternalDir(), unzippedDirName) :
                    file; // if external dir not found, use normal file
            boolean exists = file.exists();
            if (exists) setTargetDir(file); // set only if exists
            return exists;
        }

        /**
         * Deletes each entry in dir whose name starts with fileName and whose text after one
         * separator character parses to another version. With fileName trees and version 3,
         * trees_2 is deleted, trees_3 is kept, and trees_3.zip is logged and skipped because
         * "3.zip" does not parse.
         */
        private final void purgeOldVersions() {
            File directory = dir;
            File[] files = directory.listFiles();
            // listFiles gives null when dir is missing or unreadable, and then nothing is purged.
            if (files == null) return;
            for (File file : files) {
                String name = file.getName();
                Diagnostics.log("file: " + file.getName());
                if (StringsKt.indexOf(name, fileName, 0, false) != 0) continue;

                String versionIndexString = name.substring(fileName.length() + 1);

                int versionIndex;
                try {
                    versionIndex = Integer.parseInt(versionIndexString);
                } catch (NumberFormatException e) {
                    Diagnostics.logWarning("Unexpected versionIndex, name=" + name + ", versionIndexString=" + versionIndexString);
                    continue;
                }

                if (version != versionIndex) {
                    Diagnostics.log("old version file detected, name=" + name + ", purging...");
                    FilesKt.deleteRecursively(file);
                }
            }
        }

        /**
         * Reports the error, then deletes the zip at the task url, read as a file URI, and any
         * partly extracted dir before finishing with an error. unzipped is set first, so onDone
         * sees that this path ran.
         */
        private final void failWithError(String reason, String details) {
            String zipUrl = String.valueOf(ZipDownloadTask.this.getUrl());
            StringBuilder title = new StringBuilder();
            title.append("SpriteTreeServerLoadTask.unzipFiles(), ");
            title.append(reason);
            Diagnostics.reportError(title.toString(), "zipUrl=" + zipUrl + ", " + details);
            unzipped = true;

            try {
                (new File(new URI(zipUrl))).delete();
                File unzippedDir = new File(dir, fileName + "_" + version);
                if (unzippedDir.exists()) {
                    FilesKt.deleteRecursively(unzippedDir);
                }
            } catch (URISyntaxException e) {
                // The URI failure finishes the task here, in place of the error below.
                errorFinish((new RsError("error", Translator.translate("Landscape load error") + " 2")));
                e.printStackTrace();
                return;
            }

            errorFinish((new RsError("error", Translator.translate("Landscape load error"))));
        }

        private final void completeTask() {
            done();
        }

        private final void purgeAndComplete() {
            purgeOldVersions();
            completeTask();
        }

        /**
         * Extracts every entry into the target dir. It refuses entries that would land outside
         * that dir or overwrite an existing file. Each failure goes through failWithError and
         * returns, so the zip is deleted and completion is skipped.
         */
        private final void unzip(String zipUrl) {
            byte[] buffer = new byte[8192];

            File zipfile;
            try {
                zipfile = new File(new URI(zipUrl));
            } catch (URISyntaxException e) {
                failWithError("URISyntaxException", StringsKt.trimIndent("\n     e...\n     " + Log.getStackTraceString(e) + "\n     "));
                return;
            }

            ZipInputStream zis;
            try {
                zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
            } catch (FileNotFoundException e) {
                failWithError("FileNotFoundException", "zipFile=" + zipfile);
                return;
            }

            int extractedCount = 0;
            try {
                // The trailing separator makes the prefix test exact. With target /data/trees_3/,
                // the entry ../trees_30/a resolves to /data/trees_30/a and is rejected, even
                // though that path begins with /data/trees_3.
                String targetPath = getTargetDir().getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry entry = zis.getNextEntry();
                    if (entry == null) {
                        break;
                    }
                    String entryName = entry.getName();
                    File outFile = new File(getTargetDir(), entryName);

                    // reject entries that would be written outside of the target dir
                    if (!outFile.getCanonicalPath().startsWith(targetPath)) {
                        failWithError("invalid entry name", "outFileName=" + entryName);
                        return;
                    }

                    if(outFile.exists()) {
                        failWithError("file already exists", "outFileName=" + entryName);
                        return;
                    }

                    // Entries are written as plain files. An entry whose parent dir is absent
                    // makes this constructor throw FileNotFoundException, which is caught below as
                    // FileNotFoundException2.
                    FileOutputStream out = new FileOutputStream(outFile);
                    extractedCount++;
                    try {
                        int cnt;
                        while (true) {
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole zip, so each inner loop copies exactly one entry.
                            cnt = zis.read(buffer);
                            if (cnt == -1) break;
                            out.write(buffer, 0, cnt);
                        }
                    } finally {
                        out.close();
                    }
                }
            } catch (FileNotFoundException e) {
                failWithError("FileNotFoundException2", "zipFile=" + zipfile);
                return;
            } catch (IOException e) {
                failWithError("ioException", StringsKt.trimIndent("\n     e...\n     " + Log.getStackTraceString(e) + "\n     "));
                return;
            } finally {
                try {
                    zis.close();
                } catch (IOException e) {
                    // Also runs after an early return on failure, which has already reported.
                    if (!isFinished()) failWithError("zis.close()", StringsKt.trimIndent("\n     e...\n     " + Log.getStackTraceString(e) + "\n     "));
                }
            }
            // A close error fails an extraction that had gone well.
            if (isFinished()) return;

            // A zip with no entries counts as a failure.
            if (extractedCount == 0) {
                failWithError("No files found", "");
                return;
            }

            // every extracted entry must be present in the target dir
            File[] files = getTargetDir().listFiles();
            if (files == null) {
                throw new IllegalStateException("Required value was null.");
            }
            if (files.length != extractedCount) {
                throw new IllegalStateException("Check failed.");
            }
            // The zip is removed only after a full extraction has passed every check.
            zipfile.delete();
            purgeAndComplete();
        }

        @Override
        protected void onDownloadFinished() {
            Object url = ZipDownloadTask.this.getUrl();
            Diagnostics.log("SpriteTreeFileDownloadClientTask.onDownloadTaskFinish(), zipUrl: " + url);
            // mkdir creates only the last path level.
            if (!getTargetDir().exists()) {
                getTargetDir().mkdir();
            }
            unzip(String.valueOf(url));
        }

        @Override
        protected void onDone(boolean value) {
            // unzipped only marks that failWithError ran. It is cleared here before the base done
            // handling.
            if (unzipped) {
                unzipped = false;
            }
            handleDone(value);
        }
    }
}
