package com.ralvero.galaxyagro.making.Fragment;

import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;

// Contact Us Fragment: the organisation's contact page, shown as the about-us page is.

public class FragmentContactUs extends FragmentAboutUS {

    @Override
    String getTitle() {
        return "Contact Us";
    }

    @Override
    String getPage() {
        return SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();
    }
}
