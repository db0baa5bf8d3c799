/*
 * Derives three flags from the visibility, qualification and mandatory states. Tracked needs
 * qualified and visible. Enabled needs qualified, not visible and mandatory, so tracked and
 * enabled are never both true.
 */
package com.apptimize;

public class GateState {
    final boolean visible;
    final boolean tracked;
    final boolean enabled;

    public GateState(VisibleState visibleState, DisqualifiedState disqualifiedState, MandatoryState mandatoryState) {
        boolean qualified = disqualifiedState == DisqualifiedState.QUALIFIED;
        this.visible = visibleState == VisibleState.VISIBLE;
        this.tracked = qualified && this.visible;
        this.enabled = qualified && !this.visible && mandatoryState == MandatoryState.MANDATORY;
    }

    /**
     * Visible, qualified and optional, so visible and tracked start true and enabled starts false.
     */
    public static GateState initial() {
        return new GateState(VisibleState.VISIBLE, DisqualifiedState.QUALIFIED, MandatoryState.OPTIONAL);
    }
}
