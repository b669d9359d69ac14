/*
 * Shows a checkout web page and reports its outcome to the activity that started it through the
 * result code. onCreate wires the toolbar, setUpView builds the checkout URL from the amount,
 * email and reservationId extras and loads it, and setUpListeners installs a WebViewClient that
 * inspects the URL of each page that starts loading. A tail after "payment/" containing "failed"
 * finishes with RESULT_CANCELED, one containing "successful" finishes with RESULT_OK, and back or
 * up finishes with 1234; each result carries an empty Intent.
 */
package gr.brivetia.evia.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import gr.brivetia.evia.R;
import gr.brivetia.evia.utils.Configuration;

public class PaymentActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView title;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        toolbar=(Toolbar)findViewById(R.id.toolbar4);
        title = (TextView) findViewById(R.id.textViewPaymentTitle);
        webView= (WebView) findViewById(R.id.webViewPayment);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar; the
        // built-in title is hidden because the layout's own TextView shows it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUpView();
        setUpListeners();
    }

    private void setUpListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Log.i("page",url);
                // The checkout redirects to payment/...failed or payment/...successful when done
                if(url.contains("payment/")){
                    // Example: ".../payment/checkout-failed" splits into [".../",
                    // "checkout-failed"], so array[1] holds the tail and the "failed" check
                    // matches it.
                    String[] array=url.split("payment/");
                    if(array[1].contains("failed")){
                        Intent return_=new Intent();
                        setResult(Activity.RESULT_CANCELED, return_);

                        finish();
                    }
                    else if(array[1].contains("successful")){
                        Intent return_new=new Intent();
                        setResult(Activity.RESULT_OK, return_new);

                        finish();
                    }

                }
                super.onPageStarted(view, url, favicon);
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also reports 1234 to the caller.
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // 1234 tells the caller the payment was abandoned
        Intent result=new Intent();
        setResult(1234, result);
        finish();
    }


    private void setUpView() {
        title.setText(R.string.payment_title);
        makePaymentCall();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(90);
        // getExtras() must be non-null, so the starting Intent has to carry extras; a missing key
        // falls back to an empty string.
        String amount = getIntent().getExtras().getString("amount", "");
        String email = getIntent().getExtras().getString("email", "");
        String reservationId = getIntent().getExtras().getString("reservationId", "");

        webView.loadUrl(Configuration.shuttleApi+"payment/checkout?amount="+amount+"&email="+Uri.encode(email, "@")+"&reservationId="+reservationId);
    }

    private void makePaymentCall() {
    }
}
