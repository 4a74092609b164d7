/*
 * Shows a cached HTML page in a WebView under a header whose icon opens and closes ActHome's
 * drawer. The page text and the title come from getPage and getTitle, so a subclass in this
 * package can show another page in the same layout. Nothing is loaded when the stored page is null
 * or empty, so the WebView stays blank.
 */
package com.ralvero.galaxyagro.making.Fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;

// About Us Fragment: the organisation's about-us page, cached by ActHome.getOrganizationDetails.

public class FragmentAboutUS extends Fragment {

    View rootview;
    ImageView ivFragmentHeader;
    TextView tvHeaderText;
    WebView wvPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_web_page, container, false);
        wvPage = rootview.findViewById(R.id.wvPage);
        // Scripts in the stored page run only when JavaScript is enabled.
        wvPage.getSettings().setJavaScriptEnabled(true);
        // getDimension converts the dimen resource to pixels for this screen, and the cast
        // truncates that value to an int.
        wvPage.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.webview_text_size));

        ivFragmentHeader = rootview.findViewById(R.id.ivFragmentHeader);
        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText(getTitle());
        ivFragmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActHome.drawer is static, so ActHome must have set it before this header icon is
                // tapped.
                if (ActHome.drawer.isDrawerOpen(Gravity.LEFT))
                    ActHome.drawer.closeDrawer(Gravity.LEFT);
                else
                    ActHome.drawer.openDrawer(Gravity.LEFT);
            }
        });

        // Shown as ActHome shows the home page: Base64, so '#' and '%' in the page are not URL syntax.
        String page = getPage();
        if (page != null && !page.isEmpty())
            wvPage.loadData(Base64.encodeToString(page.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        return rootview;
    }

    /**
     * Header text; overriding this and getPage reuses this screen for another page.
     */
    String getTitle() {
        return "About Us";
    }

    String getPage() {
        return SharedPreferencesGlobal.getInstance(getActivity()).getAboutUsData();
    }
}
