/*
 * Contract for a page source that opens a document by Uri through a ContentResolver and serves its
 * page count, each page's width and height, and Page objects by index.
 */
package org.lanreren.pages;

import android.content.ContentResolver;
import android.net.Uri;

import org.lanreren.pages.document.Page;

/**
 * Opens one document and hands out its pages and their sizes; PageCache keeps the loaded pages.
 */
public interface PageProvider
{
    int getPageCount();

    int getPageWidth(int page);

    int getPageHeight(int page);

    void setContentResolver(ContentResolver contentResolver);

    void openDocument(Uri uri);

    Page getPage(int index);
}
