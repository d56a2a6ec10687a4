package com.pelterio.android.subtitles;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pelterio.android.subtitles.model.network.NetworkShare;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Debian's smbd (the real SMB host, no stand-in) run for the tests and the host: a config of its
 * own under target/samba, on 127.0.0.1:445, serving the share "videos" (sample videos and .srt
 * files) to the user "subtitles". start() reuses its own running smbd (pid file) and refills the
 * share; stop() ends it by its pid, and so does the JVM's exit.
 */
public final class SambaServer {

    public static final String SERVER = "127.0.0.1";
    public static final String USER = "subtitles";
    public static final String PASSWORD = "subtitles-pw";
    public static final File DIR = new File("target/samba").getAbsoluteFile();
    public static final File SHARE = new File(DIR, "videos");
    private static final File PID = new File(DIR, "smbd.pid");
    private static boolean hooked;

    private SambaServer() {
    }

    /** The share as the settings hold it: the app reaches it through 127.0.0.1 only. */
    public static NetworkShare share(String password) {
        NetworkShare share = new NetworkShare();
        share.setUsername(USER);
        share.setPassword(password);
        share.setServer(SERVER);
        share.setPath("videos");
        return share;
    }

    public static synchronized void start() throws IOException, InterruptedException {
        fill();
        if (pid() == null) {
            if (listening()) {
                throw new IllegalStateException("127.0.0.1:445 is held by an smbd that is not ours: stop it first");
            }
            String d = DIR.getPath();
            String conf = "[global]\nserver min protocol = NT1\nntlm auth = ntlmv1-permitted\ninterfaces = lo\n"
                    + "bind interfaces only = yes\ndisable netbios = yes\nsmb ports = 445\nload printers = no\n"
                    + "pid directory = " + d + "\nlock directory = " + d + "\nstate directory = " + d
                    + "\ncache directory = " + d + "\nprivate dir = " + d + "\nncalrpc dir = " + d + "/ncalrpc"
                    + "\nlog file = " + d + "/smbd.log\n[videos]\npath = " + SHARE.getPath()
                    + "\nread only = no\nvalid users = " + USER + "\nforce user = root\n";
            File file = new File(DIR, "smb.conf");
            Files.write(file.toPath(), conf.getBytes(StandardCharsets.UTF_8));
            if (run(null, "id", "-u", USER) != 0) {
                run(null, "useradd", "-M", USER);
            }
            run(PASSWORD + "\n" + PASSWORD + "\n", "smbpasswd", "-c", file.getPath(), "-s", "-a", USER);
            run(null, "smbd", "-D", "-s", file.getPath());
            for (int i = 0; i < 200 && (pid() == null || !listening()); i++) {
                Thread.sleep(100);
            }
            if (pid() == null || !listening()) {
                throw new IllegalStateException("smbd did not start: see " + DIR + "/smbd.log");
            }
        }
        if (!hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(SambaServer::stop));
        }
    }

    public static synchronized void stop() {
        String pid = pid();
        if (pid != null) {
            try {
                run(null, "kill", pid);
                for (int i = 0; i < 100 && (pid() != null || listening()); i++) {
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("Cannot stop smbd " + pid, e);
            }
        }
    }

    /**
     * Lets the app's AsyncTasks finish on their real executor, and their results reach the main
     * looper: done once nothing has run for four rounds (a task handed to a new worker thread is
     * not counted as active until that thread runs it).
     */
    public static void awaitTasks() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0, quiet = 0; quiet < 4; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = executor.getActiveCount() == 0 && executor.getQueue().isEmpty() ? quiet + 1 : 0;
            if (i == 1200) {
                throw new IllegalStateException("The tasks did not end");
            }
        }
    }

    /** The share's sample files: movies with no subtitle or two, an episode with one in a folder, a lone subtitle. */
    private static void fill() throws IOException {
        delete(SHARE);
        new File(SHARE, "Series").mkdirs();
        String srt = "1\n00:00:01,000 --> 00:00:02,000\nHello\n";
        String[][] files = {{"The.Matrix.1999.mkv", "video"}, {"Silent.Harbour.2015.mkv", "video"},
                {"Inception.2010.avi", "video"}, {"Inception.2010.en.srt", srt}, {"Inception.2010.fr.srt", srt},
                {"Series/Copper.Valley.S01E02.mkv", "video"}, {"Series/Copper.Valley.S01E02.srt", srt},
                {"Lonely.Movie.es.srt", srt}};
        for (String[] f : files) {
            Files.write(new File(SHARE, f[0]).toPath(), f[1].getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The pid in our pid file when that smbd still runs, else null. */
    private static String pid() {
        try {
            String pid = new String(Files.readAllBytes(PID.toPath()), StandardCharsets.UTF_8).trim();
            return new File("/proc/" + pid).exists() ? pid : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(SERVER, 445), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR, "commands.log"))).start();
        if (input != null) {
            process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        }
        process.getOutputStream().close();
        return process.waitFor();
    }
}
