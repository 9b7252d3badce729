package com.ixroria.chebangtong.ckt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

/**
 * 下拉刷新、点击底部加载更多的ListView: 头部占列表第0个位置
 */
public class XListView extends ListView
{
	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mFooterAdded;
	private float mDownY = -1;

	public interface IXListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mEnablePullLoad && mListener != null)
				{
					mFooterHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onLoadMore();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (!mFooterAdded)
		{
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable)
	{
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh()
	{
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore()
	{
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time)
	{
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l)
	{
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mDownY = ev.getRawY();
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0)
		{
			// 在顶部下拉超过头部高度即刷新
			if (mEnablePullRefresh && mListener != null && getFirstVisiblePosition() == 0
					&& ev.getRawY() - mDownY > mHeaderContent.getHeight())
			{
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mListener.onRefresh();
			}
			mDownY = -1;
		}
		return super.onTouchEvent(ev);
	}
}
