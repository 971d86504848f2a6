/*
 * Form screen that reads the device's current hotspot configuration, lets the user edit the SSID,
 * security type and password, and writes the result back. onViewCreated wires the save button,
 * creates a WifiApManager, reads the existing configuration and derives securityType from it
 * before initViews fills the fields, so securityType must be set before initViews runs. Text and
 * spinner callbacks rerun updateSaveButtonState. A save goes through saveSettings, which stops a
 * running hotspot first, then buildWifiConfiguration and applyConfiguration hand the new
 * configuration to WifiApManager. securityType is the spinner position, with 0 open, 1 WPA-PSK and
 * 2 WPA2-PSK.
 */
package com.solmevik.wifi_portable.base;

import android.content.res.ColorStateList;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevik.wifi_portable.ui.Constants;
import com.solmevik.wifi_portable.ui.MainActivity;
import com.solmevik.wifi_portable.ui.R;
import com.solmevik.wifi_portable.ui.WifiApManager;

public class SetupWifiHotspotFragment extends BaseFragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = SetupWifiHotspotFragment.class.getSimpleName();
    ColorStateList defaultTextColors;
    private EditText passwordEdit;
    private TextView saveButton;
    private View rootView;
    private TextView ssidText;
    private boolean wasApEnabled = false;
    private WifiApManager wifiApManager;
    private WifiConfiguration wifiConfig = null;
    private int securityType = 0;

    public SetupWifiHotspotFragment() {
    }

    /**
     * Maps key-management bits to the spinner index: WPA_PSK gives 1, bit 4 gives 2, and anything
     * else, NONE included, gives 0. WPA_PSK is tested first, so a configuration with both bits
     * yields 1.
     */
    public static int getSecurityType(WifiConfiguration apConfig) {
        int type;
        if (apConfig.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            type = 1;
        } else if (apConfig.allowedKeyManagement.get(4)) { // WPA2-PSK key management
            type = 2;
        } else {
            type = 0;
        }
        return type;
    }

    public static SetupWifiHotspotFragment newInstance() {
        return new SetupWifiHotspotFragment();
    }

    private void showFields(View rootView) {
        if (this.securityType == 0) {
            rootView.findViewById(R.id.fields).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.fields).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables saving when the SSID view exists and is empty, or when a WPA type is chosen and the
     * password is shorter than 8 characters. For example, type 2 with 7 characters disables the
     * button and 8 characters enables it. The disabled color comes from R.color.button, and
     * enabling restores the colors captured in onViewCreated. passwordEdit and saveButton must
     * already be bound.
     */
    private void updateSaveButtonState() {
        if ((this.ssidText != null && this.ssidText.length() == 0) || ((this.securityType == 1 || this.securityType == 2)
                && this.passwordEdit.length() < 8)) {
            this.saveButton.setEnabled(false);
            this.saveButton.setTextColor(getResources().getColor(R.color.button));
        } else {
            this.saveButton.setEnabled(true);
            this.saveButton.setTextColor(this.defaultTextColors);
        }
    }

    /**
     * Toasts success only when saveSettings returns true; a rejected write is toasted inside
     * applyConfiguration.
     */
    public void onSaveClicked(View view) {
        if (this.saveSettings()) {
            Toast.makeText(this.getActivity(), this.getText(R.string.save_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both ssidText and passwordEdit report here, so every edit rechecks the save rules.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        this.updateSaveButtonState();
    }

    /**
     * Builds a fresh configuration from the form: the SSID as typed, and key management chosen by
     * securityType. Both WPA types also get open auth and the password as preSharedKey unless the
     * field is empty. A securityType outside 0..2 yields null, which applyConfiguration counts as
     * failure.
     */
    public WifiConfiguration buildWifiConfiguration() {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = this.ssidText.getText().toString();
        switch (this.securityType) {
            case 0:
                wifiConfig.allowedKeyManagement.set(KeyMgmt.NONE);
                break;
            case 1:
                wifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                if (this.passwordEdit.length() != 0) {
                    wifiConfig.preSharedKey = this.passwordEdit.getText().toString();
                }
                break;
            case 2:
                wifiConfig.allowedKeyManagement.set(4); // WPA2-PSK key management
                wifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                if (this.passwordEdit.length() != 0) {
                    wifiConfig.preSharedKey = this.passwordEdit.getText().toString();
                }
                break;
            default:
                wifiConfig = null;
                break;
        }
        return wifiConfig;
    }

    public void initViews(View rootView) {
        Spinner securityList = (Spinner) rootView.findViewById(R.id.security);
        rootView.findViewById(R.id.type).setVisibility(View.VISIBLE);
        this.ssidText = (TextView) rootView.findViewById(R.id.ssid);
        this.passwordEdit = (EditText) rootView.findViewById(R.id.password);
        // With securityType 0 or 1 and Constants.sdkVersion below Ice Cream Sandwich, the
        // spinner's entries are replaced by the wifi_ap_security2 array.
        if (this.securityType < 2 && Constants.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d(TAG, "Constants.sdkVersion=" + Constants.sdkVersion);
            SpinnerAdapter adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.wifi_ap_security2, android.R.layout.simple_spinner_item);
            securityList.setAdapter(adapter);
        }
        // Only an existing configuration prefills the form, and the password is copied only for
        // the WPA types.
        if (this.wifiConfig != null) {
            this.ssidText.setText(this.wifiConfig.SSID);
            securityList.setSelection(this.securityType);
            if (this.securityType == 1 || this.securityType == 2) {
                this.passwordEdit.setText(this.wifiConfig.preSharedKey);
            }
        }
        this.ssidText.addTextChangedListener(this);
        this.passwordEdit.addTextChangedListener(this);
        rootView.findViewById(R.id.show_password).setOnClickListener(this);
        rootView.findViewById(R.id.automatic_turn_on).setOnClickListener(this);
        ((CheckBox) rootView.findViewById(R.id.automatic_turn_on)).setChecked(hotspotPreferences.isAutomatic());
        securityList.setOnItemSelectedListener(this);
        this.showFields(rootView);
        // Sets the button for the prefilled values, since no text change has fired yet.
        this.updateSaveButtonState();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Rebuilds wifiConfig from the form, keeping it as the fragment's current configuration, and
     * passes it to setApConfiguration. A null build returns false with no toast, while a rejected
     * write shows a failure toast.
     */
    public boolean applyConfiguration() {
        Log.d(TAG, "setWifiApConfiguration");
        this.wifiConfig = this.buildWifiConfiguration();
        boolean success;
        if (this.wifiConfig == null) {
            success = false;
        } else {
            Log.d(TAG, "Setup Wi-Fi AP Configuration");
            success = this.wifiApManager.setApConfiguration(this.wifiConfig);
            if (!success) {
                Toast.makeText(this.getActivity(),
                        this.getText(R.string.alert_dialog_text_entry) + " Failed...",
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "Share Action Provider is null or mWifiConfig is null");
            }
        }

        return success;
    }

    /**
     * Reads the AP state before anything else, then calls MainActivity.interstitialAdFragment with
     * 1000 and setoffWIFI. It then applies the form. State 13 is the value isWifiApOn treats as
     * on; in that case the hotspot is disabled before the configuration is applied and
     * wasApEnabled is cleared.
     */
    public boolean saveSettings() {
        boolean success = false;
        int wifiApState = this.wifiApManager.getWifiApState();
        ((MainActivity) this.getActivity()).interstitialAdFragment(1000);
        ((MainActivity) this.getActivity()).setoffWIFI();
        if (wifiApState != 13) {
            success = this.applyConfiguration();
        } else {
            this.wifiApManager.setWifiApEnabled(null, false);
            success = this.applyConfiguration();
            this.wasApEnabled = false;
        }
        return success;
    }

    /**
     * Each checkbox first calls interstitialAdFragment with its own number. show_password switches
     * the field between visible and hidden password input while keeping TYPE_CLASS_TEXT.
     * automatic_turn_on stores its checked state in hotspotPreferences.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_password:
                ((MainActivity) this.getActivity()).interstitialAdFragment(6000);
                this.passwordEdit.setInputType(
                        InputType.TYPE_CLASS_TEXT | (((CheckBox) view).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD)
                );
                break;
            case R.id.automatic_turn_on:
                ((MainActivity) this.getActivity()).interstitialAdFragment(5000);
                hotspotPreferences.setAutomatic(((CheckBox) view).isChecked());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return layoutInflater.inflate(R.layout.fragment_wifi_hotspot, viewGroup, false);
    }

    /**
     * The position becomes securityType directly, so the spinner entries must stay in the order
     * open, WPA, WPA2. rootView is null before onViewCreated, so earlier callbacks only record the
     * type.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.securityType = position;
        if (this.rootView != null) {
            this.showFields(this.rootView);
            this.updateSaveButtonState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Order matters here: updateSaveButtonState needs saveButton and defaultTextColors, and
     * initViews needs wifiApManager and the derived securityType.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        this.saveButton = (TextView) view.findViewById(R.id.button_save);
        // Captured before any state change so that enabling the button can restore its original
        // colors.
        this.defaultTextColors = this.saveButton.getTextColors();
        this.saveButton.setOnClickListener(new SaveClickListener(this));
        this.wifiApManager = new WifiApManager(this.getActivity());
        this.wifiConfig = this.wifiApManager.getWifiApConfiguration();
        // If no configuration can be read, securityType keeps its current value, which is 0 at
        // first.
        if (this.wifiConfig != null) {
            this.securityType = SetupWifiHotspotFragment.getSecurityType(this.wifiConfig);
        }
        this.initViews(view);
    }

    /**
     * Forwards save-button clicks to onSaveClicked on the fragment it was built with.
     */
    class SaveClickListener implements View.OnClickListener {
        final SetupWifiHotspotFragment fragment;

        SaveClickListener(SetupWifiHotspotFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            this.fragment.onSaveClicked(view);
        }
    }
}
