/*
 * Adapts view callbacks by forwarding each bound view change, and each plain change, to the held
 * view host.
 */
package com.apptimize;

import android.view.View;

class ViewChangeAdapter implements ViewCallbacks {
	final ViewHost host;

	private ViewChangeAdapter(final ViewHost host) {
		this.host=host;
	}

	@Override
	public void onBindView(ViewChange viewChange, View view) {
		host.applyChange(viewChange, view);
	}

	@Override
	public void onChange(ViewChange viewChange) {
		host.processChange(viewChange);
	}
}
