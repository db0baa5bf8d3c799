/*
 * Collects a Lifecycle target, a class name and named methods, then bind builds an EventTracker
 * from them. bind registers that tracker with the engine under the class name. The class name
 * defaults to the target's runtime class, so setClassName must be called before bind to change it.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeBuilder {

  private String className;
  private Lifecycle target;
  private Map<String, Method> methodMap;
  
  
  public BridgeBuilder(Lifecycle target){
    this.target = target;
    this.className = target.getClass().getName();
    methodMap = new HashMap<String, Method>();
  }
  public BridgeBuilder setClassName(String  newClassName){
    this.className = newClassName;
    return this;
  }
  
  public BridgeBuilder addMethod(String methodName, Method method) {
    
    // Lets private methods be invoked reflectively; adding a name twice replaces the earlier
    // method.
    method.setAccessible(true);
    methodMap.put(methodName, method);
    return this;
  }
  public EventTracker bind(Engine engine){
    
    EventTracker tracker =  new EventTracker(target,engine, className, methodMap);
    engine.registerHandler(this.className, tracker );
    return tracker;
    
  }

 
  
}
