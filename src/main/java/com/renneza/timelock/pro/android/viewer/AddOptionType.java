/*
 * Lists add-menu actions in the order the label and icon arrays in showAddOptions use, since
 * entries are matched by ordinal.
 */
package com.renneza.timelock.pro.android.viewer;

enum AddOptionType {
    PhotoSystemBrowser,
    PhotoCustomBrowser,
    VideoSystemBrowser,
    VideoCustomBrowser,
    CapturePhoto,
    RecordVideo,
    DocumentSystemBrowser,
    DocumentCustomBrowser,
    CreateFolder,
}
