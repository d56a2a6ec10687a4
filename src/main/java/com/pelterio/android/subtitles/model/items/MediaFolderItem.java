/*
 * Holds one folder of a file tree. Its absolute path, name and write permission are read from a
 * File once, at construction. Two counters, for subfolders and files, start at zero and only grow
 * through the incr methods. Instances sort by name, ignoring case.
 */
package com.pelterio.android.subtitles.model.items;

import java.io.File;
import java.util.Locale;

/**
 * Represent a folder in file tree.
 */
public class MediaFolderItem implements Comparable<MediaFolderItem> {

    private String path;
    private String name;
    private Integer nbSubFolders;
    private Integer nbSubFiles;
    private Boolean canWrite;

    public MediaFolderItem(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.nbSubFolders = 0;
        this.nbSubFiles = 0;
        this.canWrite = file.canWrite();
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNbSubFolders() {
        return this.nbSubFolders;
    }

    public void incrNbSubFolders() {
        this.nbSubFolders += 1;
    }

    public Integer getNbSubFiles() {
        return this.nbSubFiles;
    }

    public void incrNbSubFiles() {
        this.nbSubFiles += 1;
    }

    public Boolean getCanWrite() {
        return this.canWrite;
    }

    @Override
    public int compareTo(MediaFolderItem another) {
        // Lowercases both names with the default locale before comparing. So "anime" sorts before
        // "Movies", where a plain comparison would put the capital M first.
        return this.name.toLowerCase(Locale.getDefault()).compareTo(another.getName().toLowerCase(Locale.getDefault()));
    }
}
