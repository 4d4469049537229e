/*
 * Builds a full-screen panel with a top bar of buttons above a web view that shows the given URL,
 * or plays it in an HTML5 video element when the URL ends in ".mp4". The main vertical layout
 * holds the top bar, which holds the button row, and then an AbsoluteLayout sized to the screen
 * minus the bar, which holds the WebView. Closing the panel, or passing the URL to an external
 * browser, clears this view's children through self but leaves the view attached to its parent.
 * Close also blanks the page and restores mainScroll to actualScroll.
 */
package com.calvevio.buttonview.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buttonpublish.revistafosbury.R;
import com.calvevio.buttonview.VerticalScrollView;

public class WebViewNavigator extends LinearLayout {
    /**
     * Lets the anonymous click listeners clear this layout, since inside them this refers to the
     * listener.
     */
    LinearLayout self = this;
    /**
     * Public so code outside the class can reach the close button.
     */
    public TextView close;

    public WebViewNavigator(final Context context, Point display, Typeface typeFace, final String url, float contentScale, final VerticalScrollView mainScroll, final int actualScroll)
    {
        super(context);

        LinearLayout main = new LinearLayout(context);
        main.setOrientation(LinearLayout.VERTICAL);
        main.setGravity(Gravity.CENTER_VERTICAL);
        main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topView = new LinearLayout(context);
        topView.setOrientation(LinearLayout.HORIZONTAL);
        topView.setBackgroundColor(Utilidades.topColor);
        topView.setGravity(Gravity.CENTER_VERTICAL);
        topView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utilidades.getTopBarHeight(context)));
        main.addView(topView);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        // Places the button row 360 dp left of the display's right edge. For example, if 360 dp
        // comes to 1080 px on a 1440 px wide screen, x is 360.
        buttonLayout.setX(display.x - Utilidades.convertDipToPixels(360, context));
        buttonLayout.bringToFront();

        topView.addView(buttonLayout);

        TextView share;
        share = new TextView(context);
        share.setText("Share");
        share.setTypeface(typeFace);
        share.setBackgroundResource(R.drawable.buttonback);
        share.setTextColor(Utilidades.textMenuColor);
        share.setGravity(Gravity.CENTER);

        share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Share");
            }
        });

        // Share is added fully transparent, and its handler only logs.
        share.setAlpha(0.0f);
        buttonLayout.addView(share);

        TextView openBrowser;
        openBrowser = new TextView(context);
        openBrowser.setText("Open Browser");
        openBrowser.setTypeface(typeFace);
        openBrowser.setBackgroundResource(R.drawable.buttonback);
        openBrowser.setTextColor(Utilidades.textMenuColor);
        openBrowser.setGravity(Gravity.CENTER);

        openBrowser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Open Browser");

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Lets the user pick an app for the URL, then empties this panel.
                context.startActivity(Intent.createChooser(browserIntent, "Chose browser"));
                //cerrar la actividad si se ha abierto en el navegador...
                self.removeAllViews();

            }
        });

        buttonLayout.addView(openBrowser);

        AbsoluteLayout ll = new AbsoluteLayout(context);
        ll.setBackgroundColor(Color.RED);
        // Both this container and the WebView get the display height minus the top bar, so the
        // page fills the space under the bar.
        ll.setLayoutParams(new LayoutParams(display.x, display.y - Utilidades.getTopBarHeight(context)));

        WebView browserN = new WebView(getContext());
        browserN.setLayoutParams(new LayoutParams(display.x, display.y- Utilidades.getTopBarHeight(context) ));
        browserN.setBackgroundResource(R.drawable.backgroundrepeat);

        browserN.getSettings();
        browserN.getSettings().setJavaScriptEnabled(true);
        browserN.getSettings().setBuiltInZoomControls(true);
        browserN.getSettings().setPluginsEnabled(true);

        // Keep the parent from intercepting touches while the web view is being touched
        browserN.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift lets the parent intercept again. Every other action blocks
                // it, so an enclosing scroll view does not take drags meant for the page.
                // Returning false still lets the WebView handle each event.
                if ( event.getAction() == MotionEvent.ACTION_UP ) {
                    browserN.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    browserN.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });


        // Video URLs get an inline player 16:9 of the screen width, with zoom off. For example,
        // display.x 1080 gives altoW 607 by integer division. With contentScale 2, the HTML size
        // is 540.0 by 303.5, in page units rather than device pixels.
        if(url.endsWith(".mp4")){
            browserN.getSettings().setBuiltInZoomControls(false);
            int altoW = (display.x*9)/16;
            String summary = "<video autoplay=\"autoplay\" width=\""+(display.x/contentScale)+"\" height=\""+(altoW/contentScale)+"\" controls>" +
                    "<source src=" +url + " type=\"video/mp4\">" +
                    "</video>";
            // The base URL is null, so the video source is the URL itself.
            browserN.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
            browserN.setBackgroundColor(Color.BLACK);
        }else{
            // A default WebViewClient keeps link clicks loading inside this WebView instead of
            // opening another app.
            browserN.setWebViewClient(new WebViewClient());
            browserN.loadUrl(url);
        }

        ll.addView(browserN);


        main.addView(ll);

        close = new TextView(context);
        close.setText("X Close");
        close.setTypeface(typeFace);
        close.setTextColor(Color.RED);
        close.setBackgroundResource(R.drawable.buttonback);
        close.setGravity(Gravity.CENTER);

        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String summary = "";
                // Replaces the current page with an empty document, so a playing video or page
                // stops before the views are dropped.
                browserN.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                browserN.setBackgroundColor(Color.WHITE);
                self.removeAllViews();
                // mainScroll is optional; when it is null, no scroll position is restored.
                if ( mainScroll != null ) {
                    mainScroll.setScrollY(actualScroll);
                }
            }
        });
        buttonLayout.addView(close);

        addView(main);


    }


}
