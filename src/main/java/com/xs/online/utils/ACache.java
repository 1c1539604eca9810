/*
 * get returns one shared ACache per folder path from a static map. Every put goes through write,
 * which fills a temporary file for that thread and renames it onto the key's file. Reads find the
 * file by the key's hashCode, then parse the String header or deserialize the object, and give
 * null on any failure.
 */
package com.xs.online.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key-value cache, one file per key in the "ACache" folder under the app's cache
 * directory. A String is stored behind a "savedAtMillis-saveTimeSeconds " prefix (saveTime -1
 * never expires); a Serializable object is stored with ObjectOutputStream and does not expire.
 * A missing or expired key reads as null, and an expired file is deleted when it is read.
 */
public class ACache {
    private static final String TAG = "test";
    /**
     * Passing -1 as saveTime skips the expiry check in getAsString.
     */
    private static final int TIME_NONE = -1;
    private static final Map<String, ACache> mInstanceMap = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The map is locked, so two threads asking for the same folder at once still share one
        // instance.
        synchronized (mInstanceMap) {
            ACache aCache = mInstanceMap.get(dir.getAbsolutePath());
            if (aCache == null) {
                aCache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), aCache);
            }
            return aCache;
        }
    }

    public void put(String key, String value) {
        put(key, value, TIME_NONE);
    }

    /**
     * Keeps value for saveTime seconds; after that the key reads as null.
     */
    public void put(String key, String value, int saveTime) {
        // Example: put(key, "abc") at millis 1000 writes "1000--1 abc"; getAsString finds the
        // first dash at 4 and the first space at 7, parses "-1" between them and returns "abc".
        // The value may contain dashes or spaces, since only the first of each is used.
        String data = System.currentTimeMillis() + "-" + saveTime + " " + value;
        write(key, data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * No time header is written, so these values never expire and are read back with getAsObject.
     */
    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "put: " + key, e);
            // If serializing fails nothing is written, and any earlier value under the key stays
            // in place.
            return;
        }
        write(key, bytes.toByteArray());
    }

    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        byte[] bytes = read(file);
        if (bytes == null) {
            return null;
        }
        String data = new String(bytes, StandardCharsets.UTF_8);
        int dash = data.indexOf('-');
        int space = data.indexOf(' ');
        // dash <= 0 rejects data with no dash or one at the start; space <= dash rejects a missing
        // space (-1) or a space before the dash.
        if (dash <= 0 || space <= dash) {
            return null;
        }
        try {
            long savedAt = Long.parseLong(data.substring(0, dash));
            long saveTime = Long.parseLong(data.substring(dash + 1, space));
            // Example: savedAt 1000 and saveTime 60 expire once the clock passes 61000 ms;
            // deleting the file makes later reads miss at once.
            if (saveTime != TIME_NONE && System.currentTimeMillis() > savedAt + saveTime * 1000) {
                file.delete();
                return null;
            }
        } catch (NumberFormatException e) {
            // A header that will not parse counts as a miss, but the file is left on disk.
            return null;
        }
        return data.substring(space + 1);
    }

    public Object getAsObject(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any failure, such as a file written by put(String) with no object stream header or
            // an unknown class, is logged and returns null.
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "getAsObject: " + key, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public boolean remove(String key) {
        // Returns false when no file existed or it could not be deleted.
        return newFile(key).delete();
    }

    private File newFile(String key) {
        // The file name is key.hashCode(), so two keys with the same hash code share one file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private File tmpFile(String key) {
        // The folder is created here, on the first write, because the constructor does not create
        // it.
        cacheDir.mkdirs();
        // The thread id in the name gives each thread writing the same key its own temporary file.
        return new File(cacheDir, key.hashCode() + "." + Thread.currentThread().getId() + ".tmp");
    }

    /**
     * Writes to a temporary file first, so a reader on another thread never sees half a value.
     */
    private void write(String key, byte[] data) {
        File tmp = tmpFile(key);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            commit(key, tmp);
        } catch (IOException e) {
            Log.e(TAG, "put: " + key, e);
        } finally {
            closeQuietly(out);
        }
    }

    private void commit(String key, File tmp) throws IOException {
        // When the rename fails, the temporary file is removed and the key's earlier file is left
        // as it was.
        if (!tmp.renameTo(newFile(key))) {
            tmp.delete();
            throw new IOException("rename failed: " + tmp);
        }
    }

    private byte[] read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length before reading, and the loop keeps going
            // because one read may return fewer bytes than asked.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            Log.e(TAG, "read: " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Close errors are dropped, because by then the data is already read or the error is already
     * logged.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
