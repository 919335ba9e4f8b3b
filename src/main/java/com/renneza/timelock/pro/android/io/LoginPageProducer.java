/*
 * Writes the www/login.html asset as UTF-8 each time AuthHandler's login entity is sent;
 * owner.owner is the activity whose assets are read.
 */
package com.renneza.timelock.pro.android.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

class LoginPageProducer implements ContentProducer {
    final AuthHandler owner;

    LoginPageProducer(AuthHandler owner) {
        this.owner = owner;
    }

    public void writeTo(OutputStream outstream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
        writer.write(IoUtils.readAsset(owner.owner, "www/login.html"));
        writer.flush();
    }
}
