/* Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), written for this project. */
package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
