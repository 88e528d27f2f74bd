/*
 * Browses one category folder of a remote FTP share and lets the user pick files to download or
 * inspect. The caller's TYPE extra selects the starting folder in initView, which asks FTPContext
 * to change directory. The listing comes back through refreshCurrentDir and reform, which redraw,
 * filter and sort the shared FTPContext file list. Tapping a file enters an edit mode with a
 * bottom bar for select-all, download and info. Tapping a folder descends into it and pushes its
 * name onto titles, so onBackPressed can restore the heading. The list/grid choice and the sort
 * order persist in shared preferences between visits.
 */
package com.garmevia.mobile.ftp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevia.ftpclient.FTPContext;
import com.garmevia.ftpclient.FTPFileComparator;
import com.garmevia.ftpclient.FTPListener;
import com.garmevia.ftpclient.FtpDownLoadListener;
import com.garmevia.ftpclient.MyFTPFile;
import com.garmevia.mobile.R;
import com.garmevia.mobile.async.data.Async_record;
import com.garmevia.mobile.dialog.Dialog_Choose_Info;
import com.garmevia.mobile.gps.BaseActivity;
import com.garmevia.mobile.gps.adapter.DisplayHandler;
import com.garmevia.mobile.gps.ftp.GFtpUtils;
import com.garmevia.mobile.main.MainActivity;
import com.garmevia.mobile.util.FileInfoDialog;
import com.garmevia.mobile.util.InfoUtil;
import com.garmevia.mobile.util.Loger;
import com.garmevia.mobile.util.TimeUtil;
import com.garmevia.mobile.util.ToastUtil;

