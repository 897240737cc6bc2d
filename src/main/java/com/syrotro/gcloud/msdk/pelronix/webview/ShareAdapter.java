package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The share channels of the browser screen's share sheet, one text item each.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemHolder> {
    public static class ItemData {
        public String channel;

        public ItemData(String channel) {
            this.channel = channel;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(TextView view) {
            super(view);
        }
    }

    private final Context context;
    private List<ItemData> items = new ArrayList<>();
    private OnItemClickListener listener;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    public void setShareData(List<ItemData> items) {
        this.items = items != null ? items : new ArrayList<ItemData>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).channel);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
