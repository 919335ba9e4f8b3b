/*
 * Concrete activity that adds nothing to PdfViewerActivity.
 */
package com.renneza.timelock.pro.android;

import com.renneza.timelock.pro.android.viewer.PdfViewerActivity;

public class ViewActivity extends PdfViewerActivity {}
