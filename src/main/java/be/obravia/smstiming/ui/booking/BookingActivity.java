package be.obravia.smstiming.ui.booking;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import obravia.helper.XMLConfigHelper;
import obravia.helper.analytics.TrackerHelper;

import be.obravia.smstiming.ui.dashboard.view.DashboardActivity;
import be.obravia.smstiming.widget.PageHeader;

import java.util.ArrayList;

/**
 * Shows the configured booking URL in a WebView, with a progress bar while pages load.
 */
public class BookingActivity extends DashboardActivity {

    private int mParentId = 0;
    private ProgressBar mContentProgressBar;
    private PageHeader mPageHeader;
    private ArrayList<String> titles;
    private String titleString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView("booking_activity_webview");

        setActivityType(false, true);

        TrackerHelper.onCreate(this);

        titles = new ArrayList<String>();

        mPageHeader = (PageHeader) findViewById("booking_txt_header");

        mPageHeader.setText(this.getString("SLBOOKINGBUTTON"));

        WebView webView = (WebView) findViewById("booking_webview");
        // The layout background shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mContentProgressBar = (ProgressBar)findViewById("booking_webview_content_progressbar");
        mContentProgressBar.setVisibility(android.view.View.VISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps followed links inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the browser's error page with an empty page before the no-internet
                // dialog is shown.
                view.loadData("", "text/html; charset=utf-8", "utf-8");
                showNoInternetDialog();
                mContentProgressBar.setVisibility(android.view.View.INVISIBLE);
            }
            public void onPageFinished(WebView view, String url) {
                mContentProgressBar.setVisibility(android.view.View.INVISIBLE);
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mContentProgressBar.setVisibility(android.view.View.VISIBLE);
            }
        });
        // The page loads only when a bookingUrl is configured. The dashboard uses the same test to
        // hide its booking button.
        if(XMLConfigHelper.getString("app", "bookingUrl", "").length() > 0){
            webView.loadUrl(XMLConfigHelper.getString("app", "bookingUrl"));
        }
    }


    /** for analytics */
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with TrackerHelper.onStop in onStop.
        TrackerHelper.onStart("/booking");
    }

    @Override
    protected void onStop() {
        super.onStop();

        TrackerHelper.onStop();
    }

    @Override
    public void onBackPressed(){
        if(mParentId != 0){
            String newTitleString = "";
            titles.remove(titles.size()-1);
            for(String title : titles){
                newTitleString = newTitleString +"/"+ title;
            }
            if(!newTitleString.equalsIgnoreCase(titleString)){
                titleString = newTitleString;
            }
        }else{
            super.onBackPressed();
        }

    }
}
