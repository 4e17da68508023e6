/*
 * Keeps the game's local SQLite database and its network traffic in one place. The constructor
 * copies a bundled database from assets to external storage on first run and opens it. Instance
 * methods then read and write the messages, the parameters and two question caches. Question packs
 * are fetched over HTTP, split on a <cache> marker and queued as unused rows; the load methods
 * hand out one row at a time and mark it used, and the next fetch deletes the used rows. Static
 * helpers post to a game server that falls back to a backup host, query a spell-check service,
 * download and unpack zips into a bin folder, AES-encrypt identifiers and add received sizes to
 * totalDownloaded.
 */
package com.obnevo.svoyaigra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Environment;
import android.util.Log;

import com.obnevo.svoyaigra.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DBUtil {
    /**
     * Folder below the external storage root where downloadFile writes, processZip unpacks and
     * cleanBin deletes. It starts with a slash, so it works both with and without a separator
     * placed before it.
     */
    public static String mBinPath = "/Android/data/com.android.obnevo.svoyaigra/bin/";
    /**
     * Base query URL of the game server, with a trailing '?' so parameters can be appended
     * directly. postLocation reassigns it when a request fails, so later calls through the
     * two-argument postLocation and through cacheData use whichever host it last chose.
     */
    public static String mDownloadURL = "http://www.primary-host.example/svoyaigra.aspx?";

    private Context mContext;
    /**
     * Opens the database at once, so every instance method may assume myDB was set. If storage
     * cannot be prepared, open returns null and myDB stays null.
     */
    public DBUtil(Context cnt) {
        mContext = cnt;

        myDB = open("svoya.sqlite");
    }

    /**
     * Releases the database handle; the queries below use myDB directly, so they must not run
     * after this.
     */
    public void close() {
        myDB.close();
    }

    SQLiteDatabase myDB;

    /**
     * Resolves a fixed folder under external storage and creates it if needed. It copies the
     * bundled asset of the same name there when no database file exists, then opens it read-write.
     * When the folder cannot be created, it shows an error dialog and returns null. Any exception
     * is logged and passed to postError, and the method also returns null then. The resolved file
     * path is stored in the static mDbPath.
     */
    protected synchronized SQLiteDatabase open(String DATABASE_NAME) {
        SQLiteDatabase mDb = null;
        if(mDb != null && mDb.isOpen()) {
            return mDb;
        }
        try {
            StringBuilder path = new StringBuilder();
            path.append(Environment.getExternalStorageDirectory())
                    .append(File.separator);

            path.append("Android/data/com.android.obnevo.svoyaigraru/");
            File dir = new File(path.toString());
            // The dialog is posted to the UI thread because open runs from the constructor, which
            // may be on any thread. Setting Game.oldVersion also stops postAbuse and postWrong
            // from sending anything, since they test that flag.
            if ((!dir.exists()) && !dir.mkdirs()) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.oldVersion = true;
                        Game.Instance.showDialog(
                                101,
                                Game.r.getString(R.string.error_cap),
                                Game.r.getString(R.string.no_sd), 5);
                    }
                });

                return null;
            } else {
                StringBuilder dbPath = new StringBuilder();
                dbPath.append(dir.getAbsolutePath())
                        .append(File.separator)
                        .append(DATABASE_NAME);
                // mDbPath is static, so it holds the path of the database most recently opened by
                // any instance.
                mDbPath = dbPath.toString();
                File dbF = new File(dbPath.toString());
                // The asset is copied only when the file is absent, so messages and parameters
                // already stored survive later launches.
                if (!dbF.exists()) {
                    copyDataBase(DATABASE_NAME, mDbPath);
                }
                mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
            }
        } catch (Exception e) {
            Log.e(Game.TAG, "failed to open, " + e, e);
            postError(e);
        }
        return mDb;
    }
    /**
     * Copies every file listed in the "bins" asset folder into the bin folder in 1 KB chunks,
     * creating the folder first and overwriting files of the same name. The output path joins the
     * storage root and mBinPath with no separator, which works because mBinPath begins with a
     * slash.
     */
    private void copyBins() throws IOException {
        File mBinDir = new File(Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath);
        String[] ss = null;
        if (mBinDir != null) {
            if (!mBinDir.exists()) mBinDir.mkdirs();
            AssetManager assets = mContext.getAssets();
            ss = assets.list("bins");
            for (int i = 0; i < ss.length; i++) {
                InputStream myInput = assets.open("bins/"+ss[i]);
                OutputStream myOutput = new FileOutputStream(Environment.getExternalStorageDirectory()+DBUtil.mBinPath+ss[i]);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer))>0){
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
        }
    }

    protected static String mDbPath;
    /**
     * Writes the asset to a ".part" file and renames it only after the copy is complete. If the
     * copy is cut off, only the ".part" file is left, so open's existence check on the final name
     * fails and the copy runs again on the next launch.
     */
    private void copyDataBase(String name, String fullPath) throws IOException{
        InputStream myInput = mContext.getAssets().open(name);
        OutputStream myOutput = new FileOutputStream(fullPath + ".part");
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        new File(fullPath + ".part").renameTo(new File(fullPath));
    }

    /**
     * Copies a file byte for byte in 1 KB chunks, replacing out if it exists. The loop stops on a
     * read of 0 as well as at end of stream (-1).
     */
    public static void fileCopy(String in, String out) throws IOException{
        InputStream myInput = new FileInputStream(in);
        OutputStream myOutput = new FileOutputStream(out);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * The masks keep the four shifted bytes from overlapping, so adding them gives the same result
     * as OR-ing them. For example, 0x11223344 becomes 0x44332211. The unsigned shift keeps the top
     * byte from sign-extending when it moves down.
     */
    private static int flipInt( int data )
    {
        // byte order swap
        return ( ((data & 0xff000000) >>> 24 )
                + ((data & 0x00ff0000) >>> 8 )
                + ((data & 0x0000ff00) << 8 )
                + ((data & 0x000000ff) << 24 ) );
    }

    /**
     * Deletes everything the bin folder lists, because the filter accepts every name. listFiles
     * returns null when the folder is missing or is not a directory, and the method then does
     * nothing. File.delete does not remove a folder that still has contents.
     */
    public void cleanBin() {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return true;
            }
        };
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath);
        File[] sf = dir.listFiles(filter);
        if (sf == null) return;
        for (File tmp : sf) {
            tmp.delete();
        }
    }

    /**
     * max(id) yields at most one row, so the result is read from the first row only; -1 remains
     * when the cursor is null or empty.
     */
    public int getLastMessageID() {
        int ret = -1;
        Cursor c = myDB.rawQuery("Select max(id) from messages ",null);
        if (c != null && c.moveToNext() ) {
            ret = c.getInt(0);
        }
        if (c != null) c.close();
        return ret;
    }


    /**
     * Runs only on Wi-Fi. A background thread tops up each cache when fewer than 10 unused rows
     * remain, asking for at most 10 new rows each time and never going past Game.MAX_SUBJECTS
     * unused rows. It goes through Game.mDB, not this instance, and shows no progress dialog.
     */
    public void cacheHidden() {

        if ((isWiFiConnected(Game.Instance))) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Game.mDB.numCached() < 10) {
                        cacheSubjects(10,Game.MAX_SUBJECTS,null);
                    }
                    if (Game.mDB.numFinalCached() < 10) {
                        cacheFinals(10,Game.MAX_SUBJECTS,null);
                    }
                }
            });
            th.start();
        }
    }
    /**
     * Updates the dialog text through the UI thread because callers such as cacheHidden run on
     * worker threads. The request template fills %1$s with the number of packs wanted.
     */
    public boolean cacheFinals(int number, int max, final ProgressDialog pd) {
        if (pd != null) {
            Game.Instance.runOnUiThread(new Runnable() {
                public void run() {
                    pd.setMessage(Game.r.getString(R.string.please_wait_finals));
                }
            });
        }
        return cacheData(number, max, "final_store", "g=d&t=%1$s&k=", pd);
    }

    public boolean cacheSubjects(int number, int max, final ProgressDialog pd) {
        if (pd != null) {
            Game.Instance.runOnUiThread(new Runnable() {
                public void run() {
                    pd.setMessage(Game.r.getString(R.string.please_wait_subj));
                }
            });
        }
        return cacheData(number, max, "subject_store", "g=q&t=%1$s&k=", pd);
    }

    /**
     * Works out how many packs are still needed: need = max − unused rows, capped at number. For
     * example, with max 30, 12 unused rows and number 10, need is 18, then capped to 10, and the
     * request becomes "g=q&t=10&k=" plus the encrypted device id. When the unused rows already
     * reach max, it returns false with no network call. The body is downloaded, split on
     * "<cache>", and each non-empty piece becomes an unused row. It returns true only if every
     * step ran without an exception; a null download makes split throw, which gives false.
     */
    public boolean cacheData(int number, int max, String table, String dCode, final ProgressDialog pd) {
        boolean result = false;
        String[] data;
        try {
            int subjects_left = 0;
            Cursor c = myDB.rawQuery("Select count(*) from  " + table + " where used = 0", null);
            if (c != null && c.moveToNext()) {
                subjects_left = c.getInt(0);
            }
            if (c != null) {
                c.close();
            }
            int need = max - subjects_left;
            if (need > number) {
                need = number;
            }
            if (need <= 0) return result;
            int step = 100 / need;
            String dString = String.format(dCode, need) + encrypt(Game.DeviceID());
            String resp = downloadFileString(mDownloadURL + dString, pd, false);
            // The text before the first marker, and any text between two adjacent markers, is
            // empty and is skipped by the length check below.
            data = resp.split("<cache>");
            for (int i = 0; i < data.length; i++) {
                if (data[i].length() > 0) {
                    myDB.execSQL("insert into " + table + " (`store`,`used`) values (?,0)",
                            new Object[]{data[i]});
                }
            }
            // Used rows are purged only after the new rows are inserted, so a failed download
            // leaves the old rows in place.
            myDB.execSQL("delete from " + table + " where `used` = 1");
            result = true;
        } catch (Exception e) {
            Log.e(Game.TAG, "failed to cache, " + e, e);
        }
        return result;
    }

    /**
     * Counts the subject packs not yet handed out. Any database error gives 0, which leads
     * cacheHidden to try a refill.
     */
    public int numCached() {
        int result = 0;
        try {
            int subjects_left = 0;
            Cursor c = myDB.rawQuery("Select count(*) from  subject_store where used = 0",null);
            if (c != null && c.moveToNext() ) {
                subjects_left = c.getInt(0);
            }
            if (c != null) c.close();
            result = subjects_left;
        } catch (Exception e) {}
        return result;

    }

    /**
     * Counts the final packs not yet handed out, in the same way as numCached; an error gives 0.
     */
    public int numFinalCached() {
        int result = 0;
        try {
            int subjects_left = 0;
            Cursor c = myDB.rawQuery("Select count(*) from  final_store where used = 0",null);
            if (c != null && c.moveToNext() ) {
                subjects_left = c.getInt(0);
            }
            if (c != null) c.close();
            result = subjects_left;
        } catch (Exception e) {}
        return result;

    }

    /**
     * Takes the first unused row (limit 0,1 means offset 0 and count 1, with no ordering given). A
     * stored text shorter than 100 characters is returned as null and is not marked used. A row
     * that is returned is marked used, so the next call gets another row, and the next cacheData
     * deletes it. Errors give null.
     */
    public String loadSubjects() {
        String result = null;
        int id = -1;
        try {
            Cursor c = myDB.rawQuery("Select store,id from  subject_store where used = 0 limit 0,1", null);
            if (c != null && c.moveToNext()) {
                result = c.getString(0);
                id = c.getInt(1);
                if (result != null && result.length() < 100) {
                    result = null;
                }
            }
            if (c != null) {
                c.close();
            }
            if (result != null && id >= 0) {
                myDB.execSQL("update subject_store set `used` = 1 where id = ?", new Object[]{id});
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Same as loadSubjects, but reads final_store: the first unused row of at least 100 characters
     * is returned and marked used.
     */
    public String loadFinals() {
        String result = null;
        int id = -1;
        try {
            Cursor c = myDB.rawQuery("Select store,id from  final_store where used = 0 limit 0,1", null);
            if (c != null && c.moveToNext()) {
                result = c.getString(0);
                id = c.getInt(1);
                if (result != null && result.length() < 100) {
                    result = null;
                }
            }
            if (c != null) {
                c.close();
            }
            if (result != null && id >= 0) {
                myDB.execSQL("update final_store set `used` = 1 where id = ?", new Object[]{id});
            }
        } catch (Exception e) {}
        return result;
    }

    /**
     * Builds a Message from columns id, text, read, author and name, in that order, or returns
     * null when no row has this id. messageID is an int, so the concatenated SQL can only contain
     * a number.
     */
    public Message getMessage(int messageID){
        Message m = null;
        Cursor c = myDB.rawQuery("Select id,text,read,author,name from messages where id = "+messageID,null);
        if (c != null && c.moveToNext() ) {
            m = new Message(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3),c.getString(4));
        }
        if (c != null) c.close();
        return m;
    }

    /**
     * Returns the unread message with the lowest id, or null when every message has been read.
     */
    public Message getOldestMessage() {
        Message m = null;
        Cursor c = myDB.rawQuery("Select id,text,read,author,name from messages where read = 0 order by id asc limit 0,1",null);
        if (c != null && c.moveToNext() ) {
            m = new Message(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3),c.getString(4));
        }
        if (c != null) c.close();
        return m;
    }

    /**
     * Collects all unread messages in ascending id order; when there are none, the list is empty
     * rather than null.
     */
    public List<Message> getUnreadMessages(){
        ArrayList<Message> ret = new ArrayList<Message>();
        Cursor c = myDB.rawQuery("Select id,text,read,author,name from messages  where read = 0 order by id asc",null);
        while(c.moveToNext())
        {
            ret.add( new Message(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3),c.getString(4)));
        }
        c.close();
        return ret;
    }

    /**
     * Marks the message with this id as read; an unknown id matches no row and changes nothing.
     */
    public void readMessage(int id) {
        myDB.execSQL("update messages set read = 1 where id = ?",new Object[]{id});
    }

    /**
     * Inserts only when no row with this id exists. A message delivered twice therefore keeps its
     * first text and its current read flag.
     */
    public void insertMessage(int id, String text, int read, int author, String aname) {
        Message m = getMessage(id);
        if (m==null) {
            myDB.execSQL("insert into messages (`id`,`text`,`read`,`author`,`name`) values (?,?,?,?,?)",
                    new Object[]{id,text,read,author, aname});
        }
    }

    /**
     * Set by checkUpdates. It stays 0 when the parameters table is missing or has no version row.
     */
    public int dbVersion;
    /**
     * Looks up the parameters table in sqlite_master first, so a database without that table is
     * left alone. Otherwise it reads the value_int of the 'version' row, inserting a row with
     * version 0 when none exists.
     */
    public void checkUpdates(){
        dbVersion = 0;
        Cursor c = myDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='parameters';",null);
        if (c != null && c.moveToNext()){
            Cursor nc = myDB.rawQuery("select value_int from parameters where name like 'version'",null);
            if (nc != null && nc.moveToNext()) dbVersion = nc.getInt(0);
            else {
                myDB.execSQL("insert into parameters (`name`,`value_int`) values ('version',0)");
            }
            nc.close();
            c.close();
        } else {
            if (c!=null) c.close();
        }

        if (dbVersion == 0){

        }
    }

    /**
     * Compares names with LIKE, so ASCII letters match regardless of case, and '%' or '_' in the
     * name act as wildcards. It returns value_string from the first matching row, or null when
     * nothing matches. String.valueOf turns a null name into the text "null".
     */
    public String getParameter(String paramName) {
        String ret = null;
        Cursor nc = myDB.rawQuery("select value_string from parameters where name like ?",
                new String[]{String.valueOf(paramName)});
        if (nc != null && nc.moveToNext()) ret = nc.getString(0);
        nc.close();
        return ret;
    }
    /**
     * Always adds a new row, even when the name already exists. getParameter then returns
     * whichever matching row comes first, while setParameter updates every match.
     */
    public void insertParameter(String paramName, String val) {
        myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",
                new Object[]{paramName,val});
    }

    /**
     * Updates value_string on every row that matches the name pattern, or inserts one row when
     * nothing matches.
     */
    public void setParameter(String paramName, String val) {
        Cursor c = myDB.rawQuery("select value_string from parameters where name like ?",
                new String[]{String.valueOf(paramName)});
        if (c != null && c.moveToNext()) {
            myDB.execSQL("update parameters set value_string = ? where name like ?",
                    new Object[]{val, paramName});
        } else {
            myDB.execSQL("insert into  parameters (`name`,`value_string`) values(?,?)",
                    new Object[]{paramName, val});
        }
        if (c != null) c.close();
    }

    /**
     * A mounted card always counts as storage. A read-only mount counts only when the caller does
     * not need write access; any other state gives false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static void postError(Exception e) {
        postError(e, null);
    }

    public static void postError(Exception e, String msg) {
        if (!Game.oldVersion) {
        }
    }

    /**
     * When the lowercased text equals either of two fixed words, it shows dialog 101 locally and
     * sends nothing. Otherwise it builds "text#fid#deviceId#version", Base64-encodes it and sends
     * it as a=m&t=<encoded> through postLocation, on the caller's thread.
     */
    public static void postAbuse(final String text, final int fid) {
        if (!Game.oldVersion) {
            if ("хуй".equals(text.toLowerCase()) || "пизда".equals(text.toLowerCase())) {
                Game.Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Game.Instance.showDialog(
                                101,
                                "Поздравляем",
                                "Вы выиграли приз как самый эрудированный игрок. Браво!!!.",
                                0);
                    }
                });
            } else {
                // '#' in the text is replaced with a space so the text cannot add extra fields to
                // the '#'-separated record.
                String msg = text.replace('#', ' ');
                msg += "#" + fid + "#" + Game.DeviceID() + "#" + Game.mVersion;
                msg = Base64.encode(msg.getBytes());
                String[] names = new String[]{"a", "t"};
                String[] values = new String[]{"m", msg};
                postLocation(names, values);
            }
        }
    }

    /**
     * On a new thread, it joins each entry as key#value^, removing any '^' from values so '^' only
     * marks the end of an entry; for example, {5:"ab^c"} becomes "5#abc^". The joined text is
     * Base64-encoded and sent as a=w. Network errors are ignored.
     */
    public static void postWrong(final HashMap<Integer, String> send) {
        if (!Game.oldVersion) {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    String tpost = "";
                    Object[] keys = send.keySet().toArray();
                    for (int i = 0; i < keys.length; i++) {
                        tpost += keys[i] + "#" + send.get(keys[i]).replace("^", "") + "^";
                    }
                    try {
                        postLocation(new String[]{"a", "t"}, new String[]{"w", Base64.encode(tpost.getBytes())});
                    } catch (Exception e) {
                    }

                }
            });
            t.start();
        }
    }

    /**
     * On a background thread, it sends the stored "numbers" counter as c with g=v. Any non-empty
     * reply resets the counter to 0, so each count is reported once. A reply that differs from
     * Game.mVersion, compared as text, marks the game as outdated and shows dialog 107. An offline
     * or failed request returns "" or null, and nothing changes.
     */
    public static void checkVersion() {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                String version = null;
                try {
                    SharedPreferences settings = Game.Instance.getPreferences(Context.MODE_PRIVATE);
                    int clicks = settings.getInt("numbers", 0);
                    version = postLocation(new String[]{"g", "c"}, new String[]{"v", "" + (clicks)});
                    if (version != null && version.length() > 0) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("numbers", 0);
                        editor.commit();
                    }
                    if (version != null && version.length() > 0 && !(Game.mVersion + "").equals(version)) {
                        Game.Instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Game.oldVersion = true;
                                Game.Instance.showDialog(
                                        107,
                                        Game.r.getString(R.string.warning),
                                        Game.r.getString(R.string.obsolete), 0);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        t.start();
    }

    /**
     * Asks the second server for an information string with e=i, the version, g=2 and l=ru, and
     * returns it trimmed, or "" on no answer. This server is never mDownloadURL, so a failure only
     * logs and does not switch hosts.
     */
    public static String getInfoString() {
        String ad = postLocation(
                new String[]{"e", "v", "g", "l"},
                new String[]{"i", "" + Game.mVersion, "2", "ru"},
                "http://www.primary-host.example/wpuzzle.aspx?");
        if (ad != null && ad.length() > 0) {
            try {
                return ad.trim();
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Sends the same request as getAdType but returns the reply text trimmed, falling back to a
     * fixed comma-separated list when there is no answer.
     */
    public static String getAdTypeString() {
        String ad = postLocation(new String[]{"e", "v", "g"}, new String[]{"a", "" + Game.mVersion, "2"}, "http://www.primary-host.example/wpuzzle.aspx?");
        if (ad != null && ad.length() > 0) {
            try {
                return ad.trim();
            } catch (Exception e) {
            }
        }
        return "0,8,12,7,18,6,19";
    }

    /**
     * The reply is parsed without trimming, so a non-numeric body, or one with surrounding
     * whitespace or a line break, falls back to 2.
     */
    public static int getAdType() {
        String ad = postLocation(new String[]{"e", "v", "g"}, new String[]{"a", "" + Game.mVersion, "2"}, "http://www.primary-host.example/wpuzzle.aspx?");
        if (ad != null && ad.length() > 0) {
            try {
                return Integer.parseInt(ad);
            } catch (Exception e) {
            }
        }
        return 2;
    }

    /**
     * Returns the raw reply to e=w with g=8. Offline ("") and failed (null) requests both give
     * null.
     */
    public static String getUseWebView() {

        String ad = postLocation(new String[]{"e", "v", "g"}, new String[]{"w", "" + Game.mVersion, "8"}, "http://www.primary-host.example/wpuzzle.aspx?");
        if (ad != null && ad.length() > 0) {
            try {
                return ad;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Running total of data received, printed by traffic. postLocation adds the character count of
     * the body; the download methods add byte counts.
     */
    public static long totalDownloaded = 0;

    public static String postLocation(String[] names, String[] values) {

        return postLocation(names, values, mDownloadURL);
    }

    /**
     * Returns "" when offline and null on a non-200 status or a failure, so callers can tell the
     * two apart. Parameters go into the URL query even though the method is POST. Names and values
     * pair by index, empty or null values are left out, and each pair ends with '&'. For example,
     * names {a,t} with values {m,"x y"} give server+"a=m&t=x+y&". Connect and read timeouts are 15
     * s each.
     */
    public static String postLocation(String[] names, String[] values, String server) {
        String result = null;
        try {
            if (!Game.Instance.isOnline()) return "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            String url = server;
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null && values[i].length() > 0) {
                    url += names[i] + "=" + URLEncoder.encode(values[i], "utf-8") + "&";
                }
            }
            HttpPost httppost = new HttpPost(url);
            HttpResponse response = httpclient.execute(httppost);

            result = getResponseBody(response.getEntity());
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e(Game.TAG, result);
                result = null;
            } else {
                totalDownloaded += result.length();
            }
        } catch (Exception e) {
            // switch between the main and the backup game server; other servers have no backup
            if (!server.equals(mDownloadURL)) {
                Log.e(Game.TAG, "Can`t connect to " + server);
            } else if (mDownloadURL.equals("http://www.primary-host.example/svoyaigra.aspx?")) {
                mDownloadURL = "http://www.backup-host.example/svoyaigra.aspx?";
                result = postLocation(names, values, "http://www.backup-host.example/svoyaigra.aspx?");
            } else {
                mDownloadURL = "http://www.primary-host.example/svoyaigra.aspx?";
                Log.e(Game.TAG, "Can`t connect to scanwords server: ");
            }
        }
        return result;
    }

    /**
     * One-entry cache: the last text sent for spell checking and its suggestions, reused when the
     * same text comes again.
     */
    static String mLastQuestion;
    static String[] mLastCheck;

    public static String mLastErrInfo = "";

    /**
     * Runs only on Wi-Fi and only while the previous request took at most 3000 ms, so one slow
     * round trip turns checking off for the rest of the process. Repeated text returns the cached
     * result with no network call. mLastCheck is cleared before each request, so a failure caches
     * null for that text. It returns the suggestions split on tabs, or null.
     */
    public static String[] doSpellCheck(String pText) {
        String[] result = null;
        try {
            if (isWiFiConnected(Game.Instance) && checkDelay <= 3000) {
                long beginTime = System.currentTimeMillis();
                if (pText == null || mLastQuestion == null || !pText.equals(mLastQuestion)) {
                    mLastQuestion = pText;
                    mLastCheck = null;
                    // Само тело запроса
                    StringBuffer sb = new StringBuffer();

                    sb.append("<spellrequest textalreadyclipped=\"0\" ignoredups=\"1\" ignoredigits=\"1\" ignoreallcaps=\"0\">");
                    sb.append("<text>");

                    // сам текст, который будем проверять
                    sb.append(String.valueOf(pText)
                            .replace("&", "&amp;")
                            .replace("<", "&lt;")
                            .replace(">", "&gt;"));
                    sb.append("</text>");
                    sb.append("</spellrequest>");
                    String urlString = "https://www.google.com/tbproxy/spell?lang=ru&hl=ru";

                    // Открываем соединение
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    // Отправляем запрос
                    OutputStreamWriter out = new OutputStreamWriter(
                            conn.getOutputStream());
                    out.write(sb.toString());
                    out.close();
                    // Получаем ответ
                    InputStream in = conn.getInputStream();

                    // читаем поток
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    // The time measured covers connecting, sending the body and waiting for the
                    // response stream, not reading the body.
                    checkDelay = (int) (System.currentTimeMillis() - beginTime);
                    for (; ; ) {
                        String inputLine = br.readLine();

                        if (inputLine == null) {
                            in.close();
                            break;
                        }
                        // Two-step extraction. For the line <c o="0" l="3" s="1">aa(tab)bb</c>,
                        // the first match keeps the text between "<c" and "/c>". The second match
                        // keeps the text between the next '>' and '<', giving aa(tab)bb, which is
                        // split into {"aa","bb"}.
                        String ret = match("<c", "/c>", inputLine, 0);
                        if (ret != null)
                            ret = match(">", "<", ret, 0);
                        if (ret != null) {
                            in.close();
                            mLastCheck = ret.split("\t");
                            result = mLastCheck;
                            break;
                        }
                    }
                } else {
                    result = mLastCheck;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * Returns the text between the first s1 at or after index z and the next s2 found after it, or
     * null when either is missing. For example, match("[", "]", "a[bc]d", 0) gives "bc". Every
     * call here passes z = 0.
     */
    public static String match(String s1, String s2, String s, int z) {

        int i = s.indexOf(s1, z);
        int j = s.indexOf(s2, z + i + s1.length());
        if (i >= 0 && j > 0 && i < j)
        {
            return s.substring(i + s1.length(), j);
        } else {
            return null;
        }

    }

    /**
     * Duration of the last spell-check request in milliseconds. It starts at 0 so the first check
     * is allowed.
     */
    public static int checkDelay = 0;

    /**
     * True only when the system reports a Wi-Fi network and that network is connected; mobile data
     * does not count.
     */
    public static boolean isWiFiConnected(Context context) {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInf = null;
        if (cm != null) nInf = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (nInf == null || !nInf.isConnected()) return false;
        return result;

    }



    /**
     * Reads the whole entity into a string. A null entity throws, and a null content stream gives
     * "". A declared length above Integer.MAX_VALUE is rejected, while an unknown length (-1)
     * passes. The charset comes from Content-Type, with ISO-8859-1 as the HTTP/1.1 default. The
     * reader is closed even if reading fails.
     */
    public static String getResponseBody(HttpEntity entity) throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }

        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }

        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }

        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();

        try {
            char[] tmp = new char[1024];
            int l = -1;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }

        return buffer.toString();
    }

    /**
     * Reads the charset parameter of the first Content-Type element; for example, "text/html;
     * charset=utf-8" gives "utf-8". It returns null when there is no header or no such parameter.
     */
    public static String getContentCharSet(final HttpEntity entity) throws ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }

        return charset;
    }



    public static String downloadFileString(String url) {
        return downloadFileString(url, null, false);
    }

    /**
     * Always decodes as windows-1251, whatever the server declares. force skips the online check.
     * It returns null when offline or on any failure. The buffer starts at 1,000,000 bytes and
     * doubles when the next chunk would not fit; for example, 999,500 bytes plus a 1024-byte chunk
     * grow it to 2,000,000. One doubling is always enough because a chunk is at most 1024 bytes.
     * The dialog's maximum is the starting size, so larger bodies push progress past it.
     */
    public static String downloadFileString(String url, ProgressDialog pd, boolean force) {
        try {
            String encoding = "windows-1251";

            if (!(force || Game.Instance.isOnline())) return null;
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(60000);
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();

            InputStream in = c.getInputStream();

            int l = 0;
            byte[] bb = new byte[1024];
            int tot = 0;

            byte[] fulldata = new byte[1000000];
            if (pd != null) pd.setMax(fulldata.length);
            int start = 0;
            while ((l = in.read(bb)) > 0) {
                if (start + l > fulldata.length) fulldata = Arrays.copyOf(fulldata, fulldata.length * 2);
                System.arraycopy(bb, 0, fulldata, start, l);
                start += l;
                tot += l;
                if (pd != null) pd.setProgress(tot);
            }
            in.close();
            c.disconnect();
            // Copies out exactly the bytes received so the decoded string has no trailing zero
            // bytes.
            byte[] last = new byte[tot];
            System.arraycopy(fulldata, 0, last, 0, tot);
            DBUtil.totalDownloaded += tot;
            return new String(last, encoding);
        } catch (Exception e) {
            postError(e, "Can`t download game data. " + url);
            Log.e(Game.TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the response under the bin folder as fileName, replacing any existing file. It returns
     * true only when at least one byte was written, and false when offline or on any exception.
     */
    public static boolean downloadFile(String url, String fileName) {
        boolean result = false;
        try {
            if (!Game.Instance.isOnline()) return false;
            String fname = Environment.getExternalStorageDirectory() + File.separator + mBinPath + fileName;
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(10000);
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();
            FileOutputStream f = new FileOutputStream(fname);

            InputStream in = c.getInputStream();

            byte[] buffer = new byte[1024];
            int length = 0;
            int total = 0;
            c.getContentLength();
            while ((length = in.read(buffer)) > 0) {
                f.write(buffer, 0, length);
                total += length;
            }
            in.close();
            c.disconnect();
            DBUtil.totalDownloaded += total;
            f.close();
            result = total > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the zip twice: the first pass only counts entries, and the second extracts them into
     * the bin folder. Entries that resolve outside that folder are skipped. Directory entries are
     * created. A file entry whose folder does not exist yet makes FileOutputStream throw, which
     * ends extraction and returns false. True means every remaining entry was written.
     */
    public static boolean processZip(String zipName) {
        try {

            String _zipFile = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath + zipName;
            String _location = Environment.getExternalStorageDirectory() + File.separator + DBUtil.mBinPath;

            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bin = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bin);
            int entries = 0;
            while ((zin.getNextEntry()) != null) {
                entries++;
            }
            zin.close();

            fin = new FileInputStream(_zipFile);
            ZipInputStream zin2 = new ZipInputStream(fin);

            ZipEntry ze = null;
            FileOutputStream fout = null;
            BufferedOutputStream bout = null;
            byte[] buffer = new byte[2048];
            int count = 0;
            int entryes = 0;
            while ((ze = zin2.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if (!isInsideDir(_location, ze.getName())) {
                    Log.e("Decompress", "Skipping entry outside target folder: " + ze.getName());
                    continue;
                }

                if (ze.isDirectory()) {
                    _dirChecker(_location, ze.getName());
                } else {

                    fout = new FileOutputStream(_location + ze.getName());
                    bout = new BufferedOutputStream(fout);
                    while ((count = zin2.read(buffer, 0, 2048)) != -1) {
                        bout.write(buffer, 0, count);
                    }
                    entryes++;
                    zin2.closeEntry();
                    bout.close();
                }

            }
            zin2.close();

        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return false;
        }

        return true;
    }

    /**
     * Cached result of androidKey, computed on the first call.
     */
    static String preparedKey = null;

    /**
     * One initialized Cipher per key string, kept for reuse. doFinal returns a cipher to its
     * initialized state, so the same instance can run again with the same key and IV.
     */
    static HashMap<String, Cipher> htEncryptKeys = new HashMap<String, Cipher>();
    static HashMap<String, Cipher> htDecryptKeys = new HashMap<String, Cipher>();

    public static String encrypt(String src) {

        return encrypt(src, "KEY_PLACEHOLDER_KEY_PLACEHOLDER_");
    }

    /**
     * Pads Game.ANDROID_KEY to at least 32 characters by repeating its first character; for
     * example, "abc" gets 29 more 'a's. The padded value is cached in preparedKey.
     */
    public static String androidKey() {
        if (preparedKey != null) return preparedKey;
        preparedKey = Game.ANDROID_KEY;
        while (preparedKey.length() < 32) {
            preparedKey += preparedKey.substring(0, 1);
        }
        return preparedKey;
    }

    /**
     * AES in CBC mode from the BC provider with the fixed IV Game.IV; the result is Base64 text.
     * The key bytes come from windows-1251, so 16, 24 or 32 single-byte characters give a valid
     * AES key. src is encoded with the platform default charset. Any failure is printed and gives
     * null.
     */
    public static String encrypt(String src, String key) {
        String result = null;
        try {
            Cipher aesCipher = htEncryptKeys.get(key);
            if (aesCipher == null) {
                aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");

                SecretKeySpec aesKey = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");

                aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(Game.IV));
                htEncryptKeys.put(key, aesCipher);
            }
            byte[] output = aesCipher.doFinal(src.getBytes());
            result = Base64.encode(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decrypt(String coded) {
        return decrypt(coded, "KEY_PLACEHOLDER_KEY_PLACEHOLDER_");
    }

    /**
     * Reverses encrypt: Base64-decodes, decrypts with a cached cipher for the same key and IV, and
     * decodes with the platform default charset. Bad input or padding gives null.
     */
    public static String decrypt(String coded, String key) {
        String result = null;
        try {
            Cipher aesCipher = htDecryptKeys.get(key);
            if (aesCipher == null) {
                aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");

                SecretKeySpec aesKey = new SecretKeySpec(key.getBytes("windows-1251"), "AES/CBC/PKCS5Padding");

                aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(Game.IV));
                htDecryptKeys.put(key, aesCipher);
            }
            byte[] text = Base64.decode(coded);
            byte[] output = aesCipher.doFinal(text);
            result = new String(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the items, each followed by ';', so {1,"a"} gives "1;a;", then encrypts that with the
     * default key.
     */
    public static String getKey(Object[] sdata) {
        String src = "";
        for (Object item : sdata) {
            src += item + ";";
        }
        return encrypt(src);
    }

    /**
     * Same as the Object[] overload for strings; {"x","y"} gives "x;y;" before encryption.
     */
    public static String getKey(String[] sdata) {
        String src = "";
        for (String item : sdata) {
            src += item + ";";
        }
        return encrypt(src);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The entry must lie strictly below base plus
     * a separator, so "../x" under /sd/bin resolves to /sd/x and is rejected. An empty name or
     * ".", which resolves to the folder itself, is also rejected.
     */
    private static boolean isInsideDir(String location, String entryName) throws IOException {
        String basePath = new File(location).getCanonicalPath();
        String targetPath = new File(location + entryName).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Creates the folder and any missing parents unless it already exists as a directory; a
     * failure to create it is not reported.
     */
    public static void _dirChecker(String _location, String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Uses decimal units and integer division, so 1,500,000 shows as "1 MB". The comparisons are
     * strict, so exactly 1000 shows as "1000 bytes".
     */
    public static String traffic() {
        if (totalDownloaded > 1000000000L) {
            return Long.toString(totalDownloaded / 1000000000L) + " GB";
        } else if (totalDownloaded > 1000000) {
            return Long.toString(totalDownloaded / 1000000L) + " MB";
        } else if (totalDownloaded > 1000) {
            return Long.toString(totalDownloaded / 1000L) + " KB";
        } else
            return Long.toString(totalDownloaded) + " bytes";
    }

    /**
     * Accepts a comma as the decimal mark, so "3,5" gives 3.5, and unparsable text gives 0. Only
     * NumberFormatException is caught, so a null argument still throws.
     */
    public static double parseDouble(String c) {
        double result = 0;
        try {
            result = Double.parseDouble(c.replace(",", "."));
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
