/*
 * Shows one grid that switches between two lists: folder rows taken from names, or the video cells
 * of one folder taken from the map. openFolder decides which list every count, view type and
 * binding uses. A tap on a folder row sets it and rebinds, and refresh() clears it. A tap on a
 * video opens VideoCropActivity with the file path, the id and, when the file reports audio, an
 * audio flag.
 */
package ph.talrolor.videocrop.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ph.talrolor.videocrop.R;
import ph.talrolor.videocrop.VideoCropActivity;
import ph.talrolor.videocrop.model.VideoItem;
import ph.talrolor.videocrop.scanner.FolderData;

/** The folder picker: the folders first; a tap on one shows its videos; a tap on a video crops it. */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int FOLDER = 0;
    private static final int VIDEO = 1;
    private final Context context;
    /**
     * Maps a folder path to its videos; every entry of names must be a key here.
     */
    private HashMap<String, ArrayList<VideoItem>> folders;
    private ArrayList<String> names = new ArrayList<>();
    private String openFolder;
    private GridLayoutManager layoutManager;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes the caller's map and list as they are, so later changes to them show at the next
     * rebind.
     */
    public void setData(HashMap<String, ArrayList<VideoItem>> folders, ArrayList<String> names, FolderData data) {
        this.folders = folders;
        this.names = names;
    }

    /** Shows the folders again. */
    public void refresh() {
        show(null);
    }

    public void attachLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Needs attachLayoutManager to have been called first; every switch rebinds the whole list and
     * scrolls back to the top.
     */
    private void show(String folder) {
        openFolder = folder;
        notifyDataSetChanged();
        layoutManager.scrollToPosition(0);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type, so holders made for one list are never rebound for the other.
        return openFolder == null ? FOLDER : VIDEO;
    }

    @Override
    public int getItemCount() {
        return openFolder == null ? names.size() : folders.get(openFolder).size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIDEO) {
            return new VideoGridAdapter.VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
        }
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_folder, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (openFolder == null) {
            final String folder = names.get(position);
            ((TextView) holder.itemView).setText(new File(folder).getName() + " (" + folders.get(folder).size() + ")");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show(folder);
                }
            });
            return;
        }
        final VideoItem item = folders.get(openFolder).get(position);
        ((VideoGridAdapter.VideoHolder) holder).bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoCropActivity.class)
                        .putExtra("inputFileName", item.path)
                        .putExtra("albumId", String.valueOf(item.id));
                // Audio is read from the file's metadata at tap time; only the string yes adds the
                // isaudio extra.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(item.path);
                if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                    intent.putExtra("isaudio", "yes");
                }
                // A failure to release is ignored so that the crop screen still opens.
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
                context.startActivity(intent);
            }
        });
    }
}
