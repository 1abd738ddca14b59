/*
 * Binds a list of videos to grid cells and opens VideoViewActivity for the tapped one. The list is
 * the caller's, so a change to it shows once the caller notifies the adapter. VideoHolder also
 * serves as the video cell of FolderAdapter.
 */
package ph.talrolor.videocrop.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.talrolor.videocrop.R;
import ph.talrolor.videocrop.VideoCropActivity;
import ph.talrolor.videocrop.VideoViewActivity;
import ph.talrolor.videocrop.model.VideoItem;

/** The Home grid of saved videos; a tap plays one. */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoHolder> {
    private final Context context;
    private final ArrayList<VideoItem> videos;

    public VideoGridAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final VideoItem item = videos.get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player gets a content URI built from the media store id, not the file path;
                // id 2 becomes the external video collection URI ending in /2.
                context.startActivity(new Intent(context, VideoViewActivity.class).putExtra("videopath",
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id).toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /** A grid cell: the video's thumbnail and its duration. */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView duration;

        public VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgThumb);
            duration = view.findViewById(R.id.tvDuration);
        }

        /**
         * Package-private, so only adapters in this package bind cells; it sets both views, and
         * the caller sets the click.
         */
        void bind(VideoItem item) {
            // The thumbnail is decoded from the file each time a cell is bound, on the thread
            // doing the binding.
            thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MINI_KIND));
            duration.setText(VideoCropActivity.formatTime(item.duration, false));
        }
    }
}
