package com.ralvero.galaxyagro.making.Fragment;

import androidx.fragment.app.Fragment;

public class FragmentCategoryProduct extends Fragment {
}
