/*
 * Hosts four child screens inside one ActivityGroup and switches between them with a radio group.
 * Each checked button starts its child activity under a fixed id in the LocalActivityManager and
 * shows that child's decor view in a ViewAnimator. onCreate builds all four intents before
 * checking rbReg, because the check fires onCheckedChanged, which needs them.
 */
package com.dalbeno.smarthome.activitys;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.itach.learn.ItachActivity;

public class SheZhiActivity extends ActivityGroup implements
RadioGroup.OnCheckedChangeListener{

 //实例指针
 public static SheZhiActivity shezhiactivity;
 /** The m content. */
 private ViewAnimator mContent;
 /** The m local activity manager. */
 private LocalActivityManager mLocalActivityManager;
 private RadioGroup rgTabs;
 private Intent mainIntent;
    private Intent regIntent;
    private Intent otherIntent;
    private Intent itachIntent;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.shezhi);
  // 实例指针赋值
  shezhiactivity = this;
  // 获取视图
  rgTabs = (RadioGroup) findViewById(R.id.rgTab);
  rgTabs.setOnCheckedChangeListener(this);
  mContent = (ViewAnimator) findViewById(R.id.tabContent);
  mLocalActivityManager = getLocalActivityManager();
  
  regIntent = new Intent(this, RegisterActivity.class);
  mainIntent = new Intent(this, HostActivity.class);
  otherIntent  = new Intent(this, OtherActivity.class);
  itachIntent  = new Intent(this, ItachActivity.class);
  // Triggers onCheckedChanged, so the registration screen is shown first.
  rgTabs.check(R.id.rbReg);
 }
 @Override
	public void onCheckedChanged(RadioGroup group, int CheckedId) {
	  
	  switch (CheckedId) {
      case R.id.rbOther:
              startChildActivity("other", otherIntent);
              break;
      case R.id.rbReg:
              startChildActivity("reg", regIntent);
              break;
      case R.id.rbMain:
              startChildActivity("main", mainIntent);
              break;
      case R.id.rbItachIr:
          startChildActivity("itachmain", itachIntent);
           break;
      }		
	}
 

 public void startChildActivity(String Id, Intent intent) {
  
	   // The child runs under a fixed id, so switching back to it returns its existing window and
	   // the same decor view.
	   Window subActivity = mLocalActivityManager.startActivity(Id, intent);
	   
	   // 将Activity装进ViewAnimator
	   final View mView = subActivity.getDecorView();
	   int index = mContent.indexOfChild(mView);
	   if (index == -1) { // 如果ViewAnimator中不存在相应的View
	    // Index is -1 here, so addView appends; setDisplayedChild(-1) wraps to the last child,
	    // which is the view just added.
	    mContent.addView(mView, index);
	    mContent.setDisplayedChild(index);
	   } else { // 如果ViewAnimator中已经存在了这个View
	    mContent.setDisplayedChild(index);
	   }
	  }
}
