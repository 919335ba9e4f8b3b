/*
 * Runs a small HTTP server on port 1234 as a BackgroundTask. onStart opens the listening socket,
 * each doWork call accepts one connection and serves one request through HttpService, and onStop
 * or onFinish close the socket. registerHandlers installs the table of URI patterns and handlers
 * and should be called before clients connect. Every response passes through the Date, Server,
 * content and Connection header interceptors.
 */
package com.renneza.timelock.pro.android.io;

import android.util.Log;

import solutions.meobu.common.task.BackgroundTask;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class WebServer extends BackgroundTask {
    private ServerSocket serverSocket = null;
    /**
     * One context is reused for every connection; HttpService stores the current connection in it,
     * and AuthHandler reads that to find the client address.
     */
    private final HttpContext httpContext = new BasicHttpContext();
    private final BasicHttpProcessor processor = new BasicHttpProcessor();
    private final HttpService service;

    public WebServer() {
        processor.addInterceptor(new ResponseDate());
        processor.addInterceptor(new ResponseServer());
        processor.addInterceptor(new ResponseContent());
        processor.addInterceptor(new ResponseConnControl());

        service = new HttpService(processor, new DefaultConnectionReuseStrategy(),
                new DefaultHttpResponseFactory());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first so that a failed bind leaves it null and shouldContinue reports false.
        serverSocket = null;
        try {
            serverSocket = new ServerSocket(1234);
        } catch (Exception e) {
            Log.e("vantrel", "Server Socket open problem!");
            e.printStackTrace();
        }
    }

    public void registerHandlers(String[] uris, HttpRequestHandler[] handlers) {
        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // uris and handlers pair by index, and a handlers array shorter than uris throws.
        for (int i = 0; i < uris.length; i++)
            registry.register(uris[i], handlers[i]);

        service.setHandlerResolver(registry);
    }

    @Override
    protected boolean shouldContinue() {
        return (serverSocket != null);
    }

    @Override
    protected void doWork() {
        Socket socket = null;
        DefaultHttpServerConnection connection = null;

        try {
            // Blocks until a client connects; a close from onStop or onFinish makes it throw,
            // which is logged below.
            socket = serverSocket.accept();

            connection = new DefaultHttpServerConnection();
            connection.bind(socket, new BasicHttpParams());
            // Serves a single request on this connection, and the finally block then shuts the
            // connection down.
            service.handleRequest(connection, httpContext);
        } catch (Exception e) {
            Log.e("vantrel", "Client Socket process problem!");
            e.printStackTrace();
        } finally {
            // A bound connection closes its socket on shutdown. If binding never happened, the raw
            // socket is closed directly, and if accept failed there is nothing to close.
            if (connection != null) {
                try {
                    connection.shutdown();
                } catch (Exception e) {
                }
            } else if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
            serverSocket = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the socket without clearing the field, unlike onFinish, so shouldContinue still
        // reports true.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception e) {
            }
        }
    }
}
