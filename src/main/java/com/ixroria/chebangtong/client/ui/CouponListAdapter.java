/*
 * Binds a list of coupon JSON objects to couponlist_row rows. Each getView call inflates a new row
 * and fills in the title, shop, validity range and download count, then starts a thumbnail
 * download. When a search text was given, it rebuilds the title as HTML so that every match is
 * colored. The row's position is written into its selectid view. The click listener on line_select
 * reads that position back and uses it to look up the same JSON object, then opens CouponShow with
 * the object's id and thumb. The view fields and u are shared and are reassigned on every call.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListAdapter extends ArrayAdapter
{
    LayoutInflater inflater;
    Activity context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getCount and getItem read it
     * directly and see any change made to it.
     */
    ArrayList<JSONObject> updates;
    /**
     * These view fields are overwritten by each getView call, so they always point at the most
     * recently built row, not at any particular position.
     */
    TextView title;
    TextView selectid;
    RelativeLayout line_select;
    TextView content;
    TextView shop;
    TextView coupondate;
    TextView down;
    ImageView thumb;
    JSONObject u;
    
    Button view;
    
    private final ImageDownloader imageDownloader;
    
    private static final String LOG_TAG = "CouponListAdapter";
    
    private ProgressDialog progressDialog = null;
    
    int select_id = 0;
    
    /**
     * An empty string means no highlighting; only the three-argument constructor sets it.
     */
    String searchtxt = "";
    
    public CouponListAdapter(Activity context, ArrayList<JSONObject> Updates)
    {
        super(context, R.layout.couponlist_row, Updates);
        this.inflater = LayoutInflater.from(context);
        
        this.context = context;
        updates = Updates;
        imageDownloader = new ImageDownloader(context);
    }
    
    public CouponListAdapter(Activity context, ArrayList<JSONObject> Updates,
            String searchtxt)
    {
        super(context, R.layout.couponlist_row, Updates);
        this.inflater = LayoutInflater.from(context);
        
        this.context = context;
        updates = Updates;
        imageDownloader = new ImageDownloader(context);
        this.searchtxt = searchtxt;
    }
    
    @Override
    public int getCount()
    {
        return updates.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return updates.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so it changes whenever the list is reordered.
        return position;
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so each call inflates a new row and a new wrapper instead of
        // recycling an old one.
        View row = inflater.inflate(R.layout.couponlist_row, null);
        
        CouponListWrapper wrapper = new CouponListWrapper(row);
        row.setTag(wrapper);
        row.setClickable(true);
        
        // The click listener below does not capture u; it recovers the item through the position
        // text stored in selectid.
        u = updates.get(position);
        
        thumb = wrapper.getThumb();
        title = wrapper.getTitle();
        
        line_select = wrapper.getLineselect();
        line_select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This assumes line_select's parent is a LinearLayout whose first child is the
                // selectid TextView; a different layout order would make the cast fail.
                TextView selectid = (TextView)((LinearLayout)v.getParent())
                        .getChildAt(0);
                if (selectid != null)
                {
                    Intent all = new Intent(context, CouponShow.class);
                    try
                    {
                        // The position text is parsed back to an index, so a row showing "3" sends
                        // the id and thumb of updates.get(3).
                        all.putExtra("id",
                                updates.get(
                                        Integer.parseInt((String)selectid
                                                .getText())).getString("id"));
                        all.putExtra("thumb",
                                updates.get(
                                        Integer.parseInt((String)selectid
                                                .getText()))
                                        .getString("thumb"));
                    }
                    catch (JSONException e)
                    {
                    }
                    // A missing id or thumb key is swallowed above, so CouponShow still starts
                    // with only the extras put before the failure.
                    context.startActivity(all);
                }
            }
        });
        
        content = wrapper.getContent();
        shop = wrapper.getShop();
        coupondate = wrapper.getCoupondate();
        down = wrapper.getDown();
        
        try
        {
            title.setText(u.getString("title"));
            shop.setText(u.getString("shop"));
            // startdate and perioddate are seconds; the 1000L makes the product a long, e.g.
            // 2000000000 * 1000L = 2000000000000, which would overflow as an int.
            coupondate.setText("有效期:"
                    + TimeUtil.dateToDayStr(u.getInt("startdate") * 1000L)
                    + "日~"
                    + TimeUtil.dateToDayStr(u.getInt("perioddate") * 1000L)
                    + "日");
            down.setText("下载:" + u.getString("downs") + "次");
            
            // An avatar of five characters or fewer, such as an empty string, skips the download
            // and leaves the thumbnail as inflated.
            if (u.getString("avatar").length() > 5)
                imageDownloader.download(u.getString("avatar"), thumb);
            
            // 搜索结果渲染颜色
            if (searchtxt.length() > 0)
            {
                String titlestr = "";
                // Pattern.quote makes the search text literal, and limit -1 keeps trailing empty
                // pieces, so title "abcab" with search "ab" splits into "", "c", "" and gives one
                // more piece than there are matches.
                String[] titlearr = u.getString("title").split(
                        Pattern.quote(searchtxt), -1);
                // Each piece is written in black and followed by an opened highlight font. The
                // match text and its closing tag are added only between pieces. For "", "c", ""
                // the result is black "", highlighted ab, black c, highlighted ab, black "", then
                // a final opened tag with no text.
                for (int i = 0; (i != titlearr.length); i++)
                {
                    titlestr += "<font color=#000000>" + titlearr[i]
                            + "</font>";
                    titlestr += "<font color=#E61A6B>";
                    if (i != titlearr.length - 1)
                        titlestr += searchtxt + "</font>";
                }
                
                title.setText(Html.fromHtml(titlestr));
            }
        }
        catch (JSONException e)
        {
            // A missing key stops the rest of the block, e.g. a missing "shop" leaves the date,
            // download count, thumbnail and highlighting unset for that row.
            e.printStackTrace();
        }
        
        // This runs after the try block, so the position is stored even when the JSON is
        // incomplete, and the click listener can always read it.
        selectid = wrapper.getSelectid();
        selectid.setText(Integer.toString(position));
        return row;
    }
}
