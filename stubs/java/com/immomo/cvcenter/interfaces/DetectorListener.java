// Stand-in for the CV engine's detector callbacks (the maker's engine can't be had here).
package com.immomo.cvcenter.interfaces;

import java.util.Map;

public interface DetectorListener {

    interface OnDetectorPreparedListener {
        /** Detector type to whether its models are ready. */
        void onPrepared(Map<Integer, Boolean> map);
    }

    interface OnDetectorCreatedListener {
        void onCreated(int type, Object detector);

        void onFailed(String msg);
    }
}
