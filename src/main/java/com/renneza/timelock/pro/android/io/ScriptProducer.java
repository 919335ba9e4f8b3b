/*
 * Streams the script asset at "www" plus the request URI, read only when the entity is written, so
 * "/scripts/app.js" comes from "www/scripts/app.js".
 */
package com.renneza.timelock.pro.android.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class ScriptProducer implements ContentProducer {
    final AssetHandler owner;
    private final String path;

    ScriptProducer(AssetHandler owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    public void writeTo(OutputStream outstream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
        writer.write(IoUtils.readAsset(owner.owner, "www" + path));
        // Flushed rather than closed, because the stream belongs to the HTTP library.
        writer.flush();
    }
}
