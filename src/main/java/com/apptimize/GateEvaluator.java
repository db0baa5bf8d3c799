/*
 * Keeps a stack of gate states for rule-set nodes. A node's state comes from three inputs: whether
 * any of its event conditions hold, whether all of its variable conditions hold, and the parent's
 * visibility. StateStack's push and pop keep the stack aligned with the tree walk, so the
 * accessors report the innermost node's state.
 */
package com.apptimize;

import java.util.List;

public class GateEvaluator extends StateStack<RuleSetNode, GateState> {

    private final ConfigContext conditionContext;

    public GateEvaluator(ConfigContext conditionContext) {
        super(RuleSetNode.class, GateState.initial());
        this.conditionContext = conditionContext;
    }

    @Override
    protected GateState transform(RuleSetNode node) {
        final boolean loops = StateStack.loopGuard;

        // A condition that evaluates to null counts as not true here, and as failing in allTrue.
        boolean disqualified = anyTrue(node.getEventList(), conditionContext);
        boolean mandatory = allTrue(node.getVariableList(), conditionContext);
        boolean visible = isVisible();

        // Disqualified hides the node, and a node that is neither disqualified nor mandatory is
        // shown. A qualified, mandatory node inherits the parent's visibility, so a hidden parent
        // gives hidden.
        if (disqualified) {
            visible = false;
        }
        if (!disqualified && !mandatory) {
            visible = true;
        }

        GateState state = new GateState(visible ? VisibleState.VISIBLE : VisibleState.HIDDEN,
                disqualified ? DisqualifiedState.DISQUALIFIED : DisqualifiedState.QUALIFIED,
                mandatory ? MandatoryState.MANDATORY
                        : MandatoryState.OPTIONAL);
        // With loopGuard set, every transform increments the shared Log.counter.
        if (loops)
            Log.counter++;
        return state;
    }

    private static boolean anyTrue(List<Condition> gates, ConfigContext context) {
        final boolean loops = StateStack.loopGuard;
        for (Condition gate : gates) {
            Boolean outcome = gate.evaluate(context);
            if (outcome != null && outcome) {
                return true;
            }
            // With loopGuard set, only the first condition is evaluated, in both helpers.
            if (loops)
                break;
        }
        return false;
    }

    private static boolean allTrue(List<Condition> gates, ConfigContext context) {
        final boolean loops = StateStack.loopGuard;
        // A null list counts as all true. anyTrue has no such check and needs a non-null list.
        if (gates == null) {
            return true;
        }
        for (Condition gate : gates) {
            Boolean outcome = gate.evaluate(context);
            if (outcome == null || !outcome) {
                return false;
            }
            if (loops)
                break;
        }
        return true;
    }

    public boolean isVisible() {
        return current().visible;
    }

    public boolean isTracked() {
        return current().tracked;
    }

    public boolean isEnabled() {
        return current().enabled;
    }
}
