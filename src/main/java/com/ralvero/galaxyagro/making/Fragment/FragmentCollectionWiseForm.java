package com.ralvero.galaxyagro.making.Fragment;

import androidx.fragment.app.Fragment;

public class FragmentCollectionWiseForm extends Fragment {
}
