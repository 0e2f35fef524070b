/*
 * Lists hosts, one row each, with IP, web port and UDP port, plus edit and delete buttons that
 * share one listener. Each bind stores the row position in both buttons' tags, so the listener can
 * find the host from the clicked view's tag. setOnClickListener must be called before rows are
 * first created, because the listener is attached only when a row is inflated.
 */
package com.dalbeno.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;

import java.util.ArrayList;

public class HostAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private ArrayList<HoneyHost> controlors = null; // 网关列表
    private View.OnClickListener listener;

    public HostAdapter(Context context, ArrayList<HoneyHost> items) {
        this.controlors = items;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Rows inflated before this call keep the listener they were given, which may be null.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return controlors != null && !controlors.isEmpty() ? controlors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return controlors != null && !controlors.isEmpty() ? controlors.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so it changes when hosts are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder = new ViewHolder();
            holder.tvIp = (TextView)convertView.findViewById(R.id.tvIP);
            holder.tvWebPort = (TextView)convertView.findViewById(R.id.tvWebPort);
            holder.tvUDPPort = (TextView)convertView.findViewById(R.id.tvUDPPort);
            holder.btnEdit = (Button)convertView.findViewById(R.id.btnEdit);
            holder.btnDel = (Button)convertView.findViewById(R.id.btnDel);
            // Attached once per inflated row; recycled rows keep it.
            holder.btnEdit.setOnClickListener(listener);
            holder.btnDel.setOnClickListener(listener);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HoneyHost bean = controlors.get(position);
        holder.tvIp.setText(bean.getHost());
        // Concatenating with "" passes a String, so the setText(CharSequence) overload is used
        // rather than the resource-id one.
        holder.tvWebPort.setText(""+bean.getWebPort());
        holder.tvUDPPort.setText(""+bean.getUdpPort());
        // Refreshed on every bind, since a recycled row may have shown another position.
        holder.btnDel.setTag(position);
        holder.btnEdit.setTag(position);
        
        return convertView;
    }
    
    private class ViewHolder {
        private TextView tvIp;
        private TextView tvWebPort;
        private TextView tvUDPPort;
        private Button btnEdit;
        private Button btnDel;
        
    }

}
