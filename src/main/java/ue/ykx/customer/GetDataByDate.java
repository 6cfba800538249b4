/*
 * Finds the report WebView inside a given view and offers reloadByDate, which is marked as
 * callable from JavaScript and takes start and end times in milliseconds.
 */
package ue.ykx.customer;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ue.ykx.R;

public class GetDataByDate{

    private WebView webView = null;

    public GetDataByDate(){}

    public GetDataByDate(View view){
        webView = (WebView)view.findViewById(R.id.wv_report);
    }

    @JavascriptInterface
    public void reloadByDate(final long startMils, final long endMils){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            }

        });
        thread.start();
    }


}
