/*
 * Backs a list of ContractItem rows showing name, pinyin, match score and phone, with one row
 * highlighted and a button that dials the row's number. The constructor copies the map's keys into
 * an array in the map's iteration order, and getCount, getItem and getView all read that array, so
 * later map changes show only in a new adapter. Row views are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class QueryInfoListAdapter extends BaseAdapter {
  TreeMap<ContractItem, Integer> queryInfoMap;
  ContractItem[] valuesArray;
  String TAG = "myself";
  Collection<ContractItem> values;
  Context mContext;

  /**
   * Position drawn with a blue background; -1 matches no position, so no row is highlighted.
   */
  private int selectItem = -1;

  public QueryInfoListAdapter(Context context, TreeMap<ContractItem, Integer> queryInfoMap) {
    this.queryInfoMap = queryInfoMap;
    this.mContext = context;
    // An empty map leaves valuesArray null, which getCount reports as 0 rows.
    if (queryInfoMap.size() > 0) {
      valuesArray = new ContractItem[queryInfoMap.size()];
      Set<Map.Entry<ContractItem, Integer>> set = queryInfoMap.entrySet();
      Iterator<Map.Entry<ContractItem, Integer>> i = set.iterator();
      int count = 0;
      while (i.hasNext()) {
        Map.Entry<ContractItem, Integer> me = i.next();
        valuesArray[count] = me.getKey();
        count++;
      }
    }
  }

  public int getCount() {
    int count = valuesArray == null ? 0 : valuesArray.length;
    Log.d(TAG, "startEndTrainInfoMap.size:" + count);
    return count;
  }

  public Object getItem(int item) {
    return valuesArray[item];
  }

  public long getItemId(int id) {
    return id;
  }

  // 设置选中项，选中项以蓝色背景显示
  public void setSelectItem(int selectItem) {
    this.selectItem = selectItem;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;

    if (convertView != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      // The context is cast to Activity to reach its LayoutInflater, so the adapter must be built
      // with an Activity.
      convertView =
          ((Activity) mContext).getLayoutInflater().inflate(R.layout.query_info_listitem, null);
      holder = new ViewHolder();
      holder.textviewStationId = (TextView) convertView.findViewById(R.id.textviewStationId);
      holder.textviewStationName = (TextView) convertView.findViewById(R.id.textviewStationName);
      holder.textviewStationMap = (TextView) convertView.findViewById(R.id.textviewViewMap);
      holder.iv = (ImageView) convertView.findViewById(R.id.copy_button);
      convertView.setTag(holder);
    }

    ContractItem contractItem = valuesArray[position];
    String contractName = contractItem.name;

    holder.textviewStationId.setText((position + 1) + " " + contractName);
    // For pinyin "abc", sortId 3 and tel1 "123" this gives "拼音abc 匹配度:3" and then a line "电话:123";
    // the phone line is left out when tel1 is null or empty.
    String infoStr = "拼音" + (contractItem.pinyin) + " 匹配度:" + contractItem.sortId;
    if (contractItem.tel1 != null && contractItem.tel1.length() > 0) {
      infoStr += "\n电话:" + contractItem.tel1;
    }
    holder.textviewStationName.setText(infoStr);
    holder.textviewStationMap.setText("");

    // Reused views keep the previous row's background, so both branches set it.
    if (position == selectItem) {
      convertView.setBackgroundColor(Color.BLUE);
    } else {
      convertView.setBackgroundColor(Color.TRANSPARENT);
    }

    // A new listener is attached on every call so a reused row's button dials the number of the
    // row now shown.
    holder.iv.setOnClickListener(new ImageOnClickListener(mContext, contractItem.tel1));
    return convertView;
  }

  public final class ViewHolder {
    public TextView textviewStationId;
    public TextView textviewStationName;
    public TextView textviewStationMap;
    public ImageView iv;
  }

  class ImageOnClickListener implements View.OnClickListener {
    String content;
    Context mContext;

    public ImageOnClickListener(Context context, String content) {
      this.content = content;
      this.mContext = context;

    }

    @Override
    public void onClick(View v) {

      // 直接拨打电话,前提是加上权限：android.permission.CALL_PHONE
      Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + content));
      // ACTION_CALL places the call at once rather than opening the dialer.
      mContext.startActivity(intentTel);
    }
  }

}
