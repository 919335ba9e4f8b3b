/*
 * Adds nothing to SettingsRepository but construction. Callers index KEYS by position, as
 * CameraActivity does with KEYS[4], so reordering or inserting entries changes which feature each
 * index reads.
 */
package com.renneza.timelock.pro.android.data;

import android.content.Context;

import app.files.SettingsRepository;

/**
 * The settings store of the feature table, and the names of its features: [0] self-destruction,
 * [1] subfolders, [2] secured folder, [3] notes, [4] spy camera, [5] unused, [6] voice memos.
 */
public class FeatureKeys extends SettingsRepository {
    public static final String[] KEYS = {"feature_self_destruction", "feature_subfolders",
            "feature_secured_folder", "feature_notes", "feature_spy_camera", "feature_reserved",
            "feature_voice_memos"};

    public FeatureKeys(Context context) {
        super(context);
    }
}
