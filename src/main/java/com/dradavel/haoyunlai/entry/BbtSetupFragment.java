package com.dradavel.haoyunlai.entry;

import com.dradavel.haoyunlai.mainframe.BaseFragment;

public class BbtSetupFragment extends BaseFragment {
}
