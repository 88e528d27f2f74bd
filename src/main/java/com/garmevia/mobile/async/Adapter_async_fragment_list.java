/*
 * Binds each download record in the shared FTPContext.mDatalist to a row of
 * item_async_circle_list, showing name, size, start time, a status label and a circular progress
 * view. getView resets the recycled row to a default look, then changes it by the record's status
 * (success, failed or in progress). setImg then looks for a jpg thumbnail under the device
 * directory's "/.thumbnail/" folder. For a finished video with no thumbnail, it builds one from
 * the video file and saves it; for other finished files it shows the file itself. Row clicks
 * toggle the selection of the MyFTPFile stored in the view's tag.
 */
package com.garmevia.mobile.async;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.comm.log.LogUtils;
import com.garmevia.ftpclient.Directory;
import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPUtil;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.util.TimeUtil;
import com.garmevia.mobile.util.VideoUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("SimpleDateFormat")
public class Adapter_async_fragment_list extends BaseAdapter implements View.OnClickListener {


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {

        View select;
        Circle_view_percent percent;
        TextView status_txt;
        TextView name;
        TextView time;
        TextView size;
        ImageView img;
        Bitmap bitmap;

    }

    /**
     * Formats record.startTime, which is in milliseconds, as the row's time text.
     */
    SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
    SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");
    LogUtils mLog = LogUtils.getLogger(Adapter_async_fragment_list.class);
    Fragment_async fragment;
    HashMap<String, Directory> dirs = new HashMap<String, Directory>();

    /**
     * Loads and caches the images shown in rows, built from the fragment's main object.
     */
    FinalBitmap finalBit ;

    public Adapter_async_fragment_list(Fragment_async fragment) {
        this.fragment = fragment;
        finalBit = FinalBitmap.create(fragment.main);

    }

    @Override
    public int getCount() {
        return FTPContext.mDatalist.size();
    }

