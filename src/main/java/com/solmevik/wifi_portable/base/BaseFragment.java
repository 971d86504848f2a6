/*
 * Base support-library fragment that gives subclasses three shared fields: the host as
 * OnFragmentInteractionListener, the host as MainActivity, and a HotspotPreferences built on it.
 * The listener is set in onAttach and cleared in onDetach, so it is non-null only between those
 * two callbacks. The other two fields are set in onCreate.
 */
package com.solmevik.wifi_portable.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmevik.wifi_portable.data.HotspotPreferences;
import com.solmevik.wifi_portable.ui.MainActivity;

public class BaseFragment extends Fragment {
    protected MainActivity mainActivity;
    protected HotspotPreferences hotspotPreferences;
    protected OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onValidate(boolean valid);

        void onWifiStatus(boolean enabled, boolean updateShare);

        void onAdEvent(int event, int adType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException naming the host when it does not implement the
        // callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        hotspotPreferences = new HotspotPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops reaching the old host once detached.
        listener = null;
    }
}
