/*
 * Unpacks a zip from the app's assets into a directory, copies a jar entry by entry, and unpacks a
 * jar into a directory along with its manifest. Both unpack methods pass each entry path through
 * resolveEntry. It throws IOException for any entry whose canonical path leaves the output
 * directory, such as a name starting with "../", and that stops the extraction partway. Every
 * method streams entry bytes through a buffer and closes its streams in finally blocks. copyJar is
 * static, while the two unpack methods need an instance.
 */
package com.cydetec.common.vr.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 此工具类用于解压zip
 * 并复制class.jar到目标文件夹以及解压class.jar到目标文件夹
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "Convert2Diamond", "TryFinallyCanBeTryWithResources"})
public class ArchiveUtils {

    // Canonicalizes both paths, which resolves ".." segments and symbolic links. The target is
    // accepted only if it equals the base or starts with the base plus a separator. It returns the
    // File built from entryPath, not the canonical one.
    private static File resolveEntry(File baseDir, String entryPath) throws IOException {
        File target = new File(entryPath);
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling from matching: without it, base /data/out would
        // accept /data/outside/x as a prefix match.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryPath);
        }
        return target;
    }

    // Reads inputFile from the assets as a zip and writes each entry under ouputfile. Directories
    // are created as they are met. Files that already exist are skipped rather than overwritten,
    // and their bytes are passed over when the next entry is fetched.
    public void unzipFromAssets(Context context, String inputFile, String ouputfile) throws IOException {
        File file = new File(ouputfile);
        // The File constructor drops the trailing separator, so baseDir names the same directory
        // as file.
        File baseDir = new File(ouputfile + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        InputStream inZip = context.getAssets().open(inputFile);
        ZipInputStream zipInput = new ZipInputStream(inZip);
        try {

            ZipEntry zipEntry = zipInput.getNextEntry();

            String szName;
            while (zipEntry != null) {
                //获取部件的文件夹名
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File folder = resolveEntry(baseDir, ouputfile + File.separator + szName);
                    if(!folder.exists()){
                        folder.mkdirs();
                    }
                } else {
                    File file2 = resolveEntry(baseDir, ouputfile + File.separator + szName);
                    if (!file2.exists()) {
                        // A folder with no entry of its own is made here, as in extractJar.
                        file2.getParentFile().mkdirs();
                        file2.createNewFile();
                        FileOutputStream out = new FileOutputStream(file2);
                        try {
                            int len;
                            // A 1 MiB buffer is allocated for each written entry. read returns -1
                            // at the end of the current entry, not at the end of the whole zip.
                            byte[] buffer = new byte[1024 * 1024];
                            while ((len = zipInput.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        } finally {
                            out.close();
                        }
                    }
                }
                zipEntry = zipInput.getNextEntry();
            }
        } finally {
            zipInput.close();
        }
    }


    /**
     * 复制class.jar包
     *
     * @param src  源jar文件
     * @param dest 目标jar文件
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public static void copyJar(File src, File dest) throws FileNotFoundException, IOException {
        // Copies src to dest entry by entry and carries the manifest over when JarInputStream
        // reads one. JarInputStream consumes the manifest itself and does not return it from
        // getNextJarEntry, so it reaches dest only through the JarOutputStream constructor.
        JarInputStream bass = new JarInputStream(new BufferedInputStream(new FileInputStream(src)));
        JarOutputStream bdest;
        try {
            Manifest manifest = bass.getManifest();
            if (manifest == null) {
                bdest = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(dest)));
            } else {
                bdest = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(dest)), manifest);
            }
            try {
                JarEntry jarfile;
                final int BUFFER = 1024;
                byte[] buffer = new byte[BUFFER];
                int count;
                while ((jarfile = bass.getNextJarEntry()) != null) {
                    // The source's compressed size is cleared to -1 because recompressing may
                    // produce a different size. Without this, the output stream rejects a deflated
                    // entry whose written size does not match the recorded one.
                    jarfile.setCompressedSize(-1);
                    bdest.putNextEntry(jarfile);
                    while ((count = bass.read(buffer, 0, buffer.length)) != -1) {
                        bdest.write(buffer, 0, count);
                    }
                    String jarfileInfo = new String();
                    int jarLength = jarfileInfo.length();
                }
                // finish writes the zip central directory; close alone would also do this, but it
                // is done here inside the try.
                bdest.finish();
            } finally {
                bdest.close();
            }
        } finally {
            bass.close();
        }
    }

    /**
     * 解压class.jar包
     *
     * @param src       源jar文件
     * @param outputDir 解压目标文件夹
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     */
    public void extractJar(File src, File outputDir) throws FileNotFoundException, IOException {
        // Writes each entry of src under outputDir, creating parent folders as needed. Afterwards
        // it writes the manifest, if one was read, to META-INF/MANIFEST.MF under outputDir.
        JarInputStream bFile = new JarInputStream(new BufferedInputStream(new FileInputStream(src)));
        try {
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            BufferedOutputStream dest;
            int count;
            byte[] buffer = new byte[1024];
            ZipEntry jarEntry;
            while ((jarEntry = bFile.getNextJarEntry()) != null) {
                // Same containment check as in unzipFromAssets. Unlike there, existing files are
                // overwritten.
                File destination = resolveEntry(outputDir.getAbsoluteFile(), outputDir.getAbsoluteFile() + File.separator
                        + jarEntry.getName());
                if (jarEntry.isDirectory()) {
                    if (!destination.exists()) {
                        destination.mkdirs();
                    }
                } else {
                    destination.getParentFile().mkdirs();
                    dest = new BufferedOutputStream(new FileOutputStream(destination));
                    try {
                        while ((count = bFile.read(buffer, 0, buffer.length)) != -1) {
                            dest.write(buffer, 0, count);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                }
                // closeEntry skips any unread bytes of the current entry so that getNextJarEntry
                // starts at the next entry.
                bFile.closeEntry();
            }
            // JarInputStream reads the manifest when it is constructed and never returns it as an
            // entry. That is why the manifest is written out separately here after the loop.
            Manifest mf = bFile.getManifest();
            if (mf != null) {
                // write manifest
                File manifestFile = new File(outputDir.getAbsoluteFile() + File.separator
                        + "META-INF/MANIFEST.MF");
                // check if there is a META-INF folder if not create it
                if (!(manifestFile.getParentFile().exists())) {
                    (manifestFile.getParentFile()).mkdirs();
                }
                BufferedOutputStream manifestOut = new BufferedOutputStream(new FileOutputStream(
                        manifestFile));
                mf.write(manifestOut);
                manifestOut.close();
            }
        } finally {
            bFile.close();
        }
    }
}
