/*
 * Shows one feed item passed in arguments by RssFeedFragment: title and date as text and the
 * content as HTML in a WebView. The back row replaces this screen with a new RssFeedFragment, and
 * the share icon sends the content through a chooser.
 */
package com.tordavia.android.v.b.rssfeeds;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;

public class RssLinksFragment extends Fragment implements View.OnClickListener{

    public static final String FRAGMENT_TAG = "3";
    private View rootview ;
    private Typeface fontAwesomeFont;
    private TextView txt_back, txt_share, text_title, text_date;
    private WebView webView_content ;
    private FragmentTransaction transection ;
    private String str_content ;
    private RelativeLayout relative_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.activity_rss_links, container, false);
        initial(rootview);
        return  rootview ;
    }

    public void initial(View view){
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        txt_share = view.findViewById(R.id.txt_right);
        txt_back = view.findViewById(R.id.txt_fa_back);
        text_title = view.findViewById(R.id.txt_title);
        text_date = view.findViewById(R.id.txt_date);
        webView_content = view.findViewById(R.id.txt_content);
        relative_back = view.findViewById(R.id.rel_back);

        txt_back.setTypeface(fontAwesomeFont);
        txt_share.setTypeface(fontAwesomeFont);

        txt_share.setOnClickListener(this);

        // RssFeedFragment sets these arguments before the commit; if they are missing, the
        // exception inside the try block skips all binding without notice.
        Bundle b = getArguments();
        try{
            b.getString("rss_link");
            String str_title =  b.getString("rss_title");
            String str_date =  b.getString("rss_date");
            // Kept in a field because the share action reuses it.
            str_content =  b.getString("rss_content");

            text_title.setText(str_title);
            text_date.setText(str_date);

            System.out.println("str_content=="+ str_content);
            // Content is rendered as HTML with JavaScript off. It is passed as data, not a data:
            // URL, so '#' and '%' in it are shown as text.
            webView_content.getSettings().setJavaScriptEnabled(false);
            webView_content.loadDataWithBaseURL(null, str_content, "text/html", "UTF-8", null);
        } catch (Exception e){

        }
        // Registered after the try block, so the back row works even when binding failed.
        relative_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rel_back :
                // A new RssFeedFragment starts a fresh feed load instead of restoring the earlier
                // list.
                transection = getActivity().getSupportFragmentManager().beginTransaction();
                RssFeedFragment mfragment = new RssFeedFragment();
                transection.replace(R.id.frame_layout, mfragment);
                transection.commit();
                break ;
            case R.id.txt_right :
                String textToShare = str_content ;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                // Html.fromHtml converts the content to styled text, so receivers get readable
                // text rather than raw markup.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textToShare));
                startActivity(Intent.createChooser(intent, "Share with"));
                break ;
        }
    }
}
