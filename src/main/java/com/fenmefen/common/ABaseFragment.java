package com.fenmefen.common;

import android.support.v4.app.Fragment;

/**
 * 界面内容fragment的基类，由ABaseActivity.replaceContentWith放入界面
 */
public abstract class ABaseFragment extends Fragment {

}
