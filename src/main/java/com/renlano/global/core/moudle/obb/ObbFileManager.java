/*
 * Checks the expansion (OBB) files listed by ObbDownLoadClient against the copies in the app's OBB
 * directory. It reports the outcome to the SDK recorder before passing it to the caller. A file
 * matches only when it exists and its length equals the listed size. When the query fails, the
 * report pairs the error code with XAPKHelper's check of the local files.
 */
package com.renlano.global.core.moudle.obb;

import android.app.Activity;

import com.google.android.vending.expansion.downloader.IDownLoadListener;
import com.google.android.vending.expansion.downloader.ObbDownLoadClient;
import com.google.android.vending.expansion.downloader.ObbFileInfo;
import com.renlano.global.base.util.Logger;
import com.renlano.global.core.IGlobalSdkAPICallback;
import com.renlano.global.core.bean.ObbFileStatus;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.utils.DeviceUtil;
import com.soltetec.obb.XAPKHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObbFileManager {

  public static void checkObbFiles(final Activity context,
      String key, final IGlobalSdkAPICallback.IGetExternalFilesCallback callback) {
    ObbDownLoadClient downLoadObbClient = new ObbDownLoadClient();
    downLoadObbClient.getObbFileInfo(context, key, DeviceUtil.getDeviceIdentifier(context),
        new IDownLoadListener() {

          @Override
          public void failed(int code) {
            // The game's own list (res/xml/obbfile.xml) is still checked on disk for the report.
            XAPKHelper.init(context);
            // For example, code 3 with the local files delivered is reported as failed: 3
            // localObbMatch.
            EventRecorder.getSdkRecorder().reportObbResult("failed: " + code + (XAPKHelper.expansionFilesDelivered() ? " localObbMatch" : " localObbUnmatch"));
            callback.onFailed(code);
          }

          @Override
          public void success(List<ObbFileInfo> list) {
            // An empty list is reported as noObb and goes to noObbFileInGooglePlay; onObbInfo is
            // not called.
            if (list.isEmpty()) {
              EventRecorder.getSdkRecorder().reportObbResult("noObb");
              callback.noObbFileInGooglePlay();

            } else {

              List<ObbFileStatus> models = new ArrayList<>();
              for (int i = 0; i < list.size(); i++) {
                ObbFileInfo info = list.get(i);
                File file = new File(context.getObbDir(), info.getFileName());

                Logger.debug(
                    "---ObbFileManager---" + info.getFileName() + "   :" + info.getFileSize());
                Logger.debug("---ObbFileManager---" + info.getFileUrl());
                // Only the size is compared, so a local file of 1048576 bytes matches a listed
                // size of 1048576 whatever its content.
                boolean match = file.exists() && file.length() == info.getFileSize();
                Logger.debug("---ObbFileManager---isMatching   :" + match);
                models.add(new ObbFileStatus(list.get(i), match));
              }
              reportObbStatus(models);
              callback.onObbInfo(models);

            }
          }
        });
  }

  /**
   * Classifies each file by a substring of its name: the last name containing main sets the main
   * flag, and likewise for patch. A list with no patch file therefore always takes the second
   * branch.
   */
  private static void reportObbStatus(List<ObbFileStatus> list) {
    boolean mainObbStatus = false;
    boolean patchObbStatus = false;
    for (int i = 0; i < list.size(); i++) {

      if (list.get(i).getFileName().contains("main")) {
        //main 文件
        mainObbStatus = list.get(i).isMatching();

      }
      if (list.get(i).getFileName().contains("patch")) {
        //patch 文件
        patchObbStatus = list.get(i).isMatching();

      }

    }

    // Both flags true gives reportObbMatched. Otherwise main is checked first: main alone gives
    // mainObbMatch, patch alone gives patchObbMatch, and neither gives unmatchAll.
    if (mainObbStatus && patchObbStatus) {
      //条件成立 上报维度一
      EventRecorder.getSdkRecorder().reportObbMatched();
    } else {

      String log;
      if (mainObbStatus) {
        log = " mainObbMatch";
      } else if (patchObbStatus) {
        log = "patchObbMatch";
      } else {
        log = "unmatchAll";
      }
      //不成立 上报 维度二
      EventRecorder.getSdkRecorder().reportObbResult(log);
    }

  }


}
