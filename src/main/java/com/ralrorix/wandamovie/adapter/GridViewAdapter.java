/*
 * Feeds a side menu list that mixes section titles and menu entries. Each GridViewItem's type
 * picks one of two row layouts. Menu rows show an icon plus an arrow marking the entry whose item
 * id equals currentPosition; title rows show only a name. getItemViewType keeps a recycled view of
 * one layout from being handed to a row of the other.
 */
package com.ralrorix.wandamovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.bean.GridViewItem;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    

    public static final int TYPE_TITLE  = 1;
    public static final int TYPE_MENU   = 2;
    
    private Context mContext;
    
    private LayoutInflater mInflater;
    
    private ArrayList<GridViewItem>  mArrayList;
    
    /**
     * Compared with each item's getItemId(), not with its list position; it starts at 0.
     */
    private int currentPosition;
    
    public GridViewAdapter(Context context, ArrayList<GridViewItem> arraylist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mArrayList = arraylist;
    }
    
    /**
     * Only rows bound after this call reflect the new value.
     */
    public void setCurrentPosition(int position){
        currentPosition = position;
    }

    @Override
    public int getCount() {
        return mArrayList != null ? mArrayList.size() : 0;
    }

    @Override
    public GridViewItem getItem(int position) {
        return mArrayList != null ? mArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GridViewItem data = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // The layout is chosen by the item's type only when a view is first inflated; reused
            // views rely on getItemViewType to arrive with the matching layout.
            if(data.getType() == TYPE_MENU){
                convertView = mInflater.inflate(R.layout.path_left_meun_listitem_layout, null);
                holder.layoutRoot = (RelativeLayout)convertView.findViewById(R.id.layoutRoot);
                holder.imgIcon = (ImageView)convertView.findViewById(R.id.griditem_main_layout_icon_imageview);
                holder.txvName = (TextView)convertView.findViewById(R.id.griditem_main_layout_name_textview);
                holder.imgArrow = (ImageView)convertView.findViewById(R.id.imgArrow);
            }else{
                convertView = mInflater.inflate(R.layout.path_left_menu_title_listitem_layout, null);
                // Title holders leave imgIcon and imgArrow null, so the bind code below touches
                // them only for TYPE_MENU rows.
                holder.imgArrow = null;
                holder.imgIcon =  null;
                holder.txvName = (TextView)convertView.findViewById(R.id.griditem_main_layout_name_textview);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.txvName.setText(data.getItemName());
        if(data.getType() == TYPE_MENU){
            holder.imgIcon.setImageResource(data.getImageResId());
            // E.g. with currentPosition 3, only the menu row whose item id is 3 shows the arrow;
            // the others use INVISIBLE, which keeps the arrow's space so row layouts stay aligned.
            if(currentPosition == data.getItemId()){
                holder.imgArrow.setVisibility(View.VISIBLE);
            }else{
                holder.imgArrow.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    
    /**
     * 获取当前类型个数
     */
    @Override
    public int getViewTypeCount() {
        // Three covers every value getItemViewType can return: 0, TYPE_TITLE (1) and TYPE_MENU
        // (2).
        return 3;
    }
    
    /**
     * 获取当前选项类型
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 reports 0 whatever its item's type, and any item type other than the two
        // constants also falls through to 0.
        int type = 0;
        if(position == 0){
            return type;
        }
        GridViewItem item = getItem(position);
        switch (item.getType()) {
            case TYPE_TITLE:
                type = TYPE_TITLE;
                break;
            case TYPE_MENU:
                type = TYPE_MENU;
                break;
            default:
                break;
        }
        
        return type;
    }
    
    
    /**
     * Holds the child views of either layout; title rows fill only txvName.
     */
    static class ViewHolder{
        ImageView imgIcon;
        TextView txvName;
        ImageView imgArrow;
        RelativeLayout layoutRoot;
    }
}
