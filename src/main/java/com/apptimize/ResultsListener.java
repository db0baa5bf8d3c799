/*
 * Receives either a fetch result, flagged by fromFile, or a failure signal.
 */
package com.apptimize;

public interface ResultsListener {
    void onResults(boolean fromFile, FetchResult fetchResult);

    void onFailure();
}
