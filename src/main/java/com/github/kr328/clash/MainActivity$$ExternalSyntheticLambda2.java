/*
 * Handles a click for the UpdateActivity in f$0 only when $r8$classId is 1, opening its
 * downloadUrl with an ACTION_VIEW intent; the update check sets that field before it shows the
 * button.
 */
package com.github.kr328.clash;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Click listener: case 1 opens the update's download URL. */
public final class MainActivity$$ExternalSyntheticLambda2 implements View.OnClickListener {
   public final int $r8$classId;
   public final Object f$0;

   public MainActivity$$ExternalSyntheticLambda2(int classId, Object target) {
      this.$r8$classId = classId;
      this.f$0 = target;
   }

   @Override
   public final void onClick(View view) {
      if (this.$r8$classId != 1) return;
      UpdateActivity activity = (UpdateActivity) this.f$0;
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.downloadUrl)));
   }
}
