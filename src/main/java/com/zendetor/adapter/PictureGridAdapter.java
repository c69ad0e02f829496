/*
 * Shows the chosen LocalMedia items in a grid with square cells, plus an add cell at the end while
 * fewer than maxCount items are chosen. View type 1 is the add cell, whose tap calls
 * OnAddClickListener. Type 2 is a media cell with a delete button and an optional tap callback.
 * The delete handler changes the list itself and sends the matching notify calls, using
 * getItemCount before and after to find out whether the add cell came back. Cell size is computed
 * once per holder from the screen width and spanCount.
 */
package com.zendetor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.tool.DensityUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class PictureGridAdapter extends RecyclerView.Adapter {
    protected OnItemClickListener itemClickListener;

    private List<LocalMedia> pictures = new ArrayList<>();

    private LayoutInflater inflater;
    private OnAddClickListener addListener;
    /**
     * Limit on chosen items. Once the list reaches it, the add cell goes away. setMaxCount does
     * not redraw anything.
     */
    private int maxCount = 9;
    private Context context;
    /**
     * Default only, since the constructor always sets it. The holder reads it to size its cells.
     */
    private int spanCount = 3;

    public PictureGridAdapter(Context context, OnAddClickListener addListener, int spanCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.spanCount = spanCount;
        this.addListener = addListener;
    }

    /**
     * The add cell is always at index pictures.size(), because both sides of the ternary give
     * size. With 3 pictures, position 3 is the add cell. For a full grid or a single video that
     * index is past the last cell, so no add cell is bound.
     */
    private boolean isAddPosition(int position) {
        return position == (pictures.size() == 0 ? 0 : pictures.size());
    }

    /**
     * Uses the same layout for both view types. bindItem decides how a cell looks.
     */
    public PictureViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.gv_filter_image, parent, false);
        return new PictureViewHolder(itemView);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    /**
     * The listener is attached while a cell is bound, so cells bound before this call keep their
     * old behaviour until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindItem(final PictureViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // The delete area is made INVISIBLE rather than GONE, so the add cell keeps the same
            // layout as the others.
            holder.image.setImageResource(R.drawable.addimg_1x);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addListener.onAddClick();
                }
            });
            holder.deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured when the cell was bound,
                    // because earlier removals may have shifted it. NO_POSITION appears while a
                    // layout change is pending.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The count before removal is compared with the count after. An equal
                        // count means the add cell came back.
                        int count = getItemCount();
                        pictures.remove(position);
                        notifyItemRemoved(position);
                        // A full grid, or a single video, gets its add cell back after the
                        // removal, so the cell count stays and the add cell is told as inserted.
                        if (getItemCount() == count) notifyItemInserted(pictures.size());
                        // Rebinds every cell from the removed index onward, so their handlers and
                        // images match their new positions.
                        notifyItemRangeChanged(position,pictures.size());
                    }
                }
            });

            LocalMedia media = pictures.get(position);
            int chooseModel = media.getMimeType();
            String path;
            // Choice of file: compressed and not cut gives the compressed path, not cut gives the
            // original path, and cut gives the cut path. The second test reduces to not cut, so a
            // cut item always uses its cut path, even when compressed.
            if (media.isCompressed() && !media.isCut()) {
                path = media.getCompressPath();
            } else if (!media.isCut() && (!media.isCompressed() || !media.isCut())) {
                path = media.getPath();
            } else {
                path = media.getCutPath();
            }
            if (media.isCut()) {

            }

            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCompressed()) {

            }
            // The duration is formatted for every media cell, but it is only visible for video and
            // audio.
            long duration = media.getDuration();
            // The PictureMimeType.ofAudio() branch below always makes the text visible, whatever the type check
            // gives.
            holder.durationText.setVisibility(pictureType == PictureMimeType.ofVideo() ? View.VISIBLE : View.GONE);
            if (chooseModel == PictureMimeType.ofAudio()) {
                holder.durationText.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            }
            holder.durationText.setText(DateUtils.timeParse(duration));
            // Audio shows a fixed placeholder. Anything else is loaded by Glide from the chosen
            // path, centre-cropped, with a colour placeholder while it loads.
            if (chooseModel == PictureMimeType.ofAudio()) {
                holder.image.setImageResource(R.drawable.audio_placeholder);
            } else {
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.color_f6).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(holder.itemView.getContext()).load(path).apply(options).into(holder.image);
            }
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                    }
                });
            }
        }
    }

    /**
     * Only replaces the reference. The caller has to notify the adapter.
     */
    public void setPictures(List<LocalMedia> pictures) {
        this.pictures = pictures;
    }

    /**
     * A single picture whose type equals PictureMimeType.ofVideo() gives exactly 1 cell and no add cell. Otherwise
     * the count is size + 1 below maxCount and size once full. With maxCount 9, 5 pictures give 6
     * cells and 9 give 9.
     */
    @Override
    public int getItemCount() {
        return pictures != null
                && pictures.size() == 1
                && PictureMimeType.isPictureType(pictures.get(0).getPictureType())
                == PictureMimeType.ofVideo() ?
                1 : pictures.size() < maxCount ? pictures.size() + 1 : pictures.size();
    }

    /**
     * Type 1 is the add cell and type 2 is a media cell.
     */
    @Override
    public int getItemViewType(int position) {
        return isAddPosition(position) ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PictureViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView deleteIcon;
        TextView durationText;
        LinearLayout deleteLayout;
        RelativeLayout itemParent;

        /**
         * Each cell is square. Its side is the screen width minus dpToPx(29) and minus a gap term
         * for spanCount - 1 gaps of 3.8 dp, then divided by spanCount with integer division. With
         * spanCount 3 the gap term is dpToPx(7.6f).
         */
        public PictureViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.fiv);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_del);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_del);
            deleteIcon.setBackgroundResource(R.drawable.delet_zhaopian_1x);

            itemParent = (RelativeLayout) itemView.findViewById(R.id.rl_picture_item_parent);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemParent.getLayoutParams();
            layoutParams.height = (DensityUtil.screenWidth - DensityUtil.dpToPx(29.0F) -
                    DensityUtil.dpToPx((spanCount - 1) * 3.8f))
                    / spanCount;
            layoutParams.width = layoutParams.height;
            itemParent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Called when the add cell's image is tapped.
     */
    public interface OnAddClickListener {
        void onAddClick();
    }

    /**
     * Gets the tapped media cell's position at click time.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
