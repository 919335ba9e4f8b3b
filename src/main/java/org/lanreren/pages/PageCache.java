/*
 * Serves the page count, page sizes and Page objects for one document opened through a
 * DecoderFactory, and keeps recently loaded pages in memory. Call setContentResolver before
 * openDocument, because openDocument resolves the URI with that resolver and the factory gets the
 * same one. Every other method reads the document that openDocument sets. Width and height both go
 * through getPage, so asking for a page's size also loads and caches that page.
 */
package org.lanreren.pages;

import android.content.ContentResolver;
import android.net.Uri;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanreren.pages.document.DecoderFactory;
import org.lanreren.pages.document.Document;
import org.lanreren.pages.document.Page;
import org.lanreren.pages.util.UriUtils;

public class PageCache implements PageProvider
{
    private Document document;
    private ContentResolver contentResolver;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map loadCache = new ConcurrentHashMap();
    private final DecoderFactory factory;

    public PageCache(DecoderFactory factory)
    {
        this.factory = factory;
    }

    @Override
    public int getPageCount()
    {
        return document.getPageCount();
    }

    @Override
    public int getPageWidth(int page)
    {
        return getPage(page).getWidth();
    }

    @Override
    public int getPageHeight(int page)
    {
        return getPage(page).getHeight();
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;
        factory.setContentResolver(this.contentResolver);
    }

    @Override
    public void openDocument(Uri uri)
    {
        this.document = factory.openDocument(UriUtils.resolveUri(contentResolver, uri));
    }
    
    /**
     * Maps each page index to a soft reference to its Page, while recentPages holds the indices in
     * the order they were loaded.
     */
    private final HashMap pageRefs = new HashMap();
    private Queue recentPages = new LinkedList();
    
    // Pages are held by soft references; once more than 16 are loaded the oldest one is recycled
    @Override
    public Page getPage(int index) {
    	// A page is loaded when it has never been cached or when the garbage collector has cleared
    	// its reference. A hit does not reorder recentPages, so eviction follows load order, not
    	// use.
    	if (!pageRefs.containsKey(index) || ((SoftReference)pageRefs.get(index)).get() == null) {
    		pageRefs.put(index, new SoftReference(document.getPage(index)));
    		// The field's type is Queue, so remove(index) boxes the int and removes that Integer
    		// value rather than the element at that position. A reloaded page therefore moves to
    		// the tail instead of appearing twice.
    		recentPages.remove(index);
    		recentPages.offer(index);
    		// For example, loading pages 0 to 16 in turn makes the 17th load poll index 0, drop
    		// its reference and recycle it if it was still reachable.
    		if (recentPages.size() > 16) {
    			Integer page = (Integer) recentPages.poll();
    			Page p = (Page)((SoftReference)pageRefs.remove(page)).get();
    			if (p != null) {
    				p.recycle();
    			}
    		}
    	}
    	return (Page) ((SoftReference)pageRefs.get(index)).get();
    }
}
