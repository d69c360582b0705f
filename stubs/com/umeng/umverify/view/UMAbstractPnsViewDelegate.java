/*
 * Stand-in for UMVerify one-key login (com.umeng.umverify, not served): the app's code for its own
 * layer on the auth page (UMAuthRegisterXmlConfig). onViewCreated gets the layer once it is on the
 * page; findViewById looks in it.
 */
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }
}
