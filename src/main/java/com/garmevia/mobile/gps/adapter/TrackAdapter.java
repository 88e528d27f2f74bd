/*
 * Backs a list of thumbnails with one row per DownLoadItem, where each item keeps its own row and
 * ImageView once they are created. Every getView shows the item's stored thumbnail file or, when
 * none exists, starts an FTP download whose DownLoadListener reports to the shared DisplayHandler,
 * which later sets the image. The tag set on the ImageView lets that handler tell whether the view
 * still belongs to the item.
 */
package com.garmevia.mobile.gps.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garmevia.mobile.R;
import com.garmevia.mobile.gps.ftp.DownLoadItem;
import com.garmevia.mobile.gps.ftp.DownLoadListener;
import com.garmevia.mobile.gps.ftp.GFtpUtils;

import java.io.File;
import java.util.List;

public class TrackAdapter extends BaseAdapter {

    private List<DownLoadItem> mItems;

    private LayoutInflater mInflater;

    private Context mContext;

    private DisplayHandler mHandler;

    public TrackAdapter(Context context, List<DownLoadItem> items, DisplayHandler handler) {
        this.mItems = items;
        this.mContext = context;
        this.mHandler = handler;
        mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownLoadItem item = mItems.get(position);
        // Rows are not recycled from convertView: an item inflates its own row once, with a
        // placeholder image, and keeps its ImageView for later calls.
        if (item.getmImage() == null) {
            convertView = mInflater.inflate(R.layout.track_vido_item, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.image);
            iv.setImageResource(R.drawable.car_focus);
            item.setmImage(iv);
            convertView.setTag(item);
        }
        // Returns the ImageView's direct parent as the row, which is the inflated root only while
        // the image sits directly under it in the layout.
        convertView = (View) item.getmImage().getParent();
        item.getmImage().setTag(item);
        displayImage(item);
        return convertView;
    }

    public void displayImage(DownLoadItem item) {
        // When no thumbnail file exists yet, a download is started and the placeholder stays until
        // DisplayHandler sets the bitmap.
        File localFile = DisplayHandler.isExist(item.getmFileName(), mContext, item.getmDeviceNo());
        if (localFile == null) {
            DownLoadListener downLis = new DownLoadListener(item, mHandler);
            GFtpUtils.downloadFile(item, downLis);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            item.getmImage().setImageBitmap(bitmap);
        }
    }

    public class ViewHolder {
        public ImageView image;
    }

}
