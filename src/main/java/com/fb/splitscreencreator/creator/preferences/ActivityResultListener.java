/*
 * Lets an activity's request code, result code and Intent be forwarded to a listener.
 */
package com.fb.splitscreencreator.creator.preferences;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
