/*
 * Holds one scan's videos in mutable collections; each getter returns the live instance, so a
 * caller that adds to it changes what every holder of this object sees. VideoScanner fills the
 * full list and the source map, both in cursor order.
 */
package ph.talrolor.videocrop.scanner;

import java.util.ArrayList;
import java.util.HashMap;

import ph.talrolor.videocrop.model.VideoItem;

/** What VideoScanner found: every video, and the videos of each folder, keyed by folder path. */
public class FolderData {
    private final ArrayList<VideoItem> allVideos = new ArrayList<>();
    private final ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    private final HashMap<String, ArrayList<VideoItem>> folders = new HashMap<>();
    private final HashMap<String, ArrayList<VideoItem>> sourceFolders = new HashMap<>();

    public ArrayList<VideoItem> getAllVideos() {
        return allVideos;
    }

    public ArrayList<VideoItem> getSelectedVideos() {
        return selectedVideos;
    }

    public HashMap<String, ArrayList<VideoItem>> getFolders() {
        return folders;
    }

    public HashMap<String, ArrayList<VideoItem>> getSourceFolders() {
        return sourceFolders;
    }
}
