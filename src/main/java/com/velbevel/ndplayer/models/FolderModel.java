package com.velbevel.ndplayer.models;

/**
 * A device folder that holds media files of one type ("video"), with their count.
 */
public class FolderModel {
    public String folderName;
    public String folderPath;
    public int mediaCount;
    public String type;

    public FolderModel(String folderName, String folderPath, int mediaCount, String type) {
        this.folderName = folderName;
        this.folderPath = folderPath;
        this.mediaCount = mediaCount;
        this.type = type;
    }
}
