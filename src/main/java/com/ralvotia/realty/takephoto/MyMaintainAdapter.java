/*
 * Shows repair or photo reports, held as Node objects, as rows of a ListView, with a different
 * layout for each report state. Callers push data in through addData, removeData and removeAll,
 * and each of these calls notifyDataSetChanged so the list redraws. getView inflates or reuses a
 * row and then fills it from the Node at that position. A state of "0" shows a pending row with
 * the submitted photo. A state of "1" shows a handled row with the handler, the finish time and
 * the department.
 */
package com.ralvotia.realty.takephoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.utils.ImageLouder;
import com.ralvotia.realty.view.Node;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyMaintainAdapter extends BaseAdapter{

    ListView lv_Main;
    ListView lv_point;
    String state;
    TextView tv_exit;
    LayoutInflater inflater;
    /**
     * Backing store for the rows: getCount returns its size and getView reads it by position.
     * Change it only through the methods below, so the ListView is told about every change.
     */
    ArrayList<Node> list;
    Context context;
    List<String> post_list=new ArrayList<String>();
    PopupWindow pw;
    ViewGroup parent;

    /**
     * The inflater is built once here and reused for every row. The list starts empty, so getCount
     * is 0 until addData runs.
     */
    public MyMaintainAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        list = new ArrayList<Node>();
        this.context = context;
    }

    //启动更新listview
    public void addData(ArrayList<Node> mList){
        if(list != null && mList.size() > 0){
            list.addAll(mList);
            notifyDataSetChanged();
        }
    }

    //移除一条数据，跟新listview
    public void removeData(int position){
        if(position >= 0 && position < list.size()){
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    //移除全部数据，更新listview
    public void removeAll(){
        list.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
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

    /**
     * 0格式化（new -》处理的未审核点）
     * 1格式化（已处理完毕）
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        this.parent=parent;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mymaintain_listview_layout, null);
            holder.tv_address = (TextView) convertView.findViewById(R.id.textView_mymaintain_address);
            holder.tv_createTime = (TextView) convertView.findViewById(R.id.textView_mymaintain_time);
            holder.tv_describe = (TextView) convertView.findViewById(R.id.textView_mymaintain_describie);
            holder.tv_finishTime = (TextView) convertView.findViewById(R.id.textView_mymaintain_finishTime);
            holder.tv_maker = (TextView) convertView.findViewById(R.id.textView_mymaintain_maker);
            holder.tv_orgin = (TextView) convertView.findViewById(R.id.textView_mymaintain_pointOrgin);
            holder.tv_userinfo = (TextView) convertView.findViewById(R.id.textView_mymaintain_userinfo);
            holder.tv_takePhoto = (TextView) convertView.findViewById(R.id.textView_mymaintain_tokenPhoto);
            holder.tv_img=(TextView)convertView.findViewById(R.id.textView_mymaintainblow_Img);

            holder.img_status = (ImageView) convertView.findViewById(R.id.imageView_mymaintainImg);
            holder.img_tost = (ImageView) convertView.findViewById(R.id.imageView_mymaintain_photo);
            holder.ll_orgin = (LinearLayout) convertView.findViewById(R.id.linarlayout_mymaintain_selectOrgin);
            holder.ll_people = (LinearLayout) convertView.findViewById(R.id.linarlayout_mymaintain_selectPeople);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tv_address.setText(list.get(position).getAddress());
        holder.tv_createTime.setText(list.get(position).getListorderTime());
        holder.tv_describe.setText("描述：" + list.get(position).getContent());
        // Made visible on every bind, whatever the state.
        holder.tv_takePhoto.setVisibility(View.VISIBLE);
        holder.tv_userinfo.setText("提交人：" + list.get(position).getName() + " "
                + list.get(position).getListorderPhone());
        // Chooses the layout by state string. For "0" (pending) it shows the photo and the two
        // selection layouts, and hides the handler and the finish time. For "1" (handled) it does
        // the reverse.
        if(list.get(position).getRepair_payState().equals("0")){
            holder.tv_orgin.setVisibility(View.GONE);
            holder.ll_orgin.setVisibility(View.VISIBLE);
            holder.ll_people.setVisibility(View.VISIBLE);
            holder.img_tost.setVisibility(View.VISIBLE);
            holder.tv_maker.setVisibility(View.GONE);
            holder.tv_finishTime.setVisibility(View.GONE);
            holder.tv_img.setText("待受理");
            holder.img_status.setImageResource(R.color.text_red);
            // Loads the submitted photo asynchronously into the row's image view, with the shared
            // options from ImageLouder.
            ImageLoader.getInstance().displayImage(list.get(position).getImg(), holder.img_tost, ImageLouder.imageLoaderOptions());
        }else if(list.get(position).getRepair_payState().equals("1")){
            holder.ll_orgin.setVisibility(View.GONE);
            holder.ll_people.setVisibility(View.GONE);
            holder.img_tost.setVisibility(View.GONE);
            holder.tv_maker.setVisibility(View.VISIBLE);
            // TakePhotoFinishFragment fills getUnintName and getUnintId from the handler's name
            // and phone, so this line reads as name plus phone.
            holder.tv_maker.setText("处理人：" + list.get(position).getUnintName() + " " + list.get(position).getUnintId());
            holder.tv_finishTime.setVisibility(View.VISIBLE);
            holder.tv_finishTime.setText(list.get(position).getNoticeTime());
            holder.tv_orgin.setVisibility(View.VISIBLE);
            holder.tv_orgin.setText("指派部门：" + list.get(position).getBulidName());
            holder.tv_img.setText("已受理");
            holder.img_status.setImageResource(R.drawable.finish);
        }
        return convertView;
    }





    /**
     * Holds the child views found when a row was inflated, stored as the row's tag so recycled
     * rows skip findViewById.
     */
    public class ViewHolder{
        LinearLayout ll_orgin;
        LinearLayout ll_accept;
        LinearLayout ll_people;
        ImageView img_tost;
        ImageView img_status;
        TextView tv_createTime;
        TextView tv_maker;
        TextView tv_address;
        TextView tv_describe;
        TextView tv_accept;
        TextView tv_orgin;
        TextView tv_finishTime;
        TextView tv_userinfo;
        TextView tv_selectOrgin;
        TextView tv_selectPeople;
        TextView tv_takePhoto;
        TextView tv_img;
    }
}
