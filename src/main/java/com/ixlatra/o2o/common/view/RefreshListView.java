/*
 * A ListView with a tap-to-load footer whose label serves as its state. A click while it shows the
 * load-more text switches it to loading, shows the spinner and calls loadMore. The caller then
 * resets the footer through moreDataFootView or noMoreDataFootView.
 */
package com.ixlatra.o2o.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlatra.o2o.common.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	private LinearLayout mFooterLinearLayout = null;
	private TextView mFooterTextView = null;
	private ProgressBar mFooterProgressBar = null;
	
	private RefreshListener mRefreshListener = null;

	public interface RefreshListener {
		public void loadMore();
	}
	
	public void setOnRefreshListener(RefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}
	
	public RefreshListView(Context context) {
		this(context, null);
	}
	
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		// Inflated without a parent so it can be attached and detached as a footer later, which
		// addFootView and removeFootView do.
		mFooterLinearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.list_item_footer, null);
		mFooterProgressBar = (ProgressBar)mFooterLinearLayout.findViewById(R.id.refresh_list_footer_progressbar);
        mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView = (TextView)mFooterLinearLayout.findViewById(R.id.refresh_list_footer_text);
		
		mFooterLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking the label stops repeat taps during loading, or after the no-more-data
				// text is shown, from calling loadMore again.
				if("加载更多...".equals(mFooterTextView.getText())) {
					mFooterTextView.setText("正在加载...");
					mFooterProgressBar.setVisibility(View.VISIBLE);
					if(mRefreshListener != null) {
						mRefreshListener.loadMore();
					}
				}
			}
		});
		
        this.setOnScrollListener(this);
	}
	
	/**
	 * Call after a page loads and more data remains, so the footer responds to the next click.
	 */
	public void moreDataFootView() {
		if(this.getFooterViewsCount() >= 0) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText("加载更多...");
		}
    }
	
	public void noMoreDataFootView() {
		if(this.getFooterViewsCount() >= 0) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText("没有更多记录了");
		}
	}
	
	public void addFootView() {
		// Attaches the footer only when no footer is present, so repeated calls don't stack
		// copies.
		if(this.getFooterViewsCount() == 0) {
			this.addFooterView(mFooterLinearLayout);
		}
	}
	
	/**
	 * Sets the no-more-data label before detaching, so a footer added back won't call loadMore on
	 * click until moreDataFootView is called.
	 */
	public void removeFootView() {
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText("没有更多记录了");
		this.removeFooterView(mFooterLinearLayout);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
}
