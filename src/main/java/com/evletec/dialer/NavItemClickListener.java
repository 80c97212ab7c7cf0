/*
 * Drawer click handler: position 4 opens RecSettingActivity, behind the password dialog while
 * recPasswordChecked is set, and every other position goes to MainActivity.showFragment.
 */
package com.evletec.dialer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class NavItemClickListener
    implements AdapterView.OnItemClickListener {

    final MainActivity mainActivity;

    NavItemClickListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onItemClick( AdapterView parent, View view, int position, long id ) {

        if ( position == 4 ) {

            if ( mainActivity.recPasswordChecked ) {
                CallRecUtils.showPasswordDialog( mainActivity, mainActivity.passwordListener, 0 );
            } else {

                // The drawer is closed here because showFragment, which normally closes it, is not
                // called on this path.
                mainActivity.drawerLayout.closeDrawer( mainActivity.navList );
                Intent intent = new Intent( mainActivity.getBaseContext(), RecSettingActivity.class );
                mainActivity.startActivity( intent );
            }
        } else {
            mainActivity.showFragment( position, null );
        }
    }
}
