/*
 * Binds a list of Node repair records to the rows of a list view, inflating listview_repair_layout
 * only for new rows and caching the row's child views in a ViewHolder stored as the row's tag. For
 * each position, getView first restores fixed defaults. It then applies the record's repair status
 * code and then its payment codes, so the payment step can override visibility the status step
 * set. Last, it fills the plain text fields and the optional image. The list given to the
 * constructor is kept by reference, so getCount reports whatever it holds at the time the list
 * view asks.
 */
package com.ralvotia.realty.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.Node;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NoManageAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<Node> list;

	/**
	 * The list must be non-null, because getCount and getView read it directly.
	 */
	public NoManageAdapter(Context context, ArrayList<Node> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The row count follows the shared list's current size, so callers that change the list
		// must refresh the view to keep positions valid.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row pays for inflation and the findViewById lookups; a recycled row gets its
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent does not apply the layout's root layout parameters
			// against the list.
			convertView = inflater.inflate(R.layout.listview_repair_layout, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.textView_listviewRepair_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_listviewRepair_time);
			holder.tv_problem = (TextView) convertView.findViewById(R.id.textView_listviewRepair_ms);
			holder.tv_pay = (TextView) convertView.findViewById(R.id.textView_listviewRepair_payState);
			holder.tv_money = (TextView) convertView.findViewById(R.id.textView_listviewRepair_money);
			holder.tv_manager = (TextView) convertView.findViewById(R.id.textView_listviewRepair_manger);
			holder.tv_replay = (TextView) convertView.findViewById(R.id.textView_listviewRepairState);
			holder.tv_check = (TextView) convertView.findViewById(R.id.textView_listviewRepair_Check);
			holder.img_repair = (ImageView) convertView.findViewById(R.id.imageView_repairImage);
			holder.ll_user = (LinearLayout) convertView.findViewById(R.id.linearlayout_listviewRepair_manager);
			holder.ll_money = (LinearLayout) convertView.findViewById(R.id.linarlayout_listviewRepair_money);
			holder.ll_mansagecost = (LinearLayout) convertView.findViewById(R.id.linearlayout_repairdetials_managedPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row first gets the layout defaults back, then this record's status and fee.
		holder.tv_replay.setText("");
		holder.tv_check.setText("查看详情");
		holder.tv_pay.setText("");
		holder.tv_pay.setVisibility(View.VISIBLE);
		holder.ll_user.setVisibility(View.GONE);
		holder.ll_money.setVisibility(View.VISIBLE);
		holder.ll_mansagecost.setVisibility(View.GONE);
		// Status codes "2", "3", "1", "-1" and "4" each pick a label and visibility; any other
		// value keeps the blank defaults. The status must be non-null, because equals is called on
		// the returned value.
		if (list.get(position).getListrepairReplay().equals("2")) {
			holder.tv_replay.setText("维修中");
			holder.ll_user.setVisibility(View.VISIBLE);
			holder.ll_mansagecost.setVisibility(View.VISIBLE);
		}
		else if (list.get(position).getListrepairReplay().equals("3")) {
			holder.tv_replay.setText("已完成");
			holder.tv_check.setText("评价");
		}
		else if (list.get(position).getListrepairReplay().equals("1")) {
			holder.tv_replay.setText("未处理");
		}
		else if (list.get(position).getListrepairReplay().equals("-1")) {
			holder.tv_replay.setText("已拒绝");
			holder.ll_user.setVisibility(View.VISIBLE);
			holder.ll_mansagecost.setVisibility(View.VISIBLE);
			holder.tv_pay.setVisibility(View.GONE);
		}
		else if (list.get(position).getListrepairReplay().equals("4")) {
			holder.tv_replay.setText("已评价");
			holder.ll_user.setVisibility(View.VISIBLE);
			holder.ll_mansagecost.setVisibility(View.VISIBLE);
			holder.tv_pay.setVisibility(View.GONE);
		}
		// This runs after the status step and can override it. For example, status "1" with ispay
		// "1" and payState "1" keeps the status label, forces the cost and money rows visible and
		// sets the pay text from payState. Ispay "0" hides only the money row.
		if (list.get(position).getRepair_ispay().equals("0")) {
			 holder.ll_money.setVisibility(View.GONE);
		}
		else if (list.get(position).getRepair_ispay().equals("1")) {
			holder.ll_mansagecost.setVisibility(View.VISIBLE);
			holder.ll_money.setVisibility(View.VISIBLE);
			if (list.get(position).getRepair_payState().equals("0")) {
				holder.tv_pay.setText("待同意");
			}
			else if (list.get(position).getRepair_payState().equals("1")) {
				holder.tv_pay.setText("未缴费");
			}
			else if (list.get(position).getRepair_payState().equals("2")) {
				holder.tv_pay.setText("已拒绝");
			}
		}
		else if (list.get(position).getRepair_ispay().equals("2")) {
			holder.ll_mansagecost.setVisibility(View.VISIBLE);
			holder.ll_money.setVisibility(View.VISIBLE);
			// With ispay "2", only payState "1" sets the pay text and shows the manager row; any
			// other payState leaves the pay text blank.
			if (list.get(position).getRepair_payState().equals("1")) {
				holder.tv_pay.setText("已缴费");
				holder.ll_user.setVisibility(View.VISIBLE);
			}
		}
		holder.tv_time.setText(list.get(position).getListrepairTime());
		holder.tv_type.setText(list.get(position).getListrepairType());
		holder.tv_manager.setText(list.get(position).getListrepairManager());
		holder.tv_money.setText(list.get(position).getRepair_money());
		holder.tv_problem.setText(list.get(position).getListrepairProblem());
		// The value "0" marks a record with no image; any other value is passed to the image
		// loader as the image URI, using the shared options from ImageLouder.
		if (list.get(position).getListrepairImg().equals("0")) {
			  holder.img_repair.setVisibility(View.GONE);
		}else {
			holder.img_repair.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(list.get(position).getListrepairImg(), holder.img_repair, ImageLouder.imageLoaderOptions());
		}
		return convertView;
	}
	/**
	 * Holds one row's child views so rebinding skips the lookups; the fields are filled once, when
	 * the row is inflated.
	 */
	public class ViewHolder {
		TextView tv_time;
		TextView tv_type;
		TextView tv_manager;
		TextView tv_pay;
		TextView tv_money;
		TextView tv_problem;
		TextView tv_replay;
		TextView tv_check;
		
		ImageView img_repair;
		
		LinearLayout ll_user;
		LinearLayout ll_money;
		LinearLayout ll_mansagecost;
	}
	

}
