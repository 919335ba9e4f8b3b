/*
 * Voice recording screen that keeps VoiceRecordActivity unchanged; its layout override returns the
 * parent's id.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.VoiceRecordActivity;

public class ActivityVoiceRecord extends VoiceRecordActivity {
    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }
}
