/*
 * A JUnit rule that runs python3 stubs/webapi.py, found relative to the working directory, as a
 * child process on a free port. It starts the server before a test class and stops it afterwards.
 * post calls the same API paths the app uses, and waitFor turns the main looper so that work the
 * app posts from background threads can finish.
 */
package com.zaldavan.edunialsrs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Runs the web API replacement in stubs/ on a free port for a test class. */
public class WebApi extends ExternalResource {
    private Process server;
    int port;

    @Override
    protected void before() throws Exception {
        // Binding to port 0 makes the OS pick a free port. The socket is closed so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/webapi.py", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // This blocks until the server prints its first line, which serves as the sign that it is
        // ready. The server's error output is thrown away.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @Override
    protected void after() {
        server.destroy();
    }

    String domain() {
        return "localhost:" + port;
    }

    /** Calls the API straight, as another desk would. */
    String post(String name, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + domain()
                + "/webapi/emp_api/webapi/api/index.php/" + name).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException when the server answers with an error status, which
        // fails the calling test.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the app has done what the condition waits for. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds, after which fail throws an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Idling runs tasks queued on the main thread, such as results posted back from
            // network threads. The short sleep then gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
