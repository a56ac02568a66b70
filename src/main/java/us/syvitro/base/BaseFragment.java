/*
 * Abstract fragment that has subclasses inflate and set up its view, and keeps the created view
 * and the host activity in fields. It fires onActivityAttached once the activity is known.
 * ensureActivity is called from both onViewCreated and onActivityCreated, so whichever of them
 * first sees a non-null activity triggers the hook.
 */
package us.syvitro.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected AppCompatActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        setupViews(view);
        // Runs after setupViews, so on this path the subclass views already exist when
        // onActivityAttached is called.
        ensureActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void ensureActivity() {
        // Checking the field as well makes the hook fire at most once per instance, even though
        // two lifecycle callbacks reach this method.
        if (getActivity() != null && activity == null) {
            activity = (AppCompatActivity) getActivity();
            onActivityAttached(activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureActivity();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void setupViews(View view);

    protected abstract void onActivityAttached(AppCompatActivity activity);
}
