package com.free.base;

import android.support.v4.app.Fragment;

/**
 * 基类fragment
 */

public class BaseFragment extends Fragment {
}
