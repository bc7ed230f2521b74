/*
 * Collects file-system helpers for an Android app: resolving internal, cache and external storage
 * paths; copying, moving and deleting files and directory trees; writing and reading byte arrays
 * from external storage, app-private files, assets and raw resources; and reporting the free and
 * total space of a volume. getInstance lazily creates one instance, and that singleton reference
 * is the class's only state. External-storage path and save methods first check existSD and yield
 * null or false when the medium is not mounted. The directory copy and move methods recurse into
 * subdirectories and call the single-file methods for each file.
 */
package com.bradarix.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static String TAG = "FileUtil";
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static FileUtil fileUtil = null;

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        if (fileUtil == null)
            fileUtil = new FileUtil();
        return fileUtil;
    }

    /**
     * 判断SD卡是否存在
     */
    public boolean existSD() {
        // True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only
        // mount, which reports MEDIA_MOUNTED_READ_ONLY, yields false.
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ? true : false;
    }

    public String getFilesDirPath(Context context) {
        return context.getFilesDir().getPath();
    }

    public String getFileCachePath(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * 获得SD卡虚拟路径
     */
    public String getSDCardPath() {
        // Stays null when external storage is not mounted, so callers must check the result before
        // using it.
        String sdpath = null;
        if (existSD())
            sdpath = Environment.getExternalStorageDirectory().getPath();
        return sdpath;
    }

    /**
     * Returns the files directory path ending in a separator, or null when external storage is not
     * mounted; type goes to Context.getExternalFilesDir, where null means the root files
     * directory.
     */
    public String getExternalFilesDir(Context context, String type) {
        String str = null;
        if (existSD()) {
            try {
                StringBuilder path = new StringBuilder();
                File fdir = context.getExternalFilesDir(type);
                if (fdir != null) {
                    path.append(fdir.getAbsolutePath());
                    // The trailing separator lets callers append a file name directly.
                    path.append(File.separator);
                } else {
                    //系统未提供目录时，在external storage中拼接该包对应的files目录
                    path.append(Environment.getExternalStorageDirectory().getPath());
                    // The fallback builds the external root plus /Android/data/<package>/files/
                    // and then File.separator, so on Android the result ends in two slashes.
                    path.append("/Android/data/");
                    path.append(context.getPackageName());
                    path.append("/files/");
                    path.append(File.separator);
                }
                str = path.toString();
            } catch (Exception e) {
                // On an exception the path is read again from the system, and this time it has no
                // trailing separator.
                str = context.getExternalFilesDir(type).getPath();
            }
        }
        return str;
    }

    /**
     * Follows the same scheme as getExternalFilesDir but for the cache directory; an exception
     * here leaves the result null.
     */
    public String getExternalCacheDir(Context context) {
        String str = null;
        if (existSD()) {
            try {
                StringBuilder path = new StringBuilder();
                File tmpDir = context.getExternalCacheDir();
                if (tmpDir != null) {
                    path.append(tmpDir.getAbsolutePath());
                    path.append(File.separator);
                } else {
                    //系统未提供目录时，在external storage中拼接该包对应的cache目录
                    path.append(Environment.getExternalStorageDirectory().getPath());
                    path.append("/Android/data/");
                    path.append(context.getPackageName());
                    path.append("/cache/");
                    path.append(File.separator);
                }
                str = path.toString();
            } catch (Exception e) {

            }
        }
        return str;
    }

    /**
     * Deletes depth first, children before their directory, because File.delete removes only empty
     * directories; the first failure ends the walk and returns false, leaving the remaining
     * entries in place. A plain file skips the loop and is deleted directly.
     */
    public boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Blocks until the process exits; true only means it started and finished without an
     * exception, not that its exit status was zero.
     */
    public boolean runCommand(String cmd) {
        try {
            Runtime.getRuntime().exec(cmd).waitFor();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * newPath must end with a separator because child paths are built by appending names: newPath
     * "/a/b/" plus child "x.txt" gives "/a/b/x.txt". Returns -1 when the source is missing or
     * cannot be listed (list returns null for a plain file), otherwise 0, whatever the nested
     * copies return.
     */
    public int copyDir(String oldPath, String newPath) {
        File file = new File(oldPath);
        if (!file.exists()) {
            return -1;
        }
        String[] fileList = file.list();
        if (fileList == null)
            return -1;
        File tmp = null;
        File mkDir = new File(newPath);
        // mkdirs also creates any missing parents of the destination.
        if (!mkDir.exists())
            mkDir.mkdirs();
        for (int i = 0; i < fileList.length; i++) {
            tmp = new File(file, fileList[i]);
            if (tmp.isDirectory()) {
                // The child destination gets a trailing slash so the recursive call can keep
                // appending names.
                copyDir(tmp.getPath() + "/", newPath + tmp.getName() + "/");
            } else {
                CopyFile(tmp.getPath(), newPath + tmp.getName());
            }
        }
        return 0;
    }

    /**
     * Copies in 1 KB chunks and creates or truncates the target; try-with-resources closes both
     * streams, and any exception, such as a missing source or destination directory, returns
     * false.
     */
    public boolean CopyFile(String oldfile, String newfile) {

        try (InputStream inStream = new FileInputStream(oldfile);
             FileOutputStream fs = new FileOutputStream(newfile)) {
            byte[] buffer = new byte[1024];
            int byteread = 0;
            // read returns -1 at end of stream, so the loop stops on any value that is not
            // positive.
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //复制文件到指定目录
    public boolean copyFile(String oldFilePath, String newDirPath, String newFileName) {
        File oldFile = new File(oldFilePath);
        // Missing sources and directories are rejected before the destination is touched.
        if (!(oldFile.exists() && oldFile.isFile()))
            return false;
        File newDir = new File(newDirPath);
        if (!newDir.exists())
            newDir.mkdirs();
        // A separator is inserted between directory and name, so newDirPath may omit its own
        // trailing separator.
        return CopyFile(oldFilePath, newDirPath + File.separator + newFileName);
    }

    /**
     * Keeps the source name: /a/x.txt moved to /b becomes /b/x.txt.
     */
    public boolean moveFile(String oldFilePath, String newDirPath) {
        File temp = new File(oldFilePath);
        return moveFile(oldFilePath, newDirPath, temp.getName());
    }

    public boolean moveFile(String oldFilePath, String newDirPath, String newFileName) {
        File oldFile = new File(oldFilePath);
        if (!(oldFile.exists() && oldFile.isFile()))
            return false;
        File newDir = new File(newDirPath);
        if (!newDir.exists())
            newDir.mkdirs();

        // Returns renameTo's result; a directory created above stays even if the rename fails.
        return oldFile.renameTo(new File(newDirPath + File.separator + newFileName));
    }

    /**
     * Moves each file and subdirectory of oldPath under newPath, recursing into subdirectories,
     * and then deletes oldPath; only that final delete decides the result, and it fails when an
     * entry could not be moved and the directory is not empty.
     */
    public boolean moveDirectory(String oldPath, String newPath) {
        File dirFile = new File(oldPath);

        if (!(dirFile.exists() && dirFile.isDirectory())) {
            return false;
        }
        File newDir = new File(newPath);
        if (!newDir.exists())
            newDir.mkdirs();

        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                moveFile(file.getAbsolutePath(), newDir.getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(), newDir.getAbsolutePath() + File.separator + file.getName());
            }
        }

        return dirFile.delete();
    }

    /**
     * 将数据流写入文件
     *
     * @param file 文件地址
     * @param data 数据
     * @return 是否成功
     */
    public synchronized boolean SaveDataBySd(
            String file, byte[] data) {
        // Returns false without writing when external storage is not mounted, wherever file
        // points.
        if (existSD()) {
            File fd = null;
            // Keeps everything up to and including the last '/' as the parent directory:
            // "/sdcard/app/data.bin" gives "/sdcard/app/".
            String dir = file.substring(0, file.lastIndexOf("/") + 1).trim();
            fd = new File(dir);
            if (!fd.exists())
                fd.mkdirs();
            fd = new File(file);
            // FileOutputStream replaces any existing content of the file.
            try (FileOutputStream fout = new FileOutputStream(fd)) {
                fout.write(data);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes to the app's private files directory through Context.openFileOutput, so file must be
     * a bare name; mode is a Context mode such as MODE_PRIVATE (overwrite) or MODE_APPEND
     * (append).
     */
    public synchronized boolean SaveDataByMem(Context context, String file, byte[] data, int mode) {
        try (FileOutputStream fout = context.openFileOutput(file, mode)) {
            fout.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized boolean SaveDataByMem(
            Context context, String file, byte[] data) {
        // MODE_PRIVATE replaces any existing content.
        return SaveDataByMem(context, file, data, Context.MODE_PRIVATE);
    }

    /**
     * 从SD卡或者是存储卡读数据
     *
     * @param file 文件地址
     * @return 数据
     */
    public synchronized byte[] LoadDataBySd(
            Context context, String file) {
        File fd = new File(file);
        FileInputStream fin = null;
        byte[] data = null;
        // A missing file returns null without an exception, and read errors also return null, so a
        // null result does not tell the two cases apart.
        if (fd.exists()) {
            try {
                fin = new FileInputStream(fd);
                // The bytes come from InputStreamUtils.InputStreamTOByte, and the finally block
                // closes the stream whether that succeeds or not.
                data = InputStreamUtils.InputStreamTOByte(fin);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fin != null)
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            fin = null;
            return data;
        } else
            return null;
    }

    /**
     * Reads from the app's private files directory; for a missing file openFileInput throws
     * FileNotFoundException, an IOException, so that case returns null.
     */
    public synchronized byte[] LoadDataByMem(Context context, String file) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            inputStream = context.openFileInput(file);
            data = InputStreamUtils.InputStreamTOByte(inputStream);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * file is a path inside the assets folder, such as "config/a.json"; a missing asset raises
     * IOException and returns null.
     */
    public synchronized byte[] LoadDataByAsset(Context context, String file) {
        InputStream is = null;
        byte[] data = null;
        try {
            is = context.getAssets().open(file);
            data = InputStreamUtils.InputStreamTOByte(is);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * An unknown id raises Resources.NotFoundException, which is not an IOException and so passes
     * out of this method.
     */
    public synchronized byte[] LoadDataByRaw(Context context, int resourceId) {
        InputStream is = null;
        byte[] data = null;
        try {
            is = context.getResources().openRawResource(resourceId);
            data = InputStreamUtils.InputStreamTOByte(is);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 获取raw文件夹下面文件id
     *
     * @param fileName 文件名称
     * @return 文件id
     */
    public int getRawByName(Context context, String fileName) {
        // Cuts the name at the first dot, so "intro.mp3" and "intro.v2.mp3" both look up "intro"
        // as a raw resource of this package; getIdentifier returns 0 when nothing matches.
        int resId = context.getResources().getIdentifier(fileName.contains(".") ? fileName.substring(0, fileName.indexOf(".")) : fileName, "raw", context.getPackageName());
        return resId;
    }

    /**
     * 获取SD卡的剩余空间大小，单位byte，无SD卡返回-1
     */
    public long getSDAvailableSize() {
        // The -1 for an unmounted medium is distinct from a full volume, which returns 0.
        if (existSD())
            return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
        else return -1;
    }

    /**
     * 获取SD卡的完整空间大小，单位byte，无SD卡返回-1
     */
    public long getSDTotalSize() {
        if (existSD())
            return getTotalSize(Environment.getExternalStorageDirectory().getPath());
        else return -1;
    }

    /**
     * 获取指定路径所在空间的剩余可用容量字节数，单位byte
     *
     * @param filePath
     * @return 可用容量字节
     */
    public long getAvailableSize(String filePath) {
        // Both counts are held in longs before multiplying, so large volumes do not overflow int:
        // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes.
        StatFs stat = new StatFs(filePath);
        // 获取空闲的数据块的数量
        stat.restat(filePath);
        long availableBlocks = stat.getAvailableBlocks();
        // 获取单个数据块的大小（byte）
        long blockSize = stat.getBlockSize();
        return availableBlocks * blockSize;
    }

    /**
     * 获取指定路径所在空间的总容量字节数，单位byte
     *
     * @param filePath
     * @return 总容量字节
     */
    public long getTotalSize(String filePath) {
        // Same calculation with the total block count: 2,000,000 blocks of 4096 bytes give
        // 8,192,000,000 bytes.
        StatFs stat = new StatFs(filePath);
        // 获取数据块的总数
        stat.restat(filePath);
        long blockCount = stat.getBlockCount();
        // 获取单个数据块的大小（byte）
        long blockSize = stat.getBlockSize();
        return blockCount * blockSize;
    }
}
