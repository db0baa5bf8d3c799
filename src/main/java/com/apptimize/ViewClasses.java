/*
 * Exposes the AbsListView and AdapterViewAnimator class objects through public static, non-final
 * fields.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AdapterViewAnimator;

class ViewClasses
{
    public static Class<AbsListView> listViewClass = AbsListView.class;
    public static Class<AdapterViewAnimator> animatorClass = AdapterViewAnimator.class;
}
