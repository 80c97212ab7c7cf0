/*
 * Click handler shared by the display-settings and max-call-log dialogs; the clicked view's
 * Integer tag holds the dialog's layout id, which picks the branch. For display settings, a change
 * refreshes the visible fragment and any running widget, and a theme colour change shows a notice,
 * leaves a detail view and recreates the activity. For the max-log dialog, CallLogManager reloads
 * its limit.
 */
package com.evletec.dialer;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

class DisplayClickListener
    implements View.OnClickListener {

    final MainActivity mainActivity;

    DisplayClickListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick( View v ) {

        // Dialogs must set their layout id as the view tag; a missing tag gives null, and unboxing
        // it in the comparison below throws.
        Integer layoutId = (Integer) v.getTag();

        if ( layoutId == R.layout.dialog_display_setting ) {

            if ( mainActivity.displayDialog != null ) {

                // 세팅 변경이 있다면 현재 프래그먼트를 새로고침해줌
                if ( mainActivity.displayDialog.isChanged() ) {

                    // 현재 어떤 프래그먼트를 보던지에 상관없이 알림을 보냄.
                    if ( mainActivity.currentFragment != null ) {mainActivity.currentFragment.onIndexChanged( 0 );}

                    // 위젯이 실행중이라면 반영시켜줌
                    MainActivity.updateWidget( mainActivity.getBaseContext() );
                }

                // 색 테마가 변경되면, 액티비티를 새로 만들어준다
                if ( mainActivity.displayDialog.isColorChanged() ) {

                    Resources res     = mainActivity.getResources();
                    String message    = res.getString( R.string.op_themeSetInfo );
                    Toast setInfoToast = Toast.makeText( mainActivity.drawerLayout.getContext(), message, Toast.LENGTH_SHORT );
                    setInfoToast.show();

                    // 상세정보를 보고 있었다면 이전 프래그먼트로 돌려놓음
                    if ( mainActivity.fragmentPosition >= 10 && mainActivity.backStack.size() > 0 ) {

                        mainActivity.showFragment( (Integer) mainActivity.backStack.pop(), null );
                    }

                    mainActivity.recreate();
                }
            }
        } else if ( layoutId == R.layout.dialog_max_call_log ) {
            // 최대 기록수 설정을 반영함
            mainActivity.logHelper.reloadMaxLogEntries( mainActivity.getBaseContext() );
        }
    }
}
