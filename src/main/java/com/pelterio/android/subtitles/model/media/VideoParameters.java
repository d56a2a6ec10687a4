/*
 * Records where a video can be found, so the location can travel through a Parcel and
 * loadVideoFile can rebuild a VideoFile from it later. For a local file without video, it records
 * the first subtitle that gives a location instead. A network file is found by share and path. A
 * local file is found either by a plain path or, for storage access framework documents, by the
 * parent's URI string plus a file name. The parcel constructor and writeToParcel must keep the
 * same field order: path, share, type index, parent path, filename, video flag, local-use flag.
 */
package com.pelterio.android.subtitles.model.media;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelterio.android.subtitles.manager.AndroidManager;
import com.pelterio.android.subtitles.model.AndroidFile;
import com.pelterio.android.subtitles.model.network.NetworkShare;
import com.pelterio.android.subtitles.model.video.LocalVideoFile;
import com.pelterio.android.subtitles.model.video.NetworkVideoFile;
import com.pelterio.android.subtitles.model.video.VideoFile;
import com.pelterio.android.subtitles.model.video.VideoFileType;

import java.io.File;

/**
 * Contains video file parameters, parcelable so they can be passed around.
 */
public class VideoParameters implements Parcelable {

    /**
     * Set for network files and non-SAF local files. SAF documents use parentPath and filename
     * instead, and loadVideoFile tries that pair before path.
     */
    private String path;
    private String parentPath;
    private String filename;
    private NetworkShare networkShare;
    private VideoFileType type;
    private Boolean hasVideo;
    private Boolean isForLocalUse;

    /**
     * Used by Android to rebuild instances from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<VideoParameters> CREATOR = new Parcelable.Creator<VideoParameters>() {
        public VideoParameters createFromParcel(Parcel in) {
            return new VideoParameters(in);
        }

        public VideoParameters[] newArray(int size) {
            return new VideoParameters[size];
        }
    };

    private VideoParameters(Parcel parcel) {
        this.path = parcel.readString();
        this.networkShare = parcel.readParcelable(NetworkShare.class.getClassLoader());
        this.type = VideoFileType.load(parcel.readInt());
        this.parentPath = parcel.readString();
        this.filename = parcel.readString();
        // Booleans travel as ints: 1 reads as true and any other value as false.
        if (parcel.readInt() == 1) {
            this.hasVideo = true;
        } else {
            this.hasVideo = false;
        }
        if (parcel.readInt() == 1) {
            this.isForLocalUse = true;
        } else {
            this.isForLocalUse = false;
        }
    }

    public VideoParameters(VideoFile videoFile) {
        // With a null videoFile every field stays null.
        if (videoFile != null) {
            if (videoFile instanceof NetworkVideoFile) {
                this.path = videoFile.getOriginalFilePath();
                this.networkShare = ((NetworkVideoFile) videoFile).getNetworkShare();
                this.isForLocalUse = false;
            } else {
                LocalVideoFile localVideoFile = (LocalVideoFile) videoFile;
                if (localVideoFile.getHasVideo()) {
                    // A SAF document is found again by searching its parent URI for the name, not
                    // by a file path.
                    if (localVideoFile.getVideoFile().isSaf()) {
                        this.parentPath = localVideoFile.getVideoFile().getDocumentFile().getParentFile().getUri().toString();
                        this.filename = localVideoFile.getVideoFile().getDocumentFile().getName();
                    } else {
                        this.path = videoFile.getOriginalFilePath();
                    }
                } else {
                    if (localVideoFile.getHasSubtitle()) {
                        // The loop stops at the first subtitle that gives a location. A non-SAF
                        // subtitle stores the video file's original path rather than the
                        // subtitle's own path.
                        for (AndroidFile af : localVideoFile.getSubtitleFiles()) {
                            if (af.isSaf()) {
                                this.parentPath = af.getDocumentFile().getParentFile().getUri().toString();
                                this.filename = af.getDocumentFile().getName();
                            } else {
                                this.path = videoFile.getOriginalFilePath();
                            }
                            if ((this.path != null) || ((this.parentPath != null) && (this.filename != null))) {
                                break;
                            }
                        }
                    }
                }
                // Local files never carry a share, so loadVideoFile takes its local branch for
                // them.
                this.networkShare = null;
                this.isForLocalUse = true;
            }
            this.type = videoFile.getType();
            this.hasVideo = videoFile.getHasVideo();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeParcelable(this.networkShare, flags);
        // The type is stored as its index and restored with VideoFileType.load.
        dest.writeInt(this.type.getIndex());
        dest.writeString(this.parentPath);
        dest.writeString(this.filename);
        if (this.hasVideo) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
        if (this.isForLocalUse) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
        }
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public VideoFileType getType() {
        return this.type;
    }

    public void setType(VideoFileType type) {
        this.type = type;
    }

    public Boolean getHasVideo() {
        return this.hasVideo;
    }

    public Boolean getIsForLocalUse() {
        return this.isForLocalUse;
    }

    /**
     * Create a VideoFile base on parameters
     * @param context Context
     * @return a VideoFile instance
     */
    public VideoFile loadVideoFile(Context context) {
        VideoFile videoFile = null;

        // A network share is used only together with a path; otherwise the local lookups below
        // apply.
        if ((this.networkShare != null) && (this.path != null)) {
            videoFile = AndroidManager.getInstance().getVideoNetworkManager().getVideoFile(this.networkShare, this.path);
        } else {
            AndroidFile file = null;
            if ((this.parentPath != null) && (filename != null)) {
                AndroidFile parent = new AndroidFile(context, this.parentPath);
                file = parent.search(parent, this.filename);
            } else if (this.path != null) {
                file = new AndroidFile(new File(this.path));
            }
            // Returns null when no location was stored, when the target no longer exists, or when
            // it is not a regular file.
            if ((file != null) && (file.exists()) && (file.isFile())) {
                videoFile = new LocalVideoFile(file);
            }
        }

        return videoFile;
    }

    @Override
    public String toString() {
        // Prints all three location parts; any that are unset print as null.
        return "VideoParameters " + this.path + " / " + this.parentPath + File.separator + this.filename + " / " + this.networkShare;
    }
}
