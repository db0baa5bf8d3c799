package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

  
  final LifecycleHub hub;
  
  
  LifecycleDispatcher(LifecycleHub hub){
    
    this.hub = hub;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onCreated(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onStarted(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onResumed(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onPaused(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onStopped(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onSaveInstanceState(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    boolean singleDispatch = ActivityTracker2.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onDestroyed(activity);
      if(singleDispatch) break;
    }
  }



}
