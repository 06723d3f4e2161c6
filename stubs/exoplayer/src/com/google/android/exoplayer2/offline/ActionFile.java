// Stand-in for ExoPlayer's ActionFile: stores download actions in a file and reads them back. The
// file holds a version, a count, then each action (its type first). A missing file holds no actions.
package com.google.android.exoplayer2.offline;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActionFile {
    private static final int VERSION = 0;

    private final File actionFile;

    public ActionFile(File actionFile) {
        this.actionFile = actionFile;
    }

    public DownloadAction[] load(DownloadAction.Deserializer... deserializers) throws IOException {
        if (!actionFile.exists()) return new DownloadAction[0];
        try (DataInputStream input = new DataInputStream(new FileInputStream(actionFile))) {
            int version = input.readInt();
            if (version > VERSION) throw new IOException("Unsupported action file version: " + version);
            DownloadAction[] actions = new DownloadAction[input.readInt()];
            for (int i = 0; i < actions.length; i++) {
                String type = input.readUTF();
                DownloadAction.Deserializer deserializer = null;
                for (DownloadAction.Deserializer candidate : deserializers) {
                    if (candidate.type.equals(type)) deserializer = candidate;
                }
                if (deserializer == null) throw new IOException("No deserializer for action type " + type);
                actions[i] = deserializer.readFromStream(input);
            }
            return actions;
        }
    }

    public void store(DownloadAction... actions) throws IOException {
        File parent = actionFile.getParentFile();
        if (parent != null) parent.mkdirs();
        // Writes straight over the file; ExoPlayer's ActionFile writes through an AtomicFile and
        // saves each action's version after its type.
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(actionFile))) {
            output.writeInt(VERSION);
            output.writeInt(actions.length);
            for (DownloadAction action : actions) action.writeToStream(output);
        }
    }
}
