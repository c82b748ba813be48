/*
 * Shows a list of promoted apps that the Umeng exchange service fetches, with a please-wait dialog
 * up while the data loads. onCreate binds the views, then init runs. init picks the title bar's
 * visibility from the launching intent and starts an asynchronous request that reports back to
 * this activity. It also hands the same service to an ExchangeViewManager, which fills the ad
 * layout and the list. dataReceived closes the dialog that init opened.
 */
package com.ralrorix.wandamovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.List;

public class RecommendActivity extends BaseActivity implements InitView, XpListenersCenter.ExchangeDataRequestListener {

    /**
     * Static, so one service is shared by every instance of this activity; each call to init
     * replaces it with a new one.
     */
    private static ExchangeDataService mExchangeDataService;
    
    private RelativeLayout layoutTitleBar;
    private LinearLayout layoutAd;
    private ListView mListView;
    /**
     * True only when the launching intent carries from_menu set to true; if the extra is absent,
     * the default of false hides the title bar.
     */
    private boolean fromMenu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_list_layout);
        getViews();
        setListeners();
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getViews() {
        layoutTitleBar = (RelativeLayout)findViewById(R.id.layoutTitleBar);
        layoutAd = (LinearLayout)findViewById(R.id.ad);
        mListView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void setListeners() {
        
    }

    @Override
    public void init() {
        // The dialog opens before the request starts and is removed only in dataReceived.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        fromMenu = getIntent().getBooleanExtra("from_menu",false);
        if(fromMenu) {
            layoutTitleBar.setVisibility(View.VISIBLE);
            initTitlebar("应用推荐", getString(R.string.title_back), null);
        } else {
            layoutTitleBar.setVisibility(View.GONE);
        }
        
        mExchangeDataService = new ExchangeDataService();
        // Turns off the service's installed-app filter before the request is sent.
        mExchangeDataService.setFilterInstalledApp(false);
        // This activity is passed as both the context and the listener, so the result arrives in
        // dataReceived below.
        mExchangeDataService.requestDataAsyn(this, this);
        // The manager wraps the same service instance that was just asked for data, so the views
        // it adds show that request's promoters.
        ExchangeViewManager exchangeViewManager = new ExchangeViewManager(RecommendActivity.this,mExchangeDataService);
        exchangeViewManager.addView(layoutAd,mListView);
    }

    @Override
    public void dataReceived(int arg0, List<Promoter> arg1) {
        // The progress dialog closes whether or not a list arrived.
        removeDialog(Constants.DIALOG_PLEASE_WAIT);
    }
}
