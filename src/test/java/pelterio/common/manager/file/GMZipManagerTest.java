/*
 * Checks GMZipManager by zipping a folder tree and a single file, reading the archive's entry
 * names with java.util.zip.ZipFile, then extracting or exporting and comparing the texts written
 * with GMFileManager. A second test gives each method the wrong kind of source or destination and
 * expects a GMCommonException with an exact message. It runs each call through the ZipCall
 * interface and the expect helper.
 */
package pelterio.common.manager.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pelterio.common.exception.GMCommonException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GMZipManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final GMZipManager zips = GMZipManager.getInstance();
    private final GMFileManager files = GMFileManager.getInstance();

    /**
     * Sorted entry names give the same string whatever order the archive stores them in.
     */
    private static String entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) names.add(entry.getName());
        }
        Collections.sort(names);
        return names.toString();
    }

    @Test
    public void zipsAFolderAndAFileThenExtractsAndExports() throws Exception {
        File docs = temp.newFolder("docs");
        File a = new File(docs, "a.txt");
        files.writeTextInFile(a, "A");
        new File(docs, "sub/deep").mkdirs();
        files.writeTextInFile(new File(docs, "sub/b.txt"), "B");
        files.writeTextInFile(new File(docs, "sub/deep/c.txt"), "C");

        File folderZip = new File(temp.getRoot(), "docs.zip");
        zips.zipAFolder(docs, folderZip);
        // Names are relative to docs, which has no entry of its own, and each subfolder gets its
        // own entry ending in "/".
        assertEquals("[a.txt, sub/, sub/b.txt, sub/deep/, sub/deep/c.txt]", entries(folderZip));
        File out = new File(temp.getRoot(), "out");
        // The nested folders are recreated under out, so sub/deep/c.txt can be read back.
        zips.extractArchive(folderZip, out);
        assertEquals("C", files.readTextFromFile(new File(out, "sub/deep/c.txt")));
        assertEquals("A", files.readTextFromFile(new File(out, "a.txt")));

        File fileZip = new File(temp.getRoot(), "a.zip");
        zips.zipAFile(a, fileZip);
        // A single file is stored under its bare name, without its folder path.
        assertEquals("[a.txt]", entries(fileZip));
        File exported = new File(temp.getRoot(), "exported.txt");
        // The archive's only file is written to the given destination file.
        zips.exportAFileFromZip(fileZip, exported);
        assertEquals("A", files.readTextFromFile(exported));
    }

    @Test
    public void wrongSourcesAndDestinationsAreRefused() throws Exception {
        File folder = temp.newFolder("folder");
        File file = temp.newFile("file.txt");
        File zip = new File(temp.getRoot(), "x.zip");
        // A folder given as the file source, or a file given as the folder source, counts as an
        // empty source.
        expect("Can not zip a file from an empty source", () -> zips.zipAFile(folder, zip));
        expect("Can not zip a file from an empty source", () -> zips.zipAFolder(file, zip));
        // An existing folder as the zip destination is refused as an empty destination.
        expect("Can not zip a file to an empty destination", () -> zips.zipAFolder(folder, folder));
        // A valid zip is made here so that the later extract and export calls fail only because of
        // their destinations.
        zips.zipAFile(file, zip);
        // A zip that does not exist is refused as an empty source.
        expect("Can not extract a zip from an empty source", () -> zips.extractArchive(new File(folder, "none.zip"), folder));
        expect("Can not extract a zip to an empty destination", () -> zips.extractArchive(zip, file));
        expect("Can not extract a zip to an empty destination", () -> zips.exportAFileFromZip(zip, folder));
    }

    /**
     * run declares GMCommonException, so the lambdas can call methods that throw it and expect can
     * catch it.
     */
    private interface ZipCall {
        void run() throws GMCommonException;
    }

    private static void expect(String message, ZipCall call) {
        try {
            call.run();
            // The AssertionError from fail is not a GMCommonException, so it passes the catch and
            // fails the test.
            fail("accepted: " + message);
        } catch (GMCommonException e) {
            // Only the message is compared, so two causes sharing one message cannot be told apart
            // here.
            assertEquals(message, e.getMessage());
        }
    }
}