import it.sauronsoftware.ftp4j.FTPFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class Activity_ftp extends BaseActivity implements AdapterView.OnItemClickListener, FTPListener, FtpDownLoadListener {
    public static final String FTP_SHARE = "ftp";
    public static final String LIST_METHOD = "list-method";
    public static final String SORT_METHOD = "sort-method";
    /**
     * Values stored under SORT_METHOD and matched in sort(); SORT_BY_TIME is also the default when
     * nothing is stored.
     */
    public static final int SORT_BY_NAME = 2;
    public static final int SORT_BY_SIZE = 3;
    public static final int SORT_BY_TIME = 0;
    public static final int SORT_BY_TYPE = 1;
    /**
     * Category from the caller's TYPE extra: 1, 2 or 3 as defined in Activity_ftp_main, or 0 when
     * the extra is missing. It is static, so every instance of this screen shares it, and
     * initActionBar reads it again to pick the heading.
     */
    static int Type = 0;
    static final String TYPE = "TYPE";
    Adapter_ftp_grid adapterGrid;
    Adapter_ftp_list adapterList;
    TextView allselect;
    View back;
    View bottom;
    View download;
    FTPContext ftp;
    GridView gridview;
    ImageView img;
    TextView info;
    /**
     * Tracks the select-all toggle so allselect() can flip it; changeAllSelectText lets other code
     * set it to match the items.
     */
    boolean isAllSelect;
    /**
     * True while a selection is being made: the bottom bar is shown, item taps are ignored, and
     * Back leaves this mode before leaving the folder.
     */
    boolean isEdited;
    /**
     * 0 shows the ListView and any other value shows the GridView; load() defaults it to 1, the
     * grid.
     */
    int list_mode;
    ListView listview;
    TextView mInfoNum;
    InfoUtil mInfoUtil;
    View right;
    /**
     * Index of the last tapped file; refresh scrolls the newly shown view to it when switching
     * between list and grid.
     */
    int selectedPosition;
    int sort_method;
    Custom_view_ftp_title title;
    String titleTxt;
    View top;
    /**
     * Names of folders entered below the category folder, deepest last; reform shows the last one
     * as the title and onBackPressed pops it.
     */
    List<String> titles = new ArrayList<String>();
    /**
     * Display format for file times; mOriginalFmt below parses the twelve digits, year through
     * second, that showInfo assembles from a file name.
     */
    SimpleDateFormat mDataformat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
    SimpleDateFormat mOriginalFmt = new SimpleDateFormat("yyMMddHHmmss");

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentView(R.layout.activity_ftp);

        right = findViewById(R.id.right);
        right.setOnClickListener(this);
        mInfoNum = (TextView) findViewById(R.id.infoNum);
        mInfoUtil = InfoUtil.getInstance(context);

        // A missing extra gives 0, which ends the screen with an error toast instead of listing
        // anything.
        Type = getIntent().getIntExtra(TYPE, 0);

        if (Type == 0) {
            ToastUtil.showS(context, "选择类型有误 ！");
            finish();
        } else {
            ftp = FTPContext.getInstances(this);

            // The badge shows the count of pending downloads, capped at two digits: 150 pending
            // shows as 99.
            int size = FTPContext.getDownloadingCount();
            if (size > 0) {
                mInfoNum.setVisibility(View.VISIBLE);
                if (size > 99) {
                    size = 99;
                }
                mInfoNum.setText(size + "");
            } else {
                mInfoNum.setVisibility(View.INVISIBLE);
            }
            GFtpUtils.init(context);
            setupView();
            // This wait message is dismissed by reform once the listing succeeds or fails.
            mInfoUtil.showInfo("正在获取列表，请稍等");
            // Each category maps to one fixed folder; the listing arrives later through the
            // listener callbacks, not as a return value.
            if (Type == Activity_ftp_main.BUMPS) {
                FTPContext.executeCWDRequest("/drive_event", false);
            } else if (Type == Activity_ftp_main.PICS) {
                FTPContext.executeCWDRequest("/drive_photo", false);
            } else if (Type == Activity_ftp_main.VIDEOS) {
                FTPContext.executeCWDRequest("/drive_record", false);
            }
        }
    }

    @Override
    public void initActionBar() {
        // titleTxt keeps the category heading so onBackPressed can restore it once titles is
        // empty.
        super.initActionBar();
        if (Type == Activity_ftp_main.BUMPS) {
            titleTxt = "事件";
            mTitleTxt.setText("事件");
        } else if (Type == Activity_ftp_main.PICS) {
            titleTxt = "照片";
            mTitleTxt.setText("照片");
        } else if (Type == Activity_ftp_main.VIDEOS) {
            titleTxt = "行车记录";
            mTitleTxt.setText("行车记录");
        }

        right.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for listing and status callbacks each time the screen resumes.
        FTPContext.addListener(this);
    }

    /**
     * Loads saved preferences before the first refresh so list_mode and sort_method are set; the
     * bottom bar starts hidden because edit mode starts off.
     */
    private void setupView() {
        top = findViewById(R.id.top);
        title = (Custom_view_ftp_title) findViewById(R.id.title);
        bottom = findViewById(R.id.bottom);
        allselect = (TextView) findViewById(R.id.all_select);
        download = findViewById(R.id.download);
        info = (TextView) findViewById(R.id.info);
        img = (ImageView) findViewById(R.id.img);
        allselect.setOnClickListener(this);
        download.setOnClickListener(this);
        info.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        gridview = (GridView) findViewById(R.id.gridview);

        bottom.setVisibility(View.GONE);

        load();

        selectedPosition = 0;
        title.init(this);
        title.tabindicate.setLeft(title.tabindicate.getLeft());
        title.tabindicate.setRight(title.tabindicate.getRight());

    }

    /**
     * Shows whichever of list or grid list_mode picks, creating its adapter on first use, and
     * hides the other. When both adapters exist, the selection count is copied from the other one
     * so the info button state survives a switch. It ends by saving the mode and sort order, so
     * every redraw also persists them.
     */
    void refresh() {

        if (list_mode == 0) {
            if (adapterList == null) {
                adapterList = new Adapter_ftp_list(this, new DisplayHandler(context));
                listview.setAdapter(adapterList);
                listview.setOnItemClickListener(this);
            } else {
                adapterList.notifyDataSetChanged();
            }

            if (adapterGrid != null) {
                adapterList.selectCount = adapterGrid.selectCount;
                adapterList.changeInfoBG();
            }

            // Scrolls only when this view was hidden, that is on a switch between modes, not on
            // every redraw.
            if (listview.getVisibility() != View.VISIBLE) {
                listview.smoothScrollToPosition(selectedPosition);
                listview.setVisibility(View.VISIBLE);
            }

            gridview.setVisibility(View.INVISIBLE);
            img.setImageResource(R.drawable.ftp_top_list);
        } else {
            if (adapterGrid == null) {
                adapterGrid = new Adapter_ftp_grid(this, new DisplayHandler(context));
                gridview.setAdapter(adapterGrid);
                gridview.setOnItemClickListener(this);
            } else {
                adapterGrid.notifyDataSetChanged();
            }

            if (adapterList != null) {
                adapterGrid.selectCount = adapterList.selectCount;
                adapterGrid.changeInfoBG();
            }

            if (gridview.getVisibility() != View.VISIBLE) {
                gridview.smoothScrollToPosition(selectedPosition);
                gridview.setVisibility(View.VISIBLE);
            }

            listview.setVisibility(View.INVISIBLE);

            img.setImageResource(R.drawable.ftp_top_info);
        }

        if (isEdited) {
            bottom.setVisibility(View.VISIBLE);
        } else {
            bottom.setVisibility(View.GONE);
        }
        save();
    }

    private void load() {
        // Both load and save open the preference file by this literal name, not by the FTP_SHARE
        // constant, so the two calls must stay in step.
        SharedPreferences sp = getSharedPreferences("FTP_SHARE", MODE_PRIVATE);
        list_mode = sp.getInt(LIST_METHOD, 1);
        sort_method = sp.getInt(SORT_METHOD, SORT_BY_TIME);
    }

    void save() {
        SharedPreferences sp = getSharedPreferences("FTP_SHARE", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SORT_METHOD, sort_method);
        edit.putInt(LIST_METHOD, list_mode);
        // commit() writes synchronously on the calling thread, and refresh() reaches this on every
        // redraw.
        edit.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(top)) {
        } else if (v.equals(allselect)) {
            allselect();
        } else if (v.equals(download)) {
            download();
        } else if (v.equals(info)) {
            info();
        } else if (v.getId() == R.id.right) {
            // Clears the shared navigation history before jumping to the main screen; tab index 2
            // is passed both as an extra and through the static goIndex.
            FTPContext.sFtpContext.mHistoryPath.clear();
            Intent toMenu = new Intent(context, MainActivity.class);
            toMenu.putExtra("index", 2);
            MainActivity.goIndex = 2;
            startActivity(toMenu);
        }
    }

    /**
     * Flips select-all and applies it to both adapter counters and to each item. changeInfobg gets
     * true only when fewer than two files are selected. So selecting all of five files greys the
     * info button, while clearing all restores its highlighted look.
     */
    private void allselect() {

        isAllSelect = !isAllSelect;
        int selectCount = 0;
        if (isAllSelect) {
            allselect.setText("全不选");
            selectCount = FTPContext.sFtpContext.mFileList.size();
        } else {
            allselect.setText("全选");
            selectCount = 0;
        }

        changeInfobg(selectCount < 2);
        if (adapterGrid != null) {
            adapterGrid.selectCount = selectCount;
        }

        if (adapterList != null) {
            adapterList.selectCount = selectCount;
        }
        // Only the visible mode's item views are updated (checkbox in the list, cover overlay in
        // the grid); the isSelect flag is set through that same adapter.
        if (list_mode == 0) {
            for (int i = 0; i < ftp.mFileList.size(); i++) {
                adapterList.getItem(i).isSelect = isAllSelect;
                if (adapterList.getItem(i).select != null) {
                    adapterList.getItem(i).select.setChecked(isAllSelect);
                }
            }
        } else {
            for (int i = 0; i < ftp.mFileList.size(); i++) {
                adapterGrid.getItem(i).isSelect = isAllSelect;
                if (adapterGrid.getItem(i).cover != null) {
                    adapterGrid.getItem(i).cover.setVisibility(isAllSelect ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    public void changeAllSelectText(boolean isAll) {
        if (isAll) {
            allselect.setText("全不选");
            isAllSelect = true;
        } else {
            allselect.setText("全选");
            isAllSelect = false;
        }

    }

    /**
     * Collects every file whose isSelect is set into download records and hands them to
     * FTPContext, with this activity as listener for both progress and completion. Afterwards it
     * refreshes the badge with the new pending count and leaves edit mode.
     */
    private void download() {
        List<Async_record> records = new ArrayList<Async_record>();
        for (int i = 0; i < ftp.mFileList.size(); i++) {
            final MyFTPFile file = ftp.mFileList.get(i);
            if (file.isSelect) {
                final Async_record record = new Async_record();
                record.setMyFtpFile(file);
                records.add(record);
            }
        }
        Loger.d(records);

        if (records.size() < 1) {
            ToastUtil.showL(context, "没有选中任何文件！");
        } else {
            ftp.addToDownList(records,this,this, 1000);
            final int size = FTPContext.getDownloadingCount();
            if (size > 0) {
                int s = size;
                if (s > 99) {
                    s = 99;
                }
                mInfoNum.setText(s + "");
                mInfoNum.setVisibility(View.VISIBLE);
            } else {
                mInfoNum.setVisibility(View.INVISIBLE);
            }
            isEdited = false;
            refresh();
        }

    }

    /**
     * Shows details only when exactly one file is selected; with none it shows a toast, and with
     * two or more it does nothing.
     */
    private void info() {
        List<Async_record> records = new ArrayList<Async_record>();
        for (int i = 0; i < ftp.mFileList.size(); i++) {
            final MyFTPFile file = ftp.mFileList.get(i);
            if (file.isSelect) {
                final Async_record record = new Async_record();
                record.setMyFtpFile(file);
                records.add(record);
            }
        }
        Loger.d(records);
        if (records.size() < 1) {
            ToastUtil.showL(context, "没有选中任何文件！");
        } else if (records.size() <= 1) {
            showInfo(records);
        }

    }

    /**
     * Builds the dialog text from the file name and listing data alone; location and duration are
     * left as a view-after-download notice. A trailing .tmp is stripped for display, and only a
     * name ending in .mp4 counts as video.
     */
    private void showInfo(List<Async_record> records) {
        String fileName = "";
        String fileType = "";
        String fileSize = "";
        String modifyTime = "";
        String videoTime = "";
        String location = "";
        boolean isVideo = false;
        final MyFTPFile file = records.get(0).getFile();
        fileName = file.file.getName();
        if (fileName.endsWith(".tmp")) {
            fileName = fileName.replace(".tmp", "");
        }
        if (fileName.endsWith(".mp4")) {
            isVideo = true;
        }

        if (isVideo) {
            fileType = "mp4";
            // Every V in the name is removed and the rest is split on underscores; the first three
            // pieces are joined and parsed as yyMMddHHmmss. If they do not parse, the server's
            // modification time is shown instead.
            String[] splits = file.file.getName().replace("V", "").split("_");
            String date = splits[0] + splits[1] + splits[2];

            try {
                Date fromDate = mOriginalFmt.parse(date);
                date = mDataformat.format(fromDate);
                modifyTime = date;
            } catch (ParseException e) {
                modifyTime = mDataformat.format(file.file.getModifiedDate());
            }

            location = "下载后查看";
            videoTime = "下载后查看";

        } else {
            fileType = "jpg";
            // Photos use the same scheme with every P removed and only the first two pieces
            // joined.
            String[] splits = file.file.getName().replace("P", "").split("_");
            String date = splits[0] + splits[1];

            try {
                Date fromDate = mOriginalFmt.parse(date);
                date = mDataformat.format(fromDate);
                modifyTime = date;
            } catch (ParseException e) {
                modifyTime = mDataformat.format(file.file.getModifiedDate());

            }

            location = "下载后查看";
            videoTime = "0";

        }
        fileSize = TimeUtil.formatSize(file.file.getSize());
        final FileInfoDialog infoDialog = new FileInfoDialog(context, R.style.loading_dialog);
        infoDialog.setInfoDialog(context, fileName, fileType, fileSize, modifyTime, videoTime, location, false, isVideo);
        infoDialog.show();
    }

    /**
     * Taps are ignored in edit mode. Tapping a file enters edit mode with only that file selected
     * and bumps each existing adapter's count. Tapping anything else pushes its name onto titles
     * and changes into its path; reform updates the title once the listing arrives.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        if (!isEdited) {
            final MyFTPFile file = ftp.mFileList.get(position);

            if (file != null) {
                // type 0 is a plain file: select it; anything else is entered as a directory
                if (file.file.getType() == FTPFile.TYPE_FILE) {
                    isEdited = true;
                    isAllSelect = false;
                    List<MyFTPFile> list = ftp.mFileList;
                    for (int i = 0; i < list.size(); i++) {
                        final MyFTPFile mftpFile = list.get(i);
                        if (position == i) {
                            mftpFile.isSelect = true;
                        } else {
                            mftpFile.isSelect = false;
                        }
                    }
                    selectedPosition = position;

                    if (adapterGrid != null) {
                        adapterGrid.selectCount++;
                    }

                    if (adapterList != null) {
                        adapterList.selectCount++;
                    }
                    refresh();
                } else {
                    mInfoUtil.showInfo("正在请求数据，请稍等");
                    titles.add(file.file.getName());
                    FTPContext.executeCWDRequest(file.path, false);
                }
            }
        }
    }

    /**
     * Drops dot-prefixed entries, orders the shared list by sort_method, then drops .tmp entries
     * and notifies the visible adapter. An unknown sort_method leaves the listing order as it was
     * received.
     */
    void sort() {
        List<MyFTPFile> list = ftp.mFileList;

        Iterator<MyFTPFile> it = list.iterator();
        while (it.hasNext()) {
            final MyFTPFile value = it.next();
            if (value.file.getName().startsWith(".")) {
                it.remove();
            }
        }

        switch (sort_method) {
            case SORT_BY_TIME:
                Collections.sort(ftp.mFileList, FTPFileComparator.COMPARATOR_TIME);
                break;
            case SORT_BY_TYPE:
                Collections.sort(ftp.mFileList, FTPFileComparator.COMPARATOR_TYPE);
                break;
            case SORT_BY_NAME:
                Collections.sort(ftp.mFileList, FTPFileComparator.COMPARATOR_NAME);
                break;
            case SORT_BY_SIZE:
                Collections.sort(ftp.mFileList, FTPFileComparator.COMPARATOR_SIZE);
                break;
        }

        if (ftp.mFileList.size() > 0) {
            // Walks from the end so that a removal never shifts an entry that is still to be
            // checked.
            for (int i = ftp.mFileList.size() - 1; i >= 0; i--) {
                MyFTPFile file = ftp.mFileList.get(i);
                if (file.file.getName().endsWith(".tmp")) {
                    ftp.mFileList.remove(file);
                }
            }
        }

        if (list_mode == 0) {
            if (adapterList != null) {
                adapterList.notifyDataSetChanged();
            }
        } else if (adapterGrid != null) {
            adapterGrid.notifyDataSetChanged();
        }
    }

    /**
     * Back first leaves edit mode. It then leaves the screen when disconnected, or when
     * FTPContext.back() reports nothing to go back to. Otherwise the parent listing is requested
     * and the heading reverts to the previous folder name, or to the category title once titles is
     * empty.
     */
    @Override
    public void onBackPressed() {
        Loger.d("on backpress");
        if (isEdited) {
            isEdited = false;
            refresh();
        } else if (!FTPContext.isConnect()) {
            super.onBackPressed();
        } else if (!FTPContext.back()) {
            super.onBackPressed();
        } else {
            mInfoUtil.showInfo("正在获取列表，请稍等");
            if (titles.size() > 0) {
                titles.remove(titles.size() - 1);
                if (titles.size() > 0) {
                    mTitleTxt.setText(titles.get(titles.size() - 1));
                } else {
                    mTitleTxt.setText(titleTxt);
                }
            }
        }
    }

    @Override
    public void refreshCurrentDir(List<MyFTPFile> list, String path) {
        // Ignores its arguments and redraws from the shared ftp.mFileList; sort() then filters and
        // reorders that list and notifies the adapter again, so the sorted order is what finally
        // shows.
        refresh();
        sort();
    }

    @Override
    public void connectStatus(boolean connected) {
    }

    /**
     * Codes 2, 3, 4, 6 and 18–20 dismiss the wait dialog that was shown before a listing request.
     * Code 3 also shows the deepest folder name as the title, and code 2 the connect-fail toast.
     */
    @Override
    public void reform(int what) {
        if (what == FTPContext.MSG_CMD_LIST_OK) {
            if (mInfoUtil != null) {
                mInfoUtil.disMiss();
            }
            if (titles.size() > 0) {
                mTitleTxt.setText(titles.get(titles.size() - 1));
            }
        } else if (what == FTPContext.MSG_CMD_LIST_FAILED) {
            if (mInfoUtil != null) {
                mInfoUtil.disMiss();
            }
        } else if (what == FTPContext.MSG_CMD_CWD_FAILED) {
            if (mInfoUtil != null) {
                mInfoUtil.disMiss();
            }
        } else if ((what == FTPContext.MSG_RECEIVE_SERVERBUSYING) || (what == FTPContext.MSG_RECEIVE_NOGRANT) || (what == FTPContext.MSG_RECEIVE_LOCK)) {
            if (mInfoUtil != null) {
                mInfoUtil.disMiss();
            }
        } else if (what == FTPContext.MSG_RECEIVE_FILE) {
            if (FTPContext.TODownload.size() >= 1) {
                final String filePath = FTPContext.TODownload.get(0);
                FTPContext.TODownload.remove(filePath);
                Dialog_Choose_Info dlg_choose_info = new Dialog_Choose_Info(context, R.style.loading_dialog);
                dlg_choose_info.setOnclicklistener(new FTPContext.DialogClickListener(filePath, dlg_choose_info));
                dlg_choose_info.show();
            }
        } else if (what == FTPContext.MSG_CMD_CONNECT_FAILED) {
            ToastUtil.showL(context, R.string.ftp_info_connect_fail);
            if (mInfoUtil != null) {
                mInfoUtil.disMiss();
            }
        }
    }

    @Override
    public void updateProgress(List<Async_record> records) {
        // Only logs the calling thread's name; progress is not shown on this screen.
        System.out.println("thread :" + Thread.currentThread().getName());
    }

    @Override
    public void onDownloadEnd(List<Async_record> records) {

    }

    /**
     * True gives the highlighted background and colour, false gives grey text on a transparent
     * background; allselect passes true when fewer than two files are selected.
     */
    public void changeInfobg(boolean isShow){
        if (isShow) {
            info.setBackgroundResource(R.drawable.ftp_bottom_background);
            info.setTextColor(getResources().getColor(R.color.ftp_bottom_main_color));
        } else {
            info.setTextColor(Color.GRAY);
            info.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
