/*
 * Shows every enabled login type as a two-column grid, with guest login added first, and runs the
 * chosen login through the base fragment's login calls. onInitData builds mLoginTypes from
 * SdkSessionState before onInitView hands that same list to LoginTypeAdapter, so grid positions
 * map straight to list entries. The back arrow returns to the previous fragment.
 */
package com.renlano.global.core.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlano.global.base.annotaion.ViewMapping;
import com.renlano.global.base.ui.view.SdkHeadTitleView;
import com.renlano.global.core.adapter.LoginTypeAdapter;
import com.renlano.global.core.cache.SdkSessionState;
import com.renlano.global.core.moudle.record.EventRecorder;
import com.renlano.global.core.ui.base.BaseLoginFragment;
import com.renlano.global.core.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentLoginOtherWays extends BaseLoginFragment {
    private String TAG = "----FragmentLoginOtherWays----";
    @ViewMapping(str_ID = "global_nav_bar_other_ways", type = "id")
    SdkHeadTitleView mGlobalNavBarOtherWays;
    @ViewMapping(str_ID = "global_recycle_login_type", type = "id")
    RecyclerView mGlobalRecycleLoginType;
    private List<Integer> mLoginTypes = new ArrayList<>();

    @Override
    protected String getLayoutId() {
        return "global_fragment_login_other_ways";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context newContext) {
    }

    @Override
    protected void onInitData() {
        // Fills the list only the first time; the size check stops guest from being added twice
        // when the fragment's data is initialized again. If getIdList() is null the list stays empty and
        // the grid shows nothing.
        if (mLoginTypes.size() == 0 && SdkSessionState.getInstance().getIdList() != null) {
            mLoginTypes.addAll(SdkSessionState.getInstance().getIdList());
            //添加guest登录
            mLoginTypes.add(0, Integer.valueOf(0));
        }
    }

    @Override
    protected void onInitView() {
        initNavBar();
        initRecycleLogin();
    }

    private void initNavBar() {
        // Only the back arrow is made visible. Its callback calls goBack, while the close callback
        // is left empty.
        mGlobalNavBarOtherWays.setLeftVisibility(View.VISIBLE);
        mGlobalNavBarOtherWays.setClickHeadListener(new SdkHeadTitleView.ClickHeadListener() {
            @Override
            public void clickNavClose() {

            }

            @Override
            public void clickNavBack() {
                goBack();
            }
        });
    }

    private void initRecycleLogin() {
        // Two columns: with session types [5, 7] plus guest the grid holds three cells, with guest
        // first in the top left.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        mGlobalRecycleLoginType.setLayoutManager(layoutManager);
        LoginTypeAdapter adapter = new LoginTypeAdapter(mActivity, mLoginTypes);
        mGlobalRecycleLoginType.setAdapter(adapter);
        adapter.setListener(new LoginTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the same list the adapter was given, so a non-empty grid starts with
                // the guest entry. Dispatch matches FragmentLogin.handleLoginType, with the click
                // event recorded after the login call.
                final int loginType = mLoginTypes.get(pos);
                if (loginType == 0) {
                    guestLogin(mActivity, FragmentLoginOtherWays.this);
                } else if (loginType == 7) {
                    phoneLogin(mActivity);
                } else if (loginType == 13) {
                    migrationCodeLogin(mActivity);
                } else {
                    thirdAuth(mActivity, FragmentLoginOtherWays.this, loginType);
                }
                EventRecorder.getInstance().onLoginTypeClick(ConvertUtil.getTypeName(mLoginTypes.get(pos)));
            }
        });
    }
}
