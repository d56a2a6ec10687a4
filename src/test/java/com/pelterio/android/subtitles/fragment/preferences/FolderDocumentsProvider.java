/*
 * Stands in for the device's storage documents provider so that folder-picker results can be
 * resolved in Robolectric tests, using the real files of this machine. treeUri registers the
 * provider under a fixed authority and builds a tree URI whose document id is the folder's
 * absolute path. Each query turns its URI back into a File and returns one cursor row for that
 * file, or one row per child when the URI asks for children. The queries only read, so the write
 * operations throw.
 */
package com.pelterio.android.subtitles.fragment.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test support: the device's storage documents provider, which the folder picker
 * (ACTION_OPEN_DOCUMENT_TREE) answers from, reduced to the document queries DocumentFile makes.
 * It serves the real files of this machine: a document id is an absolute path.
 */
public class FolderDocumentsProvider extends ContentProvider {

    /**
     * Both the registration and every tree URI use this authority, so the content resolver routes
     * the URIs built here to this provider.
     */
    static final String AUTHORITY = "test.storage.documents";

    /** Registers the provider and returns the tree URI the picker gives for folder. */
    static Uri treeUri(File folder) {
        // Registration happens on every call, so a test can build several tree URIs, one after
        // another, without setting anything else up.
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The document id is the absolute path that treeUri or an earlier row put there, so it
        // maps straight back to a File.
        File document = new File(DocumentsContract.getDocumentId(uri));
        File[] files = {document};
        // Child-listing URIs end in "children". listFiles returns null for a plain file or on an
        // I/O error, and the loop below turns that into an empty cursor.
        if ("children".equals(uri.getLastPathSegment())) files = document.listFiles();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files == null ? new File[0] : files) {
            // A missing file yields no row, so the caller sees an empty result for a document that
            // is not there.
            if (!file.exists()) continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
            row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
            // Only directories get the directory MIME type, so a picked plain file is reported as
            // something other than a folder.
            row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(Document.COLUMN_SIZE, file.length());
            row.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
            // Every row reports support for writing and for creating children, whatever the real
            // file permissions are.
            row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates are not needed by the read-only document queries served
        // here.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
