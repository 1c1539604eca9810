package com.xs.online;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xs.online.fragment.AFragment;
import com.xs.online.fragment.BFragment;
import com.xs.online.fragment.CFragment;
import com.xs.online.utils.RxToast;

/**
 * Main screen: the online tools (AFragment), the home page (BFragment) and the profile
 * (CFragment) share one container and are switched by the bottom bar. All three are added once
 * and then only shown or hidden, so each keeps its state (and AFragment its VPN connection).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    TextView tabA;
    TextView tabB;
    TextView tabC;
    AFragment aFragment;
    BFragment bFragment;
    CFragment cFragment;
    Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getColor(R.color.bg_title));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.bg_title));
        }
        setContentView(R.layout.activity_main);
        RxToast.setContext(this);
        tabA = findViewById(R.id.tab_a);
        tabB = findViewById(R.id.tab_b);
        tabC = findViewById(R.id.tab_c);
        tabA.setOnClickListener(this);
        tabB.setOnClickListener(this);
        tabC.setOnClickListener(this);

        // After a configuration change the fragment manager has restored the three fragments.
        aFragment = (AFragment) getSupportFragmentManager().findFragmentByTag("a");
        bFragment = (BFragment) getSupportFragmentManager().findFragmentByTag("b");
        cFragment = (CFragment) getSupportFragmentManager().findFragmentByTag("c");
        if (aFragment != null && bFragment != null && cFragment != null) {
            // The fragment that is not hidden is the current one; B is the fallback when A and C
            // are both hidden.
            currentFragment = !aFragment.isHidden() ? aFragment : !cFragment.isHidden() ? cFragment : bFragment;
            setTabColor(currentFragment == aFragment ? tabA : currentFragment == cFragment ? tabC : tabB);
            // Returning here avoids adding a second set of fragments on top of the restored ones.
            return;
        }
        aFragment = new AFragment();
        bFragment = new BFragment();
        cFragment = new CFragment();
        // AFragment's and BFragment's tab pages are their own child fragments.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, aFragment, "a")
                .add(R.id.main_container, bFragment, "b")
                .add(R.id.main_container, cFragment, "c")
                .hide(aFragment)
                .hide(cFragment)
                .commit();
        //首页先显示
        currentFragment = bFragment;
        setTabColor(tabB);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_a:
                showFragment(aFragment);
                setTabColor(tabA);
                break;
            case R.id.tab_b:
                showFragment(bFragment);
                setTabColor(tabB);
                break;
            case R.id.tab_c:
                showFragment(cFragment);
                setTabColor(tabC);
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // A repeated tap on the current tab does nothing, so no empty transaction is committed.
        if (fragment == currentFragment) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .hide(currentFragment)
                .show(fragment)
                .commit();
        // Must always name the fragment left visible, because the next switch hides it.
        currentFragment = fragment;
    }

    /**
     * The selected entry is drawn in the title colour, the others in grey.
     */
    private void setTabColor(TextView selected) {
        int grey = Color.GRAY;
        tabA.setTextColor(grey);
        tabB.setTextColor(grey);
        tabC.setTextColor(grey);
        // Uses Resources.getColor on every API level, unlike the status bar code in onCreate.
        selected.setTextColor(getResources().getColor(R.color.bg_title));
    }
}
