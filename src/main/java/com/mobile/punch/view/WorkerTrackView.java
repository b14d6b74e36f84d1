/*
 * View contract for the worker track screen. It receives the loaded track points and a success
 * signal for punch record verification.
 */
package com.mobile.punch.view;

import com.mobile.punch.bean.BaseLatLng;
import com.mobile.scaffold.view.BaseView;

import java.util.List;

public interface WorkerTrackView extends BaseView {
    void fetchTrackSourceOk(List<BaseLatLng> trackList);

    void verifyPunchRecordOk();
}