    @Override
    // 返回索引相应的集合类元素
    public Async_record getItem(int position) {
        return FTPContext.mDatalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLog.d("Time>>>>>>Start" + System.currentTimeMillis());

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(fragment.getActivity(), R.layout.item_async_circle_list, null);

            holder.select = convertView.findViewById(R.id.select);
            holder.percent = (Circle_view_percent) convertView.findViewById(R.id.percent);
            holder.status_txt = (TextView) convertView.findViewById(R.id.status_txt);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.img = (ImageView) convertView.findViewById(R.id.img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row still holds the icon, colour and visibility of the last record shown in
        // it, so these lines reset all of them before the status branches below change them.
        holder.img.setImageResource(R.drawable.file_type_unknow);

        holder.status_txt.setTextColor(fragment.getResources().getColor(R.color.async_recomend_txt_success_color));
        holder.select.setVisibility(View.GONE);
        holder.percent.setVisibility(View.VISIBLE);
        // Default ring for rows whose status matches no branch below: the downloading icon with a
        // full ring.
        holder.percent.setSate(Circle_view_percent.Download.downloading, 100);


        // Reads the list directly, so the position must be below FTPContext.mDatalist.size() at
        // the time of the call.
        Async_record record = FTPContext.mDatalist.get(position);
        holder.size.setText(TimeUtil.formatSize(record.size));
        holder.name.setText(getName(record.name));

        // 传入time需要为ms
        if (record.startTime == 0) {
            holder.time.setText("--");
        } else {
            holder.time.setText(mDataformat.format(new Date(record.startTime)));
        }

        // Stays true unless a finished record's file is gone from disk, so setImg does not replace
        // the deleted-file icon.
        boolean isExist = true ;//文件是否存在 ,如果为false，记录时候只查询缩略图

        if (record.status == Async_record.Status.succ.value) {
            holder.percent.setVisibility(View.GONE);
            holder.status_txt.setText("成功");
            File file = new File(record.path);
            if (!file.exists()) {
                isExist = false  ;
                holder.img.setImageResource(R.drawable.file_delete_small);
            }
        } else if (record.status == Async_record.Status.faild.value) {
            holder.percent.setVisibility(View.GONE);
            holder.status_txt.setTextColor(fragment.getResources().getColor(R.color.async_recomend_txt_faild_color));
            holder.status_txt.setText("重新下载");
        } else if (record.status == Async_record.Status.progess.value) {
            // Share downloaded, in whole percent: 300 of 1000 bytes gives 30. The ring is then
            // given 100 - 30 = 70 while the label reads "30%".
            int per = (int) (record.currentLength * 100d / record.size);
            holder.percent.setSate(Circle_view_percent.Download.downloading, 100 - per);
            holder.status_txt.setText(per + "%");

        }

        // Failed and in-progress records always reach setImg, because only the success branch can
        // clear isExist.
        if(isExist ) {
            setImg(holder, record);
        }
        mLog.d("Time>>>>>>End" + System.currentTimeMillis());
        return convertView;
    }

    /**
     * 设置图片
     * @param holder
     * @param record
     */
    private void  setImg( ViewHolder holder, Async_record record){
        // Records with no deviceID keep the unknown-type icon, because thumbnails are kept per
        // device directory.
        if(record.deviceID != null ) {//设备ID 为空不能加载图片数据
            Directory dir = FTPContext.getDirectoryById(record.deviceID);

            ImageView img = holder.img;
            String fname ;
            boolean isLocal = false ;

            // Finished and failed records use record.name, a local path. In-progress records use
            // the name of the remote file.
            if (record.status == Async_record.Status.succ.value) {
                fname  = record.name ;
                isLocal = true ;
            } else if (record.status == Async_record.Status.faild.value) {
                fname  = record.name ;
                isLocal = true ;
            } else{
                fname = record.getFile().file.getName() ;
                if(fname == null ){
                    return ;
                }
            }
            //判断是不是视频，
            boolean isVideo = fname.endsWith("mp4"); //是否是视频

            // Any name ending in "mp4" counts as a video, and the check is case-sensitive.
            if(isVideo){
                // Local names drop the leading path. Both branches cut at the first "." of the file
                // name, not the last.
                if(isLocal){
                    // Example: "clips/A001.mp4" becomes "A001", and the thumbnail looked up is
                    // "/.thumbnail/A001.jpg".
                    fname = fname.substring(fname.lastIndexOf("/") + 1, fname.indexOf(".", fname.lastIndexOf("/")));
                }else {
                    fname = fname.substring( 0, fname.indexOf("."));
                }
                fname = fname + ".jpg";
                //在这里业务数据关系比较多 ,小心耦合
                File file = dir.getMyLocalFilePath("/.thumbnail/" + fname);

                // An existing thumbnail is used at once, whatever the status.
                if (file.exists()) {
                    finalBit.display(img,  Uri.fromFile(file).toString());
                } else if(record.status == Async_record.Status.succ.value ){
                    File v_file = new File(record.path);
                    if(v_file.exists()) {
                        // Only a finished video that is still on disk gets a new thumbnail. It is
                        // extracted and written to the thumbnail path, and then that path is
                        // shown.
                        Bitmap bit = VideoUtil.getThumbnail(v_file.getAbsolutePath());
                        VideoUtil.saveFile(bit, file.getAbsolutePath());
                        finalBit.display(img,Uri.fromFile(file).toString());
                    }
                }

            } else {

                // For local records the base name comes from record.path, not from fname. For
                // remote records it comes from the remote file name.
                String name = record.path ;
                if(isLocal){
                     name = record.path.substring(name.lastIndexOf("/")+1) ;

                }else{
                     name = fname ;
                }
                // Cuts at the first ".", so "IMG.1.JPG" becomes "IMG" and the lookup is "IMG.jpg".
                if(name.contains(".")){
                     name = name.substring(0, name.indexOf(".")) ;
                }
                name = name +".jpg";//图片被成缩略图后,后缀名jpg
                File file = new File(record.path);
                File thumFile =dir.getMyLocalFilePath("/.thumbnail/" + name);
                if(thumFile.exists()) {
                    finalBit.display(img, Uri.fromFile(thumFile).toString() );

                }else if (record.status == Async_record.Status.succ.value ){
                    // With no thumbnail, a finished non-video file that is still on disk is shown
                    // directly as the row image.
                    if(file.exists()){
                        finalBit.display(img, Uri.fromFile(file).toString() );
                    }
                }
            }

        }

    }
    /*
        得到不带路径的名字
     */
    private String getName(String name) {
        // Returns "" for null. Otherwise it returns the part after the last "/", so "a/b/c.mp4"
        // gives "c.mp4" and "a/b/" gives "".
        if (name == null) {
            return "";
        }
        if (name.contains("/")) {
            name = name.substring(name.lastIndexOf("/") + 1, name.length());
        }

        return name;
    }


    @Override
    public void onClick(View v) {

        // Views with no tag are ignored. Otherwise the stored MyFTPFile's flag and its checkbox
        // are flipped together so they stay in step.
        MyFTPFile file = (MyFTPFile) v.getTag();
        if (file != null) {
            if (file.isSelect) {
                file.isSelect = false;
                file.select.setChecked(false);
            } else {
                file.isSelect = true;
                file.select.setChecked(true);
            }

        }

    }

    // 设置图标
    public void setImageType(ImageView img, FTPFile file) {
        // Files get an icon chosen by their name through FTPUtil. Any other type gets the
        // directory icon. A null ImageView is ignored.
        if (img != null) {
            if (file.getType() == FTPFile.TYPE_FILE) {
                img.setImageResource(FTPUtil.getTypeDrawableResources(file.getName()));
            } else {
                img.setImageResource(R.drawable.file_type_directory);
            }
        }
    }

}
