/*
 * Shows the detail of one coupon. onCreate reads the id and thumb extras sent by the coupon list
 * and wires the fixed buttons. It then calls getUpdates, which fetches the detail on a worker
 * thread and posts updateInfo's view filling to the main thread through handler. Claiming a coupon
 * calls couponadd, then saves the file named by the response's info field under couponimages with
 * a timestamp name. ScanThread lists a folder named couponimages and opens GridImageView with the
 * image paths. couponinfo and callnamestr are filled once the detail arrives; later click
 * listeners read them, as does the phone popup that initPopupWindow and setupViews build.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.ItemizedOverlayview;
import com.ixroria.chebangtong.ckt.ui.AboutProductActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.HttpDownloader;
import com.ixroria.chebangtong.client.util.TimeUtil;
import com.ixroria.chebangtong.imageviewloader.ImageDownloader;
import com.ixroria.chebangtong.photostore.Constant;
import com.ixroria.chebangtong.photostore.GridImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponShow extends Activity
{
    private static final String TAG = "CouponShow";
    /**
     * This is the activity itself, kept so that anonymous listeners can use it as a Context.
     */
    private Context mContext;
    /**
     * The handler is created with the activity, on the main thread, so every runnable posted from
     * the worker threads runs where views may be touched.
     */
    private Handler handler = new Handler();
    private ProgressDialog progressDialog = null;
    private Button back;
    private LinearLayout comment;
    private TextView commenttxt;
    private TextView effective_time;
    private TextView tel;
    private TextView address;
    private TextView shop;
    private TextView title;
    private TextView content;
    private ImageView thumb;
    private Button coupondown;
    private ImageDownloader imageDownloader;// 提供图片下载功能
    private int type = 0;
    /**
     * couponinfo stays null until the getUpdates thread receives a response; the listeners created
     * in updateInfo read it later.
     */
    private JSONObject couponinfo = null;
    /**
     * The "0" default is replaced by the intent extra in onCreate.
     */
    private String id = "0";
    String thumbstr = "";
    private LinearLayout vipbuy;
    
    /**
     * Images in subfolders join the list, so one GridImageView shows the files of Path and of its
     * subfolders.
     */
    private void getFiles(String Path)
    {
        File f = new File(Path);
        // listFiles returns null for a missing or unreadable folder; the loop is then skipped and
        // GridImageView opens with an empty list.
        File[] files = f.listFiles();
        // collect the image files of the folder and its subfolders
        Constant.ImageFolderInfo ifi = new Constant.ImageFolderInfo();
        ifi.path = Path;
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File ff = files[i];
                if (ff.isDirectory())
                {
                    // Subfolders are handed to GridImageView.addFiles, which appends into the same
                    // path list.
                    GridImageView.addFiles(ff, ifi.filePathes);
                }
                else
                {
                    String fName = ff.getName();
                    if (fName.indexOf(".") > -1)
                    {
                        // The extension is the text after the last dot, uppercased, so "a.b.jpg"
                        // gives "JPG", which is then looked up in Constant.getExtens; names
                        // without a dot are skipped.
                        String end = fName
                                .substring(fName.lastIndexOf(".") + 1,
                                        fName.length()).toUpperCase();
                        if (Constant.getExtens().contains(end))
                        {
                            ifi.filePathes.add(ff.getPath());
                        }
                    }
                }
            }
        }
        // Show the collected image paths
        Intent intent = new Intent(this, GridImageView.class);
        intent.putStringArrayListExtra("data", ifi.filePathes);
        intent.putExtra("hometype", "0");
        // getFiles runs on ScanThread, so the scan and this startActivity happen off the main
        // thread.
        startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.couponshow);
        mContext = this;
        
        imageDownloader = new ImageDownloader(this);
        
        // Both extras are read as Strings; the list adapter puts them with putExtra(String,
        // String).
        id = (String)this.getIntent().getSerializableExtra("id");
        thumbstr = (String)this.getIntent().getSerializableExtra("thumb");
        
        back = ((Button)this.findViewById(R.id.back));
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                CouponShow.this.finish();
            }
        });
        
        thumb = (ImageView)findViewById(R.id.thumb);
        commenttxt = (TextView)findViewById(R.id.commenttxt);
        // This uses the same more-than-five-characters threshold the list uses for avatars.
        if (thumbstr.length() > 5)
            imageDownloader.download(thumbstr, thumb);
        
        comment = (LinearLayout)findViewById(R.id.comment);
        coupondown = (Button)findViewById(R.id.coupondown);
        coupondown.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Despite its name, this button does not download anything; it scans the
                // couponimages folder on a background thread and shows what is there.
                new ScanThread().start();
            }
        });
        
        // Users below level 4 get the vipbuy panel; the value 0 passed to setVisibility equals
        // View.VISIBLE.
        if (ApiAccessor.user_req.userlevel < 4)
        {
            vipbuy = (LinearLayout)this.findViewById(R.id.vipbuy);
            vipbuy.setVisibility(0);
            vipbuy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext,
                            AboutProductActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notshowhj", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        
        // The fetch starts last, after the fixed views and buttons are wired.
        getUpdates();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    /**
     * 获取优惠券详情
     */
    
    private void getUpdates()
    {
        ApiAccessor.onGetNetworkState();
        // 做Server端请求
        progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据中...",
                true);
        // Cancelling only hides the dialog; the worker thread keeps running and still calls
        // dismiss.
        progressDialog.setCancelable(true);
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The network call runs on this worker thread, and its result is stored in the
                    // field that the posted runnable in updateInfo reads.
                    couponinfo = ApiAccessor.getcoupondetail(id);
                    if (couponinfo != null)
                    {
                        // updateInfo only posts a runnable, so the dismiss below can happen before
                        // the views are filled.
                        updateInfo();
                    }
                    else
                    {
                        // 显示从服务器端无法获取数据信息
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new AlertDialog.Builder(CouponShow.this)
                                        .setTitle("温馨提示")
                                        .setMessage("对不起,暂无相关信息!")
                                        .setPositiveButton("确 定", null).show();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        }.start();
    }
    
    /**
     * 更新内容
     */
    private void updateInfo()
    {
        // All view work is posted to the main thread because this method is called from the
        // getUpdates worker thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 获取所有需要数据信息的控件
                tel = (TextView)findViewById(R.id.tel);
                content = (TextView)findViewById(R.id.content);
                title = (TextView)findViewById(R.id.title);
                shop = (TextView)findViewById(R.id.shop);
                address = (TextView)findViewById(R.id.address);
                effective_time = (TextView)findViewById(R.id.effective_time);
                
                // 渲染数据到表示层
                try
                {
                    content.setText(couponinfo.getString("content"));// 优惠券内容
                    title.setText(couponinfo.getString("title"));// 优惠券标题
                    shop.setText(couponinfo.getString("shop"));// 优惠券店铺名称
                    address.setText(couponinfo.getString("address"));// 加盟店地址
                    effective_time.setText(couponinfo
                            .getString("effective_time"));// 优惠券有效期
                                                          
                    // 地图显示按钮事件
                    address.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // address.length() is the length of the shown text, so an empty
                            // address makes the click do nothing.
                            if (address.length() > 0)
                            {
                                ArrayList<JSONObject> ret = new ArrayList<JSONObject>();
                                JSONObject paramsObject = new JSONObject();
                                try
                                {
                                    // The map point is passed through the static
                                    // ApiAccessor.updates_che list as a single-element list, not
                                    // through intent extras; products and worktime are set to
                                    // empty strings.
                                    paramsObject.put("mapx",
                                            couponinfo.getString("mapx"));
                                    paramsObject.put("mapy",
                                            couponinfo.getString("mapy"));
                                    paramsObject.put("address",
                                            couponinfo.getString("address"));
                                    paramsObject.put("shopname",
                                            couponinfo.getString("shop"));
                                    paramsObject.put("products", "");
                                    paramsObject.put("worktime", "");
                                }
                                catch (JSONException e)
                                {
                                    // If a key such as mapx is missing, the remaining keys are
                                    // skipped, and the partly filled object is still stored and
                                    // the map screen still opens.
                                    e.printStackTrace();
                                }
                                
                                ret.add(paramsObject);
                                ApiAccessor.updates_che = ret;
                                
                                Intent i = new Intent(CouponShow.this,
                                        ItemizedOverlayview.class);
                                i.putExtra("stype", "");
                                startActivity(i);
                            }
                        }
                    });
                    
                    // Only a coupon whose isdownload is "0" gets the claim listener on the comment
                    // panel; any other value leaves the panel without a listener and shows the
                    // fully-claimed text.
                    if (couponinfo.getString("isdownload").equals("0"))
                    {
                        comment.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                getcouponimages();
                            }
                        });
                    }
                    else
                    {
                        commenttxt.setText(" 该优惠券已被全部下完。");
                    }
                    
                    // The phone number comes from tel if it is non-empty, otherwise from mobile.
                    // If both are empty, the empty tel is shown and callnamestr stays "", so a
                    // click on tel does nothing.
                    if (couponinfo.getString("tel").length() > 0)
                    {
                        callnamestr = couponinfo.getString("tel");
                        tel.setText(couponinfo.getString("tel"));
                    }
                    else if (couponinfo.getString("mobile").length() > 0)
                    {
                        callnamestr = couponinfo.getString("mobile");
                        tel.setText(couponinfo.getString("mobile"));
                    }
                    else
                    {
                        tel.setText(couponinfo.getString("tel"));
                    }
                    
                    tel.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // 电话弹出事件
                            if (callnamestr.length() > 0)
                            {
                                // Each click toggles the popup: it shows the popup at the bottom
                                // when hidden and dismisses it when shown.
                                if (!pop.isShowing())
                                {
                                    pop.showAtLocation((View) 
                                            CouponShow.this
                                                    .findViewById(R.id.tel),
                                            Gravity.BOTTOM, 0, 0);
                                }
                                else
                                {
                                    pop.dismiss();
                                }
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    /* do nothing */
                }
                
                // 初始化PopupWindow
                initPopupWindow();
                // These calls run after the try/catch, so pop exists before any tel click can
                // arrive, and the popup label shows the callnamestr chosen above. A missing key
                // only stops the rest of the filling.
                setupViews();
            }
        });
    }
    
    /**
     * 下载优惠券图片
     */
    
    private void getcouponimages()
    {
        ApiAccessor.onGetNetworkState();
        // 做Server端请求
        progressDialog = ProgressDialog.show(this, "请稍等...", "正在下载优惠券...",
                true);
        progressDialog.setCancelable(true);
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The claim request comes first, and its info field gives the location of the
                    // image to download.
                    JSONObject couponjson = ApiAccessor.couponadd(id);
                    if (couponjson != null)
                    {
                        HttpDownloader downloader = new HttpDownloader();
                        // The name is the current time from TimeUtil.toString with every colon
                        // replaced by a hyphen, so the timestamp can serve as a file name.
                        String files = TimeUtil.toString(
                                new Date().getTime()).replaceAll(":", "-")
                                + ".jpg";
                        // Only a result of 0 shows the success toast; any other result ends
                        // without a message.
                        int result = downloader.downFile(couponjson.getString(
                                "info").toString(), "couponimages" + "/", files);
                        if (result == 0)
                        {
                            updateinfo();
                        }
                    }
                    else
                    {
                        // 显示从服务器端无法获取数据信息
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The message text comes from ApiAccessor.reqstrinfo, not from a
                                // fixed string.
                                new AlertDialog.Builder(CouponShow.this)
                                        .setTitle("温馨提示")
                                        .setMessage(ApiAccessor.reqstrinfo)
                                        .setPositiveButton("确 定", null).show();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        }.start();
    }
    
    /**
     * 提示优惠券下载成功
     */
    private void updateinfo()
    {
        // This method differs from updateInfo only by case: it posts the success toast to the main
        // thread and touches no other view.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 执行下载成功提示操作
                Toast toast = Toast.makeText(CouponShow.this,
                        " 优惠券已成功下载到手机！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back finishes the screen and every other key gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * 浏览已下载的优惠券图片
     */
    private class ScanThread extends Thread
    {
        public void run()
        {
            // 获取存储到SDCard上的图片文件夹名称
            String mCardPath = Constants.cacheDir + "/" + "couponimages";
            // getFiles runs on this thread, so neither the folder scan nor the later startActivity
            // call runs on the main thread.
            getFiles(mCardPath);
        }
    }
    
    // 以下是电话弹框调用功能
    Button clearAcc;
    Button typelist;
    Button netSet;
    /**
     * pop and view stay null until initPopupWindow runs inside updateInfo's posted runnable, which
     * is also where the tel listener that uses them is installed.
     */
    PopupWindow pop;
    View view;
    private TextView callname;
    private String callnamestr = "";
    
    private void initPopupWindow()
    {
        view = getLayoutInflater().inflate(R.layout.popup_menu, null);
        // The popup is as wide as the screen and as tall as the popup_menu content.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(true);
    }
    
    private void setupViews()
    {
        // btnClear places the call and btnSet closes the popup.
        clearAcc = (Button)view.findViewById(R.id.btnClear);
        netSet = (Button)view.findViewById(R.id.btnSet);
        callname = (TextView)view.findViewById(R.id.callname);
        
        // The label is fixed from callnamestr at setup time; it is not updated if callnamestr
        // changes later.
        callname.setText("电话： " + callnamestr);
        
        clearAcc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hyphens are stripped from the number, so "12-34-56" becomes "tel:123456".
                // ACTION_CALL dials directly instead of opening the dialer, which requires the
                // CALL_PHONE permission.
                Uri uri = Uri.parse("tel:"
                        + callnamestr.replaceAll("-", ""));
                Intent it = new Intent(
                        Intent.ACTION_CALL, uri);
                startActivity(it);
            }
        });
        
        netSet.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This closes the popup without calling, just as a second tap on the phone number
                // does.
                pop.dismiss();
            }
        });
    }
}
