/*
 * Keeps search results as AcgBean rows for a list view, growing one page at a time. addPage
 * appends a batch and raises pageNo, and clear empties the rows and sets pageNo back to 1.
 * getViewPage inflates a row only when no recycled view is passed in, and stores its four text
 * views in a ViewHolder held in the view's tag. It then fills those views from the bean, showing
 * the name as HTML.
 */
package com.drateza.torrent.search.zylapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drateza.torrent.search.zylapp.R;
import com.drateza.torrent.search.zylapp.bean.AcgBean;

import java.util.ArrayList;
import java.util.List;

public class AcgListAdapter extends BaseAdapter {

    private Context context;

    // 数据源
    private List<AcgBean> acgBeanList = new ArrayList<>();
    // 页码
    private int pageNo = 1;

    public int getPageNo() {
        return pageNo;
    }

    public AcgListAdapter(Context context) {
        this.context=context;
    }

    /**
     * pageNo starts at 1 and goes up by one on each call, even when the list is empty, so after
     * two addPage calls getPageNo returns 3.
     */
    public void addPage(List<AcgBean> list) {
        acgBeanList.addAll(list);
        pageNo += 1;
        notifyDataSetChanged();
    }

    public void clear() {
        acgBeanList.clear();
        pageNo = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return acgBeanList.size();
    }

    @Override
    public AcgBean getItem(int i) {
        return acgBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so the id names a slot, not a particular bean.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AcgBean acgBean = acgBeanList.get(i);
        final ViewHolder holder;

        // Only a new row pays for inflation and findViewById; a recycled row gets its cached
        // holder back through getTag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_acg_list, null);

            holder = new ViewHolder();
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_type = view.findViewById(R.id.tv_type);
            holder.tv_size = view.findViewById(R.id.tv_size);
            holder.tv_time = view.findViewById(R.id.tv_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name goes through Html.fromHtml so the font tag that JsoupClient puts around the
        // keyword shows up as coloured text.
        holder.tv_title.setText(Html.fromHtml(acgBean.getName()));
        holder.tv_type.setText(acgBean.getType());
        holder.tv_size.setText(acgBean.getSize());
        holder.tv_time.setText(acgBean.getTime());

        return view;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_type;
        TextView tv_size;
        TextView tv_time;
    }
}
