/*
 * Base of the SDK's pages. It finds the layout by resource name through ResourceUtil and inflates
 * it. It then fills every @ViewMapping field with the view whose id the annotation names, and only
 * then hands over to the subclass's onInitData and onInitView. mActivity, set on attach, serves
 * both the layout lookup and the package for the id lookup, so the page must be attached before
 * its view is made, which is the Fragment lifecycle order.
 */
package com.renlano.global.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.resource.ResourceUtil;

import java.lang.reflect.Field;

/**
 * Page of the SDK: inflates the layout named by getLayoutId(), fills the @ViewMapping fields,
 * then runs onInitData() and onInitView().
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    protected abstract String getLayoutId();

    protected abstract void onInitData();

    protected abstract void onInitView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here so that onCreateView and mapViews, which run later in the lifecycle, can use
        // it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(ResourceUtil.getLayoutId(mActivity, getLayoutId()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mapping comes first so the annotated fields are already filled when onInitData and
        // onInitView read them.
        mapViews(view);
        onInitData();
        onInitView();
    }

    private void mapViews(View root) {
        // Walks from the concrete class up to, but not including, BaseFragment, so annotated
        // fields declared in intermediate page classes are filled too; getDeclaredFields returns
        // only a class's own fields, hence the walk.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // The id is looked up with the annotation's str_ID as the resource name and
                    // type as the resource type, in the host app's package.
                    field.set(this, root.findViewById(getResources().getIdentifier(mapping.str_ID(), mapping.type(), mActivity.getPackageName())));
                } catch (IllegalAccessException e) {
                    // setAccessible above makes this unexpected; it is rethrown unchecked rather
                    // than leaving a field silently unset.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The host activity calls this on Back. By default Back closes the page; a page overrides it
     * to go back its own way.
     */
    public void onBackPressed() {
        finishSelf();
    }

    // Finishes the host activity, which delivers a result the page set.
    protected void finishSelf() {
        mActivity.finish();
    }
}
