/*
 * Reads expansion-file descriptors from the app's obbfile XML resource, checks whether those files
 * exist on the device and works out their save paths. It also builds a device-info text used to
 * tag marks. init must run first: it stores the activity that every other method uses. On its
 * first call only, it also parses the XML into xAPKS and fills baseInfo. All state is static and
 * shared. setupObbFiles fills each descriptor's mPath and returns COMPLETED. onSaveInstanceState
 * and restoreFromSavedState carry the descriptors through a Bundle as XAPKFile parcelables.
 */
package com.soltetec.obb;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.soltetec.app.R;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class XAPKHelper {
    public static interface ObbSetupListener {
        public void onObbSetupCompleted(int status);
    }

    /**
     * Int codes for setup stages; in the code here, only COMPLETED is ever returned.
     */
    public static class ObbSetupState {
        public static final int PERMISSION = -1;
        public static final int ZIP = 0;
        public static final int MOUNT = 1;
        public static final int UNZIP = 2;
        public static final int COMPLETED = 3;
    }

    private static class XAPKFileData {
        /**
         * Kept as the raw attribute text and read through Boolean.valueOf, so anything other than
         * "true" (in any case), including a missing attribute, counts as false.
         */
        public final String mIsMain;
        public final int mFileVersion;
        public final long mFileSize;
        public final int mMode;
        /**
         * Empty until setupObbFiles works out the save path.
         */
        public String mPath;
        public boolean mCompleted;

        XAPKFileData(String isMain, int fileVersion, long fileSize, int mode) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
            mMode = mode;
            mPath = "";
            mCompleted = false;
        }
    }

    private static boolean sInited = false;
    private static Activity sActivity;

    private static List<XAPKFileData> xAPKS = new ArrayList<XAPKFileData>();
    private static Map<String, String> cocosAppConf = new HashMap<String, String>();

    /**
     * True only if every listed file is present with its declared size; an empty list also gives
     * true.
     */
    public static boolean expansionFilesDelivered() {
        for (XAPKFileData xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(sActivity,
                    Boolean.valueOf(xf.mIsMain), xf.mFileVersion);
            if (!Helpers.doesFileExist(sActivity, fileName, xf.mFileSize, false)) {
                return false;
            } else {
                Log.i("XAPKHelper", "expansionFilesDelivered false");
            }
        }
        Log.i("XAPKHelper", "expansionFilesDelivered true");
        return true;
    }

    /**
     * Appends a mark pair to baseInfo, giving comma-separated JSON pairs without braces: mark "x"
     * ends in ,"mark":"x".
     */
    public static String getMarkData(String mark) {
        return baseInfo + ",\"mark\":\"" + mark + "\"";
    }

    private static String baseInfo;

    /**
     * The device's ANDROID_ID joined with Build.SERIAL, then hashed to a 32-character lowercase
     * hex string.
     */
    public static String getUniqueId(Context context) {
        String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        uid += android.os.Build.SERIAL;
        return md5(uid);
    }

    public static void init(Activity act) {
        sActivity = act;
        // sActivity is updated on every call. The XML parse and baseInfo run only on the first
        // call, so calling again does not add duplicate entries to xAPKS.
        if (sInited == false) {
            loadObbfileXml();

            // Whole seconds since the epoch, fixed at the first init.
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // Each line closes the previous value's quote and opens the next one, giving
            // "Timestamp":"…","UniqueId":"…","MODEL":"…","MANUFACTURER":"…","VERSION":"…".
            baseInfo = "\"Timestamp\":\"" + ts;
            baseInfo += "\",\"UniqueId\":\"" + getUniqueId(sActivity);
            baseInfo += "\",\"MODEL\":\"" + SystemUtil.getSystemModel();
            baseInfo += "\",\"MANUFACTURER\":\"" + SystemUtil.getDeviceBrand();
            baseInfo += "\",\"VERSION\":\"" + SystemUtil.getSystemVersion() + "\"";
            sInited = true;
        }
        Log.i("XAPKHelper", "XAPKHelper init " + sInited);
    }

    /**
     * Walks the pull-parser events. Each XAPKFile tag adds one descriptor, and an Info tag stores
     * platform and stageUrl. fileVersion, fileSize and mode must be present and numeric, because
     * their NumberFormatException is not caught. Parser and IO errors are printed, and entries
     * read before them are kept.
     */
    private static boolean loadObbfileXml() {
        XmlResourceParser xml = sActivity.getResources().getXml(R.xml.obbfile);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_DOCUMENT:
                        break;
                    case XmlResourceParser.START_TAG:
                        if (xml.getName().equals("XAPKFile")) {
                            String isMain = xml.getAttributeValue(null, "isMain");
                            String fileVersion = xml.getAttributeValue(null, "fileVersion");
                            String fileSize = xml.getAttributeValue(null, "fileSize");
                            String mode = xml.getAttributeValue(null, "mode");
                            XAPKFileData data = new XAPKFileData(isMain, Integer.valueOf(fileVersion),
                                    Long.valueOf(fileSize), Integer.valueOf(mode));
                            xAPKS.add(data);
                        }
                        if (xml.getName().equals("Info")) {
                            cocosAppConf.put("platform", xml.getAttributeValue(null, "platform"));
                            cocosAppConf.put("stageUrl", xml.getAttributeValue(null, "stageUrl"));
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        break;
                    case XmlResourceParser.TEXT:
                        break;
                }
                // Moves to the next event; the loop ends at END_DOCUMENT.
                eventType = xml.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    private static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // The mask turns a signed byte into 0..255, so -1 gives "ff" instead of
                // "ffffffff"; one-digit results such as "a" are then padded to "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static int obbSetupFinished() {
        synchronized (XAPKHelper.class) {
        }
        return ObbSetupState.COMPLETED;
    }

    public static void onSaveInstanceState(Bundle bundle) {
        if (xAPKS != null) {
            int fileNum = xAPKS.size();
            // One XAPKFile per descriptor, in list order, with an empty last argument; the array
            // is stored under the key "XAPKFile".
            XAPKFile[] files = new XAPKFile[fileNum];
            for (int i = 0; i < fileNum; ++i) {
                XAPKFileData xf = xAPKS.get(i);
                files[i] = new XAPKFile(xf.mMode, xf.mIsMain, xf.mFileVersion, "");
            }
            bundle.putParcelableArray("XAPKFile", files);
        }
    }

    /**
     * Needs init to have set sActivity, because each file name is rebuilt from that activity and
     * the saved main flag and version.
     */
    public static void restoreFromSavedState(Bundle bundle) {
        Parcelable[] files = bundle.getParcelableArray("XAPKFile");
        if (files != null) {
            for (int i = 0, len = files.length; i < len; ++i) {
                XAPKFile file = (XAPKFile) files[i];
                String fileName = Helpers.getExpansionAPKFileName(sActivity, Boolean.valueOf(file.mIsMain), file.mFileVersion);
                Helpers.generateSaveFileName(sActivity, fileName);
            }
        }
    }

    /**
     * Fills mPath for every descriptor and returns COMPLETED without checking that the files
     * exist; expansionFilesDelivered does that check.
     */
    public static int setupObbFiles(ObbSetupListener listener) {
        for (XAPKFileData xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(sActivity, Boolean.valueOf(xf.mIsMain), xf.mFileVersion);
            xf.mPath = Helpers.generateSaveFileName(sActivity, fileName);
        }

        return obbSetupFinished();
    }
}
