package com.ixroria.chebangtong.base.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixroria.chebangtong.base.model.EBaseEntity;

import java.util.List;

/**
 * 适配器基类 
 * 
 * @param <T>
 */
public abstract class EBaseAdapter<T extends EBaseEntity> extends BaseAdapter
{
	/**
	 * The caller's list is kept, not copied, so addAll, clear and remove change the caller's list
	 * too.
	 */
	protected List<T> datas;
	protected Context mContext;
	protected LayoutInflater mInflater;

	/**
	 * 构造方法
	 * @param context
	 * @param datas 数据列表
	 */
	public EBaseAdapter(Context context, List<T> datas)
	{
		this.mContext = context;
		this.datas = datas;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		// A null list counts as 0 items, so the view shows empty instead of failing.
		int count = 0;
		if (datas != null)
		{
			count += datas.size();
		}
		return count;
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	public int getItemCount()
	{
		return (datas != null ? datas.size() : 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position)
	{
		// Returns null when there is no list; throws if the position is out of range.
		return (datas == null ? null : datas.get(position));
	}

	@Override
	public long getItemId(int position)
	{
		T t = getItem(position);
		// Item ids come from the entity's id, and 0 is used when there is no item or no id.
		return (t == null || t.getId() == null ? 0 : t.getId());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// final, so subclasses build rows only through createView.
		return createView(position, convertView, parent);
	}

	/**
	 * 获取集合
	 * 
	 * @return
	 */
	public List<T> getDatas()
	{
		return datas;
	}
	
	/**
	 * 获取单个对象
	 * @param position
	 * @return
	 */
	public T getData(int position)
	{
		// Unlike getItem, this has no null check on the list.
		return datas.get(position);
	}
	
	/**
	 * 添加集合
	 * @param items
	 */
	public void addAll(List<T> items)
	{
		datas.addAll(items);
		// Each change notifies the view so the list is drawn again.
		this.notifyDataSetChanged();
	}
	
	/**
	 * 清空集合
	 */
	public void clear()
	{
		datas.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * 清除某个位置的数据
	 * @param position
	 */
	public void remove(int position)
	{
		datas.remove(position);
		this.notifyDataSetChanged();
	}
	
	/** 创建Item view
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View createView(int position, View convertView, ViewGroup parent);
}
