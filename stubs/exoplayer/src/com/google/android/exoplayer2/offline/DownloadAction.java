// Stand-in for ExoPlayer's DownloadAction: download (or removal) of one Uri, limited to some streams
// of an adaptive manifest. Deserializer reads an action of its type back from an ActionFile.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import offline.StreamKeyInfo;

/**
 * Holds no version and no custom data bytes, unlike ExoPlayer's download actions.
 */
public final class DownloadAction {

    public static final class Deserializer {
        public final String type;

        public Deserializer(String type) {
            this.type = type;
        }

        public DownloadAction readFromStream(DataInputStream input) throws IOException {
            Uri uri = Uri.parse(input.readUTF());
            boolean isRemoveAction = input.readBoolean();
            List<StreamKeyInfo> keys = new ArrayList<>();
            for (int i = input.readInt(); i > 0; i--) {
                keys.add(new StreamKeyInfo(input.readInt(), input.readInt(), input.readInt()));
            }
            return new DownloadAction(type, uri, isRemoveAction, keys);
        }
    }

    public final String type;
    public final Uri uri;
    public final boolean isRemoveAction;
    private final List<StreamKeyInfo> keys;

    public DownloadAction(String type, Uri uri, boolean isRemoveAction, List<StreamKeyInfo> keys) {
        this.type = type;
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
        this.keys = keys;
    }

    /** The deserializers of ExoPlayer's action types. */
    public static Deserializer[] getDefaultDeserializers() {
        return new Deserializer[]{new Deserializer("progressive"), new Deserializer("dash"),
                new Deserializer("hls"), new Deserializer("ss")};
    }

    public List<StreamKeyInfo> getKeys() {
        return keys;
    }

    /**
     * Writes its own type first; in ExoPlayer the caller writes the type and a version before
     * writeToStream.
     */
    public void writeToStream(DataOutputStream output) throws IOException {
        output.writeUTF(type);
        output.writeUTF(uri.toString());
        output.writeBoolean(isRemoveAction);
        output.writeInt(keys.size());
        for (StreamKeyInfo key : keys) {
            output.writeInt(key.periodIndex);
            output.writeInt(key.groupIndex);
            output.writeInt(key.trackIndex);
        }
    }
}
