/*
 * Exercises GMFileManager on real files inside a JUnit temporary folder. It covers searching by
 * extension, counting, copying, deleting, the name and extension helpers, MIME types,
 * human-readable sizes, text read, write and append, renaming, and downloading from a local HTTP
 * server. The write helper builds every test tree through the manager's own writeTextInFile, so a
 * fault there shows up across several tests. The download test starts a com.sun.net.httpserver
 * server on a free loopback port and stops it in finally.
 */
package pelterio.common.manager.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelterio.common.exception.GMCommonException;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GMFileManagerTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so the tests do not see
     * each other's files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final GMFileManager files = GMFileManager.getInstance();

    private File write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        // Parent folders are made first, so nested names such as sub/c.SRT have a folder before
        // the text is written.
        file.getParentFile().mkdirs();
        files.writeTextInFile(file, text);
        return file;
    }

    /**
     * Sorting makes the comparison independent of the order in which the file system lists the
     * files.
     */
    private static List<String> names(List<File> list) {
        List<String> result = new ArrayList<>();
        for (File file : list) result.add(file.getName());
        Collections.sort(result);
        return result;
    }

    @Test
    public void findsCopiesCountsPurgesAndDeletes() throws Exception {
        File root = temp.newFolder("root");
        write(root, "a.srt", "one");
        // foosrt ends in the letters srt but has no dot, so it must not count as an srt file.
        write(root, "foosrt", "no extension");
        write(root, "sub/c.SRT", "two");
        write(root, "sub/d.txt", "three");
        new File(root, "empty").mkdir();
        new File(root, "empty2/inner").mkdirs();

        // getAllFiles looks at root only, which leaves out sub/c.SRT; getAllFilesAndSubFiles goes
        // down into sub and matches the extension in either case.
        assertEquals("[a.srt]", names(files.getAllFiles(root, "srt")).toString());
        assertEquals("[a.srt, c.SRT]", names(files.getAllFilesAndSubFiles(root, "srt")).toString());
        assertEquals("[a.srt, c.SRT]", names(files.getAllFilesAndSubFiles(root, "SRT")).toString());
        // 9 is the 8 entries below root (a.srt, foosrt, sub, c.SRT, d.txt, empty, empty2, inner)
        // plus one; the copy's 2 files likewise give 3. The folder count of 4 is sub, empty,
        // empty2 and inner.
        assertEquals(9, files.countChilds(root));
        assertEquals(4, files.countOnlyFolderChilds(root));

        File copy = new File(temp.getRoot(), "copy");
        // Copying sub to a new path puts sub's contents straight into copy, as the read of
        // copy/c.SRT shows.
        assertTrue(files.copyFileOrFolder(new File(root, "sub"), copy));
        assertEquals("two", files.readTextFromFile(new File(copy, "c.SRT")));
        assertEquals(3, files.countChilds(copy));

        // With true, empty2 is removed along with empty, because its only child, inner, is itself
        // empty.
        assertTrue(files.deleteEmptyFolders(root, true));
        assertFalse(new File(root, "empty").exists() || new File(root, "empty2").exists());
        assertTrue(files.deleteFileOrFolder(copy));
        assertFalse(copy.exists());
        // root keeps existing but ends with no entries, so the sub folder and its files go too.
        assertTrue(files.deleteFilesInFolder(root));
        assertEquals(0, root.list().length);
        // a folder that cannot be made stops the copy
        assertFalse(files.copyFileOrFolder(temp.newFolder("src"), new File(temp.getRoot(), "no/such/dest")));
    }

    @Test
    public void namesExtensionsMimeTypesAndSizes() throws Exception {
        // A name that only starts with a dot has no extension, and only the last dot of
        // movie.2020.mkv splits off the extension.
        assertEquals(".nomedia", files.getFileNameWithoutExtension(".nomedia"));
        assertEquals("movie.2020", files.getFileNameWithoutExtension("movie.2020.mkv"));
        // The extension comes back lower-cased.
        assertEquals("mkv", files.getFileExtension("Movie.MKV"));
        assertTrue(files.hasExtension("a.SRT", "srt"));
        assertFalse(files.hasExtension("asrt", "srt"));
        assertEquals("application/x-cbz", files.getMimeType("book.cbz"));
        assertEquals("application/x-cbr", files.getMimeType("book.cbr"));
        assertEquals("image/png", files.getMimeType("a.png"));
        // An upper-case extension given straight to Mime finds no entry and falls back to
        // Mime.DEFAULT.
        assertEquals(Mime.DEFAULT, Mime.getMimeType("PNG"));
        // 2048 bytes shows as 2 KB and 5 × 1024 × 1024 bytes as 5 MB, so units step by 1024.
        assertEquals("2 KB", files.getHumanReadableLength(2048L));
        assertEquals("5 MB", files.getHumanReadableLength(5L * 1024 * 1024));

        File file = write(temp.getRoot(), "a.srt", "x");
        files.appendTextInFile(file, "yz");
        assertEquals("xyz", files.readTextFromFile(file));
        // The three bytes x, y and z are below 1 KB and stay in bytes.
        assertEquals("3 bytes", files.getHumanReadableLength(file));
        // The new name is given without an extension, and .srt is kept, giving b.srt.
        assertTrue(files.renameFile(file, "b"));
        assertTrue(new File(temp.getRoot(), "b.srt").isFile());
        File folder = temp.newFolder("my.folder");
        // The dot in the folder name my.folder is not taken for part of the file's extension.
        assertEquals(new File(folder, "b.txt"), files.replaceFileExtension(new File(folder, "b.srt"), ".txt"));
        // A file with no extension gives null.
        assertEquals(null, files.replaceFileExtension(new File(folder, "README"), ".txt"));
        // For a folder the new name is used whole, so my.folder becomes other.
        assertTrue(files.renameFile(folder, "other"));
        assertTrue(new File(temp.getRoot(), "other").isDirectory());
        // A file named without its folder is in the working folder
        File bare = new File("renamed-by-GMFileManagerTest.srt");
        files.writeTextInFile(new File("GMFileManagerTest.srt"), "x");
        try {
            // A bare name has no parent File, yet the renamed file must still land in the working
            // folder.
            assertTrue(files.renameFile(new File("GMFileManagerTest.srt"), "renamed-by-GMFileManagerTest"));
            assertTrue(bare.isFile());
        } finally {
            // Both names are removed from the working folder even when an assertion fails.
            new File("GMFileManagerTest.srt").delete();
            bare.delete();
        }
    }

    @Test
    public void downloadsFromAnHttpServer() throws Exception {
        // Port 0 lets the system choose a free port, and the backlog of 0 keeps the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("served " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // Only /missing answers 404; every other path answers 200 with "served " and the path,
            // so each saved file can be told apart by its text.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File first = new File(temp.getRoot(), "first.txt");
            files.downloadHTTPFileFromWeb(base + "/first.txt", first);
            assertEquals("served /first.txt", files.readTextFromFile(first));
            File second = new File(temp.getRoot(), "second.txt");
            files.downloadFileFromWeb(base + "/second.txt", second);
            assertEquals("served /second.txt", files.readTextFromFile(second));
            try {
                files.downloadHTTPFileFromWeb(base + "/missing", new File(temp.getRoot(), "missing"));
                fail("a 404 was saved");
            } catch (GMCommonException expected) {
                // The 404 reaches the caller as a GMCommonException whose cause carries the status
                // code in its message.
                assertEquals("The response code was wrong : 404", expected.getCause().getMessage());
            }
        } finally {
            // stop(0) closes the server at once, and it runs in finally so a failed assertion does
            // not leave the port open.
            server.stop(0);
        }
    }
}
