// Stand-in for the support library's DialogFragment (android.support.v4.app.DialogFragment): shows
// the fragment's view in a framework Dialog while the fragment is added without a container, and
// removes the fragment when the dialog is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    public static final int STYLE_NO_TITLE = 1;

    private int mStyle;
    private int mTheme;
    private boolean mCancelable = true;
    private Dialog mDialog;
    private boolean mShowsDialog;
    private boolean mViewDestroyed;

    public void setStyle(int style, int theme) {
        mStyle = style;
        mTheme = theme;
    }

    /**
     * Only stored here; the library also applies it to a dialog already created.
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void show(FragmentManager manager, String tag) {
        manager.fm.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mShowsDialog = getId() == 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mShowsDialog) {
            return;
        }
        mViewDestroyed = false;
        mDialog = new Dialog(getActivity(), mTheme);
        // Only STYLE_NO_TITLE has an effect here; the library also handles its frameless and
        // input-less styles.
        if (mStyle == STYLE_NO_TITLE) {
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = getView();
        if (view != null) {
            mDialog.setContentView(view);
        }
        mDialog.setCancelable(mCancelable);
        mDialog.setOnDismissListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed && isAdded() && !isRemoving()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
