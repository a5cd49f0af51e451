/*
 * Loads a tutorial from Android array resources into a list of screens, each holding the resource
 * ids of its bubbles. The constructor reads a top-level array of screen array ids and may append
 * one extra screen id. It then reads each screen's own array to get that screen's bubble ids.
 * Screens are looked up by position with get or by screen array id with getById, and both return
 * null when nothing matches.
 */
package com.zentarix.client.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TutorialsModel {
    private Context mContext;
    private List<TutorialScreen> screens;

    public static class TutorialScreen {
        public final int[] bubblesIds;
        final int screenId;

        TutorialScreen(int _screenId, int[] _bubblesIds) {
            this.bubblesIds = _bubblesIds;
            this.screenId = _screenId;
        }
    }

    public TutorialsModel(Context context, int rid_tutorial, int extraTutorialId) {
        this.mContext = context;
        readScreens(rid_tutorial, extraTutorialId);
    }

    private void readScreens(int rid_tutorial, int extraScreenRid) {
        this.screens = new ArrayList();
        int[] screenIds = resArray2intIds(this.mContext, rid_tutorial);
        // Append the optional extra screen after the configured ones
        if (extraScreenRid != -1) {
            // The new array is one slot longer. After the copy loop i equals the old length, so
            // the extra id lands in the last slot. Example: [A, B] with extra C becomes [A, B, C].
            int[] newScreenIds = new int[screenIds.length + 1];
            int i = 0;
            while (i < screenIds.length) {
                newScreenIds[i] = screenIds[i];
                i++;
            }
            newScreenIds[i] = extraScreenRid;
            screenIds = newScreenIds;
        }
        for (int screenId : screenIds) {
            this.screens.add(new TutorialScreen(screenId, resArray2intIds(this.mContext, screenId)));
        }
    }

    private static int[] resArray2intIds(Context context, int resArray) {
        TypedValue value;
        TypedArray bubbles = context.getResources().obtainTypedArray(resArray);
        int[] bids = new int[bubbles.length()];
        for (int i = 0; i < bubbles.length(); i++) {
            value = new TypedValue();
            bubbles.getValue(i, value);
            bids[i] = value.resourceId;
        }
        // The TypedArray is recycled only after every entry has been read, and it must not be used
        // after this call.
        bubbles.recycle();
        return bids;
    }

    public TutorialScreen get(int id) {
        if (id < 0 || id >= this.screens.size()) {
            return null;
        }
        return this.screens.get(id);
    }

    public TutorialScreen getById(int screendId) {
        for (int i = 0; i < this.screens.size(); i++) {
            // The scan runs in list order, so when screen ids repeat, the first match wins.
            if (this.screens.get(i).screenId == screendId) {
                return get(i);
            }
        }
        return null;
    }
}
