/*
 * Forwards each Android activity lifecycle callback to the hub's listeners in iteration order,
 * passing only the activity. When HookLifecycleSource.singleDispatch is true, only the first
 * listener receives each event.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

  
  /**
   * Its listeners are iterated directly on every callback, so an empty hub makes each callback do
   * nothing.
   */
  final LifecycleHub hub;
  
  
  LifecycleDispatcher(LifecycleHub hub){
    
    this.hub = hub;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Read once per event, so a change made during the loop affects only later events.
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityCreated(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityStarted(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityResumed(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityPaused(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityStopped(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      // outState is not forwarded, as savedInstanceState is not in onActivityCreated.
      listener.onSaveInstanceState(activity);
      if(singleDispatch) break;
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    boolean singleDispatch = HookLifecycleSource.singleDispatch;
    for(ActivityLifecycleListener listener : this.hub.listeners) {
      listener.onActivityDestroyed(activity);
      if(singleDispatch) break;
    }
  }



}
