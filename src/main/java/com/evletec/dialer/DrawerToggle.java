/*
 * Drawer toggle for MainActivity's toolbar that keeps ActionBarDrawerToggle's icon syncing and
 * also hides the soft keyboard while the drawer slides, so an open keyboard does not stay over the
 * navigation list.
 */
package com.evletec.dialer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class DrawerToggle
    extends ActionBarDrawerToggle {

    final MainActivity mainActivity;

    DrawerToggle( MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes ) {
        super( activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes );
        this.mainActivity = mainActivity;
    }

    // 드로어 슬라이딩 : 드로어를 펼치면, 키보드가 열려있다면 비활성화
    @Override
    public void onDrawerSlide( View drawerView, float slideOffset ) {

        // The super call must stay so the toggle icon keeps animating with the slide offset.
        super.onDrawerSlide( drawerView, slideOffset );

        InputMethodManager inputManager =
                (InputMethodManager) mainActivity.getBaseContext().getSystemService( Context.INPUT_METHOD_SERVICE );

        // onDrawerSlide fires many times during one drag, so the hide request is limited to when
        // an editor currently holds the input method.
        if ( inputManager.isAcceptingText() ) {

            inputManager.hideSoftInputFromWindow(
                    mainActivity.drawerLayout.getWindowToken(),
                    0 );
        }
    }
}
