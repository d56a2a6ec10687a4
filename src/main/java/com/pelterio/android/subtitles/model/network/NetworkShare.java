package com.pelterio.android.subtitles.model.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;

import java.util.Arrays;
import java.util.Objects;

/**
 * Contains parameters to connect to SMB server
 */
public class NetworkShare implements Parcelable, Comparable<NetworkShare> {

    /**
     * convertToString writes this text for a null field and loadFromString turns it back into
     * null, so a real value equal to this text would load as null.
     */
    private static final String EMPTY = "{EMPTY}";

    private String domain;
    private String username;
    private String password;
    private String server;
    private String path;

    /**
     * Lets Android rebuild shares from a Parcel, as VideoParameters does for its share field.
     */
    public static final Parcelable.Creator<NetworkShare> CREATOR = new Parcelable.Creator<NetworkShare>() {
        public NetworkShare createFromParcel(Parcel in) {
            return new NetworkShare(in);
        }

        public NetworkShare[] newArray(int size) {
            return new NetworkShare[size];
        }
    };

    /**
     * Build instance
     */
    public NetworkShare() {
    }

    /**
     * Build new instance base on a value.
     *
     * @param ns NetworkShare
     */
    public NetworkShare(NetworkShare ns) {
        // A null source leaves every field null. Otherwise the path is normalized as in setPath:
        // "movies" becomes "/movies/" and a null path becomes "/".
        if (ns != null) {
            this.domain = ns.getDomain(); // Could be null
            this.username = ns.getUsername(); // Could be null
            this.password = ns.getPassword(); // Could be null
            this.server = ns.getServer();
            this.path = ns.getPath();
            if (this.path != null) {
                if (!this.path.startsWith("/")) {
                    this.path = "/" + this.path;
                }
                if (!this.path.endsWith("/")) {
                    this.path = this.path + "/";
                }
            } else {
                this.path = "/";
            }
        }
    }

