/*
 * Performs the update check for the UpdateActivity in f$0. It fetches a JSON answer, compares its
 * version with the installed versionName, and posts one status text to the UI thread. Only a newer
 * version stores the answer's url as downloadUrl and makes the button visible, so downloadUrl is
 * set before the click listener that opens it can be reached.
 */
package androidx.core.app;

import android.view.View;

import com.github.kr328.clash.UpdateActivity;

import org.json.JSONObject;

/** The update check's worker: case 5 checks the portal for a newer version. */
public final class ActivityCompat$$ExternalSyntheticLambda0 implements Runnable {
   public final int $r8$classId;
   public final Object f$0;

   public ActivityCompat$$ExternalSyntheticLambda0(int classId, Object target) {
      this.$r8$classId = classId;
      this.f$0 = target;
   }

   @Override
   public final void run() {
      if (this.$r8$classId != 5) return;
      UpdateActivity activity = (UpdateActivity) this.f$0;
      String text;
      String url = null;
      try {
         JSONObject answer = activity.fetch();
         String latest = answer.getString("version");
         String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
         if (compareVersions(latest, installed) > 0) {
            text = "发现新版本 " + latest + "（当前 " + installed + "）";
            url = answer.getString("url");
         } else {
            text = "已是最新版本 " + installed;
         }
      } catch (Exception e) {
         text = "检查更新失败：" + e.getMessage();
      }
      // These are effectively final copies, needed because the lambda below cannot capture text or
      // url, which are assigned in several branches.
      String status = text;
      String downloadUrl = url;
      activity.runOnUiThread(() -> {
         activity.status.setText(status);
         if (downloadUrl != null) {
            activity.downloadUrl = downloadUrl;
            activity.button.setVisibility(View.VISIBLE);
         }
      });
   }

   /** Compares dotted version names part by part, numerically where both parts are numbers. */
   static int compareVersions(String a, String b) {
      String[] left = a.split("\\.");
      String[] right = b.split("\\.");
      // The loop runs to the longer length and pads the shorter with "0": "1.10" vs "1.9" gives 10
      // > 9, positive; "1.2" vs "1.2.0" gives 0; a non-numeric part falls back to string order.
      for (int i = 0; i < Math.max(left.length, right.length); i++) {
         String l = i < left.length ? left[i] : "0";
         String r = i < right.length ? right[i] : "0";
         int order;
         try {
            order = Long.compare(Long.parseLong(l), Long.parseLong(r));
         } catch (NumberFormatException e) {
            order = l.compareTo(r);
         }
         if (order != 0) return order;
      }
      return 0;
   }
}
