/*
 * Shows two product prices with links to details and sends the user to the matching purchase
 * screen. onCreate reads the optional notshowhj extra and binds the views in initView. It then
 * starts an EBetterAsyncTask with the activity as listener: onTask fetches the price data through
 * httpData, and onAfterTask passes it to setPrice. setPrice stores priceOne and priceTwo, which
 * onClick later forwards as the price extra. Before either purchase screen opens, onClick checks
 * the user's level, sending level 1 to MobileReg and level 2 to MoreInfoActivity instead.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.http.MessageRespon;
import com.ixroria.chebangtong.ckt.model.PriceModel;
import com.ixroria.chebangtong.client.MobileReg;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class AboutProductActivity extends EBetterActivity implements
        View.OnClickListener {

    private TextView mTxtBuyBj;
    private TextView mTxtBuyHj;
    private TextView mTxtBjMoney;
    private TextView mTxtHjMoney;
    private Button mIbHome;
    private LinearLayout mLlHj;
    private TextView mTxtBurl;
    private TextView mTxtYurl;
    /**
     * Filled by setPrice from the server reply and empty until that succeeds; priceTwo feeds the
     * txt_buy_bj path and priceOne the txt_buy_hj path.
     */
    private String priceOne="";
    private String priceTwo="";
    /**
     * True hides the ll_hj row; it stays false when the extra is absent.
     */
    private boolean notShowHj=false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before initView, which decides the row's visibility from
        // notShowHj.
        if (getIntent() != null && getIntent().getExtras() != null) {
            notShowHj = getIntent().getExtras().getBoolean("notshowhj", false);
        }
        initView();
        // Passing this as both context and listener means onTask and onAfterTask below handle this
        // request.
        EBetterAsyncTask ebat = new EBetterAsyncTask(this, this, -1);
        ebat.execute();
    }

    private void initView() {

        mTxtBuyBj = findTextViewById(R.id.txt_buy_bj);
        mTxtBuyHj = findTextViewById(R.id.txt_buy_hj);
        mTxtBuyBj.setOnClickListener(this);
        mTxtBuyHj.setOnClickListener(this);
        // setFlags replaces the paint flags with the underline flag, so both buy labels are drawn
        // underlined.
        mTxtBuyBj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtBuyHj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mTxtBjMoney = findTextViewById(R.id.txt_bj_money);
        mTxtHjMoney = findTextViewById(R.id.txt_hj_money);

        mLlHj = findLinearLayoutById(R.id.ll_hj);
        if (notShowHj) {
            // INVISIBLE rather than GONE keeps the hidden row's space in the layout.
            mLlHj.setVisibility(LinearLayout.INVISIBLE);
        }

        mIbHome = findButtonById(R.id.btn_back);
        mIbHome.setOnClickListener(this);

        mTxtBurl = findTextViewById(R.id.txt_burl);
        mTxtYurl = findTextViewById(R.id.txt_yurl);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_buy_bj) {
            // userlevel 1 or 2 shows a centered short toast and opens MobileReg or
            // MoreInfoActivity; any other level goes on to purchase.
            if (ApiAccessor.user_req.userlevel == 1) {
                Toast toast = Toast.makeText(this, Constants.norenzhen_mobile, 0);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
                Intent intent = new Intent(this, MobileReg.class);
                startActivity(intent);
            } else if (ApiAccessor.user_req.userlevel == 2) {
                Toast toast = Toast.makeText(this, Constants.norenzhen_car, 0);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
                Intent intent = new Intent(this, MoreInfoActivity.class);
                startActivity(intent);
            } else {
                // An empty price means setPrice has not stored one, so buy_error is shown.
                if (priceTwo.equals("")){
                    showToasMsg(getString(R.string.buy_error));
                }
                Intent intent = new Intent(this, AddressActivity.class);
                Bundle bundle = new Bundle();
                // priceTwo, the value shown in txt_bj_money, is passed as the price extra to
                // AddressActivity.
                bundle.putString("price", priceTwo);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.txt_buy_hj) {
            if (ApiAccessor.user_req.userlevel == 1) {
                Toast toast = Toast.makeText(this, Constants.norenzhen_mobile, 0);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
                Intent intent = new Intent(this, MobileReg.class);
                startActivity(intent);
            } else if (ApiAccessor.user_req.userlevel == 2) {
                Toast toast = Toast.makeText(this, Constants.norenzhen_car, 0);
    			toast.setGravity(Gravity.CENTER, 0, 0);
    			toast.show();
                Intent intent = new Intent(this, MoreInfoActivity.class);
                startActivity(intent);
            } else {
                if (priceOne.equals("")){
                    showToasMsg(getString(R.string.buy_error));
                }
                Intent intent = new Intent(this, BuyProductHjActivity.class);
                Bundle bundle = new Bundle();
                // priceOne, shown in txt_hj_money, goes to BuyProductHjActivity under the same
                // price key.
                bundle.putString("price", priceOne);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_aboutproduct;
    }

    @Override
    public void onAfterTask(Context context, int taskId, Object ret) {
        // ret is the string returned by httpData; setPrice parses it as JSON.
        setPrice(ret.toString());

    }

    private void setPrice(String content) {
        // The first parse into MessageRespon<Object> only reads errCode, compared as the string
        // "0"; the typed PriceModel parse follows on success.
        MessageRespon<Object> mr = JSONUtil.fromJson(content,
                new TypeToken<MessageRespon<Object>>() {
                });

        if (mr.getErrCode().equals("0")) {
            MessageRespon<PriceModel> mrr = JSONUtil.fromJson(content,
                    new TypeToken<MessageRespon<PriceModel>>() {
                    });
            priceOne=mrr.getInfo().getPriceone();
            priceTwo=mrr.getInfo().getPricetwo();
            // Each label is buy_hj_tip_6 + price + buy_hj_tip_4; for example, a price of 300 puts
            // "300" between the two resource texts.
            mTxtBjMoney.setText(getString(R.string.buy_hj_tip_6) + priceTwo
                    + getString(R.string.buy_hj_tip_4));
            mTxtHjMoney.setText(getString(R.string.buy_hj_tip_6) + priceOne
                    + getString(R.string.buy_hj_tip_4));

            // Both links share the about_product_tip_7 text and font color, one pointing at burl
            // and the other at yurl.
            String tmp=getResources().getString(R.string.about_product_tip_7);
            String bhtml="<font color=\"#d9720b\"><a href=\""+mrr.getInfo().getBurl()+"\" >"+tmp+"</a></font>";
            String yhtml="<font color=\"#d9720b\"><a href=\""+mrr.getInfo().getYurl()+"\">"+tmp+"</a></font>";
            mTxtBurl.setText(Html.fromHtml(bhtml));
            mTxtYurl.setText(Html.fromHtml(yhtml));
            // LinkMovementMethod makes the anchors built by Html.fromHtml respond to taps; without
            // it the links would show but not open.
            mTxtBurl.setMovementMethod(LinkMovementMethod.getInstance());
            mTxtYurl.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // On a non-zero errCode the server's message is shown and the stored prices are left
            // unchanged.
            showToasMsg(mr.getErrMessage());
        }

    }

    @Override
    public Object onTask(Context context, int taskId, Object... object)
            throws Exception {
        return httpData();
    }

    /**
     * Posts module home, action payget through the httpClient inherited from the base activity; a
     * failed post is printed and yields null.
     */
    private String httpData() {
        String url = Application.severUrl;
        HttpParam hp = new HttpParam();
        hp.setM("home");
        hp.setA("payget");
        HashMap<String, Object> pMap = hp.getParamsMap();
        String s = null;
        try {
            s = httpClient.post(url, pMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
