// Stand-in for React Native's ViewGroupManager, written for this project.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

/** A ViewManager whose views are ViewGroups. */
public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
