/*
 * Presents a full-screen grid of share targets and a cancel text view that leaves the screen.
 * onCreate wires the text view and the grid to this activity's own listeners. It fills the grid
 * from an inner adapter built on two parallel arrays of labels and icons. Every grid tap, whatever
 * its position, shows the same short toast.
 */
package com.garmevia.mobile.ftp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevia.mobile.util.ToastUtil;

public class Activity_ftp_share extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Set when the activity is constructed, so the inner adapter can build its inflater from the
	 * activity context.
	 */
	Context mCxt=this;
	TextView mText;
	GridView mGrid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.garmevia.mobile.R.layout.activity_ftp_share);
		// Makes the window fill the screen in both directions, overriding the size the theme would
		// give it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mText=(TextView)findViewById(com.garmevia.mobile.R.id.cancle);
		mGrid=(GridView)findViewById(com.garmevia.mobile.R.id.shareGrid);
		mText.setOnClickListener(this);
		mGrid.setOnItemClickListener(this);
		ShareAdapter adapter=new ShareAdapter();
		mGrid.setAdapter(adapter);
	}

	/**
	 * Entry i pairs txts[i] with drawables[i]. Both arrays hold eight entries and the count comes
	 * from txts, so the two arrays must stay the same length.
	 */
	public class ShareAdapter extends BaseAdapter
	{
		String[] txts={"微信","微信朋友圈","QQ","微博","上传到云","wifi热点","蓝牙发送","更多"};
		int[] drawables={com.garmevia.mobile.R.drawable.share_weixin,com.garmevia.mobile.R.drawable.share_weixin_friends,com.garmevia.mobile.R.drawable.share_qq,
				com.garmevia.mobile.R.drawable.share_weibo,com.garmevia.mobile.R.drawable.share_cloud,com.garmevia.mobile.R.drawable.share_wifi,
				com.garmevia.mobile.R.drawable.share_blue_tooth,com.garmevia.mobile.R.drawable.share_more};

		LayoutInflater mInflater=null;
		public ShareAdapter()
		{
			this.mInflater=LayoutInflater.from(mCxt);
		}

		@Override
		public int getCount()
		{
			return txts.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the icon resource id, boxed as an Integer, not the label.
			return drawables[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView==null)
			{
				// Inflates only when no recycled view is passed in; a recycled cell is reused and
				// its image and text are overwritten below.
				convertView=mInflater.inflate(com.garmevia.mobile.R.layout.activity_ftp_share_item, null);
			}
			String txt=txts[position];
			int drawable=drawables[position];
			ImageView imgV=(ImageView)convertView.findViewById(com.garmevia.mobile.R.id.img);
			imgV.setImageResource(drawable);
			TextView txtV=(TextView)convertView.findViewById(com.garmevia.mobile.R.id.txt);
			txtV.setText(txt);
			return convertView;
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(mText))
		{
			// Takes the same exit as the system back key, which finishes the activity.
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ToastUtil.showS(mCxt, "正在开发！");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
