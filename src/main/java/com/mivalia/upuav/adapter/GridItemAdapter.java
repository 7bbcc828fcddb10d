/*
 * Supplies grid cells for a list of FileInfo. Each cell loads an image with Glide into a recycled
 * ViewHolder and shows a selection check box and a downloaded indicator from the item's flags. The
 * dialog passed in is released through MyDialog.releaseDialog when the Glide request for the last
 * position ends, on success or on failure. setShowSelectedView only changes a flag, which takes
 * effect the next time getView runs. The memory callbacks forward trimming to Glide's caches.
 */
package com.mivalia.upuav.adapter;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mivalia.upuav.R;
import com.mivalia.upuav.bean.FileInfo;
import com.mivalia.upuav.ui.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class GridItemAdapter extends BaseAdapter implements ComponentCallbacks2 {
    private LayoutInflater mInflater;
    /**
     * The constructor assigns the caller's list here without copying it, so later changes to that
     * list are seen by getCount and getView.
     */
    public List<FileInfo> mDatas = new ArrayList<FileInfo>();
    private Context mContext;
    public boolean mShowSelectedView = false;
    private RequestOptions requestOptions; //图片加载中，加载失败等图片
    private Dialog myDialog;

    public GridItemAdapter(Context context, List<FileInfo> arrayList, Dialog dialog) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mDatas = arrayList;
        myDialog = dialog;
        // Built once and reused for every request: centre crop, a placeholder while loading and an
        // error drawable on failure.
        requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.loading)
                .error(R.drawable.loadingerror);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        final FileInfo fileInfo = mDatas.get(position);
        ViewHolder holder = null;
        // A cell is inflated only when there is no recycled view. Its child views are cached in
        // the tag so that recycled views skip findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_gridview, viewgroup, false);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.image_item);
            holder.checkBox = view.findViewById(R.id.ckb_check);
            holder.ivLocationIndicate = view.findViewById(R.id.iv_location_indicate);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        String fileUrl = null;
        // Items with file type 2 load their thumbnail URL. Every other type loads its main URL.
        if (fileInfo.getFileType() == 2) {
            fileUrl = fileInfo.getThumbUrl();
        } else {
            fileUrl = fileInfo.getUrl();
        }
        Glide.with(mContext)
                .load(fileUrl)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Only the request for the last position closes the dialog. With 5 items,
                        // the request for position 4 does this.
                        if (position + 1 == mDatas.size()) {
                            MyDialog.releaseDialog(myDialog);
                        }
                        // Returning false lets Glide carry on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (position + 1 == mDatas.size()) {
                            MyDialog.releaseDialog(myDialog);
                        }
                        // Returning false lets Glide put the drawable into the ImageView itself.
                        return false;
                    }
                })
                .into(holder.imageView);

        // The check state and both visibilities are set on every call because a recycled view
        // still shows the previous item's state.
        holder.checkBox.setChecked(fileInfo.getSelectedFlag());
        if (mShowSelectedView) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the cell layout the same size in both modes.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        if (fileInfo.isDownload()) {
            holder.ivLocationIndicate.setVisibility(View.VISIBLE);
        } else {
            holder.ivLocationIndicate.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * No refresh is triggered here, so the caller must redraw the grid to show the change.
     */
    public void setShowSelectedView(boolean isShow) {
        mShowSelectedView = isShow;
    }

    public boolean getShowSelectedView() {
        return mShowSelectedView;
    }

    public class ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;
        public ImageView ivLocationIndicate;
    }

    @Override
    public void onTrimMemory(int level) {
        // The memory cache is cleared when the UI is no longer visible.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(mContext).clearMemory();
        }
        // Glide then trims its caches for every level, including that one.
        Glide.get(mContext).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        // Under low memory, Glide's whole memory cache is dropped, whatever the level.
        Glide.get(mContext).clearMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