    /**
     * @param parcel Parcel from intent
     */
    public NetworkShare(Parcel parcel) {
        // Fields are read in the order writeToParcel writes them, and the path is taken as stored,
        // without normalization.
        this.domain = parcel.readString();
        this.username = parcel.readString();
        this.password = parcel.readString();
        this.server = parcel.readString();
        this.path = parcel.readString();
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Normalizes so the path starts and ends with a slash, e.g. "tv/shows" becomes "/tv/shows/".
     * Null becomes the root "/", so a path loaded as the marker ends up "/".
     */
    public void setPath(String path) {
        this.path = path;
        if (this.path != null) {
            if (!this.path.startsWith("/")) {
                this.path = "/" + this.path;
            }
            if (!this.path.endsWith("/")) {
                this.path = this.path + "/";
            }
        } else {
            this.path = "/";
        }
    }

    /**
     * Convert NetworkShare to String
     *
     * @return a String
     */
    public String convertToString() {
        // Writes the five fields in order, each followed by '#'. For example, a null domain,
        // username "u", null password, server "nas" and path "/tv/" give
        // "{EMPTY}#u#{EMPTY}#nas#/tv/#". The password is written as is.
        StringBuilder smbConfig = new StringBuilder();

        if (this.getDomain() == null) {
            smbConfig.append(EMPTY);
        } else {
            smbConfig.append(this.getDomain());
        }
        smbConfig.append("#");

        if (this.getUsername() == null) {
            smbConfig.append(EMPTY);
        } else {
            smbConfig.append(this.getUsername());
        }
        smbConfig.append("#");

        if (this.getPassword() == null) {
            smbConfig.append(EMPTY);
        } else {
            smbConfig.append(this.getPassword());
        }
        smbConfig.append("#");

        if (this.getServer() == null) {
            smbConfig.append(EMPTY);
        } else {
            smbConfig.append(this.getServer());
        }
        smbConfig.append("#");

        if (this.getPath() == null) {
            smbConfig.append(EMPTY);
        } else {
            smbConfig.append(this.getPath());
        }
        smbConfig.append("#");

        return smbConfig.toString();
    }

    /**
     * Load a NetworkShare base on a String value.
     *
     * @param data String
     * @throws SubtitleAPIException SubtitleAPIException
     */
    public void loadFromString(String data) throws SubtitleAPIException {
        if (data == null) {
            throw new SubtitleAPIException("Can not load network share from null value");
        }

        // Empty fields are kept, and the trailing "#" leaves an empty last token, so a value from
        // convertToString counts at least six. The password takes every token between the username
        // and the server, so it may hold a "#". The count is checked before any field changes, so
        // a rejected value leaves the instance untouched.
        String[] tokens = data.split("#", -1);
        if (tokens.length < 6) {
            throw new SubtitleAPIException("Can not load network share from value " + data);
        }

        String value = tokens[0];
        // Only the exact marker maps to null; an empty token is kept as an empty string.
        if (value.compareTo(EMPTY) == 0) {
            this.setDomain(null);
        } else {
            this.setDomain(value);
        }

        value = tokens[1];
        if (value.compareTo(EMPTY) == 0) {
            this.setUsername(null);
        } else {
            this.setUsername(value);
        }

        // Worked example: "d#u#p#q#nas#/tv/#" splits into seven tokens. copyOfRange(2, 4) takes
        // "p" and "q" and joins them back to "p#q". Index 4 is then the server and index 5 the
        // path, while the last, empty token is ignored.
        value = TextUtils.join("#", Arrays.copyOfRange(tokens, 2, tokens.length - 3));
        if (value.compareTo(EMPTY) == 0) {
            this.setPassword(null);
        } else {
            this.setPassword(value);
        }

        value = tokens[tokens.length - 3];
        if (value.compareTo(EMPTY) == 0) {
            this.setServer(null);
        } else {
            this.setServer(value);
        }

        value = tokens[tokens.length - 2];
        if (value.compareTo(EMPTY) == 0) {
            this.setPath(null);
        } else {
            // The path goes through setPath, so a stored path without slashes still comes back
            // wrapped in them.
            this.setPath(value);
        }
    }

    /**
     * Orders by server, then path, domain, username and password; a non-null field sorts after a
     * null one, and two null fields are equal. The server of this instance must not be null.
     */
    @Override
    public int compareTo(NetworkShare another) {
        // Compare server
        int rc = this.server.compareTo(another.getServer());

        // Each later field is compared only when every earlier one ties. The other share's server
        // must also be non-null, since String.compareTo throws NullPointerException on null.
        if (rc == 0) {
            // Compare path
            if ((this.path != null) && (another.getPath() != null)) {
                // Paths compare case-sensitively, so "/TV/" sorts before "/tv/".
                rc = this.path.compareTo(another.getPath());
            } else if ((this.path != null) && (another.getPath() == null)) {
                rc = 1;
            } else {
                rc = (another.getPath() == null) ? 0 : -1;
            }

            if (rc == 0) {
                // Compare domain
                if ((this.domain != null) && (another.getDomain() != null)) {
                    rc = this.domain.compareTo(another.getDomain());
                } else if ((this.domain != null) && (another.getDomain() == null)) {
                    rc = 1;
                } else {
                    rc = (another.getDomain() == null) ? 0 : -1;
                }

                if (rc == 0) {
                    // Compare username
                    if ((this.username != null) && (another.getUsername() != null)) {
                        rc = this.username.compareTo(another.getUsername());
                    } else if ((this.username != null) && (another.getUsername() == null)) {
                        rc = 1;
                    } else {
                        rc = (another.getUsername() == null) ? 0 : -1;
                    }

                    if (rc == 0) {
                        // Compare password
                        if ((this.password != null) && (another.getPassword() != null)) {
                            rc = this.password.compareTo(another.getPassword());
                        } else if ((this.password != null) && (another.getPassword() == null)) {
                            rc = 1;
                        } else {
                            rc = (another.getPassword() == null) ? 0 : -1;
                        }
                    }
                }
            }
        }

        return rc;
    }

    /**
     * Same domain, username, password, server and path: the settings list finds a share read back
     * from the settings or a parcel with indexOf.
     */
    @Override
    public boolean equals(Object other) {
        // Any object that is not a NetworkShare, including null, is unequal. Fields are compared
        // directly, so two paths that differ only by a slash are unequal.
        if (!(other instanceof NetworkShare)) {
            return false;
        }
        NetworkShare share = (NetworkShare) other;
        return Objects.equals(this.domain, share.domain) && Objects.equals(this.username, share.username)
                && Objects.equals(this.password, share.password) && Objects.equals(this.server, share.server)
                && Objects.equals(this.path, share.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals uses, so equal shares land in the same hash
        // bucket.
        return Objects.hash(this.domain, this.username, this.password, this.server, this.path);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; null strings are written and read back as
        // null.
        dest.writeString(this.domain);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.server);
        dest.writeString(this.path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Check if this NetworkShare is valid
     *
     * @return true if valid, false otherwise
     */
    public boolean isValid() {
        // Only the server is checked, so a share with no domain, username, password or path still
        // counts as valid.
        return !((this.server == null) || (this.server.length() == 0));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("smb://");
        if (this.domain != null) {
            sb.append(this.domain);
            sb.append(";");
        }
        if (this.username != null) {
            sb.append(this.username);
            sb.append("@");
        }
        sb.append(this.server);
        if (this.path != null) {
            sb.append(this.path);
        }

        return sb.toString();
    }
}
