/*
 * Lets fragments ask their host activity to navigate or to change the action bar title.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import android.os.Bundle;

public interface OnFragmentCallbackListener {
    public void onItemSelected(Bundle bundle);
    public void onSetActionbarTitle(int stringID);
}
