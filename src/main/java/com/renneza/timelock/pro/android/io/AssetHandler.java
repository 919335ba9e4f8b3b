/*
 * Serves files from the app's "www" asset folder for URIs under /styles/, /scripts/ and /images/.
 * Every other request, and any URI with a ".." segment, goes to AuthHandler's login-checked
 * routing. Stylesheets and scripts are read as UTF-8 text by StyleProducer and ScriptProducer only
 * when the entity is written, while images are opened from assets at once and sent as PNG. These
 * asset routes answer before any session check.
 */
package com.renneza.timelock.pro.android.io;

import com.renneza.timelock.pro.android.LockTimeoutActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class AssetHandler extends AuthHandler {
    public AssetHandler(LockTimeoutActivity activity) {
        super(activity);
    }

    private HttpEntity cssEntity(String uri) {
        EntityTemplate entity = new EntityTemplate(new StyleProducer(this, uri));
        entity.setContentType("text/css");
        return entity;
    }

    private HttpEntity scriptEntity(String uri) {
        EntityTemplate entity = new EntityTemplate(new ScriptProducer(this, uri));
        entity.setContentType("application/javascript");
        return entity;
    }


    private HttpEntity imageEntity(String uri) {
        try {
            // The request URI is appended to "www", so "/images/a.png" opens "www/images/a.png";
            // any failure to open it returns null, and the response is given a null entity.
            InputStream is = owner.getAssets().open("www" + uri);

            InputStreamEntity entity = new InputStreamEntity(is, is.available());

            entity.setContentType("image/png");
            return entity;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits on both slash and backslash, so "/images/../x" and "/images\..\x" both return false.
     */
    private static boolean staysInsideBase(String uri) {
        for (String segment : uri.split("[/\\\\]")) {
            if ("..".equals(segment))
                return false;
        }
        return true;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String uri = request.getRequestLine().getUri();
        if (!staysInsideBase(uri)) {
            super.handle(request, response, context);
        } else if (uri.startsWith("/styles/")) {
            response.setEntity(cssEntity(uri));
        } else if (uri.startsWith("/scripts/")) {
            response.setEntity(scriptEntity(uri));
        } else if (uri.startsWith("/images/")) {
            response.setEntity(imageEntity(uri));
        } else {
            super.handle(request, response, context);
        }
    }
}
