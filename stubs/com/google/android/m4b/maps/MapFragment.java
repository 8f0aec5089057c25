// Stand-in for the m4b maps renderer's MapFragment (the renderer can't be had): shows a plain view and
// hands its GoogleMap to getMapAsync's callbacks once the view exists.
package com.google.android.m4b.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MapFragment extends Fragment {
    private final ArrayList<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(60, 90, 60));
        map = new GoogleMap(view);
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
        waiting.clear();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.detach();
        map = null;
    }

    /** The map is ready from the main loop, then reports its first camera idle. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here, while the library's getMapAsync throws
        // IllegalStateException when it is not called on the main thread.
        if (map == null) {
            waiting.add(callback);
            return;
        }
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == ready) {
                callback.onMapReady(ready);
                ready.reportCamera(false, null);
            }
        });
    }
}
