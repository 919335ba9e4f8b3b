/*
 * Gates the web interface by tying each request to a SessionState keyed by the client's IP
 * address. Only "/validate" is answered before login; any other URI from a logged-out browser gets
 * the login page. After login, URIs containing "logout" or "filter" change session fields, and
 * everything else goes to handleDefault, which subclasses override. The session field carries the
 * current request's state from handle to the helpers, so handle must set it before any helper
 * calls getSession.
 */
package com.renneza.timelock.pro.android.io;

import android.util.Log;

import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class AuthHandler implements HttpRequestHandler {
    protected final LockTimeoutActivity owner;

    public AuthHandler(LockTimeoutActivity activity) {
        owner = activity;
    }

    /**
     * Does nothing here, so a logged-in request handled by this class alone gets no body;
     * GridHandler overrides it.
     */
    public void handleDefault(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
    }

    private void logout() {
        getSession().loggedIn = false;
        getSession().securedOpen = false;
    }


    /**
     * Matched by substring, so "/filter/All" sets 0, "/filter/Images" sets 1 and anything else,
     * such as "/filter/Video", sets 2; GridHandler's renderFileItem hides videos at 1 and
     * non-videos at 2.
     */
    private void applyFilter(String uri, HttpResponse response) throws IOException {
        if (uri.contains("All")) {
            getSession().filter = 0;
        } else if (uri.contains("Images")) {
            getSession().filter = 1;
        } else {
            getSession().filter = 2;
        }
        response.setEntity(new StringEntity("true"));
    }

    private void validatePasscode(HttpRequest request, HttpResponse response) throws IOException {
        boolean ok = false;
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest post_request = (HttpEntityEnclosingRequest) request;

            String data = IoUtils.readStream(post_request.getEntity().getContent());
            Log.d("vantrel", "/validate   post");
            // The body must split into exactly three integers, such as "1:2:3", which go to
            // formatLockCode; the result is compared with the activity's passcode, and a wrong
            // part count or a parse error leaves ok false.
            String[] parts = data.split(":");
            if (parts.length == 3) {
                try {
                    String passcode = TimeLockApplication.formatLockCode(Integer.parseInt(parts[0]),
                            Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));

                    if (passcode.equals(owner.getPasscode()))
                        ok = true;
                    else ok = false;
                } catch (Exception e) {
                }
            }
        }

        // A failed or non-POST attempt also clears any earlier login for this address.
        if (ok) {
            getSession().loggedIn = true;
            response.setEntity(new StringEntity("true"));
        } else {
            getSession().loggedIn = false;
            response.setEntity(new StringEntity("false"));
        }
    }


    private void sendLoginPage(HttpResponse response) {
        EntityTemplate entity = new EntityTemplate(new LoginPageProducer(this));
        entity.setContentType("text/html");
        response.setEntity(entity);
    }

    // the session of the browser whose request is being handled, one per client address
    private SessionState session;
    private final HashMap<InetAddress, SessionState> sessions = new HashMap<InetAddress, SessionState>();

    /**
     * Creates a logged-out state on demand, which is how the first request from a new address gets
     * one.
     */
    protected SessionState getSession() {
        if (session == null) {
            session = new SessionState();
            session.loggedIn = false;
        }

        return session;
    }

    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String uri = request.getRequestLine().getUri();
        InetAddress client = ((HttpInetConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION)).getRemoteAddress();
        // For an unseen address the lookup gives null, getSession then builds a fresh state, and
        // the put stores it, so later requests from the same address find it.
        session = sessions.get(client);
        sessions.put(client, getSession());
        if ("/validate".equals(uri))
            validatePasscode(request, response);
        else if (!getSession().loggedIn)
            sendLoginPage(response);
        else if (uri.contains("logout"))
            logout();
        else if (uri.contains("filter"))
            applyFilter(uri, response);
        else
            handleDefault(request, response, context);
    }


}
