package com.calmeto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmeto.db.DatabaseHandler;
import com.calmeto.modal.UserData;
import com.calmeto.utility.CurrentSession;
import com.calmeto.utility.PrefHelper;
import com.garrolin.utils.db.BaseDataBaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Base of the tests that talk to the stub server: it runs in-process on a free port, and the JVM's
 * proxy settings send the app's requests to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected static final String USER = "demo";
    protected static final String PASSWORD = "demo123";
    private static StubServer server;
    private static String stubPort;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server/data"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            stubPort = String.valueOf(server.port());
            System.setProperty("http.proxyPort", stubPort);
        }
    }

    /** A fresh database for each test's application. */
    @Before
    public void resetApp() throws Exception {
        Field instance = BaseDataBaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DatabaseHandler.initialise(RuntimeEnvironment.getApplication());
    }

    /** Sends the app's requests to the stub server again after a test that sent them elsewhere. */
    @After
    public void restoreProxy() throws Exception {
        if (!stubPort.equals(System.getProperty("http.proxyPort"))) useProxyPort(stubPort);
    }

    /** Sends the app's requests to a port where nothing listens, so each fails at connection. */
    protected static void useClosedPort() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            useProxyPort(String.valueOf(closed.getLocalPort()));
        }
    }

    /** Sends the app's requests to another proxy port, through a new session whose HTTP client has no pooled connection. */
    protected static void useProxyPort(String port) throws Exception {
        System.setProperty("http.proxyPort", port);
        Field instance = CurrentSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CurrentSession.i().init(RuntimeEnvironment.getApplication());
    }

    /** Saves the stub server's user as LoginActivity does. */
    protected static void logIn() {
        UserData user = new UserData();
        user.setUserName(USER);
        user.setPassword(PASSWORD);
        user.setDeviceId("test-device");
        CurrentSession.i().localData.setUserData(user);
        PrefHelper.i().writeString(7, USER);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Answers the address of a server that answers one request with a 200 whose body breaks off. */
    protected static String breakingServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                c.getInputStream().read(new byte[8192]);
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\nab".getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
}
