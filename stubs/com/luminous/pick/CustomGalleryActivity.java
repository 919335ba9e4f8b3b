// Stand-in for com.luminous.pick.CustomGalleryActivity (the luminous "MultipleImagePick" library, not served):
// a plain Activity; app/files/PickerUtils starts it only below API 19.
package com.luminous.pick;

import android.app.Activity;

/**
 * Empty, so unlike the library's picker it shows no images and returns no paths.
 */
public class CustomGalleryActivity extends Activity {
}
