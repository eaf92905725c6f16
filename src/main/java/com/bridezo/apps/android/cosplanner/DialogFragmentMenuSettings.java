/*
 * Shows a settings dialog with two spinners, currency and thumbnail size, whose choices are
 * written right away to the "LastStateValues" preferences. The hosting activity is then told
 * through InterfaceCommunicator to refresh the cosplay list, the elements or the picture grid. The
 * currency list comes from Currency.getAvailableCurrencies on KitKat and later, and otherwise from
 * the currencies of all available locales. Each spinner ignores its first selection callback, so
 * opening the dialog does not rewrite the stored values. OK only dismisses.
 */
package com.bridezo.apps.android.cosplanner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bridezo.apps.android.cosplanner.adapters.ArrayAdapterSpinner;
import com.bridezo.apps.android.cosplanner.utils.DialogSpinner;
import com.bridezo.apps.android.cosplanner.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DialogFragmentMenuSettings extends DialogFragment {

    /**
     * The host activity cast in onAttach. The spinner listeners call it after saving a choice.
     */
    private InterfaceCommunicator mCommunicator;

    private Context mContext;
    private DialogSpinner currency, thumbSize;
    private TextView buttonOk;
    private ArrayAdapterSpinner adapterCurrency, adapterThumbSize;
    /**
     * Parallel to currencyCodeList: index i of the label list and index i of the code list
     * describe the same currency.
     */
    private List<String> currencyStringList = new ArrayList<String>();
    private List<String> currencyCodeList = new ArrayList<String>();
    private String listItem, currentCurrencyCode;
    private SharedPreferences shPref;
    /**
     * cont counts the entries added so far, and currentCurrencyPosition keeps the index whose code
     * matches the saved one. If nothing matches, it stays 0 and the first currency is preselected.
     */
    private int currentCurrencyPosition = 0, cont = 0;
    private boolean firstLaunchCurrencyFlag =  false, firstLaunchThumbSizeFlag =  false;
    private String[] thumbSizes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Throws ClassCastException on attach if the activity does not implement
        // InterfaceCommunicator.
        mCommunicator = (InterfaceCommunicator) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mCommunicator = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_menu_settings, container, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        currency = (DialogSpinner) getView().findViewById(R.id.FragmentMenuSettings_SpinnerCurrency);
        thumbSize = (DialogSpinner) getView().findViewById(R.id.FragmentMenuSettings_SpinnerThumbSize);
        buttonOk = (TextView) getView().findViewById(R.id.FragmentMenuSettings_ButtonOk);

        shPref = mContext.getSharedPreferences("LastStateValues", mContext.MODE_PRIVATE);
        // Must run after shPref is assigned, because getCurrentCurrencyCode reads it.
        currentCurrencyCode = getCurrentCurrencyCode();

        if (Utils.hasKitKat()) {
            // getAvailableCurrencies needs API 19, so older devices take the locale-based branch.
            Set<Currency> currencies = Currency.getAvailableCurrencies();
            for (Currency currency : currencies ) {
                // If getSymbol or getDisplayName throws, nothing has been added yet and cont is
                // not advanced, so both lists and the index stay aligned.
                try {
                    // Labels take the form code, symbol in brackets, then display name; for
                    // example "USD ($) US Dollar".
                    listItem = currency.getCurrencyCode() + " (" + currency.getSymbol() + ")" + " " + currency.getDisplayName();
                    currencyStringList.add(listItem);
                    currencyCodeList.add(currency.getCurrencyCode());
                    if (currency.getCurrencyCode().equals(currentCurrencyCode))
                        currentCurrencyPosition = cont;
                    cont++;
                } catch (Exception e) {}
            }
        } else {
            ArrayList<String> currencies = new ArrayList<String>();
            Locale[] locs = Locale.getAvailableLocales();

            for(Locale loc : locs) {
                try {
                    // Locales without a country have no currency, so getInstance throws and the
                    // locale is skipped. The contains check keeps each code once, even though many
                    // locales share it.
                    String val = Currency.getInstance(loc).getCurrencyCode();
                    if (!currencies.contains(val)) {
                        currencies.add(val);
                    }
                } catch(Exception exc) {}
                Collections.sort(currencies);
            }
            for (String currencyCode : currencies) {
                try {
                    Currency currency = Currency.getInstance(currencyCode);
                    // The older branch has no display name, so labels are only the code and
                    // symbol, e.g. "USD ($)".
                    listItem = currency.getCurrencyCode() + " (" + currency.getSymbol() + ")";
                    currencyStringList.add(listItem);
                    currencyCodeList.add(currency.getCurrencyCode());
                    if (currency.getCurrencyCode().equals(currentCurrencyCode))
                        currentCurrencyPosition = cont;
                    cont++;
                } catch (Exception e) {}
            }
        }

        final String[] currencyStrings = currencyStringList.toArray(new String[currencyStringList.size()]);
        final String[] currencyCodes = currencyCodeList.toArray(new String[currencyCodeList.size()]);
        thumbSizes = getResources().getStringArray(R.array.main_menu_settings_thumb_size);

        adapterCurrency = new ArrayAdapterSpinner(getActivity(), currencyStrings, false);
        // selected marks the highlighted row in the adapter and is updated on every pick, so the
        // highlight follows the spinner.
        adapterCurrency.selected = currentCurrencyPosition;
        currency.setAdapter(adapterCurrency);

        currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // the first call comes from the initial selection, not from the user
                if (firstLaunchCurrencyFlag) {
                    SharedPreferences.Editor editor = shPref.edit();
                    // The currency code is stored, not the position, so the list can be rebuilt in
                    // a different order and still find the saved currency.
                    editor.putString("sharedPreferencesCurrencyKey", currencyCodes[pos]);
                    editor.commit();

                    // After a new currency is saved, the list and elements are refreshed so shown
                    // prices use it.
                    mCommunicator.refreshCosListAfterCreate();
                    mCommunicator.refreshElements();
                } else
                    firstLaunchCurrencyFlag = true;

                adapterCurrency.selected = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        currency.setSelection(currentCurrencyPosition);

        adapterThumbSize = new ArrayAdapterSpinner(getActivity(), thumbSizes, true);
        // getCurrentThumbSize is used for both the highlight and the initial setSelection below,
        // so the two agree.
        adapterThumbSize.selected = getCurrentThumbSize();
        thumbSize.setAdapter(adapterThumbSize);

        thumbSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Same first-callback guard as the currency spinner: only later selections are
                // saved.
                if (firstLaunchThumbSizeFlag) {
                    SharedPreferences.Editor editor = shPref.edit();
                    // The position itself is stored, so its meaning depends on the order of the
                    // main_menu_settings_thumb_size array.
                    editor.putInt("sharedPreferencesThumbSizeKey", pos);
                    editor.commit();

                    mCommunicator.updatePictureGridMetrics();
                } else
                    firstLaunchThumbSizeFlag = true;

                adapterThumbSize.selected = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        thumbSize.setSelection(getCurrentThumbSize());

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        currency.onDetachedFromWindow();
        thumbSize.onDetachedFromWindow();
        super.onPause();
    }

    private void closeFragment() {
        dismiss();
    }

    /**
     * Prefers the stored code. Only when nothing is stored is the default locale's currency tried.
     */
    private String getCurrentCurrencyCode() {
        String currentCC = shPref.getString("sharedPreferencesCurrencyKey", null);
        // A default locale without a country (or without a currency) has none to offer; null
        // then preselects the first currency of the list.
        if (currentCC == null)
            try {
                currentCC = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            } catch (Exception e) {}
        return currentCC;
    }

    private int getCurrentThumbSize() {
        // With no saved value, index 1, the second entry of the thumb size array, is used.
        return shPref.getInt("sharedPreferencesThumbSizeKey", 1);
    }
}
