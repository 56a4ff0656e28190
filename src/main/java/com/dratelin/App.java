/*
 * Holds app-wide state, chiefly one local SimpleWebServer on localhost port 7001 that serves files
 * from the filesystem root. The three server methods are synchronized on the App, and startServer
 * refuses while a server is stored, so the field holds at most one server at a time.
 */
package com.dratelin;

import android.app.Application;
import android.util.Log;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

public class App extends Application {
	boolean adFree;
	private SimpleWebServer server;

	// true only when this call started the server
	public synchronized boolean startServer() {
		if (server != null) {
			return false;
		}
		SimpleWebServer webServer = new SimpleWebServer("localhost", 7001, new File("/"), true);
		try {
			webServer.start();
		} catch (IOException e) {
			Log.e("App", "can't start the local server", e);
			return false;
		}
		// The field is set only after start() succeeds, so a failed start leaves it null and a
		// later call can try again.
		server = webServer;
		return true;
	}

	public synchronized boolean isServerRunning() {
		return server != null && server.isAlive();
	}

	public synchronized void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
