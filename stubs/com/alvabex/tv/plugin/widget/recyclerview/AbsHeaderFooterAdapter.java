// Stand-in for the host's header/footer adapter: header views first, then the subclass's general items.
package com.alvabex.tv.plugin.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsHeaderFooterAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE / 2;
    protected final Context mContext;
    private final List<View> headers = new ArrayList<>();

    public AbsHeaderFooterAdapter(Context context) { this.mContext = context; }

    public Context getContext() { return mContext; }

    public void addHeader(View header) {
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    protected abstract int getGeneralItemCount();

    protected abstract int getGeneralItemType(int position);

    protected abstract int getGeneralSpanSize(int position);

    protected abstract RecyclerView.ViewHolder onCreateGeneralViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindGeneralViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() { return headers.size() + getGeneralItemCount(); }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? HEADER_TYPE_BASE + position : getGeneralItemType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - HEADER_TYPE_BASE;
        if (header >= 0 && header < headers.size()) {
            View view = headers.get(header);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            return new RecyclerView.ViewHolder(view) { };
        }
        return onCreateGeneralViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) onBindGeneralViewHolder(holder, position - headers.size());
    }
}
