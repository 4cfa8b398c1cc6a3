/*
 * Configures and runs a rate-this-app prompt for a FragmentActivity. The setters store the gap,
 * title, dialog type, algorithm type and requested stores, and showIfNeeded reads them all at the
 * moment it runs, so configure before calling it. Unless the "rated" preference is set, it
 * resolves which stores are available, builds a fresh algorithm and, if that algorithm says to
 * ask, shows a RatingDialogFragment. A positive answer either opens the single available store or
 * opens a StoreSelectionDialog, and the "rated" flag is written only once a store is actually
 * opened.
 */
package net.jalravan.ratingreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import net.jalravan.ratingreminder.algorithm.Algorithm;
import net.jalravan.ratingreminder.algorithm.DoubleGapAlgorithm;
import net.jalravan.ratingreminder.algorithm.NoGapAlgorithm;
import net.jalravan.ratingreminder.algorithm.RegularAlgorithm;
import net.jalravan.ratingreminder.fragment.RatingDialogFragment;
import net.jalravan.ratingreminder.dialog.StoreSelectionDialog;
import net.jalravan.ratingreminder.prefs.Prefs;
import net.jalravan.ratingreminder.model.Store;
import net.jalravan.ratingreminder.type.AlgorithmType;
import net.jalravan.ratingreminder.type.DialogType;
import net.jalravan.ratingreminder.type.StoreType;
import net.jalravan.ratingreminder.launcher.StoreLauncher;

public class RatingReminder {

    private FragmentActivity activity;
    private int gap;
    private String title;
    private DialogType dialogType;
    private AlgorithmType algorithm;
    private ArrayList<StoreType> stores;
    private ArrayList<Store> availableStores;

    /**
     * Defaults are a gap of 3, the basic dialog, the double-gap algorithm and no requested stores.
     */
    public RatingReminder(FragmentActivity activity) {
        gap = 3;
        dialogType = DialogType.BASIC_DIALOG;
        algorithm = AlgorithmType.DOUBLE_GAP_ALGO;
        stores = new ArrayList<StoreType>();
        availableStores = new ArrayList<Store>();
        this.activity = activity;
    }

    /**
     * A new instance is built on every check, so it uses the current gap; mAlgo stays null for any
     * value not listed in the switch.
     */
    private Algorithm createAlgorithm (Context context, AlgorithmType algorithm) {
        Algorithm mAlgo = null;

        switch (algorithm){
            case NO_GAP_ALGO:
                mAlgo = new NoGapAlgorithm();
                break;
            case REGULAR_ALGO:
                mAlgo = new RegularAlgorithm(context, gap);
                break;
            case DOUBLE_GAP_ALGO:
                mAlgo = new DoubleGapAlgorithm(context, gap);
                break;
        }
        return mAlgo;
    }

    private void addIfAvailable(Store store) {
        if (store.isAvailable()) {
            availableStores.add(store);
        }
    }

    /**
     * The list is cleared first so repeated checks do not duplicate stores. When none of the
     * requested stores is available, the Google Play store is added without its own availability
     * check, so the list always holds at least one entry afterwards.
     */
    private void loadAvailableStores() {
        availableStores.clear();
        for (StoreType storeType : stores) {
            Store store = StoreLauncher.getStore(activity, storeType);
            addIfAvailable(store);
        }
        if (availableStores.size() == 0) {
            availableStores.add(StoreLauncher.getStore(activity, StoreType.GOOGLE_PLAYSTORE));
        }
    }

    private void showRatingDialog () {
        RatingDialogFragment d = new RatingDialogFragment();
        d.setTitle(title);
        d.setDialogType(dialogType);
        d.setCancelable(true);
        d.setListener(new RatingDialogFragment.RatingListener() {
            @Override
            public void onPositive() {
                // With exactly one store the chooser is skipped, and the flag is set before the
                // store is launched.
                if (availableStores.size() == 1) {
                    Prefs.putBoolean(activity, "rated", true);
                    StoreLauncher.openStore(activity, availableStores.get(0));
                } else {
                    showStoreChooser();
                }
            }

            @Override
            public void onNegative() {

            }
        });
        d.show(activity.getSupportFragmentManager(), "rating");
    }

    private void showStoreChooser() {
        StoreSelectionDialog storeSelectionDialogBuilder = new StoreSelectionDialog(activity, availableStores);
        AlertDialog dialog = storeSelectionDialogBuilder.create();
        dialog.show();
    }

    public void showIfNeeded () {
        if (!Prefs.getBoolean(activity, "rated")) {
            loadAvailableStores();
            Algorithm algo = createAlgorithm(activity, algorithm);
            if (algo.shouldAsk()) {
                showRatingDialog();
            }
        }
    }

    public void setGap (int gap) {
        this.gap = gap;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    /**
     * The list is kept by reference; a null list makes loadAvailableStores throw when it iterates.
     */
    public void setStores (ArrayList<StoreType> stores) {
        this.stores = stores;
    }

    public void setAlgorithm (AlgorithmType algorithm){
        this.algorithm = algorithm;
    }

    public void setDialogType (DialogType dialogType) {
        this.dialogType = dialogType;
    }
}
