package com.alvabex.tv.cast.biz.layers.menu.adapter;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ott.common.utils.WeakHandler;
import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.alvabex.tv.plugin.widget.FocusedTextView;
import com.alvabex.tv.plugin.widget.recyclerview.AbsHeaderFooterAdapter;
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView;

import java.util.List;

/**
 * Backs a vertical tab strip. Each row shows a title, and the selected row also shows that tab's
 * content list. titles and tabViews are parallel lists read by the same index. bindTab shows at
 * most three rows around selectedIndex and sets the rest to GONE. attachContent moves the selected
 * tab's CommonRecyclerView into the bound holder. updateHeight sizes the outer recycler from the
 * number of titles.
 */
public class MenuTabAdapter extends AbsHeaderFooterAdapter<MenuTabAdapter.TabViewHolder> implements WeakHandler.IHandler {

  /**
   * Index into both titles and tabViews. Only selectTab changes it, and only within tabViews'
   * bounds.
   */
  private int selectedIndex = 0;

  private List<String> titles;
  private List<View> tabViews;

  private CommonRecyclerView recyclerView;

  /**
   * titles is still null here, so updateHeight returns early; the real sizing happens in
   * setTitles.
   */
  public MenuTabAdapter(Context context, CommonRecyclerView recyclerView) {
    super(context);

    this.recyclerView = recyclerView;
    updateHeight();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setTitles(List<String> titles) {
    this.titles = titles;
    // The height is recomputed, but no rebind is triggered; callers need selectTab or a data
    // change notification for that.
    updateHeight();
  }

  public void selectTab(int index) {
    // The recycler is made visible even when the index is out of range; an out-of-range index just
    // leaves the selection unchanged.
    UIUtils.setViewVisibility(recyclerView, View.VISIBLE);

    if (index >= 0 && index < tabViews.size()) {
      this.selectedIndex = index;
      notifyDataSetChanged();
    }
  }

  public void setTabViews(List<View> tabViews) {
    this.tabViews = tabViews;
  }

  public TabViewHolder createTabViewHolder(ViewGroup viewGroup, int type) {
    return new TabViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_play_control_layout_tab, viewGroup, false));
  }

  protected void bindTabViewHolder(TabViewHolder holder, int position) {
    bindTab(position, holder);
  }

  /**
   * Selected style is 20sp bold white_90, and the title is the only row with its content list
   * visible.
   */
  private void bindSelectedTab(TabViewHolder viewHolder, int index) {
    viewHolder.itemView.setActivated(true);
    viewHolder.titleView.setTextSize(20);
    viewHolder.titleView.setAlpha(1f);
    viewHolder.titleView.setTranslationY(0f);
    viewHolder.titleView.setTextColor(CastHostUtils.INSTANCE.getResources().getColor(R.color.white_90));
    viewHolder.titleView.getPaint().setFakeBoldText(true);
    viewHolder.titleView.setText(titles.get(index));

    UIUtils.setViewVisibility(viewHolder.itemView, View.VISIBLE);
    UIUtils.setViewVisibility(viewHolder.titleView, View.VISIBLE);

    attachContent(viewHolder, tabViews.get(index));
    if (viewHolder.contentView != null) {
      UIUtils.setViewVisibility(viewHolder.contentView, View.VISIBLE);
      viewHolder.contentView.getAdapter().notifyDataSetChanged();
      // post defers focus until the current binding pass has finished and the list is in the
      // hierarchy.
      viewHolder.contentView.post(() -> requestContentFocus(viewHolder));
    }
  }

  private static void requestContentFocus(TabViewHolder viewHolder) {
    viewHolder.contentView.requestFocus();
  }

  /**
   * Window example with five titles: selectedIndex 0 shows rows 0-2, 4 shows rows 2-4, and 2 shows
   * rows 1-3. With a single title, the first branch applies.
   */
  private void bindTab(int index, TabViewHolder viewHolder) {
    if (selectedIndex == 0) {
      if (index == selectedIndex) {
        bindSelectedTab(viewHolder, index);
      } else {
        if (index <= selectedIndex + 2) {
          bindUnselectedTab(viewHolder, index, 15);
        } else {
          UIUtils.setViewVisibility(viewHolder.itemView, View.GONE);
        }
      }
    } else if (selectedIndex == titles.size() - 1) {
      if (index == selectedIndex) {
        bindSelectedTab(viewHolder, index);
      } else {
        if (index >= selectedIndex - 2) {
          bindUnselectedTab(viewHolder, index, 15);
        } else {
          UIUtils.setViewVisibility(viewHolder.itemView, View.GONE);
        }
      }
    } else {
      if (index == selectedIndex) {
        bindSelectedTab(viewHolder, index);
      } else if (index == selectedIndex - 1 || index == selectedIndex + 1) {
        bindUnselectedTab(viewHolder, index, 15);
      } else {
        UIUtils.setViewVisibility(viewHolder.itemView, View.GONE);
      }
    }
  }

  /**
   * setTextSize(float) uses sp units. contentView is hidden because recycled holders may still
   * carry a list attached while they were selected.
   */
  private void bindUnselectedTab(TabViewHolder holder, int index, float size) {
    holder.itemView.setActivated(false);
    holder.titleView.setTextSize(size);
    holder.titleView.setTextColor(CastHostUtils.INSTANCE.getResources().getColor(R.color.white_70));
    holder.titleView.getPaint().setFakeBoldText(true);
    holder.titleView.setText(titles.get(index));
    holder.titleView.setAlpha(1f);
    holder.titleView.setTranslationY(0f);

    UIUtils.setViewVisibility(holder.itemView, View.VISIBLE);
    UIUtils.setViewVisibility(holder.titleView, View.VISIBLE);
    UIUtils.setViewVisibility(holder.contentView, View.GONE);
  }

  protected int getGeneralItemType(int position) {
    return 0;
  }

  protected int getGeneralItemCount() {
    return titles == null ? 0 : titles.size();
  }

  protected int getGeneralSpanSize(int type) {
    return 1;
  }

  public RecyclerView.ViewHolder onCreateGeneralViewHolder(ViewGroup parent, int viewType) {
    return createTabViewHolder(parent, viewType);
  }

  protected void onBindGeneralViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindTabViewHolder((TabViewHolder) holder, position);
  }

  public void handleMsg(Message msg) {

  }

  /**
   * Only a CommonRecyclerView that already has an adapter is moved in; any other view leaves the
   * holder's current content untouched.
   */
  private void attachContent(TabViewHolder holder, View contentView) {

    if (contentView instanceof CommonRecyclerView) {
      CommonRecyclerView recyclerView = (CommonRecyclerView) contentView;
      if (recyclerView.getAdapter() != null) {

        // A view can have only one parent, so the list is first detached from any holder that
        // showed it earlier.
        if (contentView.getParent() != null) {
          ((ViewGroup)contentView.getParent()).removeView(contentView);
        }

        // The placeholder's layout params are copied onto the list before the placeholder is
        // removed, so the list takes its place in the same container.
        recyclerView.setLayoutParams(holder.contentView.getLayoutParams());
        if (holder.contentView.getParent() != null) {
          ((ViewGroup)holder.contentView.getParent()).removeView(holder.contentView);
        }
        holder.contentView = recyclerView;
        holder.contentView.setClipToPadding(false);
        holder.contentView.setClipChildren(false);
        ((ViewGroup)holder.container).addView(holder.contentView);
      }
    }

  }

  /**
   * Example with 3 titles at density 1: 48 + (12*3 + 20) + (15*2 + 20) = 154 px. The sum is one
   * 20sp selected row plus 15sp rows for the others. The recycler must already have layout params.
   */
  private void updateHeight() {
    if (titles == null || titles.size() == 0) {
      return;
    }

    int marginTop = CastHostUtils.dp(48);

    int margin = CastHostUtils.dp(12) * titles.size() + CastHostUtils.dp(20);
    float textHeight = UIUtils.sp2px(recyclerView.getContext(), 15) * (titles.size() - 1) + UIUtils.sp2px(recyclerView.getContext(), 20);

    int height = marginTop + margin + (int) textHeight;

    recyclerView.getLayoutParams().height = height;
  }

  /**
   * container is itemView. contentView starts as the layout's placeholder and may be replaced by
   * attachContent.
   */
  class TabViewHolder extends RecyclerView.ViewHolder {

    View container;

    FocusedTextView titleView;
    CommonRecyclerView contentView;

    public TabViewHolder(View itemView) {
      super(itemView);

      this.container = itemView;
      this.titleView = itemView.findViewById(R.id.tv_pop_tab);
      this.contentView = itemView.findViewById(R.id.tv_pop_content);
    }

  }

}
