package com.velbevel.ndplayer.models;

import java.io.Serializable;

/**
 * A media file on the device (a local video or a recording), passed to FilePlayerActivity as the
 * "model" extra.
 */
public class FileModel implements Serializable {
    public int id;
    public String fileName;
    public String filePath;

    public FileModel(int id, String fileName, String filePath) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
    }
}
