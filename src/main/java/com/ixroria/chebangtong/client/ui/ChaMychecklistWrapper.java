/*
 * Looks up one row's child views on demand and keeps them: each getter searches the base view on
 * its first call and returns the stored reference afterwards. A null result is not stored, so a
 * view that is absent is searched for again on every call.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class ChaMychecklistWrapper
{
	View base;
	TextView name;
	TextView cdate;
	TextView count;
	ImageView user_icon;
	ChaMychecklistWrapper(View base) {
		this.base=base;
	}

	ImageView getUser_icon()
	{
		if(user_icon==null)
		{
			user_icon=(ImageView)base.findViewById(R.id.user_icon);
		}
		return user_icon;
	}
	TextView getName() 
    {
		if (name==null)
		{
			name=(TextView)base.findViewById(R.id.name);
		}
		return name;
    }
    TextView getCdate()
	{
		if (cdate==null)
		{
			cdate=(TextView)base.findViewById(R.id.cdate);
		}
		return cdate;
    }
    TextView getCount()
    {
		if (count==null)
		{
			count=(TextView)base.findViewById(R.id.count);
		}
		return count;
    }
}
