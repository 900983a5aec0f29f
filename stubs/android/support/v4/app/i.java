// Stand-in for the support library's Fragment under its shortened name (android.support.v4.app.i).
// The shortened callbacks are called from the framework lifecycle: a(Bundle) = onCreate,
// a(LayoutInflater, ViewGroup, Bundle) = onCreateView, a(View, Bundle) = onViewCreated,
// g() = onDestroyView, u() = onResume, v() = onPause; a(int, int, Intent) = onActivityResult.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        g();
    }

    public void g() {
    }

    @Override
    public void onResume() {
        super.onResume();
        u();
    }

    public void u() {
    }

    @Override
    public void onPause() {
        super.onPause();
        v();
    }

    public void v() {
    }

    private boolean inResult;

    /**
     * a(int, int, Intent) and onActivityResult are one callback: a result reaches the one the
     * fragment overrides, whichever of them is called.
     */
    public void a(int requestCode, int resultCode, Intent data) {
        if (!inResult) {
            inResult = true;
            try {
                onActivityResult(requestCode, resultCode, data);
            } finally {
                inResult = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!inResult) {
            inResult = true;
            try {
                a(requestCode, resultCode, data);
            } finally {
                inResult = false;
            }
        }
    }

    public Context m() {
        return getContext();
    }

    public Activity o() {
        return getActivity();
    }

    public Resources p() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public Bundle i() {
        return getArguments();
    }

    public i k() {
        return (i) getTargetFragment();
    }

    public int l() {
        return getTargetRequestCode();
    }
}
