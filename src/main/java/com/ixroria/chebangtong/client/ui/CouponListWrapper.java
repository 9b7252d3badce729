/*
 * Looks up and caches the child views of one inflated coupon row. Each getter calls findViewById
 * on the base view once and returns the stored reference afterwards. The list adapter creates one
 * wrapper per row and stores it as the row's tag.
 */
package com.ixroria.chebangtong.client.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;

public class CouponListWrapper
{
    View base;
    TextView title;
    TextView selectid;
    RelativeLayout line_select;
    TextView content;
    TextView shop;
    TextView coupondate;
    TextView down;
    ImageView thumb;
    
    /**
     * base must be a row that contains these ids; for an absent id, findViewById returns null and
     * so does the getter.
     */
    CouponListWrapper(View base)
    {
        this.base = base;
    }
    
    TextView getTitle()
    {
        // A lookup that returned null is repeated on the next call, because null is also the "not
        // looked up yet" marker.
        if (title == null)
        {
            title = (TextView)base.findViewById(R.id.title);
        }
        return title;
    }
    
    TextView getContent()
    {
        if (content == null)
        {
            content = (TextView)base.findViewById(R.id.content);
        }
        return content;
    }
    
    TextView getShop()
    {
        if (shop == null)
        {
            shop = (TextView)base.findViewById(R.id.shop);
        }
        return shop;
    }
    
    TextView getCoupondate()
    {
        if (coupondate == null)
        {
            coupondate = (TextView)base.findViewById(R.id.coupondate);
        }
        return coupondate;
    }
    
    TextView getSelectid()
    {
        if (selectid == null)
        {
            selectid = (TextView)base.findViewById(R.id.selectid);
        }
        return selectid;
    }
    
    TextView getDown()
    {
        if (down == null)
        {
            down = (TextView)base.findViewById(R.id.down);
        }
        return down;
    }
    
    ImageView getThumb()
    {
        if (thumb == null)
        {
            thumb = (ImageView)base.findViewById(R.id.thumb);
        }
        return thumb;
    }
    
    /**
     * The cast requires line_select to be a RelativeLayout in the row layout.
     */
    RelativeLayout getLineselect()
    {
        if (line_select == null)
        {
            line_select = (RelativeLayout)base.findViewById(R.id.line_select);
        }
        return line_select;
    }
}
