/*
 * Keeps a stack of states driven by a tree walk. push derives a new state from a matching node
 * through transform, pop removes it, and current reads the top. Nodes of other types are ignored
 * by both, so pushes and pops stay paired. The initial state stays at the bottom and is what
 * current returns outside any matching node.
 */
package com.apptimize;

import java.util.Stack;

public abstract class StateStack<V, S> {

    private Stack<S> stack;
    private Class<V> eventType;

    protected abstract S transform(V event);

    public StateStack(Class<V> eventType, S initialState) {
        stack = new Stack<S>();

        this.eventType = eventType;
        this.stack.push(initialState);
    }

    public void push(TreeNode event) {
        if (eventType.isInstance(event)) {
            V typedEvent = eventType.cast(event);
            S newState = transform(typedEvent);
            stack.push(newState);
        }
    }

    public S current() {
        return stack.peek();
    }

    /**
     * Must pair with a push of the same node. An extra pop would remove the initial state, and
     * current would then throw.
     */
    public void pop(TreeNode event) {
        if (eventType.isInstance(event)) {
            stack.pop();
        }
    }

    /**
     * Global flag that makes several loops stop after one iteration.
     */
    public static boolean loopGuard;
}
