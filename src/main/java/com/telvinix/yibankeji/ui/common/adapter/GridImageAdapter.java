/*
 * Binds each picked picture to an ImageView cell loaded by Glide, plus one trailing add cell while
 * fewer than selectMax are picked. A tap on a picture goes to the item listener with the current
 * position, and a tap on the add cell calls the add listener. The adapter keeps its own copy of
 * the list and notifies no change itself, so callers refresh it after setList or setSelectMax.
 */
package com.telvinix.yibankeji.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.telvinix.yibankeji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the chosen pictures, followed by a "+" cell (while fewer than the maximum are
 * chosen) that asks for more.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    private ArrayList<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public int getSelectMax() {
        return selectMax;
    }

    /**
     * Replaces the pictures (none for null).
     */
    public void setList(List<LocalMedia> list) {
        // A copy, so later changes to the caller's list do not reach the grid.
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The pictures, an ArrayList.
     */
    public List<LocalMedia> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With the maximum 9, 4 pictures give 5 cells, the fifth being the add cell; 9 pictures
        // give 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.itemView;
        if (position == list.size()) {
            // A recycled cell may still have a picture load pending, which is cancelled so it
            // cannot overwrite the add icon.
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.drawable.grid_image_add);
            imageView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            return;
        }
        LocalMedia media = list.get(position);
        // A compressed picture is shown from its compressed file, any other from its original
        // path.
        Glide.with(mContext).load(media.isCompressed() ? media.getCompressPath() : media.getPath()).into(imageView);
        imageView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // The position is read when the cell is tapped, so it stays right after items move
                // without a rebind.
                mItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
