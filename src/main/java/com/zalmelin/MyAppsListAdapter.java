/*
 * Backs a list of downloadable entries: each row shows an SPUrl's title and a button that starts a
 * download of its url. Entries live in the static urls list, which MyAppsPage replaces before
 * calling notifyDataSetChanged. The row at selectItem is painted cyan.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAppsListAdapter extends BaseAdapter {
	/**
	 * Holds SPUrl objects. It is static, so every adapter instance reads the same list.
	 */
	public static ArrayList urls =  new ArrayList();

	private Context mContext;

	/**
	 * -1 means that no row is highlighted.
	 */
	private int selectItem = -1;

	/**
	 * : 构造器
	 * 
	 * @param context上下文
	 */
	public MyAppsListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * : 设置选中的item
	 * 
	 * @param 选中的item的索引
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SPUrl at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * : 获取view,里边包含标题textView和下载按钮
	 * 
	 * @param position 位置
	 * @param view 控件
	 * @param viewgroup 父控件
	 * @return view
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {

		// A fresh row is inflated on every call, so the cyan background of the selected row never
		// carries over to another position.
		view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.my_apps_listitem, null);
		ViewHolder holder = new ViewHolder();
		holder.textviewTitle = (TextView) view.findViewById(R.id.timeTextName);
		holder.downButton = (Button) view.findViewById(R.id.down_btn);
		
		SPUrl url = (SPUrl) urls.get(position);
		
		holder.textviewTitle.setText(url.title);
		holder.downButton.setOnClickListener(new DownOnClickListener( mContext, url.title,url.url));
		if (position == selectItem) {
			view.setBackgroundColor(Color.CYAN);
		}	
		
		return view;
	}
	/***
	 * 用于实现点击下载按钮
	 */
	class DownOnClickListener  implements View.OnClickListener {
		String title;
		String url;
		Context mContext;
	 
		public DownOnClickListener(Context mContext , String title,
				String url) {
			this.title = title;
			this.url = url;
			this.mContext = mContext;
		}
		
		public void onClick(View v) { 
			try {
				// 下载对应文件
				String[] fileNameArr = url.split("/");
				String fileName = fileNameArr[fileNameArr.length - 1];
				UpdateManager updateManager = new UpdateManager(mContext,
						"mydownload", fileName, url);
				updateManager.showDownloadDialog(title+"下载中,请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	/**
	 * : 列表项view
	 *  
	 */
	public final class ViewHolder {
		public TextView textviewTitle;
		public Button downButton;
		public ImageView logoImage;
	}

}
