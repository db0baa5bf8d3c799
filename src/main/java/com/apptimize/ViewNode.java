package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONObject;

public interface ViewNode extends Target {
    void onAttach();

    void update(Target source, Integer index);

    void freeze();

    void refresh();

    JSONObject toJson();

    void refreshChildren();

    void collectTargets(Set<Target> collected);

    void refreshTree(boolean applyViewState, Set<Target> alreadyRefreshed);

    void trackMethod(Property property, Method method);

    void notifyShown();

    void notifyHidden();
}
