/*
 * Empty base fragment class for screens in this package.
 */
package com.cydetec.common.vr.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
