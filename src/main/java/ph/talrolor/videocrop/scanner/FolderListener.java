package ph.talrolor.videocrop.scanner;

/**
 * VideoScanner calls this on the main thread with the finished scan.
 */
public interface FolderListener {
    void onFoldersLoaded(FolderData data);
}
