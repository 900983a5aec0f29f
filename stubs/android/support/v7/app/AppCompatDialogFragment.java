// Stand-in for the support library's AppCompatDialogFragment
// (android.support.v7.app.AppCompatDialogFragment): the support DialogFragment.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class AppCompatDialogFragment extends DialogFragment {
}
