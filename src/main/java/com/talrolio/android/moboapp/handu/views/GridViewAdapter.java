/*
 * Adapts a list of prize entries to grid cells, showing each prize's total, name and type in an
 * inflated layout. The constructor keeps the given list reference, so getCount and getView follow
 * its current contents.
 */
package com.talrolio.android.moboapp.handu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.ShockInfo;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShockInfo.PrizeInfo> prizesList;
	private Bitmap broderBitmap;
	public GridViewAdapter(Context c,List<ShockInfo.PrizeInfo> prizesList) {
        mContext = c;
        this.prizesList = prizesList;
    }
	public int getCount() {
		return prizesList.size();
	}
	public Object getItem(int position) {
		// Returns the position itself, not the PrizeInfo; the prize is read from the list by index
		// in getView.
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	//创建视图
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh layout is inflated with no parent on every call, and convertView is not reused.
		LinearLayout headerLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.handu_shockdetail_prizeinfo, null);
		
		ShockInfo.PrizeInfo info = prizesList.get(position);
		TextView tv_total = (TextView)headerLayout.findViewById(R.id.handu_shockdetail_prize_total);
		TextView tv_description = (TextView)headerLayout.findViewById(R.id.handu_shockdetail_prize_description);
		TextView tv_type = (TextView)headerLayout.findViewById(R.id.handu_shockdetail_prize_type);
		// The total is shown with a fixed suffix appended, e.g. 5 becomes 5 followed by that
		// suffix.
		tv_total.setText(info.Prize_Total+"个");
		tv_description.setText(info.Prize_Name);
		// Prize_Type 0 selects the first label and any other value the second.
		tv_type.setText(info.Prize_Type==0?"红包":"优惠券");
		
		return headerLayout;
		
		
	}
}
