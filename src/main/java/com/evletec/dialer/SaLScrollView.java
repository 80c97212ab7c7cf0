/*
 * Moves registered child views as the user scrolls, giving a layered effect. addScrollItem stores
 * each view with its base top margin and a speed in three lists that stay index-aligned.
 * onScrollChanged sets each view's top margin to its base minus the scroll offset, and the first
 * view moves only an eighth as far. setTop and setSpeed change one entry and ignore indexes out of
 * range.
 */
package com.evletec.dialer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class SaLScrollView extends ScrollView {
	private ArrayList views = new ArrayList();
	private ArrayList tops = new ArrayList();
	private ArrayList speeds = new ArrayList();
	private int last_scrollY = -1;

	public SaLScrollView(Context context) {
		super(context);
	}

	public SaLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaLScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSpeed(int i, int speed) {
		if ((i >= 0) && (i < speeds.size())) {
			speeds.set(i, speed);
		}
	}

	//スクロールする項目を追加する
	public void addScrollItem(View v, int top, int speed) {
		views.add(v);//スクロール対象ViewListに追加
		tops.add(top);//初期topListに追加
		speeds.add(speed);//スクロール速度Listに追加
	}

	public void setTop(int i, int top) {
		if ((i >= 0) && (i < tops.size())) {
			tops.set(i, top);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		//各Viewの新しいtop位置を格納するList
		ArrayList newTops = new ArrayList();
		int cnt = speeds.size();
		// Needs at least two items. For example, at t = 80 a first item with top 100 gets margin
		// 100 - 10 = 90, and a later item with top 300 gets 220.
		if ((cnt > 1) && (t != last_scrollY)) {
			for (int i = 0; i < cnt; i++) {
				if (i == 0) {
					//先頭のViewはスクロール量の1/8だけ移動する
					newTops.add((Integer) tops.get(i)-t/8);
				}else{
					newTops.add((Integer) tops.get(i)-t);
				}
			}
			//一度にすべてのViewの位置を変更
			int i = 0;
			for (i = 0; i < views.size(); ++i) {
				View v = (View)views.get(i);//スクロール対象のViewを取得
				//取得したViewを更新するLayoutParamsを取得
				FrameLayout.LayoutParams lp =  (LayoutParams) v.getLayoutParams();
				//取得したViewを更新するLayoutParamsに対して、指定のTopを設定する
				lp.setMargins(0, (Integer)newTops.get(i), 0, 0);
				//変更したLayoutParamsを指定のViewに設定
				v.setLayoutParams(lp);
			}
			//再描画と再レイアウトを要求する
			invalidate();
			requestLayout();
		}
	}
}
