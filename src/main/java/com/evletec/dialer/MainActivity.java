/*
 * Main dialer screen: a navigation drawer swaps the call-log list, calendar, dial pad, edit and
 * call-recording fragments into R.id.container, and a record-detail view can be pushed over them.
 * The shown position lives in fragmentPosition, is saved to preferences on destroy and to instance
 * state on save, and is restored in onCreate unless a notification intent forces the log list.
 * Other components reach it through static fields, preference flags consumed in onResume, and
 * UpdateReceiver broadcasts. Back pops an Integer backStack.
 */
package com.evletec.dialer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.color.picker.ColorPickerDialog;
import com.google.android.gms.ads.AdView;
import com.evletec.dialer.adapter.NavAdapter;
import com.evletec.dialer.dialogs.DisplaySettingDialog;
import com.evletec.dialer.dialogs.MaxCallLogDialog;
import com.evletec.dialer.log.CallRecFragment;
import com.evletec.dialer.log.DialPadFragment;
import com.evletec.dialer.log.EditDialFragment;
import com.evletec.dialer.log.LogCalendarFragment;
import com.evletec.dialer.log.LogListFragment;
import com.evletec.dialer.log.RecordDetailFragment;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.listener.ItemFilter;
import com.evletec.dialer.listener.ValueListener;
import com.evletec.dialer.model.DrawerItem;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer_lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Filled by readScreenMetrics in onCreate; both stay 0 until an activity has been created.
     */
    public static float displayDensity = 0.0f;
    public static int screenHeight     = 0;
    /**
     * resumed is true between onResume and onPause and gates ContactObserver and UpdateReceiver;
     * recPasswordChecked mirrors "rec_chk_password" and decides whether the recording-settings
     * drawer entry asks for a password first.
     */
    public static boolean resumed      = false, recPasswordChecked = false;

    /**
     * Static copy of this activity's FragmentManager, set in onCreate and cleared in onDestroy.
     */
    public static FragmentManager fragmentManager = null;

    /**
     * -1 means no position chosen yet; 0 to 3 and 5 are drawer entries built by showFragment, and
     * 10 marks the record detail view.
     */
    int fragmentPosition = -1;
    protected ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    ListView navList;

    // 각종 대화상자들
    protected DisplaySettingDialog displayDialog = null;
    protected MaxCallLogDialog maxLogDialog = null;
    /**
     * Gets the Back key before navigation; only positions 0 to 2 set it, because only those
     * fragments are cast to ItemFilter.
     */
    private ItemFilter backPressHandler = null;

    private BroadcastReceiver updateReceiver = null;

    /**
     * Target of onIndexChanged refresh calls from onResume, the listeners and UpdateReceiver; null
     * until a fragment is shown.
     */
    IndexListener currentFragment = null;
    protected CallLogManager logHelper        = null;
    protected ContactsCache contactHelper     = null;

    /**
     * Raw stack of Integer positions to return to; pushed by pushFragment and showRecordDetail,
     * popped in onKeyDown and DisplayClickListener.
     */
    Stack backStack = new Stack();
    private AdView adView = null;

    protected View.OnClickListener settingsDialogListener = new DisplayClickListener( this );

    ValueListener passwordListener = new RecPasswordListener( this );

    /**
     * Sends the standard app-widget update broadcast to Widget only when Widget reports itself
     * running, so nothing is sent when no widget is placed.
     */
    public static void updateWidget( Context aContext ) {

        if ( Widget.isWidgetRunning( aContext ) ) {

            // 값이 변경되었을 때 , Widget을 실행하되, 기존에 이미 위젯이 실행되어 있을 때만, 위젯을 업데이트 쏴준다
            Intent intent = new Intent( aContext, Widget.class );
            intent.setAction( android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE );
            aContext.sendBroadcast( intent );
        }
    }

    /**
     * Writes the "activityRunning" flag read by isRunning; onCreate sets it true and onDestroy
     * sets it false.
     */
    private void setRunning( Context aContext, boolean isRunning ) {

        Resources res         = aContext.getResources();
        SharedPreferences pref = aContext.getSharedPreferences( res.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( "activityRunning", isRunning );
        editor.apply();

        Log.d( "MainActivity", "setRunning() -> set = " + isRunning );
    }

    /**
     * 프래그먼트를 새로 생성해서 보여줌
     */
    final void showFragment( int position, String title ) {

        // 기존에 백핸들러가 있다면, null해주고, 지금 위치로 이동하면서, 설정할거면 다시 설정해줌
        backPressHandler = null;
        // Both references are cleared first, so an unmatched position leaves neither pointing at
        // the old fragment, and positions 3 and 5 end with no back handler.
        currentFragment = null;

        android.app.Fragment fragment = null;
        Resources res          = this.getResources();

        // Position 4, recording settings, has no case because NavItemClickListener opens
        // RecSettingActivity for it; any unmatched value only logs an error and changes nothing
        // else. A null title falls back to the drawer label.
        switch ( position ) {
            case 0:
                fragment = new LogListFragment();
                backPressHandler = (ItemFilter) fragment;
                currentFragment = (IndexListener) fragment;
                if ( title == null ) {title = res.getString( R.string.nv_log_list );}
                fragmentPosition = 0; break;

            case 1:
                fragment = new LogCalendarFragment();
                backPressHandler = (ItemFilter) fragment;
                currentFragment = (IndexListener) fragment;
                if ( title == null ) {title = res.getString( R.string.nv_log_calendar );}
                fragmentPosition = 1; break;

            case 2:
                fragment = new DialPadFragment();
                backPressHandler = (ItemFilter) fragment;
                currentFragment = (IndexListener) fragment;
                if ( title == null ) {title = res.getString( R.string.nv_dial );}
                fragmentPosition = 2; break;

            case 3:
                fragment = new EditDialFragment();
                currentFragment = (IndexListener) fragment;
                if ( title == null ) {title = res.getString( R.string.nv_edit );}
                fragmentPosition = 3; break;

            case 5:
                fragment = new CallRecFragment();
                currentFragment = (IndexListener) fragment;
                if ( title == null ) {title = res.getString( R.string.nv_call_rec );}
                fragmentPosition = 5; break;
        }

        if ( fragment != null ) {

            // 프레그먼트 생성하고 커밋
            getFragmentManager().beginTransaction().replace( R.id.container, fragment ).commit();

            // 네비게이션 목록 갱신과, 타이틀 갱신, 드로어 다시 닫아줌.
            navList.setItemChecked( position, true );
            // Checking and selecting the item keeps the drawer highlight in step with the
            // fragment, also when reached from Back or restore.
            navList.setSelection( position );
            this.setTitle( title );
            drawerLayout.closeDrawer( navList );

        } else {
            Log.e( "MainActivity", "Error in creating fragment" );
        }
    }

    /**
     * Reads the flag written by setRunning; false when it was never written.
     */
    public static boolean isRunning( Context aContext ) {

        Resources res        = aContext.getResources();
        SharedPreferences pref = aContext.getSharedPreferences( res.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        return pref.getBoolean( "activityRunning", false );
    }

    /**
     * LogService gets the activity-run action only when its static activityRunning flag is false;
     * CallRecService gets the REC_DEL action on every call.
     */
    private void startServices() {

        if ( !LogService.activityRunning ) {
            Intent intent = new Intent( getBaseContext(), LogService.class );
            intent.setAction( "com.evletec.dialer_comm.ACTIVITY_RUN" );
            getBaseContext().startService( intent );
        }

        Intent intent = new Intent( getBaseContext(), CallRecService.class );
        intent.setAction( "com.evletec.dialer.REC_DEL" );
        getBaseContext().startService( intent );
    }

    /**
     * 알림값이 업데이트되었는지 확인한다.
     */
    private boolean consumeLogUpdate() {

        // Called once per onResume; a true result makes the current fragment refresh.
        final SharedPreferences sharedPref =
                this.getSharedPreferences( getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        boolean updated = sharedPref.getBoolean( "log_update", false );

        if ( updated ) {

            // 알림값을 다 쓰고 일단 업데이트 되었다고 알려주고, 쓰고 초기화 해준다. (반드시 초기화해주어야, 나중에 다시 true값을 체크해서 업데이트 할 수 있다)
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean( "log_update", false );
            editor.apply();
        }

        return updated;
    }

    private boolean consumeContactUpdate() {

        final SharedPreferences sharedPref =
                this.getSharedPreferences( getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        // This key string must match the one ContactObserver writes exactly, spelling included, or
        // changes are never seen.
        boolean updated = sharedPref.getBoolean( "conatct_update", false );

        if ( updated ) {

            // 알림값을 다 쓰고 일단 업데이트 되었다고 알려주고, 쓰고 초기화 해준다. (반드시 초기화해주어야, 나중에 다시 true값을 체크해서 업데이트 할 수 있다)
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean( "conatct_update", false );
            editor.apply();
        }

        return updated;
    }

    /**
     * 화면 크기를 읽어들인다
     */
    private void readScreenMetrics() {

        // Called from onCreate, so an activity recreated after rotation refreshes the static
        // density and height.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics( metrics );

        displayDensity = metrics.density;
        screenHeight = metrics.heightPixels;
    }

    private void clearCaches() {

        File cacheDir      = this.getCacheDir();

        if ( cacheDir != null && cacheDir.isDirectory() ) {

            // Only plain files directly inside the cache directory are deleted; subdirectories and
            // their contents stay.
            for ( File aFile : cacheDir.listFiles() ) {

                if ( aFile.isFile() && aFile.exists() ) {
                    Log.i( "MainActivity", aFile.getPath() );
                    aFile.delete();
                }
            }
        }

        // The same sweep runs on the external cache, which can be null when external storage is
        // unavailable, hence the null check.
        cacheDir = this.getExternalCacheDir();

        if ( cacheDir != null && cacheDir.isDirectory() ) {

            for ( File aFile : cacheDir.listFiles() ) {

                if ( aFile.isFile() && aFile.exists() ) {
                    Log.i( "MainActivity", aFile.getPath() );
                    aFile.delete();
                }
            }
        }
    }

    public void pushFragment( int position, String title ) {

        // The current position is pushed before switching, so Back returns to it.
        backStack.push( fragmentPosition );
        showFragment( position, title );
    }

    /**
     * 기록 디테일 창을 보여줌
     */
    public void showRecordDetail( ItemGroup logs, String aTitle ) {

        // 타이틀도 바꿔줌
        setTitle( aTitle );

        // Unlike showFragment, the drawer selection is untouched and the back handler is cleared,
        // so Back in the detail view always falls through to popping backStack.
        android.app.Fragment fragment = new RecordDetailFragment( logs );
        backPressHandler = null;
        currentFragment = (IndexListener) fragment;
        getFragmentManager().beginTransaction().replace( R.id.container, fragment ).commit();

        // The previous position is pushed before fragmentPosition becomes 10, so Back returns to
        // the list the detail came from.
        backStack.push( fragmentPosition );
        fragmentPosition = 10; // 임의로 상세정보!
    }

    /**
     * 알람접근 확인해보고 필요하면 서비스 실행
     */
    protected void checkNotificationAccess( boolean forceDialog ) {

        Resources res = getResources();

        // 알람접근 체크 프로시저

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {

            // 알람접근설정이 되었는지 받아옴
            final String notiList = Settings.Secure.getString( getContentResolver(), "enabled_notification_listeners" );
            // The setting holds the enabled notification listener components joined by colons; a
            // substring match on this package name counts as enabled, and a null value counts as
            // not enabled.
            boolean enableAlarmListener = notiList != null && notiList.contains( getPackageName() );

            // forceDialog is true from the menu item so settings can be reopened even when access
            // is granted; otherwise the watcher service starts only when access is already on.
            if ( !enableAlarmListener || forceDialog ) {

                // 다이얼로그 만들고
                AlertDialog.Builder alarmBuilder = new AlertDialog.Builder( this );

                // 이건 제목, 메세지 오른쪽 눌렀을 때의 대화상자 리스너, 왼쪽 눌렀을 때의 대화상자 리스너
                alarmBuilder.setTitle( res.getString( R.string.op_notification_title ) )
                            .setMessage( res.getString( R.string.op_notification_msg ) )
                            .setOnKeyListener( new AlarmKeyListener( this ) )
                            .setPositiveButton( res.getString( R.string.op_notification_ok ), new NotificationSettingsListener( this ) )
                            .setNegativeButton( res.getString( R.string.op_cancel ), new AlarmAccessOffListener( this ) );

                // 대화상자 만들고 보여주기
                android.app.AlertDialog alarmDialog = alarmBuilder.create();
                alarmDialog.show();
            } else {
                startService( new Intent( this, NotificationWatcherService.class ) );
            }
        }
    }

    @Override
    public void onConfigurationChanged( android.content.res.Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        // Forwarding keeps the drawer toggle icon right after a configuration change handled
        // without recreation.
        drawerToggle.onConfigurationChanged( newConfig );
    }

    @SuppressLint(value = "NewApi")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        Log.d( "MainActivity", "onCreate()" );

        setContentView( R.layout.activity_main );
        Toolbar toolbar = this.findViewById( R.id.toolbar );
        this.setSupportActionBar( toolbar );
        readScreenMetrics();

        // Theme colours go to the toolbar and, on Lollipop and newer, the status bar before the
        // drawer and fragments are set up.
        ThemeColors themeColor = new ThemeColors( this.getBaseContext() );
        themeColor.applyToolbarTheme( this, toolbar );

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {getWindow().setStatusBarColor( themeColor.getDarkColor() );}

        setRunning( this.getBaseContext(), true );

        // 컨텍스트, FragmentManager를 초기화해줌.
        contactHelper = new ContactsCache( this.getBaseContext(), true );
        logHelper = new CallLogManager( this.getBaseContext() );
        // The contact cache computes per-contact call counts from the full log, so CallLogManager
        // must be built first.
        contactHelper.updateCallCounts( logHelper.getAllEntries() );

        fragmentManager = this.getFragmentManager();

        drawerLayout = this.findViewById( R.id.drawer_layout );
        navList = this.findViewById( R.id.lvNavigation );

        themeColor.applyListDivider( navList );

        // 네비게이션에 들어갈 데이터를 붓는다
        ArrayList menuItems = new ArrayList();
        Resources res       = this.getResources();
        menuItems.add( new DrawerItem( res.getString( R.string.nv_log_list ), R.drawable.nv_log_list ) );
        menuItems.add( new DrawerItem( res.getString( R.string.nv_log_calendar ), R.drawable.nv_log_calendar ) );
        menuItems.add( new DrawerItem( res.getString( R.string.nv_dial ), R.drawable.nv_dial ) );
        menuItems.add( new DrawerItem( res.getString( R.string.nv_edit ), R.drawable.nv_edit ) );
        menuItems.add( new DrawerItem( res.getString( R.string.nv_call_rec_set ), R.drawable.rec_settings ) );
        menuItems.add( new DrawerItem( res.getString( R.string.nv_call_rec ), R.drawable.nv_call_rec ) );

        navList.setOnItemClickListener( new NavItemClickListener( this ) );
        NavAdapter adapter = new NavAdapter( menuItems );
        navList.setAdapter( adapter );

        // 액션바 부분에서 화면을 여는 타이밍을 설정해준다.
        drawerToggle = new DrawerToggle( this, this, drawerLayout, toolbar, R.string.app_name, R.string.app_name );
        drawerLayout.addDrawerListener( drawerToggle );

        // 상태값을 읽음  및 알림 초기화
        final SharedPreferences pref =
                this.getSharedPreferences( this.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        Intent intent = this.getIntent();
        String action = null;

        if ( intent != null ) {
            // The intent's MIME type, not its action, selects the case: the calls type clears
            // notification kind 0, the two sms types clear kind 1, and both force position 0.
            action = intent.getType();

            if ( action != null ) {

                switch ( action ) {

                    case "vnd.android.cursor.dir/calls":

                        fragmentPosition = 0;
                        logHelper.clearNotifications( this.getBaseContext(), 0 ); break;

                    case "sms.single":
                    case "sms.multi":

                        fragmentPosition = 0;
                        logHelper.clearNotifications( this.getBaseContext(), 1 ); break;
                }
            }
        }

        // Only when no intent forced a position. A cold start accepts a saved preference of 0 to 2
        // or 5 only, so a stored 3 is ignored and the list is shown; a recreation takes the
        // instance state as is, which may hold 3 or 10.
        if ( fragmentPosition == -1 ) {

            // 저장된 상태가 없으면 마지막으로 보던 프래그먼트 위치를 읽음
            if ( savedInstanceState == null ) {
                int pos = pref.getInt( "fragment position", -1 );
                if ( ( pos >= 0 && pos <= 2 ) || pos == 5 ) {fragmentPosition = pos;}
            } else {
                // 화면회전을 했거나, 액티비티를 종료했다가 다시 실행하려고 시도했을 때
                fragmentPosition = savedInstanceState.getInt( "fragment position", -1 );
            }
        }

        // 전 상태를 읽었거나, 알림이 있으면 프래그먼트 이동시킴.
        if ( fragmentPosition >= 0 ) {

            // A saved 10 cannot be rebuilt because the detail view needs its ItemGroup, so the log
            // list is shown instead.
            if ( fragmentPosition < 10 ) {
                showFragment( fragmentPosition, null );
            } else {
                // 상세정보를 들어가려고 하면 우선 로그로 보낸다
                showFragment( 0, null );

                String aNumber = null;
                if ( aNumber != null && aNumber.length() > 0 ) {CallRecUtils.sendSmsToNumber( this, aNumber, contactHelper );}
            }
        } else {showFragment( 0, null );} // 처음 실행시키는 경우는 수신목록 보여줌

        // 브로드캐스트 리시버 설정해줌.
        updateReceiver = new UpdateReceiver( this );
        IntentFilter filter = new IntentFilter();
        filter.addAction( "com.evletec.dialer.LOG_UPDATE" );
        filter.addAction( "com.evletec.dialer.REC_SETTING_UPDATE" );
        this.registerReceiver( updateReceiver, filter );

        // 광고 설정
        adView = findViewById( R.id.adView );
        CallRecUtils.loadAd( this, adView );

        // 비밀번호 사용 여부 설정
        recPasswordChecked = pref.getBoolean( "rec_chk_password", false );

        // 서비스가 동작 중이 아니라면 실행시킴
        startServices();

        // new 페이지 띄움
        if ( pref.getBoolean( "new_arrive", true ) ) {

            Intent newPageIntent = new Intent( this.getBaseContext(), NewActivity.class );
            startActivity( newPageIntent );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {

        // API 18 and up gets the menu variant whose notification_setting item
        // onOptionsItemSelected handles only on those versions.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
            getMenuInflater().inflate( R.menu.main_v18, menu );
        } else {getMenuInflater().inflate( R.menu.main, menu );}

        return true;
    }

    @Override
    protected void onDestroy() {

        adView.destroy();

        // 종료할 때 마지막에 보고 있던 프래그먼트 위치 저장.
        if ( fragmentPosition >= 0 ) {

            Context context        = this.getBaseContext();
            SharedPreferences pref = context.getSharedPreferences( context.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt( "fragment position", fragmentPosition );
            editor.apply();
        }

        // 돌렸던 리시버 해제, 서비스 해제 및 Gc처리
        if ( updateReceiver != null ) {this.unregisterReceiver( updateReceiver );}
        if ( logHelper != null ) {logHelper = null;}
        contactHelper = null;
        fragmentManager = null;

        setRunning( this.getBaseContext(), false );

        // LogService is stopped only when it is not flagged as activity-running, not recording,
        // and no widget is running.
        if ( !LogService.activityRunning
             && !LogService.recording
             && !Widget.isWidgetRunning( this.getBaseContext() ) ) {
            this.stopService( new Intent( this, LogService.class ) );
        }

        clearCaches();
        System.gc();
        Log.d( "MainActivity", "onDestroy()" );

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        boolean result = false;

        // Read before the switch so Back first closes an open drawer instead of navigating.
        boolean drawerOpened = drawerLayout.isDrawerOpen( navList );

        switch ( keyCode ) {

            case KeyEvent.KEYCODE_MENU:

                this.openOptionsMenu();
                result = true; break;

            case KeyEvent.KEYCODE_BACK:

                if ( drawerOpened ) {
                    drawerLayout.closeDrawer( navList );
                    result = true;
                } else {
                    // A true result from the fragment's filter means it handled Back itself and
                    // navigation stops.
                    if ( backPressHandler != null ) {result = backPressHandler.accept( 0 );}
                }

                // Example: list 0 then detail pushes 0 and sets 10; Back pops 0 and shows the
                // list; with an empty stack the activity finishes.
                if ( !result ) {

                    if ( backStack.size() > 0 ) {
                        showFragment( (Integer) backStack.pop(), null 	);
                    } else {finish();}
                }

                // Back is always reported handled, so the default Activity behaviour never runs.
                result = true;
                break;
        }

        return result;
    }

    @Override
    protected void onNewIntent( Intent intent ) {

        Log.d( "MainActivity", "onNewIntent()" );

        String action = null;
        if ( intent != null ) {

            action = intent.getType();

            if ( action != null ) {

                switch ( action ) {

                    case "vnd.android.cursor.dir/calls":

                        // Same type switch as onCreate, but for the running activity the fragment
                        // is only replaced when the list is not already shown.
                        logHelper.clearNotifications( this.getBaseContext(), 0 );

                        if ( fragmentPosition != 0 ) {showFragment( 0, null );}; break;

                    case "sms.single":

                    case "sms.multi":

                        logHelper.clearNotifications( this.getBaseContext(), 1 );

                        if ( fragmentPosition != 0 ) {showFragment( 0, null );}; break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        boolean result = true;

        // The toggle gets the first look so the home button opens or closes the drawer.
        if ( drawerToggle.onOptionsItemSelected( item ) ) {result = true;} else {

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && item.getItemId() == R.id.notification_setting ) {
                checkNotificationAccess( true );
            } else {

                switch( item.getItemId() ) {

                    case R.id.display_settings:

                        // A new dialog each time; DisplayClickListener later reads isChanged and
                        // isColorChanged through this field, so it must be assigned before the
                        // dialog can be clicked.
                        displayDialog = new DisplaySettingDialog( settingsDialogListener );
                        displayDialog.show( this.getFragmentManager(), "Display" ); break;

                    case R.id.max_log_setting:

                        maxLogDialog = new MaxCallLogDialog( settingsDialogListener, logHelper.getInboxCount() );
                        maxLogDialog.show( this.getFragmentManager(), "maxLog" ); break;

                    case R.id.new_feature_setting :

                        Intent intent = new Intent( this.getBaseContext(), NewActivity.class );
                        startActivity( intent ); break;

                    case R.id.time_color_setting :

                        final SharedPreferences sharedPref =
                                this.getSharedPreferences( this.getString( R.string.pref_setting ), Context.MODE_PRIVATE );

                        // The stored colour, or the built-in default when none was saved, seeds
                        // the picker; TimeColorListener writes the choice back.
                        int previousColor = sharedPref.getInt( "time_color", -3420461 );

                        ColorPickerDialog dialog = new ColorPickerDialog( this, previousColor, new TimeColorListener( this ) );
                        dialog.show();
                        break;

                    default:
                        result = super.onOptionsItemSelected( item ); break;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPause() {

        // Cleared first so observers and receivers running meanwhile treat the activity as
        // backgrounded.
        resumed = false;

        adView.pause();
        Log.d( "MainActivity", "onPause()" );
        super.onPause();
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {

        super.onPostCreate( savedInstanceState );
        // Syncing after restoration makes the toggle icon match whether the drawer came back open.
        drawerToggle.syncState();
    }

    /**
     * 정보 업데이트, 키보드 내리기, ad뷰 재개
     */
    @Override
    protected void onResume() {

        resumed = true;
        // Both flags are consumed even when no fragment exists, so a change seen then causes no
        // refresh later.
        boolean logUpdated = consumeLogUpdate();
        boolean contactUpdated = consumeContactUpdate();

        // 로그나 연락처가 업데이트되었으면 현재 프래그먼트를 새로고침
        if ( ( logUpdated || contactUpdated ) && currentFragment != null ) {

            Log.d( "MainActivity", "onResume() -> pref : call log or contact update" );
            // Contacts are reloaded and call counts recomputed only for a contact change; a
            // log-only change just refreshes the fragment with index 0.
            if ( contactUpdated ) {
                contactHelper.loadContacts( this.getBaseContext() );
                contactHelper.updateCallCounts( logHelper.getAllEntries() );
            }

            currentFragment.onIndexChanged( 0 );
        }

        Timer timer = new Timer();
        // A new Timer on each resume runs HideKeyboardTask once after 100 ms.
        timer.schedule( new HideKeyboardTask( this ), 100 );

        adView.resume();
        Log.d( "MainActivity", "onResume()" );
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {

        super.onSaveInstanceState( outState );
        // Lets recreation restore the position, including 10, which onCreate turns into the log
        // list.
        if ( fragmentPosition >= 0 ) {outState.putInt( "fragment position", fragmentPosition );}
    }

}
