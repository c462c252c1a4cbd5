/*
 * The first of three guide pages; it only inflates a fixed layout and keeps no state.
 */
package cn.lannorex.parking.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannorex.parking.R;

/**
 * Guide page 1 of 3.
 */
public class FirstFragment extends Fragment {

    /**
     * Factory that passes no arguments, so the system can also recreate the fragment through its
     * empty constructor.
     */
    public static FirstFragment newInstance() {
        return new FirstFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_first, container, false);
    }
}
