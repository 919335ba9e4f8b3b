/*
 * Sets up a web server that sends every request, through the single "*" pattern, to one
 * RouteHandler bound to the given activity.
 */
package com.renneza.timelock.pro.android.viewer;

import org.apache.http.protocol.HttpRequestHandler;

import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.io.RouteHandler;
import com.renneza.timelock.pro.android.io.WebServer;

public class HandlerRegistry extends WebServer {

	private static final String[] allowedPaths = { "*" };

	public HandlerRegistry(LockTimeoutActivity activity) {
		// Only slot 0 is filled, so allowedPaths must hold exactly one entry for every slot to get
		// a handler.
		HttpRequestHandler[] handlers = new HttpRequestHandler[allowedPaths.length];
		handlers[0] = new RouteHandler(activity);
		registerHandlers(allowedPaths, handlers);
	}

}
